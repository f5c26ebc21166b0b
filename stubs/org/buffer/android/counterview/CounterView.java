// Stand-in for org.buffer.android.counterview.CounterView (not served): shows how many characters are still needed.
package org.buffer.android.counterview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import androidx.appcompat.widget.AppCompatTextView;

public class CounterView extends AppCompatTextView {
    private int remainingUntilDisplay, minLength;

    public CounterView(Context context) { super(context); }
    public CounterView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setCharactersRemainingUntilCounterDisplay(int remaining) { remainingUntilDisplay = remaining; }
    public void setCounterMinLength(int minLength) { this.minLength = minLength; }

    /** Attaches the edit text whose length is counted. */
    public void a(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable s) { update(s.length()); }
        });
        update(editText.length());
    }

    private void update(int length) {
        int left = minLength - length;
        setText(left > 0 && length >= remainingUntilDisplay ? String.valueOf(left) : "");
    }
}
