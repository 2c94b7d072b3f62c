/*
 * Plays one YouTube video full screen. When it ends, the activity records VIDEO_COMPLETED in the
 * Settings preferences, moves on to HomeActivity and closes itself. onCreate opens the preferences
 * editor and starts player initialization with this activity as the listener.
 * onInitializationSuccess keeps the player, loads the video only on a fresh start, and registers
 * the state listener whose onVideoEnded uses that editor. The player is released in both
 * onSaveInstanceState and onStop.
 */
package co.calvirio.drivesafe.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import co.calvirio.drivesafe.R;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class YoutubeActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    protected YouTubePlayer player;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        if (youTubePlayer == null)
            return;
        this.player = youTubePlayer;
        // A restored player keeps its previous video and state, so the video is loaded and made
        // full screen only when wasRestored is false.
        if (!wasRestored) {
            youTubePlayer.setFullscreen(true);
            youTubePlayer.loadVideo("BzRgNcOxxpE");
        }

        youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
            @Override
            public void onLoading() {

            }

            @Override
            public void onAdStarted() {

            }

            @Override
            public void onVideoStarted() {

            }

            // called when the video has ended
            @Override
            public void onVideoEnded() {
                // The flag is committed synchronously before HomeActivity starts, so it is stored
                // before this activity finishes.
                youTubePlayer.setFullscreen(false);
                editor.putBoolean("VIDEO_COMPLETED",true);
                editor.commit();
                Intent intent = new Intent(YoutubeActivity.this,HomeActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onLoaded(String s) {

            }

            @Override
            public void onError(YouTubePlayer.ErrorReason reason) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        preferences = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        editor = preferences.edit();
        YouTubePlayerView youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_player_view);
        youTubePlayerView.initialize("YOUR_YOUTUBE_API_KEY", this);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Releasing here and in onStop frees the player whenever the activity leaves the screen.
        // Nulling the field keeps the second of these calls from releasing it again.
        if (player != null)
            player.release();
        player = null;

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {

        if (player != null)
            player.release();
        player = null;

        super.onStop();
    }
}
