/*
 * Wraps one IconSpinnerItem of text and icon; SpinnerAdapter reads the package-private item to
 * fill the spinner, and getValue returns the same text as getText.
 */
package widget;

import android.graphics.drawable.Drawable;
import com.skydoves.powerspinner.IconSpinnerItem;

/**
 * One PowerSpinner entry; hands on to the library's IconSpinnerItem.
 */
public class SpinnerItem {
    final IconSpinnerItem item;

    public SpinnerItem(CharSequence text, Drawable icon) {
        item = new IconSpinnerItem(text, icon);
    }

    public CharSequence getText() {
        return item.getText();
    }

    public CharSequence getValue() {
        return getText();
    }
}
