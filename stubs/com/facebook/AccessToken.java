// Stand-in for the Facebook Android SDK: the token a login result carries.
package com.facebook;

public final class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }
}
