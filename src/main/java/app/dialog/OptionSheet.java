package app.dialog;

import android.app.Activity;

import java.util.List;

import app.action.ActionItem;

/**
 * The ActionSheet under the name its OptionItem callers use.
 */
public final class OptionSheet {
    public static <T extends ActionItem> void show(Activity activity, List<T> items, ActionSheet.OnItemSelectedListener<T> listener) {
        ActionSheet.show(activity, items, listener);
    }
}
