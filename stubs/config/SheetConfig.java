// Stand-in for arthurivanets BottomSheets' config.Config (not served): the look and timing of a sheet.
package config;

import android.content.Context;
import android.graphics.Color;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

public class SheetConfig {
    private final float dp;

    public SheetConfig(Context context) {
        dp = context.getResources().getDisplayMetrics().density;
    }

    public long animDuration() { return 250L; }
    public Interpolator interpolator() { return new DecelerateInterpolator(); }
    public float topInset() { return 8 * dp; }
    public float bottomInset() { return 8 * dp; }
    public int backgroundColor() { return Color.BLACK; }
    public int panelColor() { return Color.WHITE; }
    public float cornerRadius() { return 16 * dp; }
    public float peekOffset() { return 0f; }
    public float maxWidth() { return 600 * dp; }
    public float dimAlpha() { return 0.5f; }
    public boolean hideOnOutsideTouch() { return true; }
}
