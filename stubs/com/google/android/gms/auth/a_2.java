// Stand-in for Google Play services auth: GoogleAuthException under its obfuscated name a_2.
package com.google.android.gms.auth;

public class a_2 extends Exception {

    public a_2(String message) {
        super(message);
    }
}
