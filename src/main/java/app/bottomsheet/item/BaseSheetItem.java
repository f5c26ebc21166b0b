/*
 * Abstract bottom sheet item that wraps a model of type IM and requires each subclass to bind its
 * holder with an optional listener.
 */
package app.bottomsheet.item;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class BaseSheetItem
    <IM, VH extends a1.a_2.a_3<IM>, IR extends SheetStyle>
    extends a1.a_2<IM, VH, IR> {

    public abstract void bindViewHolder(@NonNull VH holder, @Nullable y0.c<BaseSheetItem<IM, VH, IR>> listener);

    public BaseSheetItem(IM model) {
        super(model);
    }
}
