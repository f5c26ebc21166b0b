/*
 * Makes the package-private sheet layout public; subclasses still supply the panel view through
 * createContent.
 */
package ui.sheet;

import android.app.Activity;

import androidx.annotation.NonNull;

import config.SheetConfig;

public abstract class ExpandableSheet extends BaseSheetLayout {
    public ExpandableSheet(@NonNull Activity activity, @NonNull SheetConfig config) {
        super(activity, config);
    }
}
