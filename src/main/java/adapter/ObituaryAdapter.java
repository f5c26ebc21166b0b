/*
 * Binds each ObituaryData of a list shared with the caller to a row_obituary grid cell. The cell
 * shows a Glide-loaded photo or a drawn initials avatar. A tap is turned into navigation through
 * the hosting BaseActivity. The list is held by reference, so addItems and clear change the
 * caller's list too before notifying the RecyclerView. editMode is fixed at construction and is
 * read only at click time to pick the target screen.
 */
package adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.tetanggamu.R;

import app.base.BaseActivity;
import com.bumptech.glide.Glide;
import app.util.AppUtils;
import com.google.gson.Gson;
import model.ObituaryData;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid of obituaries: photo, name, age and date of death. A tap passes the obituary as JSON under
 * "obituary" to ObituaryActivity, or to CreateObituaryActivity when the list is in edit mode.
 */
public class ObituaryAdapter extends RecyclerView.Adapter<ObituaryAdapter.ObituaryViewHolder> {

    private final List<ObituaryData> items;
    private final boolean editMode;

    public ObituaryAdapter(List<ObituaryData> items, boolean editMode) {
        this.items = items;
        this.editMode = editMode;
    }

    /**
     * The size is taken before addAll so the notified range starts at the first new row; for
     * example, 10 shown rows plus 5 new ones start at 10.
     */
    public void addItems(List<ObituaryData> newItems) {
        int size = items.size();
        items.addAll(newItems);
        notifyItemRangeChanged(size, items.size());
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clear() {
        // Empties the shared list, and the whole data set is reported changed because every row is
        // gone.
        items.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ObituaryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ObituaryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_obituary, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ObituaryViewHolder holder, int position) {
        ObituaryData obituary = items.get(position);
        Context context = holder.itemView.getContext();
        holder.name.setText(obituary.getName());
        // The second line is the age filled into the years_old string, then " · ", then the death
        // date formatted without a time.
        holder.date.setText(context.getString(R.string.years_old, obituary.getAge()) + " · " + AppUtils.formatDateOnly(obituary.getDeathDate()));

        // Without a photo, an avatar drawn from the name is shown, as in ObituaryActivity.
        if (TextUtils.isEmpty(obituary.getAvatarUrl())) {
            holder.photo.setImageDrawable(AppUtils.createInitialsAvatar(context, obituary.getName(),
                    context.getResources().getDimensionPixelSize(R.dimen.avatar_medium)));
        } else {
            // Glide is given the application context, so the request is not tied to the activity's
            // lifecycle; the "thumbs" size of the URL is loaded.
            Glide.with(context.getApplicationContext())
                    .load(AppUtils.toSizedImageUrl(obituary.getAvatarUrl(), "thumbs"))
                    .apply(new RequestOptions())
                    .into(holder.photo);
        }

        // The position is read when the row is tapped, not when it is bound, so a row that has
        // moved since binding opens the item now under it.
        holder.itemView.setOnClickListener(v -> openObituary(v, holder.getBindingAdapterPosition()));
    }

    private void openObituary(View view, int position) {
        // A negative position, as when the row was removed before the tap ran, opens nothing.
        if (position < 0) return;
        AppUtils.disableTemporarily(view);
        Map<String, Object> data = new HashMap<>();
        // The whole obituary is serialised with Gson, and the view's context must be a
        // BaseActivity for the cast below.
        data.put("obituary", new Gson().toJson(items.get(position)));
        ((BaseActivity) view.getContext()).navigateTo(editMode ? ".ui.obituary.CreateObituaryActivity" : ".ui.obituary.ObituaryActivity",
                false, false, data, "left2right");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ObituaryViewHolder extends RecyclerView.ViewHolder {
        ImageView photo;
        TextView name, date;

        public ObituaryViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.iv_photo);
            name = itemView.findViewById(R.id.tv_name);
            date = itemView.findViewById(R.id.tv_date);
        }
    }
}
