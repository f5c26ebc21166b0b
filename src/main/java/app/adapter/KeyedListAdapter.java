/*
 * Adds a key-to-item map to the base adapter, rebuilt from the list on every setItems call. Any
 * item that implements KeyedItem is registered under its key. The view type of each row comes from
 * the item itself.
 */
package app.adapter;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import checks.Ensure;
import listitem.ListItem;
import traits.KeyedItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class KeyedListAdapter<KT, IT extends ListItem, VH extends ListItem.ItemViewHolder<?>>
        extends BaseListAdapter<IT, VH> {
    /*
        KT : key type
        IT : item type
        VH : view holder type
     */

    private final Map<KT, KeyedItem<KT>> keyedItems;

    public KeyedListAdapter(@NonNull Context context, @NonNull List<IT> items) {
        super(context, items);
        keyedItems = new HashMap<>();
        // Runs the overridden setItems, so the map must be created on the line above first; the
        // list already stored by the super constructor is set again and notified.
        replaceItems(items);
    }

    @Override
    public final void setItems(@NonNull List<IT> items, boolean notifyChanged) {
        Ensure.notNull(items);
        // Cleared first so that keys from the previous list do not remain.
        keyedItems.clear();
        registerAllKeyed(items);
        super.setItems(items, notifyChanged);
    }

    protected final void registerKeyedItem(@NonNull KeyedItem<KT> keyedItem) {
        Ensure.notNull(keyedItem);
        // A later item with the same key replaces the earlier one in the map.
        keyedItems.put(keyedItem.getKey(), keyedItem);
    }

    protected final void registerIfKeyed(@NonNull IT item) {
        Ensure.notNull(item);
        if (item instanceof KeyedItem) {
            registerKeyedItem((KeyedItem<KT>) item);
        }
    }

    protected final void registerAllKeyed(@NonNull List<IT> items) {
        Ensure.notNull(items);
        for (final IT item : items) {
            registerIfKeyed(item);
        }
    }

    @Override
    public final int getViewTypeFor(final int position, @Nullable IT item) {
        // An out-of-range position gives a null item and so view type -1.
        return (item != null) ? item.getViewType() : -1;
    }
}
