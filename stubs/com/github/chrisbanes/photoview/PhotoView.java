// Stand-in for chrisbanes PhotoView (not served): an image view that zooms by pinch and by double tap (1x, 1.75x,
// 3x in turn, as the library's levels) around the touch, and through setScale.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private final ScaleGestureDetector pinch = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector d) {
            zoom(getScaleX() * d.getScaleFactor(), d.getFocusX(), d.getFocusY());
            return true;
        }
    });
    private final GestureDetector taps = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            float s = getScaleX();
            zoom(s < 1.75f ? 1.75f : s < 3f ? 3f : 1f, e.getX(), e.getY());
            return true;
        }
    });

    public PhotoView(Context context) { super(context); }
    public PhotoView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    private void zoom(float scale, float x, float y) {
        setPivotX(x);
        setPivotY(y);
        setScale(Math.max(1f, Math.min(3f, scale)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        pinch.onTouchEvent(e);
        taps.onTouchEvent(e);
        // a zoomed photo or a pinch keeps the gesture from the slider around it
        getParent().requestDisallowInterceptTouchEvent(getScaleX() > 1f || e.getPointerCount() > 1);
        return true;
    }
}
