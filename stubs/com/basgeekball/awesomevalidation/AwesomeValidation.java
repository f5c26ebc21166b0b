// Stand-in for com.basgeekball.awesomevalidation.AwesomeValidation (not served): checks each field by regex or
// custom rule and shows the error on the field (its TextInputLayout, else the EditText).
package com.basgeekball.awesomevalidation;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import com.google.android.material.textfield.TextInputLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AwesomeValidation {
    public interface SimpleCustomValidation {
        boolean compare(String input);
    }

    private static boolean autoFocus = true;
    private final List<Object[]> rules = new ArrayList<>();
    private int errorAppearance;

    /**
     * The style argument is ignored here: unlike the library, where it picks how errors are shown,
     * validate() puts each error on the nearest enclosing TextInputLayout when there is one, and
     * otherwise on the EditText itself.
     */
    public AwesomeValidation(ValidationStyle style) {}

    public static void disableAutoFocusOnFirstFailure() { autoFocus = false; }

    public void setTextInputLayoutErrorTextAppearance(int styleRes) { errorAppearance = styleRes; }

    public void addValidation(Activity activity, int viewId, String regex, int errMsgId) {
        addValidation(activity.findViewById(viewId), Pattern.compile(regex), activity.getString(errMsgId));
    }

    public void addValidation(Activity activity, int viewId, Pattern pattern, int errMsgId) {
        addValidation(activity.findViewById(viewId), pattern, activity.getString(errMsgId));
    }

    public void addValidation(View view, Pattern pattern, String errMsg) {
        rules.add(new Object[]{view, (SimpleCustomValidation) s -> pattern.matcher(s).matches(), errMsg});
    }

    public void addValidation(View view, SimpleCustomValidation rule, String errMsg) {
        rules.add(new Object[]{view, rule, errMsg});
    }

    /** Checks every field; shows or clears each error and answers whether all passed. */
    public boolean validate() {
        boolean valid = true;
        java.util.Set<EditText> failed = new java.util.HashSet<>();
        for (Object[] r : rules) {
            View view = (View) r[0];
            EditText edit = editText(view);
            boolean ok = ((SimpleCustomValidation) r[1]).compare(edit == null || edit.getText() == null ? "" : edit.getText().toString());
            // a field's first failed rule keeps its error
            if (ok ? failed.contains(edit) : !failed.add(edit)) continue;
            TextInputLayout layout = view instanceof TextInputLayout ? (TextInputLayout) view : null;
            for (View p = view; layout == null && p != null && p.getParent() instanceof View; ) {
                p = (View) p.getParent();
                if (p instanceof TextInputLayout) layout = (TextInputLayout) p;
            }
            String error = ok ? null : (String) r[2];
            if (layout != null) {
                if (errorAppearance != 0) layout.setErrorTextAppearance(errorAppearance);
                layout.setError(error);
            } else if (edit != null) edit.setError(error);
            if (!ok && valid && autoFocus && edit != null) edit.requestFocus();
            valid &= ok;
        }
        return valid;
    }

    private static EditText editText(View view) {
        if (view instanceof TextInputLayout) return ((TextInputLayout) view).getEditText();
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) view).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
