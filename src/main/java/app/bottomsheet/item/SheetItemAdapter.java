/*
 * Adapter for bottom sheet items that keeps one style object, returned by R, and an optional item
 * listener. Each O call runs the parent binding first and then the item's own bindViewHolder with
 * that listener.
 */
package app.bottomsheet.item;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public final class SheetItemAdapter
    <IT extends BaseSheetItem, VH extends a1.a_2.a_3<?>, IR extends SheetStyle>
    extends c1.b_2<Long, IT, VH> {
    public SheetItemAdapter(@NonNull Context context, @NonNull List<IT> items, @NonNull IR styleHelper) {
        super(context, items);

        this.styleHelper = n1.a_2.a(styleHelper);
    }

    @Override
    protected final void O(@NonNull VH holder, int position, @NonNull IT item) {
        super.O(holder, position, item);
        // The listener is read at bind time, so a listener set later only reaches rows bound after
        // that.
        item.bindViewHolder(holder, itemListener);
    }

    public final void setItemListener(@Nullable y0.c<IT> itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public final z0.a_2 R() {
        return styleHelper;
    }

    private y0.c<IT> itemListener;
    private final z0.a_2 styleHelper;
}
