/*
 * RecyclerView adapter for neighbor rows that shows a name, an address and a message button. The
 * address gets its detail added when the neighbor allows it. The avatar is loaded with Glide or
 * built from initials. onCreateViewHolder also sets the shared fields context, session, avatarSize
 * and imageOptions, which binding and the click handlers read, so they need at least one created
 * holder. Row and button taps go from the holder through NeighborClickListener back to this
 * adapter. The adapter filters out repeated taps and opens the profile or message screen.
 */
package app.neighbors;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.bumptech.glide.Priority;

import app.base.BaseActivity;
import app.util.AppUtils;
import app.drawable.AvatarDrawable;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import data.Neighbor;
import com.bumptech.glide.Glide;
import model.UserInfo;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NeighborAdapter
        extends RecyclerView.Adapter<NeighborAdapter.NeighborViewHolder>
        implements NeighborClickListener {

    /**
     * The caller's list object itself; addItems and clearItems change it in place.
     */
    private final List<Neighbor> items;
    private UserInfo session;
    private Context context;
    private RequestOptions imageOptions;
    private int avatarSize;
    /**
     * Set at construction, so a tap within 500 ms of creating the adapter is ignored.
     */
    private long lastClickTime = System.currentTimeMillis();

    public static class NeighborViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView displayName, address;
        View separator;
        Button messageButton;

        /**
         * The listener is captured by both click lambdas below.
         */
        public NeighborViewHolder(View itemView, NeighborClickListener clickListener) {
            super(itemView);

            // Get references to views
            avatar = itemView.findViewById(R.id.row_avatar);
            displayName = itemView.findViewById(R.id.row_display_name);
            address = itemView.findViewById(R.id.row_address);
            separator = itemView.findViewById(R.id.sep);
            messageButton = itemView.findViewById(R.id.btnMessage);

            // Add click listeners
            itemView.setOnClickListener(v -> onRowClick(clickListener, v) );
            messageButton.setOnClickListener(v -> onMessageButtonClick(clickListener, v) );
        }

        private void onRowClick(NeighborClickListener clickListener, View v) {
            AppUtils.disableTemporarily(v);
            if (clickListener != null) {
                // Reports the holder's position at tap time, not the position it was bound at.
                clickListener.onItemClick(v, getBindingAdapterPosition());
            }
        }

        private void onMessageButtonClick(NeighborClickListener clickListener, View v) {
            AppUtils.disableTemporarily(v);
            if (clickListener != null) {
                clickListener.onMessageClick(v, getBindingAdapterPosition());
            }
        }
    }

    public NeighborAdapter(List<Neighbor> items) {
        this.items = items;
    }

    public void addItems(List<Neighbor> newItems) {
        int curSize = items.size();
        items.addAll(newItems);
        if (curSize < items.size()) {
            // For 10 existing items plus 5 new ones this calls notifyItemRangeChanged(10, 15).
            notifyItemRangeChanged(curSize, items.size());
        } else {
            // Reached when newItems is empty and the size did not grow.
            notifyItemChanged(items.size());
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final NeighborViewHolder holder, final int position) {

        Neighbor vo = items.get(position);

        holder.displayName.setText(vo.getDisplayName());
        String abs = vo.getAddress().trim();
        // Detail is added only when the flag is "Y" and the detail is non-empty, e.g. "Main St"
        // and "Block 3" give "Main St, Block 3".
        if (vo.getShowAddressDetail().equals("Y") && !TextUtils.isEmpty(vo.getAddressDetail())) {
            abs += ", " + vo.getAddressDetail();
        }
        holder.address.setText(abs);

        // Both branches set visibility because recycled holders keep the state from their previous
        // row; the signed-in user's own row gets no message button.
        if (session.getId().equals(vo.getUserId())) {
            holder.messageButton.setVisibility(View.GONE);
        } else {
            holder.messageButton.setVisibility(View.VISIBLE);
        }

        //
        // Load user image from URI or from Drawable
        //
        if (holder.avatar.getTag() == null || !holder.avatar.getTag().equals(vo.getUserId())) {
            // The avatar's tag holds the user id last loaded into it, so a recycled holder bound
            // again to the same user skips the reload.
            String url = vo.getAvatarUrl();
            if (!TextUtils.isEmpty(url)) {
                // Only non-empty URLs are turned into the "thumbs" sized form.
                url = AppUtils.toSizedImageUrl(url, "thumbs");
            }
            // An empty URL gets an initials avatar drawn at avatarSize pixels.
            if (url.length()==0) {
                // Generate a text avatar
                AvatarDrawable avatarDrawable = AppUtils.createInitialsAvatar(context, vo.getDisplayName(), avatarSize);
                holder.avatar.setImageDrawable(avatarDrawable);
            } else {
                // Loaded through the application context with every disk cache strategy;
                // imageOptions adds the placeholder, the error image, a circle crop and high
                // priority.
                Glide.with(context.getApplicationContext())
                        .load(url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .apply(new RequestOptions())
                        .apply(imageOptions)
                        .into(holder.avatar);
            }
            // Set after the load starts so the tag check above sees this user on the next bind.
            holder.avatar.setTag(vo.getUserId());
        }

        //
        // Separator
        //
        if (vo.getTotal().intValue() > 0 && vo.getTotal().intValue() == position + 1) {
            // Hides the separator on the row whose number equals the total, e.g. a total of 8
            // hides it at position 7.
            holder.separator.setVisibility(View.GONE);
        }

    }

    @NonNull
    @Override
    public NeighborViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.row_neighbors, parent, false);
        // avatarSize, context and session are set again on every holder creation and are read by
        // onBindViewHolder.
        avatarSize = view.getResources().getDimensionPixelSize(R.dimen.avatar_small);

        context = view.getContext();
        session = MyApplication.getInstance().userSettings;

        imageOptions = new RequestOptions()
                .placeholder(R.drawable.spacer)
                .error(R.drawable.blank_avatar_rounded)
                .circleCrop()
                .priority(Priority.HIGH);

        // Passes this adapter as the listener, so holder taps reach onItemClick and
        // onMessageClick.
        return new NeighborViewHolder(view, this);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    // Row clicks
    @Override
    public void onItemClick(View v, int position) {

        // When clicking multiple rows at almost the same time each click will generate its own event.
        // We prevent this by ignoring multiple clicks that occur within a certain timeframe
        long curTime = System.currentTimeMillis();
        // lastClickTime is shared with onMessageClick, so a message tap within 500 ms of a row tap
        // is dropped too.
        if (curTime - lastClickTime < 500) {
            return;
        }
        lastClickTime = curTime;

        Neighbor vo = items.get(position);
        Map<String, Object> params = new HashMap<>();
        // The profile screen gets the neighbor's nicename as its only parameter.
        params.put("user_nicename", vo.getNicename());
        ((BaseActivity)context).navigateTo(".ui.profile.ProfileActivity", Boolean.FALSE, Boolean.FALSE, params, "left2right");
    }

    @Override
    public void onMessageClick(View v, int position) {

        // When clicking multiple rows at almost the same time each click will generate its own event.
        // We prevent this by ignoring multiple clicks that occur within a certain timeframe
        long curTime = System.currentTimeMillis();
        // Uses the same shared timestamp as row taps.
        if (curTime - lastClickTime < 500) {
            return;
        }
        lastClickTime = curTime;

        Neighbor vo = items.get(position);
        Map<String, Object> params = new HashMap<>();
        // The message screen gets the recipient's user id and display name.
        params.put("to_user_id", vo.getUserId());
        params.put("to_display_name", vo.getDisplayName());
        ((BaseActivity)context).navigateTo(".ui.messages.MessageActivity", Boolean.FALSE, Boolean.FALSE, params, "left2right");
    }
}
