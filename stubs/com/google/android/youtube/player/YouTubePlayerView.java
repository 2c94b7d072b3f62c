// Stand-in for the YouTube Android Player API: an empty view whose player takes calls and plays nothing.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** {@code initialize}: the listener gets a player on the main thread. */
public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, new Player(), false);
            }
        });
    }

    /** Takes the calls; there is nothing to play a video with. */
    private static final class Player implements YouTubePlayer {

        @Override
        public void setFullscreen(boolean fullscreen) {
        }

        @Override
        public void loadVideo(String videoId) {
        }

        @Override
        public void release() {
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        }
    }
}
