package util;

import com.google.android.material.appbar.AppBarLayout;

/** Follows an AppBarLayout: tells how far it is collapsed and when it is expanded or collapsed. */
public abstract class AppBarOffsetListener implements AppBarLayout.OnOffsetChangedListener {
    public enum State { EXPANDED, COLLAPSED, IDLE }

    private State state = State.IDLE;
    private float progress;
    /** The last offset told; 1 (never an offset) until the first. */
    private int lastOffset = 1;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // AppBarLayout reports its offset on every layout; only a change is passed on, or a listener that relayouts loops
        if (offset == lastOffset) return;
        lastOffset = offset;
        int range = appBarLayout.getTotalScrollRange();
        progress = range == 0 ? 0f : Math.abs(offset) / (float) range;
        State now = offset == 0 ? State.EXPANDED : Math.abs(offset) >= range ? State.COLLAPSED : State.IDLE;
        if (now != state) {
            state = now;
            onStateChanged(appBarLayout, now);
        }
        onProgressChanged(now, progress);
    }

    /** 0 = expanded, 1 = collapsed. */
    public float getProgress() {
        return progress;
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);

    public abstract void onProgressChanged(State state, float progress);
}
