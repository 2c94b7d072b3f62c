// Stand-in for the analytics SDK com.e.a (its names as ProGuard left them): records nothing.
package com.e.a;

import android.content.Context;

/** The analytics client: a(Context) gets it, a(String) sets the user id, a(s) the user's traits, a(String, n) logs an event. */
public class a_2 {

    private static final a_2 INSTANCE = new a_2();

    public static a_2 a(Context context) {
        return INSTANCE;
    }

    public void a(String userId) {
    }

    public void a(s traits) {
    }

    public void a(String event, n properties) {
    }
}
