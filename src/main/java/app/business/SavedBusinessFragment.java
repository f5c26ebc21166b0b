/*
 * Lists saved businesses page by page. onCreateView builds a one-column grid and resets the paging
 * flags, and onResume calls refreshIfNeeded, which reaches setupPaging and binds the Paginator.
 * The pager then calls onLoadMore, which lets only one loadNextPage request run at a time. A
 * generation counter, bumped by setupPaging(true), lets replies sent before a refresh be ignored.
 * A swipe reloads from page 1 after one second.
 */
package app.business;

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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.tetanggamu.MainActivity;
import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.apps.tetanggamu.helpers.TargetedSwipeRefreshLayout;

import business.BusinessAdapter;
import app.comment.ui.PlaceholderFactory;
import decor.ShadowDecoration;
import app.business2.Business;
import model.ApiResponse;
import model.UserInfo;
import app.network.ApiCallback;
import app.network.ApiError;
import paging.Paginator;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists saved businesses with the same paging rules as BusinessFragment, but it always passes an
 * empty keyword and true as the fifth getBusinesses argument, and it places no ads.
 */
public class SavedBusinessFragment extends Fragment implements Paginator.LoadListener {

    private TextView titleView, notFoundView;
    private TargetedSwipeRefreshLayout swipeRefresh;
    private BusinessAdapter adapter;
    private RecyclerView recyclerView;
    // Paging
    private Paginator pager;
    /**
     * loading covers one request from send until its reply is handled; endReached turns true on an
     * empty or short page and is cleared by a refresh or a new view.
     */
    private boolean loading = false, endReached = false;
    /**
     * Last page asked for; 0 means none yet, so the first request is page 1.
     */
    private int page = 0;
    /**
     * Bumped only by setupPaging(true); a reply whose captured value differs is discarded.
     */
    private int generation = 0;

    /**
     * Refreshes only when this fragment is current and the stored "refresh_biz_bookmarks" value
     * parses as true; in every case setupPaging runs, which builds the pager if none exists.
     */
    private void refreshIfNeeded() {
        boolean refresh = false;
        Fragment fragment = ((MainActivity) this.requireContext()).getCurrentFragment();
        if (fragment instanceof SavedBusinessFragment) {
            String refreshBookmarks = AppUtils.popStoredValue("refresh_biz_bookmarks");
            if (!TextUtils.isEmpty(refreshBookmarks)) {
                refresh = Boolean.parseBoolean(refreshBookmarks);
            }
        }
        setupPaging(refresh);
    }

    private void reload() {
        setupPaging(true);
        swipeRefresh.setRefreshing(false);
    }

    private void loadNextPage() {
        // The settings are read on every request, so the coordinates sent are whatever they are at
        // that moment.
        UserInfo session = MyApplication.getInstance().userSettings;
        loading = true;
        titleView.setVisibility(View.GONE);
        notFoundView.setVisibility(View.GONE);
        
        page++;
        final int requestGeneration = generation;
        // The keyword argument is always empty here, so the activity's search text has no effect
        // on this list.
        MyApplication.getInstance().apiClient.getBusinesses(page, "", session.getLat(), session.getLon(), true, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse result) {
                if (requestGeneration != generation) return;
                List<Business> items = new ArrayList<>();
                try {
                    JSONObject payload = (JSONObject) result.getParsedData();
                    if (payload.has("items")) {
                        int pageSize = 0;
                        if (payload.has("page_size"))
                            pageSize = payload.getInt("page_size");
                        JSONArray arr = payload.getJSONArray("items");
                        // Example: with page_size 10, a page of 10 items keeps paging open and a
                        // page of 7 ends it; without page_size, only 0 items end it.
                        if (arr.length() == 0 || (pageSize > 0 && arr.length() < pageSize)) {
                            endReached = true;
                        }
                        for (int idx = 0; idx < arr.length(); idx++) {
                            JSONObject post = arr.getJSONObject(idx);
                            // A missing required key throws, which skips addItems for the whole
                            // page; optional keys default as in BusinessFragment.
                            Business dat = new Business(post.getString("id"), post.getString("encrypted_id"),
                                    post.getString("business_status"), post.getString("business_name"),
                                    post.getString("address_line1"), post.getString("address_line2"), post.getString("village_id"),
                                    post.getString("province"), post.getString("district"), post.getString("subdistrict"), post.getString("village"), post.getString("zipcode"),
                                    post.getString("country"), post.getString("main_phone"), post.has("contacts")? post.getString("contacts") : null,
                                    post.has("photos")? post.getString("photos") : "",
                                    post.getString("main_category_id"), post.has("main_category_name")? post.getString("main_category_name") : "",
                                    post.has("main_category_permalink")? post.getString("main_category_permalink") : "",
                                    post.getString("category_id"), post.has("category_name")? post.getString("category_name") : "",
                                    post.has("category_permalink")? post.getString("category_permalink") : "", post.has("tags")? post.getString("tags") : "",
                                    post.getString("lon"), post.getString("lat"), post.has("distance")? post.getString("distance") : "", post.has("description")? post.getString("description") : "", post.has("additional_info")? post.getString("additional_info") : null,
                                    post.getString("date_added"), post.getString("date_modified"), post.has("is_verified")? post.getString("is_verified") : "N",
                                    post.getString("is_claimed"), post.has("date_claimed")? post.getString("date_claimed") : "",
                                    post.getString("user_id"), post.has("display_name")? post.getString("display_name") : "",
                                    post.has("user_nicename")? post.getString("user_nicename") : "",
                                    post.has("avatar")? post.getString("avatar") : "",
                                    post.has("user_village")? post.getString("user_village") : "");
                            items.add(dat);
                        }

                        adapter.addItems(items);
                    }
                } catch (JSONException ignored) {}

                // The pager is unbound on an empty result even when the fragment is detached; only
                // the text updates wait on isAdded.
                if (adapter.getItemCount() == 0) {
                    pager.unbind();
                    if (isAdded()) {
                        SavedBusinessFragment.this.titleView.setText(SavedBusinessFragment.this.getString(R.string.saved_business));
                        titleView.setVisibility(View.VISIBLE);
                        notFoundView.setText(SavedBusinessFragment.this.getString(R.string.no_business_found));
                        notFoundView.setVisibility(View.VISIBLE);
                    }
                }

                // Cleared whether or not parsing succeeded, so the next onLoadMore call is
                // allowed.
                loading = false;
            }

            @Override
            public void onError(ApiError result) {
                if (requestGeneration != generation) return;
                String reason = result.getMessage();
                // Any error unbinds the pager, so paging stays off until setupPaging(true) builds
                // a new one.
                pager.unbind();
                loading = false;
                if (isAdded()) {
                    ((MainActivity) SavedBusinessFragment.this.requireActivity()).showErrorMessage(reason);
                }
            }
        });
    }

    /**
     * With refresh false, this only builds a pager when none exists and keeps the loaded list;
     * with refresh true, it clears the items, flags and page count and bumps generation first.
     */
    private void setupPaging(boolean refresh) {
        if (refresh) {
            // Reset paging for refresh
            if (pager != null) {
                pager.unbind();
                pager = null;
            }
            loading = false;
            endReached = false;
            adapter.clearItems();
            page = 0;
            generation++;
        }
        if (pager == null) {
            // The loading row takes its span size from firstPage, which fills the single column of
            // the grid.
            pager = Paginator.with(recyclerView, this)
                    .setLoadingTriggerThreshold(5)
                    .addLoadingListItem(true)
                    .setLoadingListItemCreator(new PlaceholderFactory())
                    .setLoadingListItemSpanSizeLookup(SavedBusinessFragment::firstPage)
                    .build();
        }
    }

    @Override
    public void onLoadMore() {
        if (loading)
            return;

        loadNextPage();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_business, container, false);

        titleView = root.findViewById(R.id.tv_title);
        notFoundView = root.findViewById(R.id.tv_not_found);
        swipeRefresh = root.findViewById(R.id.swipe_container);
        swipeRefresh.setDistanceToTriggerSync(350);
        swipeRefresh.setProgressViewOffset(false, 0, 350);
        swipeRefresh.setOnRefreshListener(this::scheduleRefresh);
        adapter = new BusinessAdapter(new ArrayList<>(), 0);
        adapter.setHasStableIds(true);
        // A grid with one span, so it lays out like a vertical list, and the pager's span size
        // lookup matches that single span.
        LinearLayoutManager mLayoutManager = new GridLayoutManager(root.getContext(), 1);
        mLayoutManager.setReverseLayout(false);
        recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setMotionEventSplittingEnabled(false); // Disable multi swipe gesture
        recyclerView.setLayoutManager(mLayoutManager);
        View recyclerViewHeader = LayoutInflater.from(getContext()).inflate(R.layout.header_recyclerview_posts, recyclerView, false);
        TextView headerLabel = recyclerViewHeader.findViewById(R.id.tv_header);
        // The header view goes to ShadowDecoration, not to the adapter.
        headerLabel.setText(getString(R.string.saved_business));
        ShadowDecoration shadowDecoration = new ShadowDecoration(recyclerViewHeader, false, 0.2f, 0.0f, 1);
        recyclerView.addItemDecoration(shadowDecoration);
        recyclerView.setAdapter(adapter);
        // A pager left from an earlier view is bound to the old list; drop it so onResume binds anew.
        if (pager != null) {
            pager.unbind();
            pager = null;
        }
        // The paging flags start fresh for the new view; the pager itself is rebuilt by
        // setupPaging once onResume runs.
        loading = false;
        endReached = false;
        page = 0;

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binds the pager after each new view and applies a pending bookmark refresh.
        refreshIfNeeded();
    }

    /**
     * Span size for the loading row: one span, which is the full width of the one-column grid.
     */
    private static int firstPage() {
        return 1;
    }

    private void scheduleRefresh() {
        // The reload runs one second after the swipe, and only if the fragment is still attached.
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> { if (isAdded()) reload(); },
                1000
        );
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        // Stays true after a short or empty page until setupPaging(true) or a new view clears it.
        return endReached;
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
