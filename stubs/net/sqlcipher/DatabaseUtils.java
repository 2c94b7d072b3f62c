// Stand-in for SQLCipher (net.sqlcipher): hands on to android.database.DatabaseUtils; does not encrypt.
package net.sqlcipher;

public class DatabaseUtils {

    /**
     * Returns the cursor's current row as text, one column per line.
     */
    public static String dumpCurrentRowToString(android.database.Cursor cursor) {
        return android.database.DatabaseUtils.dumpCurrentRowToString(cursor);
    }
}
