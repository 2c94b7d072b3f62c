// Stand-in for the Facebook Android SDK: reports profile changes; with no sign-in the profile never changes.
package com.facebook;

public abstract class ProfileTracker {

    public void stopTracking() {
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);
}
