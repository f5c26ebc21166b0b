// Stand-in for whiteelephant MonthPickerDialog (not served): month/year picker dialog; b() = showYearOnly, a() = build.
package com.whiteelephant.monthpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class MonthPickerDialog {
    public interface OnDateSetListener {
        void onDateSet(int selectedMonth, int selectedYear);
    }

    private final AlertDialog dialog;

    private MonthPickerDialog(Builder b) {
        Context c = b.context;
        LinearLayout row = new LinearLayout(c);
        // Two NumberPickers stand in for the library's month grid and year list. Years run from
        // 1900 to 50 past the given year, with no setMinYear or setMaxYear.
        NumberPicker month = new NumberPicker(c), year = new NumberPicker(c);
        month.setMinValue(0);
        month.setMaxValue(11);
        month.setValue(b.month);
        year.setMinValue(1900);
        year.setMaxValue(Math.max(b.year, 1900) + 50);
        year.setValue(b.year);
        if (!b.yearOnly) row.addView(month);
        row.addView(year);
        dialog = new AlertDialog.Builder(c).setView(row)
                .setPositiveButton(android.R.string.ok, (d, w) -> b.listener.onDateSet(month.getValue(), year.getValue()))
                .setNegativeButton(android.R.string.cancel, null).create();
    }

    public void show() { dialog.show(); }

    public static class Builder {
        private final Context context;
        private final OnDateSetListener listener;
        private final int year, month;
        private boolean yearOnly;

        public Builder(Context context, OnDateSetListener listener, int year, int month) {
            this.context = context;
            this.listener = listener;
            this.year = year;
            this.month = month;
        }

        /** Shows the year only. */
        public Builder b() { yearOnly = true; return this; }

        /** Builds the dialog. */
        public MonthPickerDialog a() { return new MonthPickerDialog(this); }
    }
}
