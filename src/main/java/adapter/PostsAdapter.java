/*
 * Binds each PostItem of a shared list to the platform's two-line list row, with the title in
 * text1 and a relative time from the item's timestamp in text2. Rows are only ever appended,
 * through setItems.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.util.AppUtils;
import item.PostItem;

/** A page of a profile's post or comment summary: each row shows the post title and the time. */
public class PostsAdapter extends RecyclerView.Adapter<PostsAdapter.ItemViewHolder> {
    private final List<PostItem> items;

    public PostsAdapter(List<PostItem> items) {
        this.items = items;
    }

    /** Adds the given page below the shown ones. */
    public void setItems(List<? extends PostItem> newItems) {
        // Despite its name, it keeps the shown rows: the size before addAll is the first inserted
        // position, and the count is that of newItems alone.
        int size = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(size, newItems.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // android.R.layout.simple_list_item_2 provides the text1 and text2 views that the holder
        // looks up.
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        PostItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.time.setText(AppUtils.formatRelativeTime(item.getTimestamp()));
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final TextView title, time;

        ItemViewHolder(View view) {
            super(view);
            title = view.findViewById(android.R.id.text1);
            time = view.findViewById(android.R.id.text2);
        }
    }
}
