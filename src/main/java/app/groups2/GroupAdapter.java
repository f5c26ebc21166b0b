/*
 * Renders a list of groups in one of three modes fixed at construction: browsing (neither flag),
 * joined groups (isMember) or groups the user manages (isManaged), and turns row taps into
 * navigation or confirmed join, leave and delete requests. GroupViewHolder wires each row's views
 * to the adapter through RowListener, passing the row's adapter position read at tap time, and the
 * adapter looks that position up in the shared groups list. Join state comes from two JSON maps
 * keyed by group id; they are set from outside and updated in place when a join or leave request
 * succeeds. Context, current user, image options and one reusable dialog builder are captured when
 * holders are created and read by binding and by the handlers.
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
import com.bumptech.glide.Priority;

import app.network.ApiCallback;
import app.network.ApiError;
import app.base.BaseActivity;
import app.util.AppUtils;

import model.ApiResponse;
import model.UserInfo;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.request.RequestOptions;

import entity.GroupItem;

import dialog.AlertDialogHelper;

import com.bumptech.glide.Glide;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.GroupViewHolder> implements RowListener {
    /**
     * Compared with position + 1 to hide the separator under one row; it must be set through
     * setLastPosition before the first bind, because onBindViewHolder unboxes it.
     */
    private Integer lastPosition;
    /**
     * Time of the last accepted click, shared by every handler: a click less than 500 ms after it
     * is dropped, whichever row or button it came from. Because it starts at construction time,
     * clicks in the first 500 ms are dropped as well.
     */
    private long lastClickTime = System.currentTimeMillis();
    /**
     * Caller's list, changed in place by addGroups, clearGroups and the delete, leave and join
     * callbacks.
     */
    private final List<GroupItem> groups;
    private final boolean isMember;
    private final boolean isManaged;
    /**
     * Maps group id to a status string. The value "N" is read as joined: it shows the joined
     * button and makes a join tap offer leaving. Null until setMyGroups is called.
     */
    private JSONObject myGroups;
    /**
     * Maps group id to a request status. "pending" shows the pending label and makes a join tap
     * offer leaving; a successful join on a private group adds that entry here.
     */
    private JSONObject myRequests;
    private UserInfo currentUser;
    private Context context;
    private RequestOptions glideOptions;
    private int avatarSize;
    /**
     * Single builder shared by all dialogs; each handler calls reset before adding its buttons so
     * that buttons from an earlier dialog do not carry over.
     */
    private AlertDialogHelper.AlertDialogBuilder dialogBuilder;

    /**
     * The two flags pick the display mode; with both false, rows show a join button instead of the
     * edit and delete actions.
     */
    public GroupAdapter(List<GroupItem> list, boolean isMember, boolean isManaged) {
        this.groups = list;
        this.isMember = isMember;
        this.isManaged = isManaged;
    }

    @Override
    @NonNull
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The shared fields below are refreshed each time a holder is created. Binding reads them,
        // which works because RecyclerView always creates a holder before binding it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_group, parent, false);
        avatarSize = view.getResources().getDimensionPixelSize(R.dimen.avatar_small);

        context = view.getContext();

        MyApplication app = MyApplication.getInstance();
        // Used to recognise groups the current user created: these get no join button in browse
        // mode, and their delete button is hidden in member mode.
        currentUser = app.userSettings;

        glideOptions = new RequestOptions()
                .placeholder(R.drawable.spacer)
                .error(R.drawable.blank_avatar_rounded)
                .circleCrop()
                .priority(Priority.HIGH);

        dialogBuilder = new AlertDialogHelper.AlertDialogBuilder(context)
                .setStyle(AlertDialogHelper.DialogStyle.ALERT)
                .setTextColor(AppUtils.resolveThemeColor(R.attr.text_color, context))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.bg_color, context));

        return new GroupViewHolder(view, this);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(GroupViewHolder holder, int position) {
        GroupItem group = groups.get(position);

        holder.name.setText(group.getName());

        String groupType = group.getType();

        StringBuilder sb = new StringBuilder();
        // Private groups get a marker and a separator in front of the counts.
        if (groupType.equals("private")) {
            sb.append("\uD83D\uDD12" + " \u00b7 ");
        }
        // In member and managed modes the counts are anchors whose hrefs "members" and "requests"
        // are routed by GroupViewHolder.onTagClick. In browse mode the count is plain text and
        // cannot be clicked.
        if (isMember || isManaged) {
            sb.append("<a href=\"members\">");
            sb.append(context.getString(R.string.total_members, group.getTotalMembers().toString()));
            sb.append("</a>");
            // The requests link is added only for managed groups that have a non-empty request
            // count.
            if (isManaged && !TextUtils.isEmpty(group.getTotalRequests())) {
                sb.append(" \u00b7 ");
                sb.append("<a href=\"requests\">");
                sb.append(context.getString(R.string.total_requests, group.getTotalRequests()));
                sb.append("</a>");
            }
            holder.info.setHtml(sb.toString());
        } else {
            sb.append(context.getString(R.string.total_members, group.getTotalMembers().toString()));
            holder.info.setText(sb.toString());
        }
        holder.displayName.setVisibility(View.VISIBLE);
        JSONObject owner = group.getOwner();
        if (owner != null) {
            try {
                // The owner's name becomes a link whose href is the owner's user_nicename, which
                // onUserTagClick passes to onUserClick to open the profile. Both values are
                // HTML-escaped so a name cannot break the markup, and a missing key skips the
                // link.
                String t = "<a href=\"" +
                        TextUtils.htmlEncode(owner.getString("user_nicename")) + "\">" +
                        TextUtils.htmlEncode(owner.getString("display_name")) + "</a>";

                holder.displayName.setHtml(t);
            } catch (JSONException ignored) {
            }
        }

        // Browse mode: the actions are hidden and the join button starts hidden; it is shown below
        // only for groups the user did not create.
        if (!isMember && !isManaged) {
            holder.joinButton.setVisibility(View.GONE);
            holder.actionsLayout.setVisibility(View.GONE);

            if (!currentUser.getId().equals(group.getCreatorId())) {
                try {
                    boolean pending = false;
                    // Example: an id in myGroups with "N" shows joined_btn and sets pending, which
                    // skips the request check. An absent id shows join, and a "pending" request
                    // entry then relabels it. A present id with any other value keeps the button
                    // hidden unless a request is pending. With myGroups null, only a pending
                    // request shows the button.
                    if (myGroups != null) {
                        if (myGroups.has(group.getId())) {
                            if (myGroups.getString(group.getId()).equals("N")) {
                                holder.joinButton.setVisibility(View.VISIBLE);
                                holder.joinButton.setText(context.getString(R.string.joined_btn));
                                pending = true;
                            }
                        } else {
                            holder.joinButton.setVisibility(View.VISIBLE);
                            holder.joinButton.setText(context.getString(R.string.join));
                        }
                    }
                    if (!pending) {
                        if (myRequests != null && myRequests.has(group.getId())) {
                            if (myRequests.getString(group.getId()).equals("pending")) {
                                holder.joinButton.setVisibility(View.VISIBLE);
                                holder.joinButton.setText(context.getString(R.string.pending));
                            }
                        }
                    }
                } catch (JSONException ignored) {
                }
            }
        } else {
            // Member and managed modes show the date and the edit/delete row instead of the join
            // button.
            holder.date.setVisibility(View.VISIBLE);

            holder.joinButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.actionsLayout.setVisibility(View.VISIBLE);
            // Managed rows show the creation date and the edit button and hide the owner link.
            // Member rows show the join date and hide delete for groups the user created.
            if (isManaged) {
                holder.date.setText(context.getString(R.string.date_created, AppUtils.formatDateOnly(group.getDateCreated())));
                holder.displayName.setVisibility(View.GONE);
                holder.editButton.setVisibility(View.VISIBLE);
            } else {
                holder.date.setText(context.getString(R.string.date_joined, AppUtils.formatDateOnly(group.getDateJoined())));
                holder.editButton.setVisibility(View.GONE);
                if (currentUser.getId().equals(group.getCreatorId())) {
                    holder.deleteButton.setVisibility(View.GONE);
                }
            }
        }
        // The location view is hidden explicitly when empty, so a recycled row does not keep an
        // earlier group's location.
        if (group.getLocation().length() > 0) {
            holder.location.setText(group.getLocation());
            holder.location.setVisibility(View.VISIBLE);
        } else {
            holder.location.setVisibility(View.GONE);
        }

        // The avatar view's tag holds the id of the group it last showed, so binding the same
        // group to a holder again skips reloading the image; a holder reused for another group
        // loads afresh.
        if (holder.avatar.getTag() == null ||
                !holder.avatar.getTag().equals(group.getId())) {
            String avatar = group.getAvatar();
            // Non-empty URLs are rewritten to their "thumbs" size; an empty one falls back to an
            // initials drawable sized to avatarSize.
            if (!TextUtils.isEmpty(avatar)) {
                avatar = AppUtils.toSizedImageUrl(avatar, "thumbs");
            }
            if (avatar.length() == 0) {
                var placeholder = AppUtils.createInitialsAvatar(context, group.getName(), avatarSize);
                holder.avatar.setImageDrawable(placeholder);
            } else {
                // Loading through the application context ties the request to the application's
                // lifecycle rather than the activity's.
                Glide.with(context.getApplicationContext())
                        .load(avatar).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .apply(new RequestOptions())
                        .apply(glideOptions)
                        .into(holder.avatar);
            }

            holder.avatar.setTag(group.getId());
        }

        // Set separator
        if (lastPosition > 0 && lastPosition == position + 1) {
            // Reached only for the row just above lastPosition: with lastPosition 10, position 9
            // hides its separator and every other row shows one. A lastPosition of 0 shows
            // separators on all rows.
            holder.separator.setVisibility(View.GONE);
        } else {
            holder.separator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);


    }

    /**
     * Opens the profile for the nicename taken from the owner link's href, subject to the shared
     * click guard.
     */
    @Override
    public void onUserClick(String username) {
        long currentTime = System.currentTimeMillis();
        // Example: a click at 1000 ms followed by one at 1300 ms drops the second. A click at 1600
        // ms goes through and becomes the new reference.
        if (currentTime - lastClickTime < 500) {
            return;
        }
        lastClickTime = currentTime;

        Map<String, Object> params = new HashMap<>();
        params.put("user_nicename", username);
        ((BaseActivity) context).navigateTo(".ui.profile.ProfileActivity", false, false, params, "left2right");
    }

    /**
     * Chooses between a join and a leave confirmation from the stored maps, then runs joinGroup
     * with that choice only if the user confirms.
     */
    @Override
    public void onJoinClick(View view, int position) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 500) {
            return;
        }
        lastClickTime = currentTime;

        GroupItem group = groups.get(position);

        // isJoined starts true and turns false when myGroups marks the group "N"; join copies it
        // and is cleared by a pending request. So an id found in neither map asks to join, while
        // "N" or "pending" asks to leave.
        boolean isJoined = true;
        if (myGroups != null) {
            try {
                if (myGroups.has(group.getId()) && myGroups.getString(group.getId()).equals("N")) {
                    isJoined = false;
                }
            } catch (JSONException ignored) {
            }
        }
        boolean join = isJoined;
        if (myRequests != null) {
            try {
                if (myRequests.has(group.getId()) && myRequests.getString(group.getId()).equals("pending")) {
                    join = false;
                }
            } catch (JSONException ignored) {
            }
        }
        // Effectively final copy so the dialog lambda can capture the decision.
        boolean confirmedJoin = join;

        dialogBuilder.reset();
        dialogBuilder
                .addButton(context.getString(R.string.yes), -1, -1, AlertDialogHelper.ButtonType.POSITIVE, AlertDialogHelper.DialogAlignment.JUSTIFIED,
                        (dialog, id) -> {
                            joinGroup(view, confirmedJoin, group, position, dialog, id);
                        })
                .addButton(context.getString(R.string.no), -1, -1, AlertDialogHelper.ButtonType.NEGATIVE, AlertDialogHelper.DialogAlignment.JUSTIFIED,
                        (dialog, id) -> {
                            onJoinCancel(dialog, id);
                        });
        if (join) {
            dialogBuilder.setMessage(context.getString(R.string.confirm_join_group)).show();
        } else {
            dialogBuilder.setMessage(context.getString(R.string.confirm_leave_group)).show();
        }
    }

    /**
     * Handles the delete button: in managed mode it confirms and deletes the group, otherwise it
     * confirms and leaves it.
     */
    @Override
    public void onActionClick(View view, int position) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 500) {
            return;
        }
        lastClickTime = currentTime;

        GroupItem group = groups.get(position);

        dialogBuilder.reset();

        if (isManaged) {
            dialogBuilder
                    .addButton(context.getString(R.string.yes), -1, -1, AlertDialogHelper.ButtonType.POSITIVE, AlertDialogHelper.DialogAlignment.JUSTIFIED,
                            (dialog, id) -> {
                                deleteGroup(view, group, position, dialog, id);
                            })
                    .addButton(context.getString(R.string.no), -1, -1, AlertDialogHelper.ButtonType.NEGATIVE, AlertDialogHelper.DialogAlignment.JUSTIFIED,
                            (dialog, id) -> {
                                onDeleteCancel(dialog, id);
                            });
            dialogBuilder.setMessage(context.getString(R.string.confirm_delete_group)).show();
        } else {
            dialogBuilder
                    .addButton(context.getString(R.string.yes), -1, -1, AlertDialogHelper.ButtonType.POSITIVE, AlertDialogHelper.DialogAlignment.JUSTIFIED,
                            (dialog, id) -> {
                                leaveGroup(view, group, position, dialog, id);
                            })
                    .addButton(context.getString(R.string.no), -1, -1, AlertDialogHelper.ButtonType.NEGATIVE, AlertDialogHelper.DialogAlignment.JUSTIFIED,
                            (dialog, id) -> {
                                onLeaveCancel(dialog, id);
                            });
            dialogBuilder.setMessage(context.getString(R.string.confirm_leave_group)).show();
        }
    }

    /**
     * Appends to the shared list and notifies from the first new index.
     */
    public void addGroups(List<GroupItem> list) {
        int oldSize = groups.size();
        groups.addAll(list);
        if (oldSize < groups.size()) {
            notifyItemRangeChanged(oldSize, groups.size());
        } else {
            notifyItemChanged(groups.size());
        }

    }

    /**
     * Empties the list and redraws everything at once.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void clearGroups() {
        this.groups.clear();
        notifyDataSetChanged();
    }

    /**
     * Opens the group screen with the group serialized by Gson, plus each join-state map as a JSON
     * string when that map is set.
     */
    @Override
    public void onItemClick(View view, int position) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 500) {
            return;
        }
        lastClickTime = currentTime;

        GroupItem group = groups.get(position);

        Map<String, Object> params = new HashMap<>();
        if (myGroups != null) {
            params.put("my_groups", myGroups.toString());
        }
        if (myRequests != null) {
            params.put("my_requests", myRequests.toString());
        }
        params.put("group", new Gson().toJson(group));
        ((BaseActivity) context).navigateTo(".ui.groups.GroupActivity", false, false, params, "left2right");
    }

    /**
     * Replaces the join-state map read by binding and the click handlers; it does not notify, so
     * rows already bound keep their old state until they are rebound.
     */
    public void setMyGroups(JSONObject groups) {
        this.myGroups = groups;
    }

    /**
     * Like setMyGroups, this does not notify the adapter.
     */
    public void setMyRequests(JSONObject requests) {
        this.myRequests = requests;
    }

    /**
     * Opens the requests screen for the group; reached from the "requests" anchor, which is shown
     * only in managed mode.
     */
    @Override
    public void onRequestsClick(View view, int position) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 500) {
            return;
        }
        lastClickTime = currentTime;

        GroupItem group = groups.get(position);

        Map<String, Object> params = new HashMap<>();
        params.put("group", new Gson().toJson(group));
        ((BaseActivity) context).navigateTo(".ui.groups.RequestsActivity", false, false, params, "left2right");
    }

    /**
     * Opens the member list; reached from the "members" anchor in member and managed modes.
     */
    @Override
    public void onMembersClick(View view, int position) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 500) {
            return;
        }
        lastClickTime = currentTime;

        GroupItem group = groups.get(position);

        Map<String, Object> params = new HashMap<>();
        params.put("group", new Gson().toJson(group));
        ((BaseActivity) context).navigateTo(".ui.groups.MembersActivity", false, false, params, "left2right");
    }

    /**
     * Opens the create-group screen with the serialized group; the edit button is shown only in
     * managed mode.
     */
    @Override
    public void onEditClick(View view, int position) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime < 500) {
            return;
        }
        lastClickTime = currentTime;

        GroupItem group = groups.get(position);

        Map<String, Object> params = new HashMap<>();
        params.put("group", new Gson().toJson(group));
        ((BaseActivity) context).navigateTo(".ui.groups.CreateGroupActivity", false, false, params, "left2right");
    }

    /**
     * Disables the clicked button while the request runs and re-enables it on either outcome. On
     * success, the deleted group's row is removed.
     */
    private void deleteGroup(View view, GroupItem group, int position, DialogInterface dialogInterface, int which) {
        // The dialog is dismissed first, so it closes before the request returns.
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }
        // Disabling the tapped button blocks repeat requests until a callback enables it again.
        view.setEnabled(false);
        MyApplication.getInstance().apiClient.deleteGroup(group.getId(), group.getUserId(),
                new ApiCallback() {
                    @Override
                    public void onError(ApiError error) {
                        view.setEnabled(true);
                    }

                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onSuccess(ApiResponse response) {
                        view.setEnabled(true);

                        // Removed by element rather than by position, so the matching entry goes
                        // even if the list has shifted while the request ran.
                        groups.remove(group);
                        notifyDataSetChanged();
                    }
                });
    }

    /**
     * Leaves through the join endpoint with join set to false. On success, the group is dropped
     * from myGroups and from the list; myGroups must already be set, since it is written without a
     * null check.
     */
    private void leaveGroup(View view, GroupItem group, int position, DialogInterface dialogInterface, int which) {
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }
        view.setEnabled(false);
        MyApplication.getInstance().apiClient.joinGroup(false, group.getId(),
                new ApiCallback() {
                    @Override
                    public void onError(ApiError error) {
                        view.setEnabled(true);
                    }

                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onSuccess(ApiResponse response) {
                        view.setEnabled(true);

                        myGroups.remove(group.getId());
                        groups.remove(group);
                        notifyDataSetChanged();
                    }
                });
    }

    /**
     * Sends the join or leave request chosen in onJoinClick and, on success, updates the local
     * maps and count so that the row rebinds with the new state without reloading.
     */
    private void joinGroup(View view, boolean join, GroupItem group, int position,
                           DialogInterface dialogInterface, int which) {
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }

        view.setEnabled(false);
        MyApplication.getInstance().apiClient.joinGroup(join, group.getId(),
                new ApiCallback() {
                    @Override
                    public void onError(ApiError error) {
                        view.setEnabled(true);
                    }

                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onSuccess(ApiResponse response) {
                        view.setEnabled(true);
                        try {
                            // Private groups: a join only records a pending request and leaves the
                            // member count alone, while leaving clears both maps. Public groups: a
                            // join adds one member and marks the group "N"; a leave subtracts one,
                            // never below zero, and removes the mark. Example: 5 members become 6
                            // on join and 5 again on leave; 0 stays 0. Both maps must already be
                            // set.
                            if (group.getType().equals("private")) {
                                if (join) {
                                    myRequests.put(group.getId(), "pending");
                                } else {
                                    myGroups.remove(group.getId());
                                    myRequests.remove(group.getId());
                                }
                            } else {
                                if (join) {
                                    group.setTotalMembers(group.getTotalMembers() + 1);
                                    myGroups.put(group.getId(), "N");
                                } else {
                                    if (group.getTotalMembers() > 0) {
                                        group.setTotalMembers(group.getTotalMembers() - 1);
                                    }
                                    myGroups.remove(group.getId());
                                }

                                groups.set(position, group);
                                notifyDataSetChanged();
                            }
                        } catch (JSONException ignored) {
                        }
                        // The row is written back and the whole list redrawn for both group types,
                        // so private groups refresh too.
                        groups.set(position, group);
                        notifyDataSetChanged();
                    }
                });


    }

    /**
     * The cancel handlers only close the dialog and change no state.
     */
    private static void onJoinCancel(DialogInterface dialogInterface, int which) {
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }
    }

    private static void onLeaveCancel(DialogInterface dialogInterface, int which) {
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }
    }

    private static void onDeleteCancel(DialogInterface dialogInterface, int which) {
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }
    }

    /**
     * Sets the value compared with position + 1 during binding; passing the item count hides the
     * separator on the final row.
     */
    public void setLastPosition(Integer position) {
        this.lastPosition = position;
    }

    /**
     * Finds the row's views once and forwards every tap to the RowListener with
     * getBindingAdapterPosition read at tap time, so a row that has moved reports its current
     * index.
     */
    public static class GroupViewHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        TextView name;
        TextView location;
        TextView date;
        HtmlTextView info;
        HtmlTextView displayName;
        View separator;
        Button joinButton;
        LinearLayout actionsLayout;
        Button editButton;
        Button deleteButton;

        public GroupViewHolder(View view, RowListener listener) {
            super(view);
            avatar = view.findViewById(R.id.row_avatar);
            name = view.findViewById(R.id.row_group_name);
            location = view.findViewById(R.id.row_group_location);
            date = view.findViewById(R.id.row_date);
            info = view.findViewById(R.id.row_info);
            displayName = view.findViewById(R.id.row_display_name);
            separator = view.findViewById(R.id.sep);
            joinButton = view.findViewById(R.id.btnJoin);
            actionsLayout = view.findViewById(R.id.ll_actions);
            editButton = view.findViewById(R.id.btnEdit);
            deleteButton = view.findViewById(R.id.btnDelete);

            view.setOnClickListener(v -> onRowClick(listener, v));
            joinButton.setOnClickListener(v -> onJoinButtonClick(listener, v));
            // Owner link clicks pass the anchor's href, which binding sets to the owner's
            // nicename.
            displayName.setOnClickATagListener((widget, spannedText, href) -> onUserTagClick(listener, widget, spannedText, href));
            info.setOnClickATagListener((widget, spannedText, href) -> onTagClick(listener, widget, spannedText, href));
            editButton.setOnClickListener(v -> onEditButtonClick(listener, v));
            // The delete button goes through onActionClick, which either deletes or leaves
            // depending on the adapter's mode.
            deleteButton.setOnClickListener(v -> onDeleteButtonClick(listener, v));
        }

        /**
         * Dispatches by href: "members" and "requests" reach their handlers, and any other href is
         * ignored.
         */
        private boolean onTagClick(RowListener listener, View v, String spannedText, String href) {
            if (href != null && href.equals("members")) {
                if (listener != null) {
                    listener.onMembersClick(v, getBindingAdapterPosition());
                }
            } else if (href != null && href.equals("requests")) {
                if (listener != null) {
                    listener.onRequestsClick(v, getBindingAdapterPosition());
                }
            }
            return false;
        }

        private static boolean onUserTagClick(RowListener listener, View view, String spannedText, String href) {
            if (listener != null) {
                listener.onUserClick(href);
            }
            return false;
        }

        private void onRowClick(RowListener listener, View v) {
            if (listener != null) {
                listener.onItemClick(v, getBindingAdapterPosition());
            }
        }

        private void onJoinButtonClick(RowListener listener, View v) {
            if (listener != null) {
                listener.onJoinClick(v, getBindingAdapterPosition());
            }
        }

        private void onEditButtonClick(RowListener listener, View v) {
            if (listener != null) {
                listener.onEditClick(v, getBindingAdapterPosition());
            }
        }

        private void onDeleteButtonClick(RowListener listener, View v) {
            if (listener != null) {
                listener.onActionClick(v, getBindingAdapterPosition());
            }
        }
    }
}
