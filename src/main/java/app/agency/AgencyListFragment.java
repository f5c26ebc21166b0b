/*
 * Shows a paged list of agencies in a RecyclerView, fetching each page from the API client when
 * the Paginate library asks for more and appending it to the AgencyAdapter. loadPage, the Paginate
 * callbacks and resetPagination share the counters page, pageCount, generation and loading. page
 * counts requests sent, pageCount comes from the server's replies, and generation is bumped on
 * every reset so replies to older requests are dropped. A swipe-to-refresh clears the list after a
 * one-second delay and rebuilds the paginator. A result with no agencies shows a title and a
 * not-found message.
 */
package app.agency;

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

import com.apps.tetanggamu.MainActivity;
import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.apps.tetanggamu.helpers.TargetedSwipeRefreshLayout;
import com.paginate.Paginate;
import com.paginate.recycler.LoadingListItemCreator;

import java.util.ArrayList;
import java.util.List;

import app.agencies.AgencyAdapter;
import app.network.ApiCallback;
import app.network.ApiError;
import app.users.Agency;
import decor.ShadowDecoration;
import model.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgencyListFragment extends Fragment implements Paginate.Callbacks {

    /**
     * True from the start of a request until its non-stale reply is handled; Paginate reads it
     * through isLoading.
     */
    private boolean loading = false;
    private Paginate paginator;
    private int page = 0;
    /**
     * Total number of pages, 0 while unknown; it is set only while still 0, from a reply that
     * carries both total and page_size.
     */
    private int pageCount = 0;
    /**
     * Bumped by each reset; loadPage captures it, and a reply whose captured value no longer
     * matches is ignored.
     */
    private int generation = 0;
    /**
     * Letter filter sent with every request; each reply's current_alpha overwrites it, so the
     * server's value carries into later pages and into the empty message.
     */
    private String currentAlpha = "";
    private AgencyAdapter adapter;
    private TextView titleView, emptyView;
    private RecyclerView recyclerView;
    private TargetedSwipeRefreshLayout refreshLayout;

    private void finishRefresh() {
        AgencyListFragment.this.resetPagination();
        refreshLayout.setRefreshing(false);
    }

    /**
     * Requests the next page. page is raised before the call, so the first request after a reset
     * asks for page 1; it is not lowered again if the request fails.
     */
    private void loadPage() {
        loading = true;
        titleView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        page++;
        final int requestGeneration = generation;
        MyApplication context = MyApplication.getInstance();
        context.apiClient.getAgencies(page, currentAlpha, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // A reset since this request was sent has already cleared the list, and adding
                // this stale page would mix it into the new one.
                if (requestGeneration != generation) {
                    return;
                }
                try {
                    JSONObject jsonObj = (JSONObject) response.getParsedData();
                    int total = 0, pageSize = 0;
                    if (jsonObj.has("total")) {
                        total = jsonObj.getInt("total");
                    }

                    // Example: total 23 and page_size 10 give ceil(2.3) = 3 pages, and once page
                    // reaches 3 hasLoadedAllItems turns true. If either value is missing or 0, the
                    // count stays unknown and is tried again on the next reply.
                    if (pageCount == 0) {
                        if (jsonObj.has("page_size")) {
                            pageSize = jsonObj.getInt("page_size");
                        }
                        if (total > 0 && pageSize > 0) {
                            pageCount = (int) Math.ceil((double) total / pageSize);
                        }
                    }

                    if (jsonObj.has("current_alpha")) {
                        currentAlpha = jsonObj.getString("current_alpha");
                    }

                    // If any item lacks a required key, getString throws and the catch below skips
                    // addAgencies, so none of that page's items are shown. bg_photo, lat and lon
                    // are optional and fall back to empty strings, and every Agency gets the same
                    // total.
                    if (jsonObj.has("items")) {
                        JSONArray jsonArr = jsonObj.getJSONArray("items");
                        List<Agency> agencies = new ArrayList<>();
                        for (int j = 0; j < jsonArr.length(); j++) {
                            jsonObj = jsonArr.getJSONObject(j);
                            agencies.add(new Agency(
                                jsonObj.getString("ID"),
                                jsonObj.getString("avatar"),
                                jsonObj.has("bg_photo") ? jsonObj.getString("bg_photo") : "",
                                jsonObj.getString("user_nicename"),
                                jsonObj.getString("user_address"),
                                jsonObj.getString("user_address2"),
                                jsonObj.getString("user_registered"),
                                jsonObj.getString("display_name"),
                                jsonObj.getString("village"),
                                jsonObj.getString("user_zipcode"),
                                jsonObj.getString("user_phone"),
                                jsonObj.getString("user_email"),
                                jsonObj.has("lat") ? jsonObj.getString("lat") : "",
                                jsonObj.has("lon") ? jsonObj.getString("lon") : "",
                                total));
                        }
                        adapter.addAgencies(agencies);
                    }
                } catch (JSONException ignored) { }

                // No agencies are listed, so paging stops and the empty state is shown. isAdded
                // guards getString, which needs the fragment to be attached.
                if (adapter.getItemCount() == 0 && isAdded()) {
                    paginator.unbind();
                    titleView.setText(getString(R.string.title_public_agencies));
                    // With no letter filter the generic message is used; otherwise the letter is
                    // formatted into the message.
                    if (TextUtils.isEmpty(currentAlpha)) {
                        emptyView.setText(getString(R.string.no_agencies_found));
                    }
                    else {
                        String notFoundBuilder =
                                AgencyListFragment.this.getString(
                                        R.string.no_agencies_starting, currentAlpha);
                        emptyView.setText(notFoundBuilder);
                    }
                    titleView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                // Reached even after a JSONException, so paging is not left blocked by a malformed
                // reply.
                loading = false;
            }

            @Override
            public void onError(ApiError error) {
                if (requestGeneration != generation) {
                    return;
                }
                String message = error.getMessage();
                // On failure paging stops until the next reset builds a new paginator. The error
                // is shown only while the fragment is attached to its MainActivity host.
                paginator.unbind();
                loading = false;
                if (isAdded()) {
                    MainActivity activity = (MainActivity) requireActivity();
                    activity.showErrorMessage(message);
                }
            }
        });
    }

    /**
     * Empties the list and starts paging afresh. The old paginator is unbound before a new one is
     * built on the same RecyclerView. page returns to 0, while pageCount and currentAlpha keep
     * their values.
     */
    private void resetPagination() {
        if (paginator != null) {
            paginator.unbind();
            paginator = null;
        }
        loading = false;
        adapter.clearAgencies();
        page = 0;
        // Makes the replies of any request still in flight stale.
        generation++;

        // Paginate calls onLoadMore when the user scrolls within 5 items of the end, and it adds a
        // loading row, built by LoadingItemCallbacks, that spans one column.
        if (paginator == null) {
            paginator = Paginate.with(recyclerView, AgencyListFragment.this)
                    .setLoadingTriggerThreshold(5)
                    .addLoadingListItem(true)
                    .setLoadingListItemCreator(new LoadingItemCallbacks())
                    .setLoadingListItemSpanSizeLookup(() -> 1)
                    .build();
        }
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        // False while pageCount is 0, so an unknown page count never ends paging.
        return pageCount > 0 && page >= pageCount;
    }

    @Override
    public void onLoadMore() {
        // Prevents a second request while one is still outstanding.
        if (loading) {
            return;
        }
        loadPage();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_public_agencies,
                container, false);

        titleView = view.findViewById(R.id.tv_title);
        emptyView = view.findViewById(R.id.tv_not_found);

        refreshLayout = view.findViewById(R.id.swipe_container);
        // A 350 px pull starts a refresh, and the spinner comes to rest 350 px from the top.
        refreshLayout.setDistanceToTriggerSync(350);
        refreshLayout.setProgressViewOffset(false, 0, 350);
        refreshLayout.setOnRefreshListener(this::scheduleRefresh);

        recyclerView = view.findViewById(R.id.recycler_view);
        // Keeps a multi-touch gesture from being split across several items at once.
        recyclerView.setMotionEventSplittingEnabled(false);

        adapter = new AgencyAdapter(new ArrayList<>());
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                MyApplication.getInstance(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);

        // The header is not an adapter row; it is passed to the ShadowDecoration added below.
        View headerView = LayoutInflater.from(getContext())
                .inflate(R.layout.header_recyclerview_posts, recyclerView, false);
        TextView tvTitle = headerView.findViewById(R.id.tv_header);
        tvTitle.setText(getString(R.string.title_public_agencies));
        ShadowDecoration shadowDecoration = new ShadowDecoration(headerView, false, 0.2F, 0.0F, 1);
        recyclerView.addItemDecoration(shadowDecoration);
        recyclerView.setAdapter(adapter);
        // Runs last because it clears the adapter and binds Paginate to the RecyclerView, and both
        // are set up above.
        resetPagination();

        return view;
    }

    /**
     * Lets the refresh spinner show for one second and then resets the list. The isAdded check
     * skips the reset if the fragment was detached in the meantime.
     */
    private void scheduleRefresh() {
        new Handler(Looper.getMainLooper())
                .postDelayed(() -> { if (isAdded()) finishRefresh(); }, 1000);
    }

    /**
     * Holds the text view of the loading row that Paginate appends to the end of the list.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public LoadingViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.tv_loading_text);
        }
    }

    private class LoadingItemCallbacks implements LoadingListItemCreator {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_loading_list_item, parent, false);
            return new LoadingViewHolder(view);
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            LoadingViewHolder viewHolder = (LoadingViewHolder) holder;
            viewHolder.textView.setText(getString(R.string.loading));
        }
    }
}
