package app.chips;

import android.view.View;

/**
 * The area rows are laid out in, and the attached views nearest its top and bottom.
 */
public interface Bounds {
    int getCanvasTop();

    int getCanvasBottom();

    int getCanvasLeft();

    int getCanvasRight();

    View getTopView();

    View getBottomView();
}
