/*
 * Collects dialog settings in a builder and turns them into a dialog whose content view is built
 * in code, with no layout resource. build() stacks these parts from top to bottom in a vertical
 * LinearLayout: header view, title, message, radio-button choices, footer view and buttons. It
 * then sizes and places the window by style. The builder keeps the last dialog it built for
 * dialog() and getDialog(), and each build() or show() call makes a new dialog from the current
 * settings.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

/**
 * Styled dialog: ALERT shows a centred card (title, message, choices, header/footer views, buttons),
 * NOTIFICATION a bar at the top of the screen. Built and shown through {@link AlertDialogBuilder}.
 */
public class AlertDialogHelper extends Dialog {
    public enum DialogStyle { ALERT, NOTIFICATION }
    public enum ButtonType { POSITIVE, NEGATIVE }
    public enum DialogAlignment { JUSTIFIED }
    public enum ButtonAlignment { JUSTIFIED }

    /**
     * Package-private, so code outside this package gets instances only from AlertDialogBuilder.
     */
    AlertDialogHelper(Context context) {
        super(context);
    }

    public static class AlertDialogBuilder {
        private final Context context;
        private DialogStyle style = DialogStyle.ALERT;
        private CharSequence title, message;
        private int titleColor, textColor, backgroundColor;
        /**
         * The has* flags tell a colour that was never set apart from a colour value of 0, which is
         * a valid colour int. cancelable defaults to true.
         */
        private boolean hasTitleColor, hasTextColor, hasBackgroundColor, cancelable = true;
        private View headerView, footerView;
        private String[] items;
        private int checkedItem;
        private DialogInterface.OnClickListener itemListener;
        /**
         * Each entry is {text, text colour, background colour, type, listener}. build() reads them
         * back by these indices with casts, so addButton and build must keep the same order.
         */
        private final List<Object[]> buttons = new ArrayList<>();
        /**
         * Null until the first build(), create() or show().
         */
        private AlertDialogHelper dialog;

        public AlertDialogBuilder(Context context) {
            this.context = context;
        }

        public AlertDialogBuilder setStyle(DialogStyle style) { this.style = style; return this; }
        public AlertDialogBuilder setDialogStyle(DialogStyle style) { return setStyle(style); }
        public AlertDialogBuilder style(DialogStyle style) { return setStyle(style); }

        public AlertDialogBuilder setTitle(CharSequence title) { this.title = title; return this; }
        /**
         * The resource is resolved at once with the builder's context.
         */
        public AlertDialogBuilder setTitle(int titleRes) { return setTitle(context.getString(titleRes)); }
        public AlertDialogBuilder setTitleRes(int titleRes) { return setTitle(titleRes); }
        public AlertDialogBuilder setTitleColor(int color) { titleColor = color; hasTitleColor = true; return this; }

        public AlertDialogBuilder setMessage(CharSequence message) { this.message = message; return this; }
        public AlertDialogBuilder message(CharSequence message) { return setMessage(message); }
        public AlertDialogBuilder setTextColor(int color) { textColor = color; hasTextColor = true; return this; }
        public AlertDialogBuilder messageColor(int color) { return setTextColor(color); }
        public AlertDialogBuilder setBackgroundColor(int color) { backgroundColor = color; hasBackgroundColor = true; return this; }
        public AlertDialogBuilder backgroundColor(int color) { return setBackgroundColor(color); }
        public AlertDialogBuilder setCancelable(boolean cancelable) { this.cancelable = cancelable; return this; }

        public AlertDialogBuilder setHeaderView(View view) { headerView = view; return this; }
        public AlertDialogBuilder setFooterView(View view) { footerView = view; return this; }
        /**
         * setView and setCustomView both set the footer, so a later call replaces the earlier
         * view.
         */
        public AlertDialogBuilder setView(View view) { return setFooterView(view); }
        public AlertDialogBuilder setCustomView(View view) { return setFooterView(view); }

        /** Single-choice list; checkedItem starts selected, the listener gets each pick. */
        public AlertDialogBuilder setItems(String[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            this.items = items;
            this.checkedItem = checkedItem;
            this.itemListener = listener;
            return this;
        }

        public AlertDialogBuilder setSingleChoiceItems(String[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            return setItems(items, checkedItem, listener);
        }

        /** Text and background colour -1 keep the defaults; the listener gets the button's index. */
        public AlertDialogBuilder addButton(String text, int textColor, int bgColor, ButtonType type, Enum<?> alignment,
                                            DialogInterface.OnClickListener listener) {
            // Buttons appear in the order they were added, and the listener later receives this
            // add-order index, not the ButtonType.
            buttons.add(new Object[]{text, textColor, bgColor, type, listener});
            return this;
        }

        /**
         * Only the buttons are cleared; the title, message, items and colours stay.
         */
        public AlertDialogBuilder clearButtons() { buttons.clear(); return this; }
        public AlertDialogBuilder reset() { return clearButtons(); }
        public AlertDialogBuilder clear() { return clearButtons(); }

        public AlertDialogHelper dialog() { return dialog; }
        public AlertDialogHelper getDialog() { return dialog; }

        /**
         * Builds a new dialog each time. Header and footer views are moved out of any earlier
         * parent, so building twice leaves them only in the newest dialog.
         */
        public AlertDialogHelper build() {
            AlertDialogHelper d = new AlertDialogHelper(context);
            float dp = context.getResources().getDisplayMetrics().density;
            // 16 dp converted to pixels: at density 2.0 the padding is 32 px on each side.
            int pad = (int) (16 * dp);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(hasBackgroundColor ? backgroundColor : 0xFFFFFFFF);
            // ALERT gets 8 dp rounded corners, while NOTIFICATION gets square corners.
            bg.setCornerRadius(style == DialogStyle.ALERT ? 8 * dp : 0);
            root.setBackground(bg);
            add(root, headerView);
            if (title != null) {
                // The title colour falls back from titleColor to textColor to dark grey
                // 0xFF212121.
                TextView t = text(title, hasTitleColor ? titleColor : hasTextColor ? textColor : 0xFF212121);
                t.setTextSize(18);
                root.addView(t);
            }
            if (message != null) root.addView(text(message, hasTextColor ? textColor : 0xFF424242));
            if (items != null) {
                RadioGroup group = new RadioGroup(context);
                for (int i = 0; i < items.length; i++) {
                    RadioButton r = new RadioButton(context);
                    // Ids start at 1 so they stay positive and map back to item indexes: item 2
                    // gets id 3 and is reported as which = 2.
                    r.setId(i + 1);
                    r.setText(items[i]);
                    if (hasTextColor) r.setTextColor(textColor);
                    group.addView(r);
                }
                // Out-of-range values such as -1 leave no button checked. The check happens before
                // the listener is set, so the initial selection is not reported.
                if (checkedItem >= 0 && checkedItem < items.length) group.check(checkedItem + 1);
                group.setOnCheckedChangeListener((g, id) -> {
                    // RadioGroup reports -1 when the check is cleared, and id > 0 keeps that from
                    // reaching the listener.
                    if (itemListener != null && id > 0) itemListener.onClick(d, id - 1);
                });
                root.addView(group);
            }
            add(root, footerView);
            for (int i = 0; i < buttons.size(); i++) {
                Object[] b = buttons.get(i);
                Button button = new Button(context);
                button.setText((String) b[0]);
                // -1 in either colour slot keeps the button's default.
                if ((int) b[1] != -1) button.setTextColor((int) b[1]);
                if ((int) b[2] != -1) button.setBackgroundColor((int) b[2]);
                else if (b[3] == ButtonType.POSITIVE) button.setBackgroundColor(0xFF1E88E5);
                if ((int) b[1] == -1 && b[3] == ButtonType.POSITIVE) button.setTextColor(0xFFFFFFFF);
                DialogInterface.OnClickListener listener = (DialogInterface.OnClickListener) b[4];
                // Copied into an effectively final local so each lambda captures its own index.
                int which = i;
                button.setOnClickListener(v -> {
                    if (listener != null) listener.onClick(d, which);
                });
                root.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // A notification is dismissed by tapping anywhere on it.
            if (style == DialogStyle.NOTIFICATION) root.setOnClickListener(v -> d.dismiss());
            // Must come before setContentView, because Android throws if a window feature is
            // requested after content is added.
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setContentView(root);
            d.setCancelable(cancelable);
            // The same flag controls cancelling with the back key and dismissal on touches
            // outside.
            d.setCanceledOnTouchOutside(cancelable);
            Window w = d.getWindow();
            if (w != null) {
                // A transparent window background lets the GradientDrawable's rounded corners show
                // instead of the default window frame.
                w.setBackgroundDrawableResource(android.R.color.transparent);
                // ALERT width is 90% of the screen width, so 1080 px gives 972 px; NOTIFICATION
                // fills the width.
                w.setLayout(style == DialogStyle.NOTIFICATION ? ViewGroup.LayoutParams.MATCH_PARENT
                        : (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9f), ViewGroup.LayoutParams.WRAP_CONTENT);
                w.setGravity(style == DialogStyle.NOTIFICATION ? Gravity.TOP : Gravity.CENTER);
            }
            dialog = d;
            return d;
        }

        public AlertDialogHelper create() { return build(); }

        /**
         * Builds a fresh dialog on every call, so calling show twice opens two dialogs.
         */
        public AlertDialogHelper show() {
            AlertDialogHelper d = build();
            d.show();
            return d;
        }

        private TextView text(CharSequence s, int color) {
            TextView t = new TextView(context);
            t.setText(s);
            t.setTextColor(color);
            // 8 dp of bottom padding separates stacked texts.
            t.setPadding(0, 0, 0, (int) (8 * context.getResources().getDisplayMetrics().density));
            return t;
        }

        private static void add(LinearLayout root, View view) {
            if (view == null) return;
            // A View can have only one parent, and addView would throw IllegalStateException if
            // the view were still attached elsewhere.
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            root.addView(view);
        }
    }
}
