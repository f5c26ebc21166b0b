/*
 * Holds the title TextView found in the row view and fills it from an l1.a_2 model after the
 * parent binding. When the model's l() is true, m1.a_2.e applies a value built from the context,
 * d() and c(); text color and text are set on every bind.
 */
package app.bottomsheet.item;

import android.view.View;
import android.widget.TextView;

import com.arthurivanets.bottomsheets.sheets.f_2;

/**
 * A ViewHolder for the {@link TextSheetItem}
 */
public final class TextSheetItemViewHolder extends a1.a_2.a_3<l1.a_2> {
    public TextSheetItemViewHolder(View view) {
        super(view);
        this.titleView = (TextView) view.findViewById(f_2.b);
    }

    @Override
    public final void a(l1.a_2 sheetModel) {
        super.a(sheetModel);

        if (sheetModel.l()) {
            m1.a_2.e(titleView, m1.a_2.c(
                titleView.getContext(),
                sheetModel.d(),
                sheetModel.c()));
        }

        titleView.setTextColor(sheetModel.j());
        titleView.setText(m1.a_2.b(sheetModel.g()));
    }

    final TextView titleView;
}
