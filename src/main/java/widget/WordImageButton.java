/*
 * Draws its content description as a word to the right of its image, making room for it once at
 * construction by adding the text width plus an 8dp gap to the right padding.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageButton;

import app.util.AppUtils;

import com.apps.tetanggamu.R;

/** An image button that shows its content description as a word after its icon (MessageActivity's reply button). */
public class WordImageButton extends AppCompatImageButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String word;
    private final int gap;

    public WordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without a content description the word is empty and only the gap is added.
        word = getContentDescription() == null ? "" : getContentDescription().toString();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        paint.setColor(AppUtils.resolveThemeColor(R.attr.text_color, context));
        gap = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics()));
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + gap + Math.round(paint.measureText(word)), getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centres the text vertically: ascent is negative, so for height 48, ascent -13 and
        // descent 4 the baseline is (48 + 13 - 4) / 2 = 28.5.
        float baseline = (getHeight() - paint.ascent() - paint.descent()) / 2;
        // The text starts one gap to the right of where the content area ends, inside the padding
        // added for it.
        canvas.drawText(word, getWidth() - getPaddingRight() + gap, baseline, paint);
    }
}
