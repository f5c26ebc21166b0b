// Stand-in for mukeshsolanki OtpView (not served): an edit text that reports the code once all digits are typed.
package com.mukesh;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatEditText;

public class OtpView extends AppCompatEditText {
    public interface OnOtpCompletionListener {
        void onOtpCompleted(String otp);
    }

    private final int itemCount;
    private OnOtpCompletionListener listener;

    public OtpView(Context context) { this(context, null); }

    public OtpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only a literal OtpItemCount on the tag counts here, unlike the library's styled
        // attributes; a value from a style, or no value, gives 6.
        int count = attrs == null ? 0 : attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "OtpItemCount", 0);
        itemCount = count > 0 ? count : 6;
        addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {}
            public void onTextChanged(CharSequence s, int a, int b, int c) {}
            public void afterTextChanged(Editable s) {
                if (listener != null && s.length() == itemCount) listener.onOtpCompleted(s.toString());
            }
        });
    }

    public void setOtpCompletionListener(OnOtpCompletionListener listener) { this.listener = listener; }
}
