// Stand-in for Google Play services auth: a failure the user can mend.
package com.google.android.gms.auth;

import android.content.Intent;

/** getIntent is the activity in which the user can mend the failure. */
public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent == null ? null : new Intent(intent);
    }
}
