/*
 * Shows a paged list of the members of a group that is passed as a "group" JSON extra; a missing
 * or unparseable extra finishes the activity. A Paginator bound to the RecyclerView calls
 * onLoadMore, which fetches the next page through loadNextPage, and the paginator reads isLoading
 * and hasLoadedAllItems to decide when to ask. resetPagination unbinds the old paginator, clears
 * the adapter, bumps requestGeneration so late responses are dropped, and builds a new paginator.
 * Pull-to-refresh waits one second and then resets.
 */
package com.apps.tetanggamu.ui.groups;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.apps.tetanggamu.helpers.TargetedSwipeRefreshLayout;

import loading.ItemViewFactory;
import app.base.BaseActivity;
import entity.GroupItem;
import entity.GroupMember;
import app.groups2.MemberAdapter;
import com.google.gson.Gson;
import app.network.ApiCallback;
import app.network.ApiError;
import paging.Paginator;
import decor.ShadowDecoration;
import model.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MembersActivity extends BaseActivity implements Paginator.LoadListener
{
    private GroupItem group;
    private TextView titleView;
    private TextView emptyView;
    private TextView headerView;
    private TargetedSwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private MemberAdapter membersAdapter;
    
    /**
     * The paginator reads loading and lastPage through isLoading and hasLoadedAllItems. page is 0 before
     * the first request and is increased before each request, so the first call asks for page 1.
     */
    public Paginator paginator;
    public boolean loading;
    public boolean lastPage;
    public int page = 0;
    /**
     * Each request captures this counter, and both callbacks return early if a reset has bumped it
     * since, so pages from before a refresh are not appended.
     */
    private int requestGeneration = 0;

    public MembersActivity() {
        this.loading = false;
        this.lastPage = false;
    }

    /**
     * With a valid group the header text is set and pagination starts; with no extra, an empty
     * one, or JSON that parses to null, the activity finishes.
     */
    private void loadGroupFromIntent(final Intent intent) {
        final Bundle extras = intent.getExtras();
        if (extras != null && extras.getString("group", "").length() > 0) {
            this.group = new Gson().fromJson(extras.getString("group"), GroupItem.class);
            if (this.group == null) {
                this.finish();
                return;
            }
            this.headerView.setText(this.getString(R.string.members_of, this.group.getName()));
            this.resetPagination();
            return;
        }
        this.finish();
    }

    private void scheduleRefresh() {
        // Posted to the main looper, so the reset runs one second after the swipe, on the UI
        // thread.
        new Handler(Looper.getMainLooper()).postDelayed(() -> this.refreshMembers(), 1000L);
    }

    private void refreshMembers() {
        this.resetPagination();
        // The refresh indicator is cleared right after the reset, not when the first page arrives.
        this.swipeRefresh.setRefreshing(false);
    }

    private void loadNextPage() {
        // loading is set before the request so onLoadMore and the paginator ignore further
        // triggers until a callback clears it. The page number is increased first, so after a
        // reset the first call asks for page 1.
        this.loading = true;
        this.titleView.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.GONE);
        ++this.page;
        final int generation = this.requestGeneration;
        MyApplication.getInstance().apiClient.getGroupMembers(this.page, this.group.getId(), new ApiCallback() {
            @Override
            public void onSuccess(final ApiResponse apiResponse) {
                if (generation != MembersActivity.this.requestGeneration) {
                    return;
                }
                final List<GroupMember> list = new ArrayList<GroupMember>();
                try {
                    final JSONObject jsonObject = (JSONObject)apiResponse.getParsedData();
                    if (jsonObject.has("items")) {
                        // Passes the server's "total", or 0 when the key is absent.
                        MembersActivity.this.membersAdapter.setLastPosition(jsonObject.has("total") ? jsonObject.getInt("total") : 0);
                        final int pageSize = jsonObject.has("page_size") ? jsonObject.getInt("page_size") : 0;
                        final JSONArray jsonArray = jsonObject.getJSONArray("items");
                        // A page ends the list when it is empty or shorter than page_size. With
                        // page_size 20, 13 items end it and 20 items do not; without page_size
                        // only an empty page ends it.
                        if (jsonArray.length() == 0 || (pageSize > 0 && jsonArray.length() < pageSize)) {
                            MembersActivity.this.lastPage = true;
                        }
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            final JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            // Every field is read with getString, so a missing key throws;
                            // addMembers then never runs and the whole page is dropped.
                            list.add(new GroupMember(jsonObject2.getString("group_id"), jsonObject2.getString("user_id"), jsonObject2.getString("date_joined"), jsonObject2.getString("is_deleted"), jsonObject2.getString("user_nicename"), jsonObject2.getString("avatar"), jsonObject2.getString("display_name"), jsonObject2.getString("user_email"), jsonObject2.getString("encrypted_user_id")));
                        }
                        MembersActivity.this.membersAdapter.addMembers(list);
                    }
                }
                catch (JSONException ex) {}
                // If nothing has been loaded at all, the paginator is unbound and the title and
                // empty message are shown.
                if (MembersActivity.this.membersAdapter.getItemCount() == 0) {
                    MembersActivity.this.paginator.unbind();
                    MembersActivity.this.titleView.setText(MembersActivity.this.getString(R.string.members_of, MembersActivity.this.group.getName()));
                    MembersActivity.this.titleView.setVisibility(View.VISIBLE);
                    MembersActivity.this.emptyView.setVisibility(View.VISIBLE);
                }
                MembersActivity.this.loading = false;
            }
            
            @Override
            public void onError(final ApiError apiError) {
                if (generation != MembersActivity.this.requestGeneration) {
                    return;
                }
                // An error unbinds the paginator, so no more pages load until the next reset.
                MembersActivity.this.paginator.unbind();
                MembersActivity.this.loading = false;
            }
        });
    }
    
    /**
     * The old paginator is unbound before the adapter is cleared. The generation is bumped so
     * in-flight callbacks are ignored, and page returns to 0.
     */
    private void resetPagination() {
        if (this.paginator != null) {
            this.paginator.unbind();
            this.paginator = null;
        }
        this.loading = false;
        this.lastPage = false;
        ++this.requestGeneration;
        this.membersAdapter.clearMembers();
        this.page = 0;
        // The paginator is always null at this point, so a new one is built with a 5-item trigger
        // threshold and a loading row made by LoadingAdapter.
        if (this.paginator == null) {
            this.paginator = Paginator.with(this.recyclerView, this).setLoadingTriggerThreshold(5).addLoadingListItem(true).setLoadingListItemCreator(new LoadingAdapter()).build();
        }
    }

    @Override
    public void onLoadMore() {
        if (this.loading) {
            return;
        }
        this.loadNextPage();
    }

    @Override
    public boolean isLoading() {
        return this.loading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        return this.lastPage;
    }

    /**
     * The views and the adapter must exist before loadGroupFromIntent, because resetPagination
     * uses recyclerView and membersAdapter.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_members);
        this.loading = false;
        this.lastPage = false;
        this.page = 0;
        this.titleView = (TextView) this.findViewById(R.id.tv_title);
        this.emptyView = (TextView) this.findViewById(R.id.tv_not_found);
        (this.swipeRefresh = (TargetedSwipeRefreshLayout) this.findViewById(R.id.swipe_container)).setDistanceToTriggerSync(350);
        this.swipeRefresh.setProgressViewOffset(false, 0, 350);
        this.swipeRefresh.setOnRefreshListener(() -> this.scheduleRefresh());
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler_view);
        // Splitting of touch events between child views is turned off for the list.
        this.recyclerView.setMotionEventSplittingEnabled(false);
        this.membersAdapter = new MemberAdapter(new ArrayList<GroupMember>());
        final LinearLayoutManager layoutManager = new LinearLayoutManager(MyApplication.getInstance(), RecyclerView.VERTICAL, false);
        layoutManager.setReverseLayout(false);
        this.recyclerView.setLayoutManager(layoutManager);
        // The header layout is not added as a row; it goes to ShadowDecoration, and
        // loadGroupFromIntent fills headerView with the group name.
        final View inflate = LayoutInflater.from(this.context).inflate(R.layout.header_recyclerview_posts, this.recyclerView, false);
        this.headerView = (TextView) inflate.findViewById(R.id.tv_header);
        final ShadowDecoration shadowDecoration = new ShadowDecoration(inflate, false, 0.2f, 0.0f, 1);
        this.recyclerView.addItemDecoration(shadowDecoration);
        this.recyclerView.setAdapter(this.membersAdapter);
        this.loadGroupFromIntent(this.getIntent());
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder
    {
        TextView loadingText;

        public LoadingViewHolder(final View view) {
            super(view);
            this.loadingText = (TextView) view.findViewById(R.id.tv_loading_text);
        }
    }

    /**
     * Creates and binds the paginator's loading row, which shows the loading string.
     */
    private class LoadingAdapter implements ItemViewFactory
    {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
            return new LoadingViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_loading_list_item, viewGroup, false));
        }

        @Override
        @SuppressLint({ "DefaultLocale" })
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            ((MembersActivity.LoadingViewHolder)viewHolder).loadingText.setText(MembersActivity.this.getString(R.string.loading));
        }
    }
}
