/*
 * Makes a ProgressBar row for the loading position; the row has no data, so binding does nothing.
 */
package app.comment.ui;

import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import loading.ItemViewFactory;

/** The "loading" row of a paged list: a spinning progress bar. */
public class PlaceholderFactory implements ItemViewFactory {
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ProgressBar bar = new ProgressBar(parent.getContext());
        // The bar is the row's root, so it gets RecyclerView.LayoutParams with full width and
        // wrapped height.
        bar.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(bar) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    }
}
