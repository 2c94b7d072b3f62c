package co.calvirio.drivesafe.home;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import co.calvirio.drivesafe.R;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.android.youtube.player.b_2;
import com.google.android.youtube.player.c_2;

/**
 * Plays one fixed video. When it ends, VIDEO_COMPLETED is recorded in the Settings preferences and
 * control passes to HomeActivity.
 */
public class YoutubeActivity extends YouTubeBaseActivity implements c_2.b_2 {

    protected c_2 player;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    @Override
    public void a(c_2.d_2 provider, c_2 youTubePlayer, boolean wasRestored) {
        // A null player leaves the player field unset, so onStop and onSaveInstanceState skip
        // their call.
        if (youTubePlayer == null)
            return;
        this.player = youTubePlayer;
        // These two calls are made only on a fresh initialization, not when wasRestored is true.
        if (!wasRestored) {
            youTubePlayer.a(true);
            youTubePlayer.a("BzRgNcOxxpE");
        }

        youTubePlayer.a(new c_2.c_3() {
            @Override
            public void a() {

            }

            @Override
            public void b() {

            }

            @Override
            public void d() {

            }

            // called when the video has ended
            @Override
            public void c() {
                // The flag is committed before navigating away. It relies on editor having been
                // set in onCreate.
                youTubePlayer.a(false);
                editor.putBoolean("VIDEO_COMPLETED",true);
                editor.commit();
                Intent intent = new Intent(YoutubeActivity.this,HomeActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void a(String s) {

            }

            @Override
            public void a(c_2.a_2 reason) {

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube);
        preferences = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // editor must exist before the player view is initialized below, since the end-of-video
        // callback writes through it.
        editor = preferences.edit();
        YouTubePlayerView youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_player_view);
        youTubePlayerView.a("YOUR_YOUTUBE_API_KEY", this);
    }

    @Override
    public void a(c_2.d_2 provider, b_2 errorReason) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Clearing player after the call means the later of onSaveInstanceState and onStop skips
        // it.
        if (player != null)
            player.a();
        player = null;

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {

        if (player != null)
            player.a();
        player = null;

        super.onStop();
    }
}
