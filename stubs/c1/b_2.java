// Stand-in for Adapster's TrackableRecyclerViewAdapter (c1.b_2; not served): a RecyclerView adapter of
// items that make and bind their own ViewHolders.
package c1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class b_2<K, IT extends a1.a_2, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> implements x0.a_2<IT> {
    private final LayoutInflater inflater;
    private final List<IT> items;

    public b_2(Context context, List<IT> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /** Binds an item. */
    protected void O(@NonNull VH holder, int position, @NonNull IT item) {
        ((a1.a_2.a_3) holder).a(item.d());
    }

    /** The item resources. */
    public abstract z0.a_2 R();

    @Override
    public int getItemViewType(int position) {
        return items.get(position).S();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        for (IT item : items) {
            if (item.S() == viewType) return (VH) item.L(this, parent, inflater, R());
        }
        throw new IllegalStateException("no item for view type " + viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        O(holder, position, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
