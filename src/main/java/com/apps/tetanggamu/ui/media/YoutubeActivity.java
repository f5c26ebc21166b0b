package com.apps.tetanggamu.ui.media;

import ac.d_2;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import app.base.BaseActivity;

import com.apps.tetanggamu.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import zb.a_2;
import zb.b_2;
import zb.e_2;

/**
 * Plays the video whose id comes in the "youtube_id" extra.
 */
public class YoutubeActivity extends BaseActivity {

    private YouTubePlayerView youTubePlayerView;

    private void loadYoutubeVideo(Intent intent) {
        Bundle bundle = intent.getExtras();
        if(bundle != null && bundle.getString("youtube_id", "").length() > 0) {
            // The bundle is captured, and the video is cued once the view hands over its player.
            youTubePlayerView.d(youTubePlayer -> cueVideo(bundle, youTubePlayer));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();
        setContentView(R.layout.activity_media_youtube);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        youTubePlayerView = findViewById(R.id.video_preview);
        youTubePlayerView.setEnableAutomaticInitialization(true);

        d_2 listener = new d_2() {
            @Override
            public void d(e_2 youTubePlayer, float second) {}

            @Override
            public void j(e_2 youTubePlayer, a_2 quality) {}

            @Override
            public void q(e_2 youTubePlayer, String videoQuality) {}

            @Override
            public void h(e_2 youTubePlayer) {}

            @Override
            public void f(e_2 youTubePlayer) {}

            @Override
            public void m(e_2 youTubePlayer, float duration) {}

            @Override
            public void i(e_2 youTubePlayer, zb.c error) {}

            @Override
            public void c(e_2 youTubePlayer, float fraction) {}

            @Override
            public void s(e_2 youTubePlayer, b_2 value) {}

            // Only this callback acts. PLAYING holds the screen on, PAUSED and ENDED release it,
            // and other states leave it unchanged.
            @Override
            public void o(e_2 youTubePlayer,zb.d_2 state) {
                if (state == zb.d_2.PLAYING) {
                    youTubePlayerView.setKeepScreenOn(true);
                }
                else if(state == zb.d_2.PAUSED || state == zb.d_2.ENDED) {
                    youTubePlayerView.setKeepScreenOn(false);
                }
            }
        };
        youTubePlayerView.c(listener);
        getLifecycle().addObserver(youTubePlayerView);

        loadYoutubeVideo(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadYoutubeVideo(intent);
    }

    @Override
    public void onBackPressed() {
        finishWithTransition("no");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player view is released after super.onDestroy.
        youTubePlayerView.h();
    }

    private static void cueVideo(Bundle bundle, e_2 youTubePlayer) {
        // The video is cued to start at 0 seconds.
        youTubePlayer.f(bundle.getString("youtube_id"), 0);
    }
}
