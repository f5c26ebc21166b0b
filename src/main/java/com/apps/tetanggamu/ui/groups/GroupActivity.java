/*
 * Shows one group's page: a header with the group's name, member count, admin and photo, a paged
 * feed of its posts, an action sheet to report the group or join or leave it, and a report dialog.
 * The group arrives in one of two ways: as an id that is fetched from the API, or as a JSON extra
 * that comes with the user's membership map myGroups and request map myRequests. bindGroupDetails
 * then decides whether a private group's posts may be shown and calls resetPagination, whose
 * Paginator calls onLoadMore and so loadPosts one page at a time. The loading, reachedEnd, page
 * and loadGeneration fields are shared between that paginator and the API callbacks, and
 * loadGeneration lets a reset discard responses that belong to earlier loads. toggleJoin updates
 * the two maps locally once the server accepts a join or leave, and onResume re-enters
 * handleIntent with no intent to apply post edits and reload flags left in stored values.
 */
package com.apps.tetanggamu.ui.groups;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.apps.tetanggamu.helpers.TargetedSwipeRefreshLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.action.ActionItem;
import app.comment.ui.PostAdapter2;
import app.base.BaseActivity;
import decor.ShadowDecoration;
import dialog.AlertDialogHelper;
import entity.GroupItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import loading.ItemViewFactory;
import model.ApiResponse;
import app.network.ApiCallback;
import app.network.ApiError;
import paging.Paginator;
import app.player.PlayerHost;
import app.entity.Post;
import app.dialog.ActionSheet;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the paginator's load listener: the paginator asks isLoading and hasLoadedAllItems, and
 * calls onLoadMore when more posts are wanted.
 */
public class GroupActivity extends BaseActivity implements Paginator.LoadListener {
    // Views
    private TextView tvHeader, tvSubheader, tvHeaderDescription, tvTitle, tvSubtitle, tvGroupLocation, tvDescription, tvNotFound;
    private ImageView ivHeaderPhoto, ivPhoto;
    private TargetedSwipeRefreshLayout swipeContainer;
    /**
     * Holds the header layout; bindGroupDetails fills its views, and the shadow decoration is
     * built around it.
     */
    private View headerView;
    private ImageButton btnActions;
    private RecyclerView recyclerView;
    private FloatingActionButton fabJoin;

    public PostAdapter2 postAdapter;
    public Paginator paginator;
    /**
     * Built once in onCreate; onActionSelected only swaps its message between join and leave
     * before showing it, and its Yes button leads to toggleJoin.
     */
    public AlertDialogHelper.AlertDialogBuilder joinDialog;
    private AlertDialogHelper.AlertDialogBuilder notificationDialog;
    /**
     * Created once in onCreate; it is closed by its own cancel button or by showSuccess after a
     * report goes through.
     */
    private AlertDialogHelper reportDialog;

    /**
     * Read by the paginator through isLoading and hasLoadedAllItems; loading stays true while a
     * page request or the group fetch is in flight, so onLoadMore won't start a second request.
     */
    public boolean loading = false, reachedEnd = false;
    /**
     * Number of the last page requested; 0 means none yet, so the first loadPosts asks for page 1.
     */
    public int page = 0;
    /**
     * Bumped on each full reset. Each request captures the value when it starts, and its callback
     * returns early if the value has changed, so a late page from a discarded list is never
     * appended to the new one.
     */
    private int loadGeneration = 0;
    /**
     * locationText is formatted in bindGroupDetails and reused by loadPosts to decide whether to
     * show the location; reportReason is the report option currently selected.
     */
    private String locationText = "", reportReason="";

    // Model
    private GroupItem group;
    /**
     * Each map goes from a group id to a status string and may stay null. In myGroups the code
     * treats "N" as membership, and a missing entry or "Y" as no access to a private group; in
     * myRequests it looks only for "pending".
     */
    private JSONObject myGroups, myRequests;

    // Action ids
    private final int actionReportId = 10001;
    private final int actionJoinId = 10002;

    private void onActionsButtonClick(View view){
        AppUtils.disableTemporarily(view);

        showActions();
    }

    /**
     * Runs one second after a swipe (see onSwipeRefresh). It clears the list and rebuilds the
     * paginator so paging starts again from page 1, then stops the spinner.
     */
    private void onRefreshFinished(){
        resetPagination(true);

        swipeContainer.setRefreshing(false);
    }

    private void onActionSelected(ActionItem item){
        // Narrows the item id back to int; both ids set in buildActionItems fit.
        int optionId = (int) item.getId();

        if(optionId == actionReportId){
            reportDialog.show();
        }else if(optionId == actionJoinId){
            // Join unless already a member or a request is pending
            boolean isJoinRequest = true;
            // Example for group 7: with myGroups {"7":"N"} this becomes a leave; with myRequests
            // {"7":"pending"} it is a leave too, so confirming withdraws the request. toggleJoin
            // repeats this test before the real call, so the two must stay in step.
            if(myGroups != null){
                try{
                    if(myGroups.has(group.getId()) && myGroups.getString(group.getId()).equals("N")){
                        isJoinRequest = false;
                    }
                }catch (JSONException ignored){}
            }
            if(myRequests != null){
                try{
                    isJoinRequest = (!myRequests.has(group.getId()) || !myRequests.getString(group.getId()).equals("pending")) && isJoinRequest;
                }catch (JSONException ignored){}
            }
            String message = isJoinRequest ? getString(R.string.confirm_join_group) : getString(R.string.confirm_leave_group);
            joinDialog.setMessage(message).show();
        }
    }

    /**
     * Requests the next page of the group's posts. For a private group the user may not see, it
     * shows the fallback details block and stops paging instead.
     */
    private void loadPosts(){
        loading = true;
        // Captured before the access check, so the early-return path unbinds the paginator that
        // triggered this load.
        Paginator currentPaginator = paginator;
        final int generation = loadGeneration;

        // Applies only when membership info is known: with myGroups null, a private group loads
        // like an open one and the response's is_group_member flag decides access. The test means
        // "missing or Y", because && binds tighter than ||.
        if(group.getPrivacy().equals("private") && myGroups != null){
            try{
                if(!myGroups.has(group.getId()) || myGroups.has(group.getId()) &&
                        myGroups.getString(group.getId()).equals("Y")){
                    tvTitle.setVisibility(View.VISIBLE);
                    tvSubtitle.setVisibility(View.VISIBLE);
                    tvGroupLocation.setVisibility(View.VISIBLE);
                    tvDescription.setVisibility(View.VISIBLE);
                    tvNotFound.setVisibility(View.VISIBLE);

                    // page is not advanced on this path, so no page counts as requested.
                    if(currentPaginator != null) currentPaginator.unbind();
                    loading = false;

                    return;
                }
            }catch (JSONException ignored){}
        }

        // Access is allowed here, so the fallback block is hidden and the feed is shown.
        tvTitle.setVisibility(View.GONE);
        tvSubtitle.setVisibility(View.GONE);
        tvGroupLocation.setVisibility(View.GONE);
        tvDescription.setVisibility(View.GONE);
        tvNotFound.setVisibility(View.GONE);

        // Advanced before the call. An error leaves it advanced and the paginator unbound, so the
        // next try comes through a swipe refresh, which resets it to 0.
        page += 1;
        // Only the page number and the group id are passed with non-empty values; every other
        // string is empty and every flag false.
        MyApplication.getInstance().apiClient.getUserPosts("", this.page,
                "", "", "", false,
                false, false, false, "", "",
                "", group.getId(), new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // A reset happened after this request started, so this response belongs to a list
                // that no longer exists.
                if(generation != loadGeneration) return;
                try{
                    JSONArray userLikes = new JSONArray();
                    JSONObject data = (JSONObject) response.getParsedData();
                    // Access defaults to false when the response has no group.is_group_member,
                    // which keeps fabJoin hidden.
                    boolean haveAccess = false;

                    if(data.has("group")){
                        JSONObject groupObj = data.getJSONObject("group");
                        if(groupObj.has("is_group_member")){
                            haveAccess = groupObj.getBoolean("is_group_member");
                            postAdapter.setHaveAccess(haveAccess);
                        }
                    }

                    if(!haveAccess){
                        fabJoin.setVisibility(View.GONE);
                    }else{
                        fabJoin.setVisibility(View.VISIBLE);
                    }

                    // user_likes is one array for the whole page, and it is passed into every
                    // Post.
                    if(data.has("user_likes")) userLikes = data.getJSONArray("user_likes");

                    if(data.has("items")){
                        // A page_size of 0 or none means only an empty page ends the feed.
                        // Example: page_size 10 with 7 items sets reachedEnd; 10 items leaves it
                        // false, and the next load asks for page+1.
                        int pageSize = 0;
                        if(data.has("page_size")) pageSize = data.getInt("page_size");

                        JSONArray items = data.getJSONArray("items");
                        if(items.length() == 0 || (pageSize > 0 && items.length() < pageSize)){
                            reachedEnd = true;
                        }

                        // Posts are collected first and added in one call, so a JSONException on
                        // any item (a required key missing) drops the whole page rather than part
                        // of it.
                        List<Post> collection = new ArrayList<>();

                        Post model;
                        JSONObject obj;
                        for(int a=0; a<items.length(); a++){
                            obj = items.getJSONObject(a);

                            // Keys read directly with getString or getInt are required; the has()
                            // ternaries mark the optional ones, which fall back to "" or null.
                            model = new Post(obj.getString("id"), obj.getString("encrypted_id"),
                                    obj.getInt("village_id"), obj.getString("village"), obj.getInt("group_id"),
                                    obj.getInt("business_id"), obj.getString("post_status"), obj.getString("post_title"),
                                    obj.getString("post_type"), obj.getInt("main_category_id"), obj.getString("main_category"),
                                    obj.getString("main_category_permalink"), obj.getInt("category_id"),
                                    obj.has("category") ? obj.getString("category") : "", obj.getString("post_description"),
                                    obj.getString("files"), obj.getString("post_date"), obj.getInt("post_timestamp"),
                                    obj.getInt("expired_timestamp"), obj.getInt("last_timestamp"), obj.getString("user_id"),
                                    obj.getString("display_name"), obj.getString("user_nicename"), obj.getString("avatar"),
                                    obj.getInt("user_status"), obj.getString("user_village"), obj.getInt("comments"),
                                    obj.getString("comment_closed"), obj.getInt("likes"), userLikes,
                                    obj.has("price") ? obj.getString("price") : "", obj.getString("product_sold"),
                                    obj.has("event_start_date") ? obj.getString("event_start_date") : "",
                                    obj.has("event_end_date") ? obj.getString("event_end_date") : "",
                                    obj.has("additional_info") ? obj.getString("additional_info") : null,
                                    obj.has("group") ? obj.getJSONObject("group") : null,
                                    obj.has("business") ? obj.getJSONObject("business") : null,
                                    obj.getString("is_edit"));
                            collection.add(model);
                        }

                        postAdapter.addPosts(collection);
                    }
                }catch (JSONException ignored){}

                // Runs even after a parse failure. An empty list stops paging and reveals the
                // group details with a no-posts message.
                if(postAdapter.getItemCount() == 0){
                    paginator.unbind();

                    tvNotFound.setText(getString(R.string.no_posts_found));
                    tvNotFound.setVisibility(View.VISIBLE);

                    tvTitle.setVisibility(View.VISIBLE);
                    tvSubtitle.setVisibility(View.VISIBLE);

                    if(locationText.length() > 0) tvGroupLocation.setVisibility(View.VISIBLE);

                    ivPhoto.setVisibility(View.VISIBLE);

                    if(!TextUtils.isEmpty(group.getDescription()))
                        tvDescription.setVisibility(View.VISIBLE);
                }

                // Reset on every success path, including a parse failure, so paging can go on.
                loading = false;
            }

            @Override
            public void onError(ApiError error) {
                if(generation != loadGeneration) return;
                String errMsg = error.getMessage();

                // Unbinding stops further automatic loads after a failure; the message below
                // points the user to swipe refresh, which rebuilds the paginator.
                paginator.unbind();
                loading = false;
                showError(errMsg);

                tvNotFound.setText(getString(R.string.swipe_down_to_reload_content));
                tvNotFound.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * With reload true, drops the paginator, the posts, both flags and the page counter, and bumps
     * loadGeneration so callbacks still in flight are ignored. With false, it only creates a
     * paginator when none exists, so the current list is kept.
     */
    private void resetPagination(boolean reload){
        if(reload){
            if(paginator != null) {
                paginator.unbind();
                paginator = null;
            }

            loading = false;
            reachedEnd = false;
            postAdapter.clearPosts();
            page = 0;
            loadGeneration++;
        }

        if(paginator == null){
            // LoadingAdapter supplies the row shown while a page loads, and getFirstPage gives
            // that row a span size of 1.
            paginator = Paginator.with(recyclerView, this)
                    .setLoadingTriggerThreshold(5)
                    .addLoadingListItem(true)
                    .setLoadingListItemCreator(this.new LoadingAdapter())
                    .setLoadingListItemSpanSizeLookup(GroupActivity::getFirstPage)
                    .build();
        }
    }

    private void showActions() {
        // Nothing to act on until a group is bound, for example while it is still being fetched by
        // id.
        if(group == null) return;

        ActionSheet.show(GroupActivity.this, buildActionItems(), this::onActionSelected);
    }

    /**
     * Fills two things. The list header is filled for users allowed to see posts. The fallback
     * block (title, subtitle, location, description, photo) is filled for everyone; loadPosts
     * shows it when posts are hidden or none exist. Finally it restarts paging from page 1.
     */
    private void bindGroupDetails(){
        boolean authorized = true;
        // Same access rule as in loadPosts; here it also sets the message that loadPosts later
        // reveals.
        if(group.getPrivacy().equals("private") && myGroups != null){
            try{
                if(!myGroups.has(group.getId()) || myGroups.has(group.getId()) &&
                        myGroups.getString(group.getId()).equals("Y")){
                    tvNotFound.setText(getString(R.string.only_approved_members));
                    authorized = false;
                }
            }catch (JSONException ignored){}
        }

        // The subtitle is built from an icon prefix for private groups, then the member count,
        // then the admin's display name when the group has admin data, joined by " · ".
        StringBuilder stringBuilder = new StringBuilder();
        if(group.getPrivacy().equals("private")) stringBuilder.append("\uD83D\uDD12 · ");
        stringBuilder.append(getString(R.string.total_members, group.getTotalMembers().toString()));
        if(group.getAdmin() != null){
            JSONObject admin = group.getAdmin();
            if(admin != null){
                try{
                    String displayName = admin.getString("display_name");
                    stringBuilder.append(" · ").append(displayName);
                }catch (JSONException ignored){}
            }
        }
        String memberLocation = stringBuilder.toString();
        locationText = getString(R.string.group_location, group.getLocation());

        if(authorized){
            // The decoration is built around headerView and added to the list only on this
            // authorized path.
            ShadowDecoration decoration = new ShadowDecoration(headerView, false, 0.2f, 0f, 1);

            // The group's own admin gets admin handling in the adapter and no action sheet, so
            // cannot report, join or leave their group from here.
            if(group.getAdminUserId().equals(MyApplication.getInstance().userSettings.getId())){
                postAdapter.setGroupAdmin(true);

                btnActions.setVisibility(View.GONE);
            }

            tvHeader.setText(group.getName());
            tvSubheader.setText(stringBuilder.toString());
            if(!TextUtils.isEmpty(group.getDescription())){
                tvHeaderDescription.setText(group.getDescription());
                tvHeaderDescription.setVisibility(View.VISIBLE);
            }

            if(!TextUtils.isEmpty(group.getPhoto())){
                // When the group has a photo, the decoration is added only after the bitmap is set
                // in the header; without a photo it is added at once in the else branch.
                Glide.with(context).asBitmap().load(group.getPhoto()).apply(new RequestOptions()).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                        ivHeaderPhoto.setVisibility(View.VISIBLE);
                        ivHeaderPhoto.setImageDrawable(new BitmapDrawable(getResources(), resource));

                        recyclerView.addItemDecoration(decoration);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
            }else{
                recyclerView.addItemDecoration(decoration);
            }
        }

        // The fallback block gets its text whatever the access; loadPosts decides when it is
        // visible.
        tvTitle.setText(group.getName());
        tvSubtitle.setText(memberLocation);
        if(locationText.length() > 0) tvGroupLocation.setText(locationText);
        if(!TextUtils.isEmpty(group.getDescription())) tvDescription.setText(group.getDescription());

        if(!TextUtils.isEmpty(group.getPhoto())){
            // ivPhoto is made visible here only for users without access. For others the image is
            // still set, and the empty-list branch of loadPosts shows it.
            boolean showPhoto = !authorized;
            Glide.with(context).asBitmap().load(group.getPhoto()).apply(new RequestOptions()).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                    if(showPhoto) ivPhoto.setVisibility(View.VISIBLE);
                    ivPhoto.setImageDrawable(new BitmapDrawable(getResources(), resource));
                }

                @Override
                public void onLoadCleared(Drawable placeholder) {
                }
            });
        }

        // A full reset, so a rebind also discards any posts and in-flight pages from before.
        resetPagination(true);
    }

    private void showError(String message){
        // Hides the loading overlay first, so every error clears it, even when the message is
        // empty and no dialog appears.
        hideLoading();

        if(TextUtils.isEmpty(message)) return;
        // A message containing "Unable to resolve", the text Android gives when a host name lookup
        // fails, is shown as a no-connection notice instead.
        if(message.contains("Unable to resolve")){
            message = getString(R.string.there_is_no_internet_connection) + " " + getString(R.string.make_sure_your_internet_is_smooth)
                    + "\n\n" + getString(R.string.touch_the_screen_anywhere_to_continue);
        }

        notificationDialog.setMessage(message)
                .setTextColor(AppUtils.resolveThemeColor(R.attr.danger_color, context))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.danger_bg_color, context)).show();
    }

    private void showSuccess(String message){
        hideLoading();

        // Closing the report dialog here ends the report flow on success; join and leave results
        // also pass through this method.
        if(reportDialog != null && reportDialog.isShowing())
            reportDialog.dismiss();

        if(TextUtils.isEmpty(message)) return;

        notificationDialog.setMessage(message)
                .setTextColor(AppUtils.resolveThemeColor(R.attr.success_color, context))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.success_bg_color, context)).show();
    }

    /**
     * The report item is always present. The join item's title follows the current state: "joined"
     * when myGroups holds "N", else "pending" when myRequests holds "pending", else "join". A
     * JSONException leaves whichever title had been reached.
     */
    private List<ActionItem> buildActionItems() {
        List<ActionItem> actionItems = new ArrayList<>();
        actionItems.add(new ActionItem()
                .setId(actionReportId)
                .setTitle(getString(R.string.action_report_group))
                .setIcon(R.drawable.ic_glyph_solid_bullhorn));

        String title = getString(R.string.join);
        boolean isJoin = false;

        try{
            if(myGroups != null && myGroups.has(group.getId()) && myGroups.getString(group.getId()).equals("N")){
                title = getString(R.string.joined);
                isJoin = true;
            }

            if(!isJoin && myRequests != null && myRequests.has(group.getId()) && myRequests.getString(group.getId()).equals("pending")){
                title = getString(R.string.pending);
            }
        }catch (JSONException ignored){}

        actionItems.add(new ActionItem()
                .setId(actionJoinId)
                .setTitle(title)
                .setIcon(R.drawable.ic_glyph_regular_handshake));

        return actionItems;
    }

    /**
     * Called from onCreate with the launch intent and from onResume with null. A non-null intent
     * binds a group by id or by value, or closes the screen. Null means a return to the screen.
     */
    private void handleIntent(Intent intent) {
        boolean refreshFullPost = false;

        if(intent != null){
            Bundle extras = intent.getExtras();

            if(extras != null && extras.getString("group_id", "").length() > 0){
                String groupId = extras.getString("group_id");

                // loading stays true during the fetch, so onLoadMore won't start a posts request
                // before the group is set.
                loading = true;
                showLoading(false, "");
                MyApplication.getInstance().apiClient.getGroup(groupId, new ApiCallback() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        loading = false;
                        hideLoading();

                        try{
                            JSONObject data = (JSONObject) response.getParsedData();

                            // On a JSONException the group stays unset and the screen is closed,
                            // as on a request error.
                            group = new GroupItem(data.getString("id"), data.getString("encrypted_id"), data.getString(
                                    "group_name"), data.has("group_description") ? data.getString("group_description") : "",
                                    data.has("photo") ? data.getString("photo") : "", data.getString("admin_user_id"),
                                    data.getString("is_published"), data.getString("privacy"), data.getString("date_created"),
                                    data.has("date_joined") ? data.getString("date_joined") : "", data.getInt("total_member"),
                                    data.has("total_requests") ? data.getString("total_requests") : "", data.getString("village_id"),
                                    data.getString("visible_village_id"), data.getString("village"), data.getJSONObject("user"));

                            // Either map stays as it was when the response lacks it.
                            if(data.has("my_groups")) myGroups = data.getJSONObject("my_groups");
                            if(data.has("my_requests")) myRequests = data.getJSONObject("my_requests");

                            bindGroupDetails();
                        }catch (JSONException e){
                            finish();
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        hideLoading();

                        finish();
                    }
                });
            }else if(extras != null && extras.getString("group", "").length() > 0){
                // Membership maps arrive as JSON strings; a malformed one is ignored and leaves
                // the field unchanged.
                if(extras.getString("my_groups", "").length() > 0){
                    try{
                        myGroups = new JSONObject(extras.getString("my_groups"));
                    }catch (JSONException ignored){}
                }

                if(extras.getString("my_requests", "").length() > 0){
                    try{
                        myRequests = new JSONObject(extras.getString("my_requests"));
                    }catch (JSONException ignored){}
                }

                // Gson builds the group from the same JSON form that createPost sends onward.
                group = new Gson().fromJson(extras.getString("group"), GroupItem.class);
                if(group == null){
                    finish();
                    return;
                }

                bindGroupDetails();
            }else{
                finish();
            }
        }else{
            // Rebinds the adapter item at the stored video position when there is one.
            if(postAdapter != null && postAdapter.getVideoPosition() != null)
                postAdapter.refreshItem(postAdapter.getVideoPosition());

            // Check whether the whole list must be cleared and loaded again
            String value = AppUtils.popStoredValue("refresh_group");
            // Only a stored "true" requests a full reload; any other non-empty value parses as
            // false.
            if (!TextUtils.isEmpty(value)) {
                refreshFullPost = Boolean.parseBoolean(value);
            }

            // Values stored by another screen are popped so each is applied once; an edited post
            // replaces the item at its stored position.
            String postJson = AppUtils.popStoredValue("post");
            String postPosition = AppUtils.popStoredValue("position_post");

            if(!TextUtils.isEmpty(postPosition) && postJson.length() > 0){
                Post post = new Gson().fromJson(postJson, Post.class);
                postAdapter.updateItem(Integer.parseInt(postPosition), post);
            }

            // With refreshFullPost false, the current list stays and only a missing paginator is
            // created.
            resetPagination(refreshFullPost);
        }
    }

    /**
     * Repeats the test from onActionSelected, so the request sent matches what the confirmation
     * dialog asked.
     */
    private void toggleJoin(){
        boolean isJoinRequest = true;
        if(myGroups != null){
            try{
                if(myGroups.has(group.getId()) && myGroups.getString(group.getId()).equals("N")){
                    isJoinRequest = false;
                }
            }catch (JSONException ignored){}
        }
        if(myRequests != null){
            try{
                isJoinRequest = (!myRequests.has(group.getId()) || !myRequests.getString(group.getId()).equals("pending")) && isJoinRequest;
            }catch (JSONException ignored){}
        }

        // A final copy is needed because isJoinRequest is reassigned, so the anonymous callback
        // cannot capture it.
        boolean join = isJoinRequest;
        MyApplication.getInstance().apiClient.joinGroup(isJoinRequest, group.getId(),
                new ApiCallback() {
                    @Override
                    @SuppressLint("NotifyDataSetChanged")
                    public void onSuccess(ApiResponse response) {
                        try{
                            String message;
                            // Hidden first; only a public join shows it again here, and the reload
                            // at the end sets it again from the server's membership flag.
                            fabJoin.setVisibility(View.GONE);

                            // On join, a private group only records a pending request, while a
                            // public group changes membership and the member count at once.
                            // Leaving a private group clears both its membership and any pending
                            // request.
                            if(group.getPrivacy().equals("private")){
                                if(join){
                                    message = getString(R.string.you_pending_this_group);
                                    if(myRequests == null) myRequests = new JSONObject();
                                    myRequests.put(group.getId(), "pending");
                                }else{
                                    message = getString(R.string.you_have_left_this_group);
                                    if(myGroups != null) myGroups.remove(group.getId());
                                    if(myRequests != null) myRequests.remove(group.getId());
                                }
                            }else{
                                if(join){
                                    message = getString(R.string.you_have_joined_this_group);
                                    group.setTotalMembers(group.getTotalMembers()+1);
                                    if(myGroups == null) myGroups = new JSONObject();
                                    myGroups.put(group.getId(), "N");

                                    postAdapter.setHaveAccess(true);
                                    fabJoin.setVisibility(View.VISIBLE);
                                }else{
                                    // The member count is never taken below zero.
                                    if(group.getTotalMembers() > 0)
                                        group.setTotalMembers(group.getTotalMembers()-1);
                                    message = getString(R.string.you_have_left_this_group);
                                    if(myGroups != null) myGroups.remove(group.getId());
                                }
                            }

                            showSuccess(message);

                            // Flag the group lists for refresh
                            LinkedHashMap<String, String> keyValuePairs = new LinkedHashMap<>();
                            keyValuePairs.put("refresh_groups", Boolean.toString(true));
                            keyValuePairs.put("refresh_my_groups", Boolean.toString(true));
                            // The flags are left in stored values for other screens to pick up;
                            // resetPagination then reloads the posts under the new access.
                            AppUtils.storeAll(keyValuePairs);
                            resetPagination(true);
                        }catch (JSONException ignored){}
                    }

                    @Override
                    public void onError(ApiError error) {
                        showError(error.getMessage());
                    }
                }
        );
    }

    private void onConfirmJoin(DialogInterface dialog, int which){
        // Closed before the request starts, so the confirmation can't be sent twice from the same
        // dialog.
        if(dialog != null) dialog.dismiss();

        toggleJoin();
    }

    /**
     * Needs a chosen reason and a non-empty explanation; a blank explanation refocuses the field
     * instead of sending.
     */
    private void submitReport(EditText editText, View view){
        AppUtils.disableTemporarily(view);

        // Not selected yet
        if(reportReason.equals("")) return;

        String reason = editText.getText().toString().trim();

        if(reason.equals("")){
            AppUtils.focusKeyboardDelayed(editText, context);
            return;
        }

        showLoading(false, getString(R.string.process));
        MyApplication.getInstance().apiClient.reportGroup(group.getId(),
                reportReason, reason, new ApiCallback() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        // Cleared only on success, so a failed report keeps the typed text for
                        // another try.
                        editText.setText("");
                        showSuccess(response.getMessage());
                    }

                    @Override
                    public void onError(ApiError error) {
                        showError(error.getMessage());
                    }
                });
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        return reachedEnd;
    }

    @Override
    public void onLoadMore() {
        // Skips while a page or the group fetch is still in flight.
        if(loading) return;

        GroupActivity.this.loadPosts();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);

        loading = false;
        reachedEnd = false;
        page = 0;

        // Yes runs onConfirmJoin and No only closes the dialog; the message is set each time in
        // onActionSelected.
        joinDialog = new AlertDialogHelper.AlertDialogBuilder(this).setStyle(AlertDialogHelper.DialogStyle.ALERT)
                .setTextColor(AppUtils.resolveThemeColor(R.attr.text_color, context))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.bg_color, context))
                .addButton(getString(R.string.yes), -1, -1, AlertDialogHelper.ButtonType.POSITIVE,
                        AlertDialogHelper.DialogAlignment.JUSTIFIED, this::onConfirmJoin)
                .addButton(getString(R.string.no), -1, -1, AlertDialogHelper.ButtonType.NEGATIVE,
                        AlertDialogHelper.DialogAlignment.JUSTIFIED, GroupActivity::onNegativeClick);

        notificationDialog = new AlertDialogHelper.AlertDialogBuilder(this)
                .setStyle(AlertDialogHelper.DialogStyle.NOTIFICATION);

        View footerView = getLayoutInflater().inflate(R.layout.dialog_report_footer_layout, null);

        final EditText editText = footerView.findViewById(R.id.et_reason_detail);
        editText.setHint(R.string.please_explain_why_group_reported);

        final Button btnReport = footerView.findViewById(R.id.btn_report);
        final Button btnCancel = footerView.findViewById(R.id.btn_cancel);

        // The option labels are also the reason value that is sent; index 0 is preselected to
        // match reportReason.
        final String[] contentsReport = getResources().getStringArray(R.array.report_post_values);
        reportReason = contentsReport[0];
        // Not cancelable, so it closes only through its cancel button or a successful report.
        AlertDialogHelper.AlertDialogBuilder builder = new AlertDialogHelper.AlertDialogBuilder(this)
                .setCancelable(false)
                .setStyle(AlertDialogHelper.DialogStyle.ALERT)
                .setTextColor(AppUtils.resolveThemeColor(R.attr.text_color, context))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.bg_color, context))
                .setTitle(getString(R.string.action_report_group))
                .setItems(contentsReport, 0, (dialog, which) ->
                        reportReason = contentsReport[which])
                .setView(footerView);
        reportDialog = builder.create();

        AppUtils.applyDecorInsets(reportDialog.getWindow());

        btnCancel.setOnClickListener(view -> GroupActivity.this.onReportCancel(view));
        btnReport.setOnClickListener(view -> GroupActivity.this.submitReport(editText, view));

        btnActions = findViewById(R.id.btnActions);
        btnActions.setOnClickListener(view -> GroupActivity.this.onActionsButtonClick(view));

        fabJoin = findViewById(R.id.fab_bottom);

        tvTitle = findViewById(R.id.tv_title);
        tvSubtitle = findViewById(R.id.tv_subtitle);
        tvGroupLocation = findViewById(R.id.tv_group_location);
        tvDescription = findViewById(R.id.tv_description);
        ivPhoto = findViewById(R.id.iv_photo);

        tvNotFound = findViewById(R.id.tv_not_found);

        swipeContainer = findViewById(R.id.swipe_container);
        // 350 is both the pull distance that triggers a refresh and the spinner's end offset.
        swipeContainer.setDistanceToTriggerSync(350);
        swipeContainer.setProgressViewOffset(false, 0, 350);
        swipeContainer.setOnRefreshListener(GroupActivity.this::onSwipeRefresh);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setMotionEventSplittingEnabled(false);

        // The player host is bound to this activity's lifecycle and attached to the list once the
        // adapter is set.
        PlayerHost coordinator = new PlayerHost(context, R.id.exo_player,
                false, 2f, 2, false, false, true, 0L, 0, null);
        coordinator.bindLifecycle(this);

        postAdapter = new PostAdapter2(new ArrayList<>(), coordinator, null);
        // PREVENT_WHEN_EMPTY holds back the saved scroll position until the adapter has items, so
        // it is applied after posts load.
        postAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        linearLayoutManager.setReverseLayout(false);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(postAdapter);
        coordinator.attachTo(recyclerView);

        // Inflated without attaching; bindGroupDetails fills these views later.
        headerView = LayoutInflater.from(context).inflate(R.layout.header_recyclerview_group_posts, recyclerView, false);
        headerView.setMinimumWidth(screenWidth);
        tvHeader = headerView.findViewById(R.id.tv_header);
        tvSubheader = headerView.findViewById(R.id.tv_subheader);
        tvHeaderDescription = headerView.findViewById(R.id.tv_description);
        ivHeaderPhoto = headerView.findViewById(R.id.iv_photo);

        recyclerView.setAdapter(postAdapter);

        // Must come last, because handleIntent and bindGroupDetails use the views, dialogs and
        // adapter set up above.
        handleIntent(getIntent());
    }

    @Override
    public void onDestroy() {
        if(notificationDialog != null){
            // Asks the builder for its dialog and dismisses it if it is showing, before the
            // activity is torn down.
            AlertDialogHelper tmpDialog = notificationDialog.create();
            if(tmpDialog != null && tmpDialog.isShowing())
                tmpDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null tells handleIntent this is a return to the screen, not a launch.
        handleIntent(null);
    }

    public void createPost(View view){
        AppUtils.disableTemporarily(view);

        Map<String, Object> params = new HashMap<>();
        // The group goes to the post-creation screen as Gson JSON, the same form handleIntent
        // reads from the "group" extra.
        params.put("group", new Gson().toJson(group));

        navigateTo(".ui.posts.CreatePostActivity", Boolean.FALSE, Boolean.FALSE, params, "no");
    }

    private void onSwipeRefresh(){
        Handler handler = new Handler(Looper.getMainLooper());
        // The delay keeps the refresh spinner visible for one second before the list is reset.
        handler.postDelayed(GroupActivity.this::onRefreshFinished, (1000));
    }

    private static void onNegativeClick(DialogInterface dialog, int which){
        if(dialog != null) dialog.dismiss();
    }

    /**
     * Serves as the loading row's span size, not as a page number.
     */
    private static int getFirstPage() {
        return 1;
    }

    private void onReportCancel(View view){
        reportDialog.dismiss();
    }

    /**
     * Holds the text view of the loading row.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        TextView loadingText;

        public LoadingViewHolder(View itemView) {
            super(itemView);

            this.loadingText = itemView.findViewById(R.id.tv_loading_text);
        }
    }

    /**
     * Creates and binds the loading row that the paginator adds at the end of the list.
     */
    private class LoadingAdapter implements ItemViewFactory {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_loading_list_item, parent, false);
            return new LoadingViewHolder(itemView);
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            LoadingViewHolder holder = (LoadingViewHolder) viewHolder;

            holder.loadingText.setText(GroupActivity.this.getString(R.string.loading));
        }
    }
}
