/* Working stand-in for MasterExoPlayer (RecyclerView video rows on ExoPlayer; JitPack, not served): plays through a real ExoPlayer. */
package com.master.exoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A row's video slot: holds its URL and listener; the shared player view is moved into it to play. */
public class MasterExoPlayer extends FrameLayout {
    String url;
    boolean mute;
    ExoPlayerHelper.b_2 listener;

    public MasterExoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setListener(ExoPlayerHelper.b_2 listener) {
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    public boolean isMute() {
        return mute;
    }

    public ExoPlayerHelper.b_2 getListener() {
        return listener;
    }
}
