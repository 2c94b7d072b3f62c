// Stand-in for Google Maps (Play services): the map's gesture switches.
package com.google.android.gms.maps;

/** {@code a(boolean)} and {@code b(boolean)} switch two of the map's gestures; nothing is drawn here. */
public final class UiSettings {

    UiSettings() {
    }

    public void a(boolean enabled) {
    }

    public void b(boolean enabled) {
    }
}
