/*
 * Plays a YouTube video whose id arrives in the youtube_id extra, using the android-youtube-player
 * view. onCreate turns on automatic initialization, attaches a state listener and registers the
 * view as a lifecycle observer, then calls loadYoutubeVideo. That method waits until the player is
 * ready and cues the video at second 0, and each new intent cues its own id in the same view. The
 * listener switches keep-screen-on with the playback state, and onDestroy releases the view.
 */
package com.apps.tetanggamu.ui.media;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import app.base.BaseActivity;

import com.apps.tetanggamu.R;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlaybackQuality;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlaybackRate;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

public class YoutubeActivity extends BaseActivity {

    private YouTubePlayerView youTubePlayerView;

    private void loadYoutubeVideo(Intent intent) {
        Bundle bundle = intent.getExtras();
        // A missing or empty youtube_id does nothing, so a new intent without one keeps the
        // current video.
        if(bundle != null && bundle.getString("youtube_id", "").length() > 0) {
            // The bundle is captured and read only once the player is ready, which may be after
            // this method has returned.
            youTubePlayerView.getYouTubePlayerWhenReady(youTubePlayer -> cueVideo(bundle, youTubePlayer));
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

        // Only onStateChange does work; the other callbacks are left empty.
        YouTubePlayerListener listener = new YouTubePlayerListener() {
            @Override
            public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {}

            @Override
            public void onPlaybackQualityChange(YouTubePlayer youTubePlayer, PlaybackQuality quality) {}

            @Override
            public void onVideoId(YouTubePlayer youTubePlayer, String videoQuality) {}

            @Override
            public void onReady(YouTubePlayer youTubePlayer) {}

            @Override
            public void onApiChange(YouTubePlayer youTubePlayer) {}

            @Override
            public void onVideoDuration(YouTubePlayer youTubePlayer, float duration) {}

            @Override
            public void onError(YouTubePlayer youTubePlayer, PlayerConstants.PlayerError error) {}

            @Override
            public void onVideoLoadedFraction(YouTubePlayer youTubePlayer, float fraction) {}

            @Override
            public void onPlaybackRateChange(YouTubePlayer youTubePlayer, PlaybackRate value) {}

            @Override
            public void onStateChange(YouTubePlayer youTubePlayer,PlayerConstants.PlayerState state) {
                // PLAYING sets keep-screen-on, and PAUSED or ENDED clears it. Other states, such
                // as buffering, leave the last setting in place.
                if (state == PlayerConstants.PlayerState.PLAYING) {
                    youTubePlayerView.setKeepScreenOn(true);
                }
                else if(state == PlayerConstants.PlayerState.PAUSED || state == PlayerConstants.PlayerState.ENDED) {
                    youTubePlayerView.setKeepScreenOn(false);
                }
            }
        };
        youTubePlayerView.addYouTubePlayerListener(listener);
        // Registered as a lifecycle observer, the view receives the activity's lifecycle events.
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
        // Releases the player view after the base class's onDestroy has run.
        youTubePlayerView.release();
    }

    private static void cueVideo(Bundle bundle, YouTubePlayer youTubePlayer) {
        // Cues the video at second 0 without starting it, so playback waits for the user.
        youTubePlayer.cueVideo(bundle.getString("youtube_id"), 0);
    }
}
