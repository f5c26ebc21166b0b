/*
 * Image view that scales like a centre crop but keeps the image anchored at the top-left. The
 * image is scaled just enough to cover the padded area, with no translation, so any overflow is
 * cut from the right or the bottom. The matrix is recomputed in setFrame and again after layout,
 * so a new size always gets a fresh scale.
 */
package com.apps.tetanggamu.helpers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class TopCropImageView extends ImageView {
    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupScaleType();
    }

    private void updateImageMatrix() {
        Drawable drawable = getDrawable();

        if (drawable == null) {
            return;
        }

        Matrix matrix = getImageMatrix();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();

        float scale;

        // Compares aspect ratios without dividing. Example: image 200x100 in a 100x100 area gives
        // 20000 > 10000, so scale = 1 by height and the right half is cut; an image of 100x200
        // scales by width and the bottom half is cut.
        if (intrinsicWidth * viewHeight > intrinsicHeight * viewWidth) {
            scale = viewHeight / (float) intrinsicHeight;
        }
        else {
            scale = viewWidth / (float) intrinsicWidth;
        }

        // setScale replaces the whole matrix, so no earlier translation or scale is kept.
        matrix.setScale(scale, scale);

        setImageMatrix(matrix);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateImageMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Here the view still has its old size; onLayout recomputes the scale once the new frame
        // is applied.
        updateImageMatrix();
        return super.setFrame(l, t, r, b);
    }

    private void setupScaleType() {
        // The image matrix is applied only in MATRIX mode, so the scaling above has no effect
        // under any other scale type.
        setScaleType(ScaleType.MATRIX);
    }
}
