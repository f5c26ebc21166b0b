// Stand-in for arthurivanets BottomSheets' device utils (not served).
package util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

public final class DeviceUtils {
    public static final boolean needsElevation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    public static int navigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
