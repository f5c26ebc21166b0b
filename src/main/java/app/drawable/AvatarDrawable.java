/*
 * Draws a filled rounded rectangle with centred white text over its bounds. A Builder's width,
 * height, font and font size are copied in once at build time. Unset width and height stay -1,
 * which reports no intrinsic size. An unset or too-large text size is replaced at draw time.
 */
package app.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/** A rounded square of one colour with white initials on it, made through builder(). */
public class AvatarDrawable extends Drawable {
    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;
    private final int width;
    private final int height;
    private final float radius;

    /**
     * The colour is used as given, alpha included, while the text is always opaque white until
     * setAlpha. A fontSize of zero or less leaves the Paint's own text size in place.
     */
    private AvatarDrawable(Builder b, String text, int color, int radius) {
        this.text = text;
        this.width = b.width;
        this.height = b.height;
        this.radius = radius;
        shapePaint.setColor(color);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        if (b.font != null) {
            textPaint.setTypeface(b.font);
        }
        if (b.fontSize > 0) {
            textPaint.setTextSize(b.fontSize);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawn over whatever bounds were set, not the intrinsic width and height.
        RectF r = new RectF(getBounds());
        canvas.drawRoundRect(r, radius, radius, shapePaint);
        // Example: bounds 96x64 with text size 80 gives 80 > 64, so the size becomes min(96, 64) /
        // 2 = 32. The new size stays on the paint for later draws. With zero-height bounds, only a
        // size of zero or less is replaced.
        if (textPaint.getTextSize() <= 0 || r.height() > 0 && textPaint.getTextSize() > r.height()) {
            textPaint.setTextSize(Math.min(r.width(), r.height()) / 2);
        }
        // Puts the text's vertical middle at the centre. Example: ascent -30 and descent 8 give (8
        // - 30) / 2 = -11, so the baseline is centerY + 11.
        float y = r.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, r.centerX(), y, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        shapePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the shape is filtered, so the text keeps its white colour.
        shapePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent, since the rounded corners leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        /**
         * -1 stays when width or height is never set, which getIntrinsicWidth and
         * getIntrinsicHeight report as no intrinsic size.
         */
        private int width = -1;
        private int height = -1;
        private Typeface font;
        private int fontSize = -1;

        /**
         * Returns the builder unchanged; like endConfig, it only frames a call chain.
         */
        public Builder beginConfig() {
            return this;
        }

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder useFont(Typeface font) {
            this.font = font;
            return this;
        }

        public Builder fontSize(int size) {
            this.fontSize = size;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        /**
         * The same radius, in pixels, is used for both the x and y corner radius.
         */
        public AvatarDrawable buildRoundRect(String text, int color, int radius) {
            return new AvatarDrawable(this, text, color, radius);
        }
    }
}
