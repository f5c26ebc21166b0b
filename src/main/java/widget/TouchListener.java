/*
 * Callback receiving a view and its motion event; it returns nothing, so it cannot report the
 * event as consumed.
 */
package widget;

import android.view.MotionEvent;
import android.view.View;

public interface TouchListener {
    void onTouch(View view, MotionEvent event);
}
