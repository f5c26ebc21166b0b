/*
 * Declares the sheet states from closed to open and the dismiss callback type.
 */
package ui.sheet;

import androidx.annotation.NonNull;

public interface BottomSheet {
    interface OnDismissListener {
        void onDismiss(@NonNull BottomSheet bottomSheet);
    }

    enum State {
        COLLAPSED, COLLAPSING, EXPANDED, EXPANDING
    }
}
