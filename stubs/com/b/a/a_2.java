// Stand-in for the crash-reporting SDK com.b.a (user details for crash reports): records nothing.
package com.b.a;

public final class a_2 {

    private a_2() {
    }

    public static void a(String userIdentifier) {
    }

    public static void b(String userName) {
    }

    public static void c(String userEmail) {
    }
}
