// Stand-in for Google Play services auth: tokens only for a Google account that is on the device.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class GoogleAuthUtil {

    /** The account, with the context it was asked from, that each given token stands for. */
    private static final Map<String, Object[]> tokens = new ConcurrentHashMap<String, Object[]>();

    private GoogleAuthUtil() {
    }

    /** Refuses an account that the device's AccountManager does not hold; no consent is asked. */
    public static String getToken(Context context, Account account, String scope, Bundle extras)
            throws IOException, GoogleAuthException {
        if (account == null || !Arrays.asList(AccountManager.get(context).getAccounts()).contains(account)) {
            throw new GoogleAuthException("No such account on this device: " + (account == null ? "none" : account.name));
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, new Object[] {context.getApplicationContext(), account});
        return token;
    }

    /** The context and account a token was given for, or null for a token never given here. */
    public static Object[] accountOf(String token) {
        return token == null ? null : tokens.get(token);
    }
}
