/*
 * Mirror of HorizontalBounds: top and bottom are inset by the vertical padding, while left and
 * right span the full width from 0 to getWidth and ignore horizontal padding.
 */
package app.chips;

import androidx.recyclerview.widget.RecyclerView;

class VerticalBounds extends LayoutBounds {

    VerticalBounds(RecyclerView.LayoutManager layoutManager) {
        super(layoutManager);
    }

    @Override
    public final int getCanvasTop() {
        return layoutManager.getPaddingTop();
    }

    @Override
    public final int getCanvasBottom() {
        return layoutManager.getHeight() - layoutManager.getPaddingBottom();
    }

    @Override
    public final int getCanvasLeft() {
        return 0;
    }

    @Override
    public final int getCanvasRight() {
        return layoutManager.getWidth();
    }
}
