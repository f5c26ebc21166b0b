/*
 * Map view that stops its parent from intercepting each touch, so dragging the map inside a
 * scrolling container pans the map instead of scrolling the page.
 */
package com.apps.tetanggamu.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.osmdroid.views.MapView;

public class CustomMapView extends MapView {
    public CustomMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Requested on every event, because the parent clears this flag when a new gesture begins.
        this.getParent().requestDisallowInterceptTouchEvent(true);

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean performanceConst = true;
        if (!performanceConst) {

            setMeasuredDimension(0, 0);

        } else {

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
