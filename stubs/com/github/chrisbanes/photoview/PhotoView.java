// Stand-in for chrisbanes PhotoView (not served): an image view that zooms its photo by pinch and by double tap
// (1x, 1.75x, 3x in turn, as the library's levels) around the touch, and through setScale; a zoomed photo moves
// with one finger and is kept over the whole view.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    // the zoom over the photo as the image view draws it; the view itself stays put, so touches keep its coordinates
    private final Matrix zoom = new Matrix();
    private final float[] values = new float[9];
    private final ScaleGestureDetector pinch = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector d) {
            zoom(getScale() * d.getScaleFactor(), d.getFocusX(), d.getFocusY());
            return true;
        }
    });
    private final GestureDetector taps = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            float s = getScale();
            zoom(s < 1.75f ? 1.75f : s < 3f ? 3f : 1f, e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent down, MotionEvent e, float dx, float dy) {
            zoom.postTranslate(-dx, -dy);
            settle();
            return true;
        }
    });

    public PhotoView(Context context) { super(context); }
    public PhotoView(Context context, AttributeSet attrs) { super(context, attrs); }

    public float getScale() {
        zoom.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public void setScale(float scale) {
        zoom(scale, getWidth() / 2f, getHeight() / 2f);
    }

    private void zoom(float scale, float x, float y) {
        float by = Math.max(1f, Math.min(3f, scale)) / getScale();
        zoom.postScale(by, by, x, y);
        settle();
    }

    // keeps the zoomed photo over the whole view, so no edge comes away from the view's own
    private void settle() {
        zoom.getValues(values);
        float s = values[Matrix.MSCALE_X];
        values[Matrix.MTRANS_X] = Math.max(getWidth() * (1 - s), Math.min(0, values[Matrix.MTRANS_X]));
        values[Matrix.MTRANS_Y] = Math.max(getHeight() * (1 - s), Math.min(0, values[Matrix.MTRANS_Y]));
        zoom.setValues(values);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(zoom);
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        pinch.onTouchEvent(e);
        taps.onTouchEvent(e);
        // a zoomed photo or a pinch keeps the gesture from the slider around it
        getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || e.getPointerCount() > 1);
        return true;
    }
}
