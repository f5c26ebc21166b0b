/*
 * Computes the indicator's measured width and height from the shared config and the parent's
 * measure specs, stores both back into the config through V and D, and returns them as a pair. The
 * content size comes from the count, radius, stroke and gap. It is swapped for a non-horizontal
 * orientation and doubled across the row for the DROP type, and padding is added before the spec
 * modes are applied.
 */
package app.indicator.render;

import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;

import rc.e_2;

/**
 * Class that helps view measure itself and define actual size it should take.
 *
 */

public class MeasureHelper {

    public Pair<Integer, Integer> measure(@NonNull uc.a_2 config, int widthSize, int heightSize) {
        int widthMode = View.MeasureSpec.getMode(widthSize);
        widthSize = View.MeasureSpec.getSize(widthSize);
        int heightMode = View.MeasureSpec.getMode(heightSize);
        heightSize = View.MeasureSpec.getSize(heightSize);
        
        int count = config.c();
        int radius = config.l();
        int stroke = config.r();
        int padding = config.g();
        int paddingLeft = config.i();
        int paddingRight = config.j();
        int paddingTop = config.k();
        int paddingBottom = config.h();

        int diameter = radius * 2;
        int height = 0;
        int width = 0;
        uc.b_2 orientation = config.f();

        if (count != 0) {
            // Example: 3 items, radius 6, stroke 1 and gap 8 give width = 12·3 + 2·1·3 + 8·2 = 58
            // and height = 12 + 1 = 13. With no items both stay 0, leaving only the padding.
            width = diameter * count + 2 * stroke * count + padding * (count - 1);
            height = diameter + stroke;

            // Any non-horizontal orientation swaps the two sizes, so the example becomes 13 × 58.
            if (orientation != uc.b_2.HORIZONTAL) {
                int w = width;
                width = height;
                height = w;
            }
        }

        // DROP doubles the cross-axis size: the horizontal example height goes from 13 to 26.
        if (config.b() == e_2.DROP) {
            if (orientation == uc.b_2.HORIZONTAL) {
                height *= 2;
            } else {
                width *= 2;
            }
        }

        paddingLeft += paddingRight;
        paddingTop += paddingBottom;

        orientation = uc.b_2.HORIZONTAL;
        width += paddingLeft;
        height += paddingTop;

        // EXACTLY keeps the parent size, AT_MOST takes the smaller of the wanted and allowed
        // sizes, and UNSPECIFIED takes the wanted size; height follows the same rule.
        if (widthMode != View.MeasureSpec.EXACTLY) {
            if (widthMode == View.MeasureSpec.AT_MOST) {
                widthSize = Math.min(width, widthSize);
            } else {
                widthSize = width;
            }
        }

        if (heightMode != View.MeasureSpec.EXACTLY) {
            if (heightMode == View.MeasureSpec.AT_MOST) {
                heightSize = Math.min(height, heightSize);
            } else {
                heightSize = height;
            }
        }

        widthSize = widthSize < 0 ? 0 : widthSize;
        heightSize = heightSize < 0 ? 0 : heightSize;

        config.V(widthSize);
        config.D(heightSize);

        return new Pair<>(widthSize, heightSize);
    }
}
