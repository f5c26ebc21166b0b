/*
 * Each new view's rect advances viewLeft to the right, or viewRight to the left when rtl, and
 * viewBottom tracks the lowest bottom in the row. When the row is completed it is stored in the
 * cache storage. The next row then starts at that bottom, with both x cursors reset to the canvas
 * edges.
 */
package app.chips;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * Puts views side by side in a row, from the left edge or (rtl) from the right edge; the next row
 * starts below the tallest view of the finished one.
 */
class FlowRow extends RowStrategy {

    private final boolean rtl;

    private FlowRow(Builder builder) {
        super(builder);
        rtl = builder.rtl;
    }

    @Override
    public int getStartRowBorder() {
        return getCanvasLeftBorder();
    }

    @Override
    public int getRowLength() {
        // This is the width already used in the row. On a 0 to 1000 canvas, ltr views of 300 and
        // 200 leave viewLeft at 500, a length of 500; rtl, the same views leave viewRight at 500,
        // also a length of 500.
        return rtl ? getCanvasRightBorder() - viewRight : viewLeft - getCanvasLeftBorder();
    }

    @Override
    public int getEndRowBorder() {
        return getCanvasRightBorder();
    }

    @Override
    void resetPositions() {
        viewLeft = getCanvasLeftBorder();
        viewRight = getCanvasRightBorder();
        viewTop = getCanvasTopBorder();
        viewBottom = viewTop;
    }

    @Override
    void onRowCompleted() {
        getCacheStorage().storeRow(rowViews);
        // The next row starts below the tallest view: heights of 40 and 60 from a top of 0 give a
        // next top of 60.
        viewTop = viewBottom;
        viewLeft = getCanvasLeftBorder();
        viewRight = getCanvasRightBorder();
    }

    @Override
    Rect createViewRect(View view) {
        int width = getCurrentViewWidth();
        Rect rect = rtl ? new Rect(viewRight - width, viewTop, viewRight, viewTop + getCurrentViewHeight())
                : new Rect(viewLeft, viewTop, viewLeft + width, viewTop + getCurrentViewHeight());
        if (rtl) {
            viewRight = rect.left;
        } else {
            viewLeft = rect.right;
        }
        viewBottom = Math.max(viewBottom, rect.bottom);
        return rect;
    }

    static Builder builder(boolean rtl) {
        Builder builder = new Builder();
        builder.rtl = rtl;
        return builder;
    }

    static final class Builder extends RowStrategy.RowBuilder {
        private boolean rtl;

        @NonNull
        @Override
        public FlowRow build() {
            return new FlowRow(this);
        }
    }
}
