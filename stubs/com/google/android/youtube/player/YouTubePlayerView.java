// Stand-in for the YouTube Android Player API: an empty view whose player takes calls and plays nothing.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** {@code a(String, c_2.b_2)} is initialize: the listener gets a player on the main thread. */
public class YouTubePlayerView extends FrameLayout implements c_2.d_2 {

    public YouTubePlayerView(Context context) {
        super(context);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void a(String developerKey, final c_2.b_2 listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(YouTubePlayerView.this, new Player(), false);
            }
        });
    }

    /** Takes the calls; there is nothing to play a video with. */
    private static final class Player implements c_2 {

        @Override
        public void a(boolean fullscreen) {
        }

        @Override
        public void a(String videoId) {
        }

        @Override
        public void a() {
        }

        @Override
        public void a(c_3 listener) {
        }
    }
}
