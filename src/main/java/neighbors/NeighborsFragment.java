/*
 * Shows a paged neighbour list. onCreateView builds the views and the adapter, then calls
 * resetPagination, which binds Paginate to the RecyclerView. Paginate calls onLoadMore as the user
 * nears the list end, and onLoadMore calls loadPage. loadPage requests the next page with
 * currentAlpha and appends the parsed neighbours. The shared counters loading, page, pageCount,
 * generation and currentAlpha tie these together. A swipe refresh calls resetPagination again, and
 * the generation counter makes replies to requests sent before the reset be ignored.
 */
package neighbors;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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

import app.neighbors.NeighborAdapter;
import app.network.ApiCallback;
import app.network.ApiError;
import data.Neighbor;
import decor.ShadowDecoration;
import model.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The neighbours of the user's village, A to Z, paged with Paginate (the pattern of
 * AgencyListFragment). A row opens the profile, its button messages the neighbour.
 */
public class NeighborsFragment extends Fragment implements Paginate.Callbacks {

    /**
     * Set at the start of loadPage and cleared when the reply is handled. Paginate reads it
     * through isLoading, and onLoadMore uses it to avoid overlapping requests.
     */
    private boolean loading = false;
    private Paginate paginator;
    /**
     * The last page number requested. It starts at 0 and is incremented before each request, so
     * the first request asks for page 1.
     */
    private int page = 0;
    /**
     * Stays 0 until a reply has a positive total and page_size. While it is 0, hasLoadedAllItems
     * returns false.
     */
    private int pageCount = 0;
    /**
     * Incremented by every resetPagination. Each request captures the value, and a reply whose
     * captured value differs is dropped.
     */
    private int generation = 0;
    /**
     * Sent with each request and replaced by the current_alpha of each reply. Cleared on reset.
     */
    private String currentAlpha = "";
    private NeighborAdapter adapter;
    private TextView titleView, emptyView;
    private RecyclerView recyclerView;
    private TargetedSwipeRefreshLayout refreshLayout;

    private void finishRefresh() {
        resetPagination();
        refreshLayout.setRefreshing(false);
    }

    private void loadPage() {
        loading = true;
        titleView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        // Incremented before the call, so page already names the in-flight page, and
        // hasLoadedAllItems counts it as loaded.
        page++;
        final int requestGeneration = generation;
        MyApplication.getInstance().apiClient.getNeighbors(page, currentAlpha, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // A stale reply after a reset is ignored. resetPagination has already cleared
                // loading and the list for the new generation.
                if (requestGeneration != generation) return;
                try {
                    JSONObject jsonObj = (JSONObject) response.getParsedData();
                    int total = jsonObj.has("total") ? jsonObj.getInt("total") : 0;
                    // Computed only once per generation. For example, total=45 and page_size=20
                    // give ceil(2.25)=3 pages.
                    if (pageCount == 0) {
                        int pageSize = jsonObj.has("page_size") ? jsonObj.getInt("page_size") : 0;
                        if (total > 0 && pageSize > 0) {
                            pageCount = (int) Math.ceil((double) total / pageSize);
                        }
                    }
                    // The value for the next request comes from the server, not from a local
                    // letter.
                    if (jsonObj.has("current_alpha")) {
                        currentAlpha = jsonObj.getString("current_alpha");
                    }
                    if (jsonObj.has("items")) {
                        JSONArray jsonArr = jsonObj.getJSONArray("items");
                        List<Neighbor> neighbors = new ArrayList<>();
                        for (int j = 0; j < jsonArr.length(); j++) {
                            JSONObject item = jsonArr.getJSONObject(j);
                            // A missing key in any item throws JSONException before addItems runs,
                            // so that whole page is dropped. The fields read earlier, such as
                            // pageCount and currentAlpha, keep their new values.
                            neighbors.add(new Neighbor(
                                    item.getString("user_id"),
                                    item.getString("user_nicename"),
                                    item.getString("display_name"),
                                    item.getString("avatar"),
                                    item.getString("user_address"),
                                    item.getString("user_address2"),
                                    item.getString("full_address"),
                                    total));
                        }
                        adapter.addItems(neighbors);
                    }
                } catch (JSONException ignored) { }

                // Shows the empty state only when no neighbour has been added at all. isAdded
                // guards getString, which needs an attached fragment. Unbinding stops further load
                // requests.
                if (adapter.getItemCount() == 0 && isAdded()) {
                    paginator.unbind();
                    titleView.setText(getString(R.string.title_neighbors));
                    emptyView.setText(getString(R.string.no_neighbors_found));
                    titleView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.VISIBLE);
                }
                // Cleared last, so Paginate does not ask for another page while this reply is
                // still being applied.
                loading = false;
            }

            @Override
            public void onError(ApiError error) {
                if (requestGeneration != generation) return;
                // After an error, loading stops until a swipe refresh builds a new Paginate.
                paginator.unbind();
                loading = false;
                if (isAdded()) {
                    ((MainActivity) requireActivity()).showErrorMessage(error.getMessage());
                }
            }
        });
    }

    /**
     * The old Paginate is unbound first so it stops calling back. Then all state is cleared and
     * generation bumped before the new Paginate is built, because the new one asks for pages
     * through onLoadMore.
     */
    private void resetPagination() {
        if (paginator != null) {
            paginator.unbind();
        }
        loading = false;
        adapter.clearItems();
        page = 0;
        pageCount = 0;
        currentAlpha = "";
        generation++;
        // The loading trigger threshold is 5 items from the end. The loading row takes a span of
        // 1.
        paginator = Paginate.with(recyclerView, this)
                .setLoadingTriggerThreshold(5)
                .addLoadingListItem(true)
                .setLoadingListItemCreator(new LoadingItemCallbacks())
                .setLoadingListItemSpanSizeLookup(() -> 1)
                .build();
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        // With pageCount=3, this becomes true once page reaches 3, the number of the last page
        // requested.
        return pageCount > 0 && page >= pageCount;
    }

    @Override
    public void onLoadMore() {
        // Guards against a second request while one is in flight.
        if (loading) return;
        loadPage();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_neighbors, container, false);

        titleView = view.findViewById(R.id.tv_title);
        emptyView = view.findViewById(R.id.tv_not_found);

        refreshLayout = view.findViewById(R.id.swipe_container);
        refreshLayout.setDistanceToTriggerSync(350);
        refreshLayout.setProgressViewOffset(false, 0, 350);
        // The reset runs 1000 ms after the pull, and only if the fragment is still attached,
        // because finishRefresh touches its views.
        refreshLayout.setOnRefreshListener(() -> new Handler(Looper.getMainLooper()).postDelayed(() -> { if (isAdded()) finishRefresh(); }, 1000));

        recyclerView = view.findViewById(R.id.recycler_view);
        // Stops multi-touch events from being split across several rows.
        recyclerView.setMotionEventSplittingEnabled(false);

        adapter = new NeighborAdapter(new ArrayList<>());
        recyclerView.setLayoutManager(new LinearLayoutManager(MyApplication.getInstance(), LinearLayoutManager.VERTICAL, false));

        View headerView = inflater.inflate(R.layout.header_recyclerview_posts, recyclerView, false);
        TextView tvTitle = headerView.findViewById(R.id.tv_header);
        tvTitle.setText(getString(R.string.title_neighbors));
        recyclerView.addItemDecoration(new ShadowDecoration(headerView, false, 0.2F, 0.0F, 1));
        recyclerView.setAdapter(adapter);
        // Must come after the adapter and recycler are set up, because resetPagination clears the
        // adapter and binds Paginate to the recycler.
        resetPagination();

        return view;
    }

    static class LoadingViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        LoadingViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.tv_loading_text);
        }
    }

    /**
     * Supplies the row Paginate shows at the list end while a page is loading. It inflates
     * custom_loading_list_item and sets the loading text.
     */
    private class LoadingItemCallbacks implements LoadingListItemCreator {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new LoadingViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_loading_list_item, parent, false));
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((LoadingViewHolder) holder).textView.setText(getString(R.string.loading));
        }
    }
}
