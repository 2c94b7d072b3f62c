// Stand-in for the Facebook Android SDK: hands a login activity's result to the registered callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

/**
 * No Facebook login screen exists in this build, so no result arrives by itself. A result comes
 * only as an intent that a test passes to the screen's onActivityResult, the way the login
 * activity would return it: RESULT_OK with {@link #EXTRA_TEST_ACCESS_TOKEN} signs in with that
 * token, any other result code with that extra is a cancel. Other results are not Facebook's.
 */
public final class CallbackManager {

    /** Test hook: the access token of a login result sent to onActivityResult. */
    public static final String EXTRA_TEST_ACCESS_TOKEN = "com.facebook.standin.ACCESS_TOKEN";

    private FacebookCallback<LoginResult> loginCallback;

    private CallbackManager() {
    }

    /** Called by LoginButton.registerCallback. */
    public void registerLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null || !data.hasExtra(EXTRA_TEST_ACCESS_TOKEN) || loginCallback == null) {
            return false;
        }
        String token = data.getStringExtra(EXTRA_TEST_ACCESS_TOKEN);
        if (resultCode != Activity.RESULT_OK) {
            loginCallback.onCancel();
        } else if (token == null || token.isEmpty()) {
            loginCallback.onError(new FacebookException("Login returned no access token"));
        } else {
            loginCallback.onSuccess(new LoginResult(new AccessToken(token)));
        }
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
