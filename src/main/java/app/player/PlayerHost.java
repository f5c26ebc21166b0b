package app.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.tetanggamu.R;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.master.exoplayer.ExoPlayerHelper;
import com.master.exoplayer.MasterExoPlayer;

/**
 * One shared player for a list of video rows (as MasterExoPlayerHelper): a tapped row's
 * MasterExoPlayer (view id playerViewId) gets the player view and its URL is played; the player
 * pauses when that row leaves the screen or the lifecycle owner pauses.
 */
public class PlayerHost {
    private final int playerViewId;
    private StyledPlayerView playerView;
    private ExoPlayerHelper playerHelper;
    private MasterExoPlayer attached;
    private String attachedUrl;

    /**
     * Only playerViewId is used: playback starts on a tap, so the auto-play, visibility, mute and
     * loop settings of the original helper don't apply.
     */
    public PlayerHost(Context context, int playerViewId, boolean autoPlay, float playStrategy, int muteStrategy,
                      boolean defaultMute, boolean useController, boolean option, long thumbHideDelay,
                      int loop, ExoPlayerHelper.b_2 listener) {
        this.playerViewId = playerViewId;
    }

    /** Creates a new player and its view. */
    public void init(Context context) {
        playerView = (StyledPlayerView) LayoutInflater.from(context).inflate(R.layout.player_host_view, null, false);
        playerHelper = new ExoPlayerHelper(context);
        playerView.setPlayer(playerHelper.getPlayer());
        attached = null;
    }

    public void bindLifecycle(LifecycleOwner owner) {
        owner.getLifecycle().addObserver(new DefaultLifecycleObserver() {
            @Override
            public void onPause(@NonNull LifecycleOwner o) {
                if (playerHelper != null) playerHelper.getPlayer().pause();
            }

            @Override
            public void onDestroy(@NonNull LifecycleOwner o) {
                if (playerHelper != null) playerHelper.getPlayer().release();
            }
        });
    }

    public void attachTo(RecyclerView recyclerView) {
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                if (attached != null && view.findViewById(playerViewId) == attached) {
                    playerHelper.getPlayer().pause();
                }
            }
        });
    }

    public StyledPlayerView getPlayerView() {
        return playerView;
    }

    public ExoPlayerHelper getPlayerHelper() {
        return playerHelper;
    }

    /** Moves the player view into the row's slot and loads its URL (kept when it is the same row and URL). */
    public void attachPlayer(MasterExoPlayer target) {
        playerHelper.setListener(target.getListener());
        if (target == attached && String.valueOf(target.getUrl()).equals(attachedUrl)) {
            return;
        }
        if (playerView.getParent() != null) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
        }
        target.addView(playerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        attached = target;
        attachedUrl = String.valueOf(target.getUrl());
        playerHelper.getPlayer().setVolume(target.isMute() ? 0f : 1f);
        playerHelper.getPlayer().setMediaItem(com.google.android.exoplayer2.MediaItem.fromUri(target.getUrl()));
        playerHelper.getPlayer().prepare();
    }
}
