/*
 * Text view that moves its left compound drawable up to line up with the first line of text
 * instead of being centred vertically. It does this by shifting the drawable's bounds just before
 * each draw. When the text is empty, the bounds are left as they were.
 */
package com.apps.tetanggamu.helpers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class DrawableTopLeftTextView extends AppCompatTextView {
    public DrawableTopLeftTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!TextUtils.isEmpty(getText())) {
            Drawable[] drawables = getCompoundDrawables();
            if (drawables != null) {
                Drawable drawable = drawables[0];
                if (drawable != null) {
                    Paint.FontMetricsInt fmi = getPaint().getFontMetricsInt();
                    Rect rect = new Rect();
                    getPaint().getTextBounds(getText().toString(), 0, length(), rect);
                    // Gap between the font's top and the actual top of the glyphs.
                    int textHeight = Math.round((float) (rect.top - fmi.top));
                    // Example: height 100, drawable 24, textHeight 4, paddingTop 8 gives
                    // (100-24)/2 - 4 - 4 = 30, so the bounds become top -30, bottom -6, lifting
                    // the drawable 30 pixels above its centred position.
                    int drawableTop = (getHeight() - drawable.getIntrinsicHeight()) / 2 - textHeight - getPaddingTop() / 2;
                    drawable.setBounds(0, -drawableTop, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() - drawableTop);
                }
            }
        }

        super.onDraw(canvas);
    }
}
