/*
 * Base RecyclerView adapter over a list of ListItem objects, where each item creates and binds its
 * own view holder. Header and cell items are then bound again through their binder sets.
 * getItemViewType stores the looked-up item in lastItem, and onCreateViewHolder builds the holder
 * from that stored item. This relies on RecyclerView asking for the view type of a position just
 * before creating a holder for it. Replacing the list through setItems notifies every registered
 * ListChangeListener of the new list and of the count change.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import binding.BinderSet;
import binding.ListChangeListener;
import callback.ItemCallback;
import checks.Ensure;
import listitem.ListItem;
import source.ItemProvider;
import traits.CellItem;
import traits.HeaderItem;

/**
 * RecyclerView adapter lets you add/replace items with listeners.
 */
public abstract class BaseListAdapter<IT extends ListItem, VH extends ListItem.ItemViewHolder<?>>
        extends RecyclerView.Adapter<VH>
        implements ItemProvider<IT> {

    /*
        IT : item type
        VH : view holder type
     */

    private Context context;
    private RecyclerView recyclerView;
    private final Set<ListChangeListener<List<IT>, IT>> listeners;
    private List<IT> items;
    private final LayoutInflater inflater;

    /**
     * getItem returns null for an out-of-range position, so this can hold null.
     */
    private IT lastItem;// item last looked up in getItemViewType(int);
    // used by onCreateViewHolder(ViewGroup, int) to create the view holder

    public BaseListAdapter(@NonNull Context context, @NonNull List<IT> items) {

        Ensure.notNull(context);
        Ensure.notNull(items);

        this.context = context;
        this.items = items;
        // Built once and reused by createItemViewHolder for every holder.
        this.inflater = LayoutInflater.from(context);
        listeners = new HashSet<>();
    }

    private BinderSet<CellItem<VH>> itemBinders;
    private BinderSet<HeaderItem<VH>> headerBinders;

    @Nullable
    public abstract ItemCallback getCallback();

    @CallSuper
    protected void bindItem(@NonNull final VH holder, final int position, @NonNull final IT item) {
        // HeaderItem is tested first, so an item that is both a header and a cell is bound only
        // with the header binders.
        if (item instanceof HeaderItem) {
            HeaderItem headerItem = (HeaderItem) item;
            headerItem.bind(holder, headerBinders);
        } else if (item instanceof CellItem) {
            CellItem cellItem = (CellItem) item;
            cellItem.bind(holder, itemBinders);
        }
    }

    protected final void dispatchListChanged(@NonNull List<IT> items) {
        Ensure.notNull(items);
        // Listeners sit in a HashSet, so they get no defined call order and a listener added twice
        // is called once.
        for (ListChangeListener<List<IT>, IT> listener : listeners) {
            listener.onListChanged(items);
        }
    }

    protected final void dispatchRangeChanged(final int start, final int count) {
        for (ListChangeListener<List<IT>, IT> listener : listeners) {
            listener.onCountChanged(start, count);
        }
    }

    @Override
    @CallSuper
    public void onBindViewHolder(@NonNull final VH holder, final int position) {
        final IT item = getItem(position);
        // The item binds itself first, so the binder-set binding in bindItem is applied on top of
        // it.
        item.bindViewHolder(this, holder, getCallback());
        bindItem(holder, position, item);
    }

    @CallSuper
    public void setItems(@NonNull List<IT> items, boolean notifyChanged) {
        Ensure.notNull(items);
        // Taken before the swap, because getItemCount reads the new list once items is replaced.
        int oldCount = getItemCount();
        this.items = items;
        if (notifyChanged) {
            // notifyDataSetChanged runs only on request, but listeners below are told of the
            // change in both cases.
            notifyDataSetChanged();
        }
        dispatchListChanged(this.items);
        // Passes the old size as start and the new size as count, e.g. replacing 3 items with 5
        // calls onCountChanged(3, 5).
        dispatchRangeChanged(oldCount, getItemCount());
    }

    public abstract int getViewTypeFor(int position, @Nullable IT item);

    @Override
    public final int getItemViewType(final int position) {
        // Saved for the following onCreateViewHolder call, which gets only the view type.
        lastItem = getItem(position);
        return getViewTypeFor(position, lastItem);
    }

    @CallSuper
    public void replaceItems(@NonNull List<IT> items) {
        setItems(items, true);
    }

    @Nullable
    public final IT getItem(final int position) {
        // Gives null rather than throwing for any position below 0 or at or past the size, e.g. -1
        // or 5 in a list of 5.
        return (position >= 0 && position < getItemCount())
                ? items.get(position) : null;
    }

    @Override
    public final VH onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        // Uses the item from the latest getItemViewType call, not an item looked up by viewType.
        return createItemViewHolder(parent, viewType, lastItem);
    }

    protected VH createItemViewHolder(
            @NonNull final ViewGroup parent, final int viewType, @NonNull final IT item) {
        // Unchecked cast: the item decides the concrete holder class, and it must match VH.
        return (VH) item.createViewHolder(this, parent, inflater, getCallback());
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        long id = getItem(position).getId();
        // An id of -1 falls back to the position, e.g. an item at position 4 with id -1 reports id
        // 4.
        return id == -1L ? position : id;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Kept only while attached; it is cleared again on detach.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = null;
    }
}
