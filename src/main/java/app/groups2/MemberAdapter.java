/*
 * Shows a group's members with name, join date and avatar, and opens a member's profile when a row
 * is tapped. MemberViewHolder forwards row taps through RowListener with the row's position at tap
 * time. Of the RowListener methods, only onItemClick has a body here. Context, image options and
 * avatar size are captured when holders are created and used during binding.
 */
package app.groups2;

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
import com.bumptech.glide.Priority;

import com.bumptech.glide.Glide;

import app.base.BaseActivity;
import app.util.AppUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.request.RequestOptions;

import entity.GroupMember;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MemberViewHolder> implements RowListener {
    /**
     * Compared with position + 1 to hide one row's separator; it must be set through
     * setLastPosition before the first bind, since binding unboxes it.
     */
    private Integer lastPosition;
    /**
     * Time of the last accepted row tap; a tap less than 500 ms later is dropped, including taps
     * in the first 500 ms after construction.
     */
    private long lastClickTime = System.currentTimeMillis();
    private final List<GroupMember> members;
    private Context context;
    private RequestOptions glideOptions;
    private int avatarSize;

    public MemberAdapter(List<GroupMember> list) {
        this.members = list;
    }

    @Override
    @NonNull
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_members, parent, false);
        avatarSize = view.getResources().getDimensionPixelSize(R.dimen.avatar_small);

        // Stored for binding and navigation; refreshed on every holder creation, which always
        // happens before a bind.
        context = view.getContext();

        glideOptions = new RequestOptions()
                .placeholder(R.drawable.spacer)
                .error(R.drawable.blank_avatar_rounded)
                .circleCrop()
                .priority(Priority.HIGH);

        return new MemberViewHolder(view, this);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position) {
        GroupMember member = members.get(position);

        holder.name.setText(member.getDisplayName());
        holder.date.setText(context.getString(R.string.date_joined, AppUtils.formatDateOnly(member.getDateJoined())));

        // The tag holds the member id last shown, so rebinding the same member to a holder skips
        // reloading the image.
        if (holder.avatar.getTag() == null ||
                !holder.avatar.getTag().equals(member.getId())) {
            String avatar = member.getAvatar();
            if (!TextUtils.isEmpty(avatar)) {
                avatar = AppUtils.toSizedImageUrl(avatar, "thumbs");
            }
            // Members without an avatar get an initials drawable built from the display name and
            // sized to avatarSize.
            if (avatar.length() == 0) {
                var placeholder = AppUtils.createInitialsAvatar(context, member.getDisplayName(), avatarSize);
                holder.avatar.setImageDrawable(placeholder);
            } else {
                Glide.with(context.getApplicationContext())
                        .load(avatar).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .apply(new RequestOptions())
                        .apply(glideOptions)
                        .into(holder.avatar);
            }

            holder.avatar.setTag(member.getId());
        }

        // Set separator
        if (lastPosition > 0 && lastPosition == position + 1) {
            // Example: with lastPosition 8, position 7 hides its separator and all other rows show
            // one.
            holder.separator.setVisibility(View.GONE);
        } else {
            holder.separator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);


    }

    /**
     * MemberViewHolder wires only the row click, so this and the other callbacks apart from
     * onItemClick are never called from its rows and do nothing.
     */
    @Override
    public void onJoinClick(View view, int position) {

    }

    @Override
    public void onActionClick(View view, int position) {

    }

    /**
     * Appends to the caller's list and notifies from the first new index.
     */
    public void addMembers(List<GroupMember> list) {
        int oldSize = members.size();
        members.addAll(list);
        if (oldSize < members.size()) {
            notifyItemRangeChanged(oldSize, members.size());
        } else {
            notifyItemChanged(members.size());
        }

    }

    @SuppressLint("NotifyDataSetChanged")
    public void clearMembers() {
        this.members.clear();
        notifyDataSetChanged();
    }

    /**
     * Opens the tapped member's profile by nicename, after the 500 ms click guard.
     */
    @Override
    public void onItemClick(View view, int position) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 500) {
            return;
        }
        lastClickTime = currentTime;

        GroupMember member = members.get(position);

        Map<String, Object> params = new HashMap<>();
        params.put("user_nicename", member.getUserNicename());
        ((BaseActivity) context).navigateTo(".ui.profile.ProfileActivity", false, false, params, "left2right");
    }

    @Override
    public void onRequestsClick(View view, int position) {

    }

    @Override
    public void onUserClick(String username) {

    }

    /**
     * Passing the item count hides the separator on the final row.
     */
    public void setLastPosition(Integer position) {
        this.lastPosition = position;
    }

    @Override
    public void onMembersClick(View view, int position) {

    }

    @Override
    public void onEditClick(View view, int position) {

    }

    /**
     * Holds the row's four views and sends taps on the whole row to the listener with the current
     * adapter position.
     */
    public static class MemberViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView name;
        TextView date;
        View separator;

        public MemberViewHolder(View view, RowListener listener) {
            super(view);
            avatar = view.findViewById(R.id.row_avatar);
            name = view.findViewById(R.id.row_display_name);
            date = view.findViewById(R.id.row_date);
            separator = view.findViewById(R.id.sep);

            view.setOnClickListener(v -> onRowClick(listener, v));
        }

        private void onRowClick(RowListener listener, View v) {
            AppUtils.disableTemporarily(v);
            if (listener != null) {
                listener.onItemClick(v, getBindingAdapterPosition());
            }
        }
    }
}
