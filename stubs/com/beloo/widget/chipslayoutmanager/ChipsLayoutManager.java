// Stand-in for BelooS ChipsLayoutManager (not served): a RecyclerView.LayoutManager that lays items out in rows
// (right to left in RTL layouts) and scrolls vertically, built on the tree's app.chips and app.preload classes.
// F/I/J/K/L/U: canvas, max views in a row (none), row-break predicate (none), child gravity, row cache, anchor.
package com.beloo.widget.chipslayoutmanager;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.chips.Bounds;
import app.chips.ChipsLayouterFactory;
import app.chips.LayouterFactory;
import app.preload.IndexPredicate;
import app.preload.NoIndexMatch;
import o1.AnchorFinder;
import slots.AdSlotIndex;
import u1.RangesCore;
import v1.LayoutState;

public class ChipsLayoutManager extends RecyclerView.LayoutManager {
    private final LayouterFactory factory = new ChipsLayouterFactory(this);
    private final AdSlotIndex cacheStorage = new AdSlotIndex();
    private final AnchorFinder anchorFinder = new AnchorFinder();
    private final LayoutState layoutState = new LayoutState();
    private final RangesCore rangesState = new RangesCore();
    private Bounds canvas;

    public Bounds F() {
        if (canvas == null) {
            canvas = factory.createBounds();
        }
        return canvas;
    }

    /**
     * This always gives null here, so a row never has a view limit; the library takes this value
     * from its builder's setMaxViewsInRow.
     */
    public Integer I() {
        return null;
    }

    /**
     * This is fixed here, so rows break only on width; the library's builder can set its own row
     * breaker.
     */
    public IndexPredicate J() {
        return new NoIndexMatch();
    }

    /**
     * This is fixed here; the library's builder can set another child gravity.
     */
    public int K() {
        return Gravity.CENTER_VERTICAL;
    }

    public AdSlotIndex L() {
        return cacheStorage;
    }

    public AnchorFinder U() {
        return anchorFinder;
    }

    public boolean isLayoutRTL() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    /**
     * This is always true here; the library's builder can choose the orientation and turn
     * scrolling off.
     */
    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            layoutState.setOffset(0);
            return;
        }
        fill(recycler);
        clamp(recycler);
        recycle(recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getChildCount() == 0) {
            return 0;
        }
        int old = layoutState.getOffset();
        layoutState.setOffset(Math.max(0, old + dy));
        fill(recycler);
        clamp(recycler);
        recycle(recycler);
        return layoutState.getOffset() - old;
    }

    /** Scrolls back when the last item ends above the end. */
    private void clamp(RecyclerView.Recycler recycler) {
        int gap = factory.getEndAfterPadding() - factory.getLastViewEnd();
        if (rangesState.getLast() == getItemCount() - 1 && gap > 0 && layoutState.getOffset() > 0) {
            layoutState.setOffset(Math.max(0, layoutState.getOffset() - gap));
            fill(recycler);
        }
    }

    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        cacheStorage.storeStartPosition(0);
        factory.createLayouter(rangesState, layoutState).fill(recycler, factory);
    }

    /** Drops the views above the top and the views left in the scrap. */
    private void recycle(RecyclerView.Recycler recycler) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (getDecoratedBottom(child) < 0) {
                removeAndRecycleView(child, recycler);
            }
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }
}
