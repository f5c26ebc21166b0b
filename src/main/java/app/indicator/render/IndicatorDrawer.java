/*
 * Paints a row of indicator items onto a canvas and turns taps into page-click callbacks. draw
 * walks positions 0 to config.c()-1, gets each item's x and y from xc.a_2, and hands the item to a
 * vc.a_2 drawer built from the same config object. Items counted as selected are drawn through an
 * animation-type switch once an animation value is set; all other items get the plain draw call.
 * Taps are reported only on ACTION_UP, and only when a listener is set and the hit position is not
 * negative.
 */
package app.indicator.render;

import android.graphics.Canvas;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import rc.e_2;

/**
 * Class that provides canvas drawing functionality.
 *
 */

public class IndicatorDrawer {

    private uc.a_2 config;
    private OnPageClickListener listener;
    private vc.a_2 drawer;
    /**
     * Null means no animation is applied: every item, selected or not, is drawn with drawer.a.
     */
    private values.ValueSource value;

    public IndicatorDrawer(@NonNull uc.a_2 config) {
        this.config = config;
        this.drawer = new vc.a_2(config);
    }

    public void draw(@NonNull Canvas canvas) {
        int size = config.c();

        for (int i = 0; i < size; i++) {
            int coordinateX = xc.a_2.g(config, i);
            int coordinateY = xc.a_2.h(config, i);
            drawItem(canvas, i, coordinateX, coordinateY);
        }
    }

    public void handleTouch(@Nullable MotionEvent event) {
        if (event == null) {
            return;
        }

        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float y = event.getY();
            handleTap(x, y);
        }
    }

    public void setClickListener(@Nullable OnPageClickListener listener) {
        this.listener = listener;
    }

    public void setAnimationValue(@Nullable values.ValueSource value) {
        this.value = value;
    }

    private void drawItem(@NonNull Canvas canvas, int position, int coordinateX, int coordinateY) {
        boolean rtl = config.x();
        int selectedPosition = config.p();
        int selectingPosition = config.q();
        int lastSelectedPosition = config.e();
        // In left-to-right mode the selected and last selected positions both count; in
        // right-to-left mode the selected and selecting ones do. For example, LTR with selected 2
        // and last 1 marks items 1 and 2.
        boolean selected = (!rtl && (position == selectedPosition || position == lastSelectedPosition))
                | (rtl && (position == selectedPosition || position == selectingPosition));

        // drawer.k receives the item's coordinates before either draw call.
        drawer.k(position, coordinateX, coordinateY);
        if (value != null && selected) {
            drawSelected(canvas);
        } else {
            drawer.a(canvas, selected);
        }
    }

    private void drawSelected(@NonNull Canvas canvas) {
        e_2 type = config.b();

        switch (type) {
            // NONE still uses the plain draw, forced to the selected look.
            case NONE:
                drawer.a(canvas, true);
                break;

            case COLOR:
                drawer.b(canvas, value);
                break;

            case SCALE:
                drawer.e(canvas, value);
                break;

            case WORM:
                drawer.j(canvas, value);
                break;

            case SLIDE:
                drawer.g(canvas, value);
                break;

            case FILL:
                drawer.d(canvas, value);
                break;

            case THIN_WORM:
                drawer.i(canvas, value);
                break;

            case DROP:
                drawer.c(canvas, value);
                break;

            case SWAP:
                drawer.h(canvas, value);
                break;

            case SCALE_DOWN:
                drawer.f(canvas, value);
                break;
        }
    }

    private void handleTap(float x, float y) {
        if (listener != null) {
            int position = xc.a_2.d(config, x, y);
            if (position >= 0) {
                listener.onPageClick(position);
            }
        }
    }

    public interface OnPageClickListener {

        void onPageClick(int position);
    }
}
