/*
 * Gives the canvas rectangle for layout: it spans the full height from 0 to getHeight and ignores
 * vertical padding, while left and right are inset by the horizontal padding. For example, width
 * 400 with padding 16 on each side gives 16 to 384.
 */
package app.chips;

import androidx.recyclerview.widget.RecyclerView;

class HorizontalBounds extends LayoutBounds {

    HorizontalBounds(RecyclerView.LayoutManager layoutManager) {
        super(layoutManager);
    }

    @Override
    public final int getCanvasTop() {
        return 0;
    }

    @Override
    public final int getCanvasBottom() {
        return layoutManager.getHeight();
    }

    @Override
    public final int getCanvasLeft() {
        return layoutManager.getPaddingLeft();
    }

    @Override
    public final int getCanvasRight() {
        return layoutManager.getWidth() - layoutManager.getPaddingRight();
    }
}
