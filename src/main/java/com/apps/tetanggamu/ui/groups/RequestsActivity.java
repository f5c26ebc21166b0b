/*
 * Shows a paged list of membership requests for one group, passed in as a JSON "group" extra.
 * Paginate asks for more rows through onLoadMore. loadPage then fetches the next page from the API
 * client, turns each JSON item into a RequestItem and appends it to RequestsAdapter. resetPaging
 * clears the list, rebinds Paginate and bumps a generation counter, so callbacks from requests
 * made before a pull-to-refresh are ignored. The flags loading and endReached are shared between
 * these callbacks and the Paginate.Callbacks methods.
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

import app.groups2.RequestsAdapter;
import app.base.BaseActivity;
import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.apps.tetanggamu.helpers.TargetedSwipeRefreshLayout;
import decor.ShadowDecoration;
import entity.GroupItem;
import items.RequestItem;
import model.ApiResponse;
import app.network.ApiCallback;
import app.network.ApiError;
import com.google.gson.Gson;
import com.paginate.Paginate;
import com.paginate.recycler.LoadingListItemCreator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestsActivity extends BaseActivity implements Paginate.Callbacks  {
    private TextView titleView, headerView, notFoundView;
    private RecyclerView recyclerView;
    private TargetedSwipeRefreshLayout swipeRefresh;
    private RequestsAdapter adapter;
    /**
     * Group parsed from the intent; its id is sent with every page request and its name fills the
     * header and empty-state title.
     */
    private GroupItem request;
    public Paginate pager;
    public boolean loading = false;
    public boolean endReached = false;
    /**
     * Last page number requested; loadPage increments it before the call, so after a reset the
     * first request asks for page 1.
     */
    public int page = 0;
    /**
     * Incremented on every reset; each request captures the value it started with and drops its
     * callback if the two no longer match.
     */
    private int requestGeneration = 0;

    private void readIntent(Intent intent) {
        Bundle b = intent.getExtras();
        // A missing bundle or an empty "group" string closes the screen before any paging is set
        // up.
        if (b == null || b.getString("group", "").length() == 0) {
            finish();
            return;
        }

        Gson map = new Gson();
        request = map.fromJson(b.getString("group"), GroupItem.class);

        if (request == null) {
            finish();
            return;
        }

        headerView.setText(getString(R.string.request_for, request.getName()));
        // The first page is only requested once the group is known, because loadPage reads
        // request.getId().
        resetPaging();
    }

    private void onSwipeRefresh() {
        resetPaging();
        // Runs after the one-second delay from scheduleRefresh, so the spinner stays up at least
        // that long.
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    static class LoadingHolder extends RecyclerView.ViewHolder {
        TextView loadingText;

        public LoadingHolder(View x) {
            super(x);
            loadingText = x.findViewById(R.id.tv_loading_text);
        }
    }

    /**
     * Supplies the row Paginate shows at the end of the list while a page is loading.
     */
    private class LoadingAdapter implements LoadingListItemCreator {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_loading_list_item, parent, false);

            return new LoadingHolder(view);
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LoadingHolder h = (LoadingHolder) holder;
            h.loadingText.setText(getString(R.string.loading));
        }

    }

    @Override
    public boolean hasLoadedAllItems() {
        return endReached;
    }

    /**
     * Sets loading before the call, so onLoadMore ignores further triggers until the callback
     * clears it.
     */
    private void loadPage() {
        loading = true;
        titleView.setVisibility(View.GONE);
        notFoundView.setVisibility(View.GONE);

        page++;
        final int generation = requestGeneration;
        MyApplication.getInstance().apiClient.getGroupRequests(page,
                request.getId(), new ApiCallback() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        // A reset happened after this request started, so its page is discarded;
                        // resetPaging has already cleared loading.
                        if (generation != requestGeneration) return;
                        int totalItems = 0, pageSize = 0;
                        JSONArray items;
                        JSONObject json;
                        List<RequestItem> collection = new ArrayList<>();

                        try {
                            json = (JSONObject) response.getParsedData();
                            // A response without "items" jumps to the catch, so nothing is added
                            // and only the empty-list check below runs.
                            if (!json.has("items"))
                                throw new JSONException("");

                            if (json.has("total"))
                                totalItems = json.getInt("total");
                            // Gets 0 when "total" is absent.
                            adapter.setSeparatorHidePosition(totalItems);
                            if (json.has("page_size")) pageSize = json.getInt("page_size");
                            items = json.getJSONArray("items");

                            // With page_size 20, a page of 7 items ends paging. With no page_size
                            // (0), only an empty page ends it.
                            if (items.length() == 0 || (pageSize > 0 && items.length() < pageSize)) {
                                endReached = true;
                            }

                            // If any item lacks one of the nine keys, getString throws and the
                            // whole page is dropped, because addItems runs only after the loop.
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items.getJSONObject(i);
                                RequestItem r = new RequestItem(
                                        item.getString("group_id"),
                                        item.getString("user_id"),
                                        item.getString("date_requested"),
                                        item.getString("status"),
                                        item.getString("user_nicename"),
                                        item.getString("avatar"),
                                        item.getString("display_name"),
                                        item.getString("user_email"),
                                        item.getString("encrypted_user_id")
                                );
                                collection.add(r);
                            }
                            adapter.addItems(collection);
                        } catch (JSONException ignored) {}

                        // No rows after this response: paging stops and the empty state is shown.
                        if (adapter.getItemCount() == 0) {
                            pager.unbind();
                            titleView.setText(getString(R.string.request_for, request.getName()));
                            titleView.setVisibility(View.VISIBLE);
                            notFoundView.setVisibility(View.VISIBLE);
                        }

                        loading = false;
                    }

                    @Override
                    public void onError(ApiError error) {
                        if (generation != requestGeneration) return;
                        // Unbinding stops further page loads until the next resetPaging builds a
                        // new Paginate.
                        pager.unbind();
                        loading = false;
                    }
                });
    }

    /**
     * Order matters: the old Paginate is unbound first, then state and list are cleared, then the
     * generation moves on, and only then is a new Paginate bound to the empty list.
     */
    private void resetPaging() {
        if (pager != null) {
            pager.unbind();
            pager = null;
        }

        loading = false;
        endReached = false;
        adapter.clearItems();
        page = 0;
        requestGeneration++;

        if (pager == null) {
            // Asks for the next page when the user scrolls within 5 rows of the end, and shows the
            // loading row meanwhile.
            pager = Paginate.with(recyclerView, this)
                    .setLoadingTriggerThreshold(5)
                    .addLoadingListItem(true)
                    .setLoadingListItemCreator(new LoadingAdapter())
                    .build();
        }
    }

    @Override
    public void onLoadMore() {
        if (loading)
            return;
        loadPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_requests);

        loading = false;
        endReached = false;
        page = 0;

        titleView = findViewById(R.id.tv_title);
        notFoundView = findViewById(R.id.tv_not_found);

        swipeRefresh = findViewById(R.id.swipe_container);
        swipeRefresh.setDistanceToTriggerSync(350);
        swipeRefresh.setProgressViewOffset(false, 0, 350);
        swipeRefresh.setOnRefreshListener(this::scheduleRefresh);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setMotionEventSplittingEnabled(false);
        adapter = new RequestsAdapter(new ArrayList<>());

        LinearLayoutManager layoutManager = new LinearLayoutManager(MyApplication.getInstance(),
                LinearLayoutManager.VERTICAL, false);
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);

        // The header view is handed to ShadowDecoration instead of the adapter, so it adds no
        // adapter item.
        View header = LayoutInflater.from(context).inflate(R.layout.header_recyclerview_posts, recyclerView, false);
        this.headerView = header.findViewById(R.id.tv_header);

        ShadowDecoration sd = new ShadowDecoration(header, false,
                0.2f, 0, 1);
        recyclerView.addItemDecoration(sd);
        recyclerView.setAdapter(adapter);

        // Called last because readIntent and resetPaging need headerView, adapter and recyclerView
        // already set up.
        readIntent(getIntent());
    }

    private void scheduleRefresh() {
        Handler handler = new Handler(Looper.getMainLooper());
        // Delays the reset by one second on the main thread.
        handler.postDelayed(this::onSwipeRefresh, 1000);
    }
}
