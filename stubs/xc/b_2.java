// Stand-in for Auto Image Slider's DensityUtils (xc.b_2; not served).
package xc;

import android.content.res.Resources;

public final class b_2 {
    /** dp to px. */
    public static int a(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
