/*
 * Implements the view-finding half of Bounds by scanning the layout manager's attached children by
 * their decorated edges; the canvas getters are left to subclasses.
 */
package app.chips;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Bounds of a layout manager. The top and bottom views are found among its attached children.
 */
abstract class LayoutBounds implements Bounds {

    final RecyclerView.LayoutManager layoutManager;

    LayoutBounds(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public View getTopView() {
        View top = null;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            // The strict comparison keeps the first of equally high children, and the result is
            // null when no children are attached.
            if (top == null || layoutManager.getDecoratedTop(child) < layoutManager.getDecoratedTop(top)) {
                top = child;
            }
        }
        return top;
    }

    @Override
    public View getBottomView() {
        View bottom = null;
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            // Likewise, the first child with the greatest decorated bottom wins ties, and the
            // result is null when nothing is attached.
            if (bottom == null || layoutManager.getDecoratedBottom(child) > layoutManager.getDecoratedBottom(bottom)) {
                bottom = child;
            }
        }
        return bottom;
    }
}
