package app.chips;

import android.graphics.Rect;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;

import java.util.ArrayList;
import java.util.List;

import app.preload.Rule;
import p1.Row;
import p1.RowsFactory;
import r1.Placer;
import slots.AdSlotIndex;

/**
 * Collects views into a row until the break rule matches, then places the row. Subclasses decide
 * where each view goes (createViewRect) and how the next row starts (onRowCompleted). The rules
 * read the state through the getters: X/Y "end" is the next free left/top, "start" the next free
 * right/bottom, "step" the size of the view being added, min/max the canvas edges.
 */
public abstract class RowStrategy {

    int viewTop, viewBottom, viewLeft, viewRight;
    final List<Pair<Rect, View>> rowViews = new ArrayList<>();

    private final ChipsLayoutManager layoutManager;
    private final Bounds bounds;
    private final Rule rule;
    private final AdSlotIndex cacheStorage;
    private final Placer placer;
    private final DirectionStrategy.RowModifier modifier;
    private int currentViewWidth, currentViewHeight, currentPosition;

    RowStrategy(RowBuilder builder) {
        layoutManager = builder.layoutManager;
        bounds = builder.bounds;
        rule = builder.rule;
        cacheStorage = builder.cacheStorage;
        placer = builder.placer;
        modifier = builder.modifier;
    }

    public abstract int getStartRowBorder();

    public abstract int getRowLength();

    public abstract int getEndRowBorder();

    abstract void resetPositions();

    abstract void onRowCompleted();

    abstract Rect createViewRect(View view);

    /** Takes the positions from a view already laid out; the layout passes here never need it. */
    void updatePositionsFrom(View currentView) {
    }

    /** Whether an already laid out view begins another row; the layout passes here never need it. */
    boolean startsNewRow(View view) {
        return false;
    }

    boolean isReverseOrder() {
        return false;
    }

    /** Starts the first row at the given top. */
    public void begin(int top) {
        rowViews.clear();
        resetPositions();
        viewTop = top;
        viewBottom = top;
    }

    /** Measures the view; true when it does not fit in the current row, which must be laid out first. */
    public boolean breaksRow(View view) {
        layoutManager.measureChildWithMargins(view, 0, 0);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        currentViewWidth = layoutManager.getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
        currentViewHeight = layoutManager.getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
        currentPosition = layoutManager.getPosition(view);
        return !rowViews.isEmpty() && rule.matches(this);
    }

    /** Adds the measured view to the current row. */
    public void addView(View view) {
        rowViews.add(new Pair<>(createViewRect(view), view));
    }

    /** Places the current row's views and starts the next row; null when the row is empty. */
    public Row layoutRow(RowsFactory rows) {
        if (rowViews.isEmpty()) {
            return null;
        }
        modifier.apply(this, rowViews);
        for (Pair<Rect, View> pair : rowViews) {
            placer.place(layoutManager, pair.second, pair.first);
        }
        Row row = rows.create(rowViews);
        onRowCompleted();
        rowViews.clear();
        return row;
    }

    ChipsLayoutManager getLayoutManager() {
        return layoutManager;
    }

    AdSlotIndex getCacheStorage() {
        return cacheStorage;
    }

    int getCanvasLeftBorder() {
        return bounds.getCanvasLeft();
    }

    int getCanvasRightBorder() {
        return bounds.getCanvasRight();
    }

    int getCanvasTopBorder() {
        return bounds.getCanvasTop();
    }

    int getCanvasBottomBorder() {
        return bounds.getCanvasBottom();
    }

    int getCurrentViewWidth() {
        return currentViewWidth;
    }

    int getCurrentViewHeight() {
        return currentViewHeight;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getRowItemCount() {
        return rowViews.size();
    }

    public int getStartX() {
        return viewRight;
    }

    public int getEndX() {
        return viewLeft;
    }

    public int getStartY() {
        return viewBottom;
    }

    public int getEndY() {
        return viewTop;
    }

    public int getMinX() {
        return getCanvasLeftBorder();
    }

    public int getMaxX() {
        return getCanvasRightBorder();
    }

    public int getMinY() {
        return getCanvasTopBorder();
    }

    public int getMaxY() {
        return getCanvasBottomBorder();
    }

    public int getStepX() {
        return currentViewWidth;
    }

    public int getStepY() {
        return currentViewHeight;
    }

    public abstract static class RowBuilder {
        private ChipsLayoutManager layoutManager;
        private Bounds bounds;
        private Rule rule;
        private AdSlotIndex cacheStorage;
        private Placer placer;
        private DirectionStrategy.RowModifier modifier;

        public RowBuilder layoutManager(ChipsLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
            return this;
        }

        public RowBuilder bounds(Bounds bounds) {
            this.bounds = bounds;
            return this;
        }

        public RowBuilder rule(Rule rule) {
            this.rule = rule;
            return this;
        }

        public RowBuilder cacheStorage(AdSlotIndex cacheStorage) {
            this.cacheStorage = cacheStorage;
            return this;
        }

        public RowBuilder placer(Placer placer) {
            this.placer = placer;
            return this;
        }

        public RowBuilder modifier(DirectionStrategy.RowModifier modifier) {
            this.modifier = modifier;
            return this;
        }

        @NonNull
        public abstract RowStrategy build();
    }
}
