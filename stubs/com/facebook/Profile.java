// Stand-in for the Facebook Android SDK: a signed-in user's profile (never present here).
package com.facebook;

public final class Profile {

    private Profile() {
    }
}
