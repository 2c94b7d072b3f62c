// Stand-in for Google Play services auth: no Google account is signed in, so no token is given.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    /** Always refuses: the stand-in has no signed-in account to make an OAuth token for. */
    public static String getToken(Context context, Account account, String scope, Bundle extras)
            throws IOException, a_2 {
        throw new a_2("Not signed in: no token for " + (account == null ? "no account" : account.name));
    }
}
