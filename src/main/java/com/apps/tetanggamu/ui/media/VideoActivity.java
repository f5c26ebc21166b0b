/*
 * Plays one video from the video_url extra in an ExoPlayer shown by a StyledPlayerView. loadVideo
 * runs on creation and on every new intent; it stops and releases any attached player before it
 * builds, prepares and auto-starts a new one, so only one player is attached at a time. A listener
 * toggles the view's keep-screen-on with the ready state, in addition to the window-wide flag set
 * in onCreate, and onDestroy releases the attached player.
 */
package com.apps.tetanggamu.ui.media;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import app.base.BaseActivity;

import com.apps.tetanggamu.R;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;

public class VideoActivity extends BaseActivity {

    private StyledPlayerView playerView;

    private void loadVideo(Intent intent) {
        Bundle bundle = intent.getExtras();
        // An absent or empty video_url leaves any current player playing and untouched.
        if(bundle != null && bundle.getString("video_url", "").length() > 0) {
            // The old player is released before the new one is built, so the two never hold
            // resources at the same time.
            Player oldPlayer = playerView.getPlayer();
            if(oldPlayer != null) {
                oldPlayer.stop();
                oldPlayer.release();
            }
            Player player = new ExoPlayer.Builder(context).build();

            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    // 3: the player is ready to play
                    playerView.setKeepScreenOn(playbackState == 3);
                }

                @Override
                public void onPlayerError(@NonNull PlaybackException error) {
                    playerView.setKeepScreenOn(false);
                }
            });

            player.setMediaItem(MediaItem.fromUri(Uri.parse(bundle.getString("video_url"))));
            player.prepare();
            player.setPlayWhenReady(true);

            playerView.setPlayer(player);
            // Runs after every new player is attached, hiding the fullscreen button each time.
            playerView.findViewById(R.id.exo_fullscreen_button).setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();
        setContentView(R.layout.activity_media_video);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        playerView = findViewById(R.id.video_preview);
        playerView.setShowBuffering(StyledPlayerView.SHOW_BUFFERING_WHEN_PLAYING);

        loadVideo(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        loadVideo(intent);
    }

    @Override
    public void onBackPressed() {
        finishWithTransition("no");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(playerView != null) {
            if(playerView.getPlayer() != null) {
                playerView.getPlayer().stop();
                playerView.getPlayer().release();
                playerView = null;
            }
        }
    }
}
