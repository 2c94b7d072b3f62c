// Stand-in for SQLCipher (net.sqlcipher): a cursor of the stand-in database, which does not encrypt.
package net.sqlcipher;

/**
 * A result cursor of {@link net.sqlcipher.database.SQLiteDatabase}. Every member is Android's.
 */
public interface Cursor extends android.database.Cursor {
}
