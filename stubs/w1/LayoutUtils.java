// Stand-in for ChipsLayoutManager's layout utils (w1.LayoutUtils; not served).
package w1;

import android.view.View;

import app.chips.LayouterFactory;

public final class LayoutUtils {
    /** True when the size is bounded, so a pass can stop at the end; unbounded lays out everything. */
    public static boolean isForwardLayout(LayouterFactory factory) {
        return factory.getSizeMode() != View.MeasureSpec.UNSPECIFIED;
    }
}
