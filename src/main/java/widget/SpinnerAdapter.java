/*
 * Lets a PowerSpinner show SpinnerItems by passing indexes, view creation and binding to a library
 * IconSpinnerAdapter built on the same spinner view, while keeping its own list of SpinnerItems in
 * step with that adapter's icon items. Selections reported by the inner adapter are turned back
 * into SpinnerItems by index before they reach the listener set here.
 */
package widget;

import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import com.skydoves.powerspinner.IconSpinnerAdapter;
import com.skydoves.powerspinner.IconSpinnerItem;
import com.skydoves.powerspinner.OnSpinnerItemSelectedListener;
import com.skydoves.powerspinner.PowerSpinnerInterface;
import com.skydoves.powerspinner.PowerSpinnerView;
import java.util.ArrayList;
import java.util.List;

/**
 * PowerSpinner adapter of SpinnerItems; hands on to the library's IconSpinnerAdapter and reports
 * selections with the SpinnerItems.
 */
public class SpinnerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements PowerSpinnerInterface<SpinnerItem> {
    private final IconSpinnerAdapter adapter;
    private final List<SpinnerItem> items = new ArrayList<>();
    private OnSpinnerItemSelectedListener<SpinnerItem> listener;

    public SpinnerAdapter(PowerSpinnerView spinnerView) {
        adapter = new IconSpinnerAdapter(spinnerView);
        adapter.setOnSpinnerItemSelectedListener((oldIndex, oldItem, newIndex, newItem) -> {
            if (listener != null) {
                // Both lists share their indexes, so the indexes map straight to SpinnerItems; an
                // old index below 0 means nothing was selected before and gives a null old item.
                listener.onItemSelected(oldIndex, oldIndex < 0 ? null : items.get(oldIndex), newIndex, items.get(newIndex));
            }
        });
    }

    @Override public int getIndex() { return adapter.getIndex(); }
    @Override public void setIndex(int index) { adapter.setIndex(index); }
    @Override public PowerSpinnerView getSpinnerView() { return adapter.getSpinnerView(); }
    @Override public OnSpinnerItemSelectedListener<SpinnerItem> getOnSpinnerItemSelectedListener() { return listener; }
    @Override public void setOnSpinnerItemSelectedListener(OnSpinnerItemSelectedListener<SpinnerItem> listener) { this.listener = listener; }
    @Override public void notifyItemSelected(int index) { adapter.notifyItemSelected(index); }
    @Override public int getItemCount() { return items.size(); }

    @Override
    public void setItems(List<? extends SpinnerItem> itemList) {
        // A new list starts with nothing selected: the old index (also taken from the spinner by a new adapter) is of the old list
        adapter.setIndex(-1);
        // Both lists are refilled in the same order from one input, keeping index i the same entry
        // in each.
        items.clear();
        items.addAll(itemList);
        List<IconSpinnerItem> icons = new ArrayList<>();
        for (SpinnerItem item : itemList) icons.add(item.item);
        adapter.setItems(icons);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder comes from the inner adapter's onCreateViewHolder.
        adapter.onBindViewHolder((IconSpinnerAdapter.IconSpinnerViewHolder) holder, position);
    }
}
