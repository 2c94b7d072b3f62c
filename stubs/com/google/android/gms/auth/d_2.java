// Stand-in for Google Play services auth: UserRecoverableAuthException under its obfuscated name d_2.
package com.google.android.gms.auth;

import android.content.Intent;

/** {@code a()} is getIntent: the activity in which the user can mend the failure. */
public class d_2 extends a_2 {

    private final Intent intent;

    public d_2(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent a() {
        return intent == null ? null : new Intent(intent);
    }
}
