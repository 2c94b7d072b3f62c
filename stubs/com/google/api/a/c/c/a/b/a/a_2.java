// Stand-in for google-api-client-android: GoogleAccountCredential under its obfuscated name a_2.
package com.google.api.a.c.c.a.b.a;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.util.Collection;

/**
 * {@code a(Context, Collection)} is usingOAuth2, {@code a()} getSelectedAccountName and
 * {@code b()} newChooseAccountIntent, which hands on to the platform's account chooser.
 */
public class a_2 {

    private a_2() {
    }

    public static a_2 a(Context context, Collection<String> scopes) {
        return new a_2();
    }

    /** No account is selected: the stand-in is never signed in. */
    public String a() {
        return null;
    }

    public Intent b() {
        return AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, null, null, null, null);
    }
}
