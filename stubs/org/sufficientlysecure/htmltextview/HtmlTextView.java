// Stand-in for org.sufficientlysecure:html-textview HtmlTextView (not served): renders HTML via HtmlCompat, links go to the listener.
package org.sufficientlysecure.htmltextview;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.HtmlCompat;

public class HtmlTextView extends AppCompatTextView {
    public interface OnClickATagListener {
        boolean onClick(View widget, String spannedText, String href);
    }

    private OnClickATagListener aTagListener;

    public HtmlTextView(Context context) { super(context); }
    public HtmlTextView(Context context, AttributeSet attrs) { super(context, attrs); }
    public HtmlTextView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public void setOnClickATagListener(OnClickATagListener listener) { aTagListener = listener; }

    public void setHtml(String html) {
        // Only plain HtmlCompat legacy parsing is done. The library's own tag handler for lists,
        // code and tables, and its image getter, are not applied here.
        SpannableStringBuilder text = new SpannableStringBuilder(HtmlCompat.fromHtml(html == null ? "" : html, HtmlCompat.FROM_HTML_MODE_LEGACY));
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span), end = text.getSpanEnd(span);
            String label = text.subSequence(start, end).toString();
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    if (aTagListener == null || !aTagListener.onClick(widget, label, span.getURL())) span.onClick(widget);
                }
            }, start, end, text.getSpanFlags(span));
        }
        setText(text);
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
