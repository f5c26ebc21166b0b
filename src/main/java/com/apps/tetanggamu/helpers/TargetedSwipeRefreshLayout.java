/*
 * Pull-to-refresh layout that decides whether a pull may start by checking a view chosen through
 * setTargetScrollableView instead of its own child. Until a target is set, canChildScrollUp
 * returns false, so a pull can start at any time.
 */
package com.apps.tetanggamu.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class TargetedSwipeRefreshLayout extends SwipeRefreshLayout {

    private View targetView = null;

    public TargetedSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setSize(LARGE);
        this.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light,
                android.R.color.holo_green_light,
                android.R.color.holo_red_light);
    }

    public void setTargetScrollableView(View view){
        this.targetView = view;
    }

    @Override
    public boolean canChildScrollUp() {
        if (targetView==null) return false;
        // True while the target can still scroll toward its top, which blocks the refresh gesture.
        return targetView.canScrollVertically(-1);
    }
}
