/*
 * Shows the PhotoItem permalinks of a shared list as square ImageViews built in code. Each cell is
 * sized at bind time from the screen width and the photo_grid_column count. A tapped photo's URL
 * is handed to the hosting ProfilePhotosActivity for preview.
 */
package adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.tetanggamu.R;
import com.apps.tetanggamu.ui.profile.ProfilePhotosActivity;

import java.util.List;

import com.bumptech.glide.Glide;
import app.profile.PhotoItem;
import app.util.AppUtils;
import com.bumptech.glide.request.RequestOptions;

/** A profile's photo grid: square thumbnails filling the screen width; a tap previews the photo. */
public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
    private final List<PhotoItem> items;
    private int screenWidth;

    public PhotoAdapter(List<PhotoItem> items, int screenWidth) {
        this.items = items;
        this.screenWidth = screenWidth;
    }

    /**
     * The width is only stored, so cells already bound keep their size until they are bound again.
     */
    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void addItems(List<PhotoItem> newItems) {
        int start = items.size();
        items.addAll(newItems);
        // The insertion starts at the old size and counts only the new page; for example, 20
        // existing and 10 new rows give positions 20 to 29.
        notifyItemRangeInserted(start, newItems.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A 1 dp padding on every side, converted to pixels, leaves a gap between neighbouring
        // photos.
        int margin = AppUtils.toPixels(1.0f, parent.getContext());
        view.setPadding(margin, margin, margin, margin);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        String url = items.get(position).getPermalink();
        // This is integer division: a width of 1080 over 3 columns gives 360 px square cells, and
        // any remainder is left unused.
        int size = screenWidth / holder.itemView.getResources().getInteger(R.integer.photo_grid_column);
        holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        Glide.with(holder.itemView.getContext()).load(AppUtils.toSizedImageUrl(url, "thumbs"))
                .apply(new RequestOptions())
                .into((ImageView) holder.itemView);
        holder.itemView.setOnClickListener(v -> {
            // The context must be a ProfilePhotosActivity, and the url captured at bind time is
            // the one previewed.
            AppUtils.disableTemporarily(v);
            ((ProfilePhotosActivity) v.getContext()).showPreview(url);
        });
    }

    static class PhotoViewHolder extends RecyclerView.ViewHolder {
        PhotoViewHolder(ImageView view) {
            super(view);
        }
    }
}
