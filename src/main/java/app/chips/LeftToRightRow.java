/*
 * Places each view directly below the previous one at the same left edge, so a row here grows
 * downward from the canvas top while viewRight tracks its widest right edge. createViewRect sizes
 * the next view and moves viewTop to its bottom, and updatePositionsFrom resumes from a view that
 * is already laid out. When a row completes, its views go to the cache storage. The adapter
 * position of the first view of the first non-empty row is stored once as the start position.
 */
package app.chips;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;

class LeftToRightRow extends RowStrategy {

    /**
     * Set once and never cleared in this class, so later rows never overwrite the stored start
     * position.
     */
    private boolean anchorSet;

    private LeftToRightRow(Builder builder) {
        super(builder);
    }

    @Override
    public int getStartRowBorder() {
        return getCanvasLeftBorder();
    }

    @Override
    public int getRowLength() {
        // Example: canvas top 10 and viewTop 250 give 240, the height used so far.
        return viewTop - getCanvasTopBorder();
    }

    @Override
    public int getEndRowBorder() {
        return getCanvasRightBorder();
    }

    @Override
    void resetPositions() {
        viewLeft = getCanvasLeftBorder();
        viewTop = getCanvasTopBorder();
    }

    @Override
    void updatePositionsFrom(View currentView) {
        viewTop = getLayoutManager().getDecoratedBottom(currentView);
        viewLeft = getLayoutManager().getDecoratedLeft(currentView);
        viewRight = Math.max(viewRight, getLayoutManager().getDecoratedRight(currentView));
    }

    @Override
    void onRowCompleted() {
        if (!rowViews.isEmpty()) {
            if (!anchorSet) {
                anchorSet = true;
                getCacheStorage().storeStartPosition(getLayoutManager().getPosition(rowViews.get(0).second));
            }
            getCacheStorage().storeRow(rowViews);
        }
    }

    @Override
    boolean startsNewRow(View view) {
        // A view starts a new row when it lies entirely right of viewRight and begins above the
        // current viewTop; e.g. viewRight 120, view left 130, view top 40 and viewTop 300 give
        // true.
        return viewRight <= getLayoutManager().getDecoratedLeft(view) && getLayoutManager().getDecoratedTop(view) < viewTop;
    }

    @Override
    Rect createViewRect(View view) {
        // Example: viewLeft 16, viewTop 100, width 50 and height 30 give a rect from 16,100 to
        // 66,130, after which viewBottom and viewTop are 130 and viewRight is at least 66.
        Rect rect = new Rect(viewLeft, viewTop, viewLeft + getCurrentViewWidth(), getCurrentViewHeight() + viewTop);
        viewBottom = rect.bottom;
        viewTop = this.viewBottom;
        viewRight = Math.max(viewRight, rect.right);

        return rect;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    boolean isReverseOrder() {
        return false;
    }

    public static final class Builder extends RowStrategy.RowBuilder {

        private Builder() {
        }

        @NonNull
        @Override
        public LeftToRightRow build() {
            return new LeftToRightRow(this);
        }
    }
}
