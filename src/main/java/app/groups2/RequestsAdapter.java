/*
 * Shows a list of RequestItem rows with avatar, display name and request date, and lets the user
 * open a row's profile or approve or reject it after a yes/no dialog. Each RequestHolder forwards
 * its clicks to the adapter as a RowListener: a row tap goes to onItemClick, the approve button to
 * onJoinClick and the reject button to onActionClick. Approve and reject both call
 * apiClient.approveGroup with a true or false flag, and on success they store refresh flags and
 * drop the item. The context, avatar size, Glide options and dialog builder are set only in
 * onCreateViewHolder, so binding and every click handler depend on a holder having been created
 * first.
 */
package app.groups2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;

import app.drawable.AvatarDrawable;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.Glide;

import app.util.AppUtils;

import app.network.ApiCallback;
import app.network.ApiError;

import model.ApiResponse;

import com.bumptech.glide.request.RequestOptions;

import items.RequestItem;

import dialog.AlertDialogHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.base.BaseActivity;

public class RequestsAdapter extends RecyclerView.Adapter<RequestsAdapter.RequestHolder> implements RowListener {
    private final List<RequestItem> items;
    private int avatarSize;
    private Context context;
    private RequestOptions requestOptions;
    /**
     * Shared by all three click handlers, so any accepted click blocks clicks on every row for 500
     * ms. Because it starts at construction time, clicks within 500 ms of creating the adapter are
     * also dropped.
     */
    private long lastClickTime = System.currentTimeMillis();
    private Integer separatorHidePosition;
    /**
     * One builder is reused for both confirmation prompts; it is created in onCreateViewHolder and
     * stays null until the first holder exists.
     */
    private AlertDialogHelper.AlertDialogBuilder dialogBuilder;

    public RequestsAdapter(List<RequestItem> items) {
        this.items = items;
    }

    @Override
    public void onItemClick(View view, int position) {
        long now = System.currentTimeMillis();
        // Example: a click at 1200 ms after one accepted at 1000 ms is ignored and leaves
        // lastClickTime at 1000, so a click at 1500 ms is accepted.
        if (now - lastClickTime < 500L) return;
        lastClickTime = now;

        var item = items.get(position);

        Map<String, Object> iBundle = new HashMap<>();
        // The profile screen is opened by class name with user_nicename in the bundle; context is
        // cast to BaseActivity, so the rows must be inflated inside one or the cast throws.
        iBundle.put("user_nicename", item.getUserNicename());
        ((BaseActivity) context).navigateTo(".ui.profile.ProfileActivity", false, false, iBundle, "left2right");

    }

    @Override
    public void onJoinClick(View view, int position) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 500L) return;
        lastClickTime = now;

        var item = items.get(position);

        // The builder is shared with the reject prompt, so its buttons are cleared before this
        // prompt's yes and no pair is added; without that, buttons from earlier prompts would
        // remain.
        dialogBuilder.clearButtons();
        dialogBuilder
                .addButton(this.context.getString(R.string.yes), -1, -1, AlertDialogHelper.ButtonType.POSITIVE,
                        AlertDialogHelper.DialogAlignment.JUSTIFIED,
                        (dialog, which) -> approveRequest(view, item, position, dialog, which))
                .addButton(this.context.getString(R.string.no), -1, -1, AlertDialogHelper.ButtonType.NEGATIVE,
                        AlertDialogHelper.DialogAlignment.JUSTIFIED,
                        (dialog, which) -> cancelApproveDialog(dialog, which));

        // Nothing is sent until the user taps yes; no only dismisses the dialog.
        dialogBuilder.setMessage(this.context.getString(R.string.confirm_approve_request)).show();

    }

    private void approveRequest(View view, RequestItem item, int position, DialogInterface dialog, int which) {
        if (dialog != null) dialog.dismiss();
        // The tapped button stays disabled while the request runs and is re-enabled on both
        // success and error, which blocks a second submit from that button.
        view.setEnabled(false);

        var client = MyApplication.getInstance().apiClient;
        client.approveGroup(item.getGroupId(), item.getUserId(), true, new ApiCallback() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onSuccess(ApiResponse result) {
                view.setEnabled(true);

                // flag the group lists for refresh
                LinkedHashMap<String, String> refresh = new LinkedHashMap<>();
                // Approving sets three refresh flags, while rejecting sets only
                // refresh_my_created_groups; each value is stored as the string true.
                refresh.put("refresh_groups", Boolean.toString(true));
                refresh.put("refresh_my_groups", Boolean.toString(true));
                refresh.put("refresh_my_created_groups", Boolean.toString(true));
                AppUtils.storeAll(refresh);
                // The item is removed by object rather than by position, so the row taken out is
                // the one that was confirmed even if the list shifted while the request ran; the
                // whole list is then redrawn.
                items.remove(item);
                notifyDataSetChanged();
            }

            @Override
            public void onError(ApiError error) {
                view.setEnabled(true);

            }
        });
    }

    private static void cancelApproveDialog(DialogInterface dialog, int which) {
        if (dialog != null) dialog.dismiss();
    }

    @Override
    public void onActionClick(View view, int position) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 500L) return;
        lastClickTime = now;

        var item = items.get(position);

        dialogBuilder.clearButtons();
        dialogBuilder
                .addButton(this.context.getString(R.string.yes), -1, -1, AlertDialogHelper.ButtonType.POSITIVE,
                        AlertDialogHelper.DialogAlignment.JUSTIFIED,
                        (dialog, which) -> rejectRequest(view, item, position, dialog, which))
                .addButton(this.context.getString(R.string.no), -1, -1, AlertDialogHelper.ButtonType.NEGATIVE,
                        AlertDialogHelper.DialogAlignment.JUSTIFIED,
                        (dialog, which) -> cancelRejectDialog(dialog, which));

        // Same flow as onJoinClick, but it uses the reject message and routes yes to
        // rejectRequest.
        dialogBuilder.setMessage(this.context.getString(R.string.confirm_reject_request)).show();

    }

    private void rejectRequest(View view, RequestItem item, int position, DialogInterface dialog, int which) {
        if (dialog != null) dialog.dismiss();
        view.setEnabled(false);

        var client = MyApplication.getInstance().apiClient;
        // Same call as approval, with the flag set to false.
        client.approveGroup(item.getGroupId(), item.getUserId(), false, new ApiCallback() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onSuccess(ApiResponse result) {
                view.setEnabled(true);

                // flag the created groups list for refresh
                LinkedHashMap<String, String> refresh = new LinkedHashMap<>();
                refresh.put("refresh_my_created_groups", Boolean.toString(true));
                AppUtils.storeAll(refresh);
                items.remove(item);
                notifyDataSetChanged();
            }

            @Override
            public void onError(ApiError error) {
                view.setEnabled(true);

            }
        });
    }

    private static void cancelRejectDialog(DialogInterface dialog, int which) {
        if (dialog != null) dialog.dismiss();
    }

    /**
     * RequestHolder wires only the row, approve and reject clicks, so it never calls these
     * RowListener methods and they are left empty.
     */
    @Override
    public void onUserClick(String userId) {

    }

    @Override
    public void onRequestsClick(View view, int position) {

    }

    @Override
    public void onMembersClick(View view, int position) {

    }

    @Override
    public void onEditClick(View view, int position) {

    }

    public void addItems(List<RequestItem> items) {
        // startPos is the size before appending; if the list grew, a range change starting at
        // startPos is notified, and for an empty input a single change at the current size is
        // notified.
        int startPos = this.items.size();
        this.items.addAll(items);
        if (startPos < this.items.size()) {
            notifyItemRangeChanged(startPos, this.items.size());
        } else {
            notifyItemChanged(this.items.size());
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clearItems() {
        // items is the caller's list held by reference, so clearing here also empties the list
        // passed to the constructor.
        this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    @NonNull
    public RequestHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        var view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_requests, parent, false);
        // This setup runs again on every holder creation, so the size, context and options come
        // from the most recently inflated row.
        avatarSize = view.getResources().getDimensionPixelSize(R.dimen.avatar_small);
        context = view.getContext();
        requestOptions = new RequestOptions()
                .placeholder(R.drawable.spacer)
                .error(R.drawable.blank_avatar_rounded)
                .circleCrop().priority(com.bumptech.glide.Priority.HIGH);

        // Dialog colors are resolved from the current theme's text_color and bg_color attributes.
        dialogBuilder = new AlertDialogHelper.AlertDialogBuilder(context).setDialogStyle(AlertDialogHelper.DialogStyle.ALERT)
                .setTextColor(AppUtils.resolveThemeColor(R.attr.text_color, context))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.bg_color, context));
        return new RequestHolder(view, this);


    }

    @Override
    public void onBindViewHolder(RequestHolder holder, int position) {
        var item = items.get(position);
        holder.name.setText(item.getDisplayName());
        // The request date is formatted without time and inserted into the date_requested string.
        holder.date.setText(this.context.getString(R.string.date_requested, AppUtils.formatDateOnly(item.getRequestDate())));

        //Display avatar picture only if not displayed yet
        if (holder.avatar.getTag() == null || !holder.avatar.getTag().equals(item.getUserId())) {
            String url = item.getAvatarUrl();
            if (!TextUtils.isEmpty(url)) {
                // A non-empty URL is rewritten by AppUtils to its thumbs size before loading.
                url = AppUtils.toSizedImageUrl(url, "thumbs");
            }
            //displays a generated avatar if url is empty
            if (url.length() == 0) {
                // The initials avatar is drawn from the display name at avatarSize pixels, without
                // any network load.
                AvatarDrawable avatarDrawable = AppUtils.createInitialsAvatar(context, item.getDisplayName(), avatarSize);
                holder.avatar.setImageDrawable(avatarDrawable);
            } else {
                // Glide loads through the application context with automatic disk caching and the
                // shared circle-crop options, showing spacer while loading and
                // blank_avatar_rounded on error.
                Glide.with(this.context.getApplicationContext())
                        .load(url).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .apply(new RequestOptions())
                        .apply(requestOptions).into(holder.avatar);
            }

            // Recording the user id lets the tag check skip reloading when this holder is bound
            // again to the same user.
            holder.avatar.setTag(item.getUserId());

        }
        // hide the separator of the last item
        if (separatorHidePosition > 0) {
            // Example: with separatorHidePosition 5, only the row at index 4 has its separator set
            // to GONE; zero or a negative value turns hiding off.
            if (separatorHidePosition == position + 1) {
                holder.separator.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

    }

    // 1-based position of the row whose separator gets hidden
    public void setSeparatorHidePosition(Integer separatorHidePosition) {
        this.separatorHidePosition = separatorHidePosition;
    }

    public static class RequestHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name, date;
        View separator;
        LinearLayout actionsLayout;
        Button approveButton, rejectButton;

        public RequestHolder(View itemView, RowListener listener) {
            super(itemView);
            this.avatar = itemView.findViewById(R.id.row_avatar);
            this.name = itemView.findViewById(R.id.row_display_name);
            this.date = itemView.findViewById(R.id.row_date);
            this.separator = itemView.findViewById(R.id.sep);
            this.actionsLayout = itemView.findViewById(R.id.ll_actions);
            this.approveButton = itemView.findViewById(R.id.btnApprove);
            this.rejectButton = itemView.findViewById(R.id.btnReject);

            itemView.setOnClickListener(v -> onItemClicked(listener, v));
            approveButton.setOnClickListener(v -> onApproveClicked(listener, v));
            rejectButton.setOnClickListener(v -> onRejectClicked(listener, v));

        }

        private void onItemClicked(RowListener listener, View view) {
            // Only the row tap disables its view temporarily through AppUtils; the buttons rely on
            // the adapter's 500 ms check and on being disabled during the request.
            AppUtils.disableTemporarily(view);
            if (listener != null) {
                listener.onItemClick(view, getBindingAdapterPosition());
            }
        }

        private void onApproveClicked(RowListener listener, View view) {
            if (listener != null) {
                listener.onJoinClick(view, getBindingAdapterPosition());
            }
        }

        private void onRejectClicked(RowListener listener, View view) {
            if (listener != null) {
                listener.onActionClick(view, getBindingAdapterPosition());
            }
        }

    }
}
