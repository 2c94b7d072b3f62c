// Stand-in for the YouTube Android Player API: YouTubePlayer.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void setFullscreen(boolean fullscreen);

    void loadVideo(String videoId);

    void release();

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    enum ErrorReason {
    }

    /** Success with a player, or failure with the reason. */
    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    /** What made the player. */
    interface Provider {
    }
}
