// Stand-in for arthurivanets BottomSheets' Utils (m1.a_2; not served).
package m1;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public final class a_2 {
    /** Text or "" for null. */
    public static CharSequence b(CharSequence text) {
        return text == null ? "" : text;
    }

    /** The drawable tinted with the colour. */
    public static Drawable c(Context context, int drawableId, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId).mutate();
        drawable.setTint(color);
        return drawable;
    }

    /** Sets the drawable at the start of the text. */
    public static void e(TextView view, Drawable drawable) {
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
    }
}
