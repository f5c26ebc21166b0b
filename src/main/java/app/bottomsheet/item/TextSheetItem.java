/*
 * Text row for a bottom sheet with an l1.a_2 model. L inflates the layout given by S into a new
 * TextSheetItemViewHolder, bindViewHolder attaches its click handler, and a returns the Long read
 * through d().e().
 */
package app.bottomsheet.item;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.arthurivanets.bottomsheets.sheets.g;

public final class TextSheetItem
    extends BaseSheetItem<l1.a_2, TextSheetItemViewHolder, SheetStyle>
    implements b1.c<Long> {
    public TextSheetItem(l1.a_2 model) {
        super(model);
    }

    @Override
    public final TextSheetItemViewHolder L(
            @Nullable x0.a_2<? extends a1.b_2> registry,
            @NonNull ViewGroup parent,
            @NonNull LayoutInflater inflater,
            @Nullable SheetStyle styleHelper) {
        // The parent supplies layout params, while attachToRoot false leaves attaching the view to
        // the caller.
        return new TextSheetItemViewHolder(
            inflater.inflate(
                S(),
                parent,
                false));
    }

    @Override
    public final void bindViewHolder(
            @NonNull TextSheetItemViewHolder holder,
            @Nullable y0.c<BaseSheetItem<l1.a_2, TextSheetItemViewHolder, SheetStyle>> listener) {
        n1.a_2.b(holder);
        // A new y0.a_2 built from this item, 0 and the listener is set on each bind, replacing any
        // handler from an earlier bind; the listener may be null.
        holder.itemView.setOnClickListener(new y0.a_2<>(this, 0, listener));
    }

    @Override
    public final int S() {
        // Layout resource that L inflates.
        return g.b;
    }

    @Override
    public final Long a() {
        return d().e();
    }
}
