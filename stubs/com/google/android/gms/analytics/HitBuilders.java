// Stand-in for Google Analytics (Play services): hit builders.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /** Builds a screen-view hit; {@code a()} is build(). */
    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            return new HashMap<String, String>();
        }

        public Map<String, String> a() {
            return build();
        }
    }

    /** ScreenViewBuilder under an obfuscated name. */
    public static class c extends ScreenViewBuilder {
    }

    /** ScreenViewBuilder under an obfuscated name. */
    public static class c_2 extends ScreenViewBuilder {
    }
}
