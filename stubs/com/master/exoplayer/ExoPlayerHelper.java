/* Working stand-in for MasterExoPlayer (RecyclerView video rows on ExoPlayer; JitPack, not served): plays through a real ExoPlayer. */
package com.master.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

/** Owns the shared ExoPlayer and reports its events to the attached row's listener. */
public class ExoPlayerHelper implements Player.Listener {
    /** Listener (obfuscated names as the app calls them). */
    public interface b_2 {
        /** onStop: playback ended. */
        void a();

        /** onError. */
        void b(PlaybackException error);

        /** onPlayingChanged. */
        void c(boolean playing);

        /** onBuffering. */
        void d(boolean buffering);

        /** onPlayerReady. */
        void e();

        /** onProgress (not reported). */
        void f(long position);

        void onStart();
    }

    private final ExoPlayer player;
    private b_2 listener;

    public ExoPlayerHelper(Context context) {
        player = new ExoPlayer.Builder(context).build();
        player.addListener(this);
    }

    public ExoPlayer getPlayer() {
        return player;
    }

    public void setListener(b_2 listener) {
        this.listener = listener;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (listener == null) {
            return;
        }
        listener.d(state == Player.STATE_BUFFERING);
        if (state == Player.STATE_READY) {
            listener.e();
        } else if (state == Player.STATE_ENDED) {
            listener.a();
        }
    }

    @Override
    public void onIsPlayingChanged(boolean playing) {
        if (listener == null) {
            return;
        }
        if (playing) {
            listener.onStart();
        }
        listener.c(playing);
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        if (listener != null) {
            listener.b(error);
        }
    }
}
