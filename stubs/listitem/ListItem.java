// Stands in for Adapster's list item (com.arthurivanets.adapster model Item): an item that creates and binds its own
// view holder, with its id and view type.
package listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import callback.ItemCallback;

public interface ListItem {
    ItemViewHolder<?> createViewHolder(RecyclerView.Adapter<?> adapter, ViewGroup parent, LayoutInflater inflater,
                                       ItemCallback callback);

    void bindViewHolder(RecyclerView.Adapter<?> adapter, ItemViewHolder<?> holder, ItemCallback callback);

    long getId();

    int getViewType();

    class ItemViewHolder<T> extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
