/*
 * App bar behaviour that corrects fling direction. Each nested pre-scroll records whether the last
 * drag moved content down (dy > 0). When a fling follows, its vertical velocity is flipped if its
 * sign disagrees with that recorded direction. For an upward fling on a RecyclerView, the consumed
 * flag passed on to the base behaviour depends on how far down the list is, so the app bar reacts
 * differently near the top of the list.
 */
package com.apps.tetanggamu.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

public final class FlingBehavior extends AppBarLayout.Behavior {

    /**
     * Written on every pre-scroll and read by the next fling; false until the first pre-scroll.
     */
    private boolean scrollingDown;

    public FlingBehavior() { }
    public FlingBehavior(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout,
                                  @NonNull AppBarLayout child,
                                  View target,
                                  int dx,
                                  int dy,
                                  int[] consumed,
                                  int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        scrollingDown = dy > 0;
    }

    @Override
    public boolean onNestedFling(@NonNull CoordinatorLayout coordinatorLayout,
                                 @NonNull AppBarLayout child,
                                 @NonNull View target,
                                 float velocityX,
                                 float velocityY,
                                 boolean consumed) {
        float fixedVelocity = velocityY;

        // Reverse a fling that goes against the last scroll direction
        if (fixedVelocity > 0 && !scrollingDown ||
                        fixedVelocity < 0 && scrollingDown
        ) {
            fixedVelocity *= -1;
        }

        if (target instanceof RecyclerView && fixedVelocity < 0) {
            RecyclerView recyclerView = (RecyclerView) target;
            // True when the first visible row's adapter position is above 3, for example row 5
            // visible gives true and row 2 gives false; if this branch is not taken, consumed
            // keeps the value passed in.
            consumed = recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0)) > 3;
        }

        return super.onNestedFling(coordinatorLayout, child, target, velocityX, fixedVelocity, consumed);
    }
}
