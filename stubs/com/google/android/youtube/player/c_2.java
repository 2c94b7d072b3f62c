// Stand-in for the YouTube Android Player API: YouTubePlayer under its obfuscated name c_2.
package com.google.android.youtube.player;

/**
 * {@code a(boolean)} is setFullscreen, {@code a(String)} loadVideo, {@code a()} release and
 * {@code a(c_3)} setPlayerStateChangeListener.
 */
public interface c_2 {

    void a(boolean fullscreen);

    void a(String videoId);

    void a();

    void a(c_3 listener);

    /** ErrorReason. */
    enum a_2 {
    }

    /** OnInitializedListener: success with a player, or failure with the reason. */
    interface b_2 {
        void a(d_2 provider, c_2 player, boolean wasRestored);

        void a(d_2 provider, com.google.android.youtube.player.b_2 result);
    }

    /**
     * PlayerStateChangeListener: {@code a()} loading, {@code a(String)} loaded, {@code b()} ad
     * started, {@code d()} video started, {@code c()} video ended, {@code a(a_2)} error.
     */
    interface c_3 {
        void a();

        void a(String videoId);

        void b();

        void d();

        void c();

        void a(a_2 reason);
    }

    /** Provider: what made the player. */
    interface d_2 {
    }
}
