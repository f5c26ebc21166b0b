/*
 * Shows a paged list of groups. One page at a time is requested from the shared API client
 * whenever the paginator asks for more and no request is pending. onCreateView builds the views
 * and a fresh adapter but no paginator; onResume creates it through refreshIfRequested, which also
 * clears the list when a stored "refresh_groups" value reads true. A pull-to-refresh clears the
 * list and restarts it one second later. Every reset bumps requestGeneration, and callbacks
 * compare it with the value captured at send time, so answers from before a reset are dropped.
 */
package app.groups;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;
import app.groups2.GroupAdapter;
import app.network.ApiCallback;
import app.network.ApiError;
import app.util.AppUtils;

import com.apps.tetanggamu.MainActivity;
import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.apps.tetanggamu.helpers.TargetedSwipeRefreshLayout;

import decor.ShadowDecoration;

import entity.GroupItem;

import java.util.ArrayList;
import java.util.List;

import loading.ItemViewFactory;

import model.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import paging.Paginator;

/**
 * Paged group list. The paginator reads loading and reachedEnd through isLoading and
 * hasLoadedAllItems.
 */
public class GroupsFragment extends Fragment implements Paginator.LoadListener {
    private TextView titleView;
    private TextView notFoundView;
    private TargetedSwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private Paginator paginator;
    /**
     * True from sending a page request until its callback is handled; onLoadMore checks it so
     * requests never overlap.
     */
    private boolean loading = false;
    /**
     * Set when a page comes back empty or shorter than page_size; cleared only by a reset or a new
     * view.
     */
    private boolean reachedEnd = false;
    /**
     * Last page requested; starting at 0 means the first request asks for page 1.
     */
    private int page = 0;
    /**
     * Bumped by each reset so responses that predate it leave the cleared list alone.
     */
    private int requestGeneration = 0;
    private GroupAdapter groupAdapter;

    /**
     * The stored value is read only while this fragment is the activity's current one. "true", in
     * any case, forces a full reset; null, empty or other text only ensures a paginator exists.
     * The host must be a MainActivity, or the cast throws.
     */
    private void refreshIfRequested() {
        boolean refresh = false;
        String fromActivity;
        MainActivity mainActivity = (MainActivity) requireContext();
        if (mainActivity.getCurrentFragment() instanceof GroupsFragment) {
            fromActivity = AppUtils.popStoredValue("refresh_groups");
            if (!TextUtils.isEmpty(fromActivity)) {
                refresh = Boolean.parseBoolean(fromActivity);
            }
        }

        resetPaging(refresh);
    }

    private void refreshAndStop() {
        this.resetPaging(true);
        this.swipeRefresh.setRefreshing(false);
    }

    private void loadNextPage() {
        // Set before the request so that onLoadMore cannot start a second one in the meantime.
        this.loading = true;
        this.titleView.setVisibility(View.GONE);
        this.notFoundView.setVisibility(View.GONE);
        // Pre-increment: page 0 after a reset becomes request 1, then 2, and so on.
        ++this.page;
        final int generation = this.requestGeneration;
        MyApplication.getInstance().apiClient.getGroups(this.page, false, false, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // A reset happened after sending, so the stale response is dropped without
                // touching loading, which the reset already cleared.
                if (generation != GroupsFragment.this.requestGeneration) {
                    return;
                }
                try {
                    JSONObject objResult = (JSONObject) response.getParsedData();
                    // Without "items" nothing is added, but the empty-state check below still
                    // runs.
                    if (objResult.has("items")) {
                        // my_groups and my_requests must be objects, otherwise getJSONObject
                        // throws and the whole page is skipped.
                        GroupsFragment.this.groupAdapter.setMyGroups(objResult.getJSONObject("my_groups"));
                        GroupsFragment.this.groupAdapter.setMyRequests(objResult.getJSONObject("my_requests"));
                        int total = 0;
                        if (objResult.has("total")) {
                            total = objResult.getInt("total");
                        }

                        GroupsFragment.this.groupAdapter.setLastPosition(total);
                        int pageSize = 0;
                        if (objResult.has("page_size")) {
                            pageSize = objResult.getInt("page_size");
                        }

                        JSONArray itemArray = objResult.getJSONArray("items");
                        // For example, page_size 20 with 13 items sets reachedEnd, and 20 items
                        // keeps paging. With page_size missing or 0, only an empty page ends the
                        // list.
                        if (itemArray.length() == 0 || pageSize > 0 && itemArray.length() < pageSize) {
                            GroupsFragment.this.reachedEnd = true;
                        }

                        List<GroupItem> groupItems = new ArrayList();

                        for (int i = 0; i < itemArray.length(); ++i) {
                            JSONObject itemObj = itemArray.getJSONObject(i);
                            // Only group_description, photo, date_joined and total_requests may be
                            // absent and default to "". Any other missing or mistyped key throws,
                            // dropping every item of the page because addGroups is never reached.
                            groupItems.add(new GroupItem(itemObj.getString("id"), itemObj.getString("encrypted_id"), itemObj.getString("group_name"), itemObj.has("group_description") ? itemObj.getString("group_description") : "", itemObj.has("photo") ? itemObj.getString("photo") : "", itemObj.getString("admin_user_id"), itemObj.getString("is_published"), itemObj.getString("privacy"), itemObj.getString("date_created"), itemObj.has("date_joined") ? itemObj.getString("date_joined") : "", itemObj.getInt("total_member"), itemObj.has("total_requests") ? itemObj.getString("total_requests") : "", itemObj.getString("village_id"), itemObj.getString("visible_village_id"), itemObj.getString("village"), itemObj.getJSONObject("user")));
                        }

                        GroupsFragment.this.groupAdapter.addGroups(groupItems);
                    }
                } catch (JSONException ignored) {
                }

                // Reached after both success and parse failure. An empty adapter on an attached
                // fragment unbinds the paginator, so no more pages are requested, and shows the
                // title and not-found text instead.
                if (GroupsFragment.this.isAdded() && GroupsFragment.this.groupAdapter.getItemCount() == 0) {
                    GroupsFragment.this.paginator.unbind();
                    GroupsFragment.this.titleView.setText(GroupsFragment.this.getString(R.string.title_groups));
                    GroupsFragment.this.notFoundView.setText(GroupsFragment.this.getString(R.string.no_groups_found));
                    GroupsFragment.this.titleView.setVisibility(View.VISIBLE);
                    GroupsFragment.this.notFoundView.setVisibility(View.VISIBLE);
                }

                // Cleared only after the page is applied, which lets onLoadMore start the next
                // request.
                GroupsFragment.this.loading = false;
            }

            @Override
            public void onError(ApiError error) {
                if (generation != GroupsFragment.this.requestGeneration) {
                    return;
                }
                String errorTitle = error.getMessage();
                // An error of the current generation stops paging until a reset builds a new
                // paginator. The message is shown only while attached, since requireActivity
                // throws otherwise.
                GroupsFragment.this.paginator.unbind();
                GroupsFragment.this.loading = false;
                if (GroupsFragment.this.isAdded()) {
                    ((MainActivity) GroupsFragment.this.requireActivity()).showErrorMessage(errorTitle);
                }

            }
        });
    }

    /**
     * With refresh, discards the paginator, clears both flags, the list and the page counter, and
     * bumps the generation. Either way, a paginator is then built if none exists, bound to the
     * current recycler view with this fragment as listener.
     */
    private void resetPaging(boolean refresh) {
        if (refresh) {
            if (this.paginator != null) {
                this.paginator.unbind();
                this.paginator = null;
            }

            this.loading = false;
            this.reachedEnd = false;
            this.groupAdapter.clearGroups();
            this.page = 0;
            ++this.requestGeneration;
        }

        // Without a refresh an existing paginator is kept, so repeated resumes do not bind it
        // twice.
        if (this.paginator == null) {
            this.paginator = Paginator
                    .with(this.recyclerView, this)
                    .setLoadingTriggerThreshold(5)
                    .addLoadingListItem(true)
                    .setLoadingListItemCreator(new GroupsLoadingCallbacks())
                    .build();
        }

    }

    @Override
    public void onLoadMore() {
        if (!this.loading) {
            this.loadNextPage();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_groups, container, false);
        // The fragment can outlive its view, so the old paginator, bound to the old recycler view,
        // is dropped and the generation bumped before new views are looked up.
        if (this.paginator != null) {
            this.paginator.unbind();
            this.paginator = null;
        }
        ++this.requestGeneration;
        this.loading = false;
        this.reachedEnd = false;
        this.page = 0;
        this.titleView = view.findViewById(R.id.tv_title);
        this.notFoundView = view.findViewById(R.id.tv_not_found);
        this.swipeRefresh = view.findViewById(R.id.swipe_container);
        this.swipeRefresh.setDistanceToTriggerSync(350);
        this.swipeRefresh.setProgressViewOffset(false, 0, 350);
        this.swipeRefresh.setOnRefreshListener(this::scheduleRefresh);

        this.recyclerView = view.findViewById(R.id.recycler_view);
        this.recyclerView.setMotionEventSplittingEnabled(false);
        // Created anew with each view, so earlier items are gone until pages are fetched again.
        this.groupAdapter = new GroupAdapter(new ArrayList(), false, false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(MyApplication.getInstance(), LinearLayoutManager.VERTICAL, false);
        mLayoutManager.setReverseLayout(false);
        this.recyclerView.setLayoutManager(mLayoutManager);
        View header = LayoutInflater.from(this.getContext()).inflate(R.layout.header_recyclerview_posts, this.recyclerView, false);
        TextView headerTitle = header.findViewById(R.id.tv_header);
        headerTitle.setText(this.getString(R.string.title_groups));
        ShadowDecoration shadowDecoration = new ShadowDecoration(header, false, 0.2F, 0.0F, 1);
        this.recyclerView.addItemDecoration(shadowDecoration);
        this.recyclerView.setAdapter(this.groupAdapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseActivity activity = (BaseActivity) requireActivity();
        // Requires the host to extend BaseActivity; the logged name is the class's simple name.
        activity.logScreenView(getClass().getSimpleName());
        // onResume follows each view creation, so this is where that view's first paginator gets
        // built.
        this.refreshIfRequested();
    }

    private void scheduleRefresh() {
        // Waits 1000 ms on the main looper and does nothing if the fragment is detached by then,
        // since refreshAndStop touches its views.
        new Handler(Looper.getMainLooper()).postDelayed(() -> { if (isAdded()) refreshAndStop(); }, 1000L);
    }

    @Override
    public boolean isLoading() {
        return this.loading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        return this.reachedEnd;
    }

    static class GroupsLoadingHolder extends RecyclerView.ViewHolder {
        TextView loadingText;

        public GroupsLoadingHolder(View itemView) {
            super(itemView);
            this.loadingText = itemView.findViewById(R.id.tv_loading_text);
        }
    }

    /**
     * Supplies the loading row the paginator appends; each bind sets the localized loading text
     * whatever the position.
     */
    private class GroupsLoadingCallbacks implements ItemViewFactory {
        private GroupsLoadingCallbacks() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_loading_list_item, parent, false);
            return new GroupsLoadingHolder(view);
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            GroupsLoadingHolder holder = (GroupsLoadingHolder) viewHolder;
            holder.loadingText.setText(GroupsFragment.this.getString(R.string.loading));
        }
    }
}
