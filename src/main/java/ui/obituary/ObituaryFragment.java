/*
 * Shows a staggered grid of obituaries that grows a page at a time as the user scrolls: all of
 * them, or the user's own under the my_obituaries tag. The view is built in onCreateView, but the
 * Paginate instance is only created in onResume, through checkRefreshFlag and setupPagination. It
 * calls onLoadMore, which runs fetchPage, and it reads loading and lastPage to decide when to
 * stop. A pull to refresh or a stored refresh flag clears the list and bumps generation, so late
 * answers to earlier requests are dropped. An empty list or an error unbinds the paginator until
 * the next forced refresh.
 */
package ui.obituary;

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
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.apps.tetanggamu.MainActivity;
import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.apps.tetanggamu.helpers.TargetedSwipeRefreshLayout;

import adapter.ObituaryAdapter;
import app.base.BaseActivity;
import decor.ShadowDecoration;
import model.ObituaryData;
import app.util.AppUtils;
import model.ApiResponse;
import app.network.ApiCallback;
import app.network.ApiError;
import app.comment.ui.PlaceholderFactory;
import com.paginate.Paginate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists obituaries page by page and answers the paginator's status queries through the Paginate.Callbacks
 * callbacks.
 */
public class ObituaryFragment extends Fragment implements Paginate.Callbacks {
    /**
     * Null until the first onResume and nulled again on a forced refresh or a new view; after an
     * empty list or an error it is only unbound, so setupPagination without force keeps the idle
     * one.
     */
    private Paginate paginator;
    private TextView titleView;
    private TextView notFoundView;
    private TargetedSwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private ObituaryAdapter adapter;
    /**
     * Set while a page request is pending; the paginator reads it through isLoading and onLoadMore
     * checks it.
     */
    private boolean loading = false;
    /**
     * Becomes true once a page comes back empty or shorter than its page_size.
     */
    private boolean lastPage = false;
    /**
     * Number of the last page requested; 0 means none yet, so the first fetch asks for page 1.
     */
    private int page = 0;
    /**
     * Each request captures this counter and setupPagination(true) increments it, so callbacks for
     * requests made before a refresh see a mismatch and return without touching the list.
     */
    private int generation = 0;

    /** MainActivity's "my_obituaries" screen (the top menu) lists the user's own, each opening the edit form. */
    private boolean isCreatedByMe() {
        return "my_obituaries".equals(getTag());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_obituary, container, false);

        // The fragment can outlive its view, so the paging state is reset here and a paginator
        // bound to the previous RecyclerView is released; onResume builds a new one.
        loading = false;
        lastPage = false;
        page = 0;
        if (paginator != null) {
            paginator.unbind();
            paginator = null;
        }

        titleView = view.findViewById(R.id.tv_title);
        notFoundView = view.findViewById(R.id.tv_not_found);
        swipeRefresh = view.findViewById(R.id.swipe_container);

        // Make the circle appear below the targeted view
        swipeRefresh.setDistanceToTriggerSync(350);
        swipeRefresh.setProgressViewOffset(false, 0, 350);
        swipeRefresh.setOnRefreshListener(this::scheduleRefresh);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setMotionEventSplittingEnabled(false);
        adapter = new ObituaryAdapter(new ArrayList<>(), isCreatedByMe());
        // Scroll position is restored only once the adapter holds items, which matters because
        // items arrive asynchronously.
        adapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY);

        // Create column layout;
        StaggeredGridLayoutManager mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(getResources().getInteger(R.integer.grid_column), StaggeredGridLayoutManager.VERTICAL);
        mStaggeredGridLayoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(mStaggeredGridLayoutManager);

        // Set header title
        View header = LayoutInflater.from(getContext()).inflate(R.layout.header_recyclerview_posts, recyclerView, false);
        TextView title = header.findViewById(R.id.tv_header);
        // The header goes to ShadowDecoration below instead of the adapter, and its title follows
        // the same tag test as the list.
        title.setText(getString(isCreatedByMe() ? R.string.my_obituaries : R.string.title_obituary));

        // Add header at the top
        ShadowDecoration shadow = new ShadowDecoration(header, false,0.2f, 0, getResources().getInteger(R.integer.grid_column));
        recyclerView.addItemDecoration(shadow);
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        ((BaseActivity) requireActivity()).logScreenView(getClass().getSimpleName());
        // Runs on every resume: a paginator is created if none exists, and a reload is forced only
        // when the stored flag says so.
        checkRefreshFlag();
    }

    // Whether a page request is in progress
    @Override
    public boolean isLoading() {
        return loading;
    }

    // Whether the last page has been reached
    @Override
    public boolean hasLoadedAllItems() {
        return lastPage;
    }

    // Called by the paginator when more items are needed
    @Override
    public void onLoadMore() {
        // The paginator may ask again while a page is pending; this guard keeps one request in
        // flight.
        if (loading) {
            return;
        }

        fetchPage();
    }

    private void fetchPage() {
        // loading is set before the call so that isLoading reports true at once.
        loading = true;
        titleView.setVisibility(View.GONE);
        notFoundView.setVisibility(View.GONE);

        // Increment page count
        page++;
        // The page number is advanced before the request, so successive calls ask for 1, 2, 3; the
        // generation at this moment is kept for the callbacks.
        final int requestGeneration = generation;

        MyApplication.getInstance().apiClient.getObituaries(page, isCreatedByMe(), new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // A refresh since this request changed generation, so the stale answer returns
                // without touching the list or loading.
                if (requestGeneration != generation) return;
                try {
                    JSONObject json = (JSONObject) response.getParsedData();
                    if (json.has("items")) {
                        int pageSize = 0;
                        if (json.has("page_size")) {
                            pageSize = json.getInt("page_size");
                        }

                        JSONArray array = json.getJSONArray("items");

                        // Example: page_size 20 with 12 items marks the last page, while 20 items
                        // keeps paging; without page_size only an empty array ends it. The items
                        // are still added.
                        if (array.length() == 0 || pageSize > 0 && array.length() < pageSize) {
                            lastPage = true;
                        }

                        List<ObituaryData> items = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);

                            // id, encrypted_id and fullname are read with getString, so an item
                            // lacking one throws and the whole page is skipped by the catch; other
                            // fields default to an empty string and user to null.
                            ObituaryData item = new ObituaryData(
                                    obj.getString("id"),
                                    obj.getString("encrypted_id"),
                                    obj.getString("fullname"),
                                    obj.has("nickname") ? obj.getString("nickname") : "",
                                    obj.has("birthdate") ? obj.getString("birthdate") : "",
                                    obj.has("death_date") ? obj.getString("death_date") : "",
                                    obj.has("death_tz") ? obj.getString("death_tz") : "",
                                    obj.has("age") ? obj.getString("age") : "",
                                    obj.has("resting_place") ? obj.getString("resting_place") : "",
                                    obj.has("address") ? obj.getString("address") : "",
                                    obj.has("city") ? obj.getString("city") : "",
                                    obj.has("photo") ? obj.getString("photo") : "",
                                    obj.has("family_members") ? obj.getString("family_members") : "",
                                    obj.has("events") ? obj.getString("events") : "",
                                    obj.has("status") ? obj.getString("status") : "",
                                    obj.has("user") ? obj.getJSONObject("user") : null);
                            items.add(item);
                        }

                        // Add all the items
                        adapter.addItems(items);
                    }
                } catch (JSONException e) {
                    // A malformed response is ignored
                }

                // Handle empty adapter
                if (adapter.getItemCount() == 0 && isAdded()) {
                    // Release the paginator to be created again when pull to refresh
                    paginator.unbind();

                    // Show no obituaries found
                    titleView.setText(getString(isCreatedByMe() ? R.string.my_obituaries : R.string.title_obituary));
                    // Reached only when the adapter is still empty after this page, so an empty
                    // first page shows the message while a later empty page leaves the shown
                    // items.
                    notFoundView.setText(getString(R.string.no_obituary_found));
                    titleView.setVisibility(View.VISIBLE);
                    notFoundView.setVisibility(View.VISIBLE);
                }

                // This also runs after a parse failure, so a malformed page does not leave the
                // paginator stuck in loading.
                loading = false;
            }

            @Override
            public void onError(ApiError error) {
                if (requestGeneration != generation) return;
                String errMessage = error.getMessage();

                // Release the paginator to be created again when retry to refresh
                paginator.unbind();

                // Reset current loading status
                loading = false;

                // The unbind above runs either way, leaving paging stopped until a forced refresh;
                // only the message needs the fragment to be attached.
                if (isAdded()) {
                    ((MainActivity) requireActivity()).showErrorMessage(errMessage);
                }
            }
        });
    }

    /**
     * Supplies 1 as the span size of the paginator's loading row.
     */
    private static int getStartPage() {
        return 1;
    }

    private void setupPagination(boolean forceRefresh) {
        // A forced refresh drops the old paginator, empties the adapter and restarts from page 0,
        // and the generation bump makes in-flight callbacks return early.
        if (forceRefresh) {
            if (paginator != null) {
                paginator.unbind();
                paginator = null;
            }

            // reset status
            loading = false;
            lastPage = false;

            // reset adapter data
            adapter.clear();

            // reset the page number
            page = 0;
            generation++;
        }

        // A new paginator is built only when none exists, and it calls onLoadMore once the list
        // comes within 5 items of its end.
        if (paginator == null) {
            paginator = Paginate.with(recyclerView, this)
                    .setLoadingTriggerThreshold(5)
                    .addLoadingListItem(true)
                    .setLoadingListItemCreator(new PlaceholderFactory())
                    .setLoadingListItemSpanSizeLookup(ObituaryFragment::getStartPage)
                    .build();
        }
    }

    private void scheduleRefresh() {
        // Add delay to show the refreshing animation
        Handler handler = new Handler(Looper.getMainLooper());
        // isAdded skips the reload if the fragment left its activity during the 1000 ms wait.
        handler.postDelayed(() -> { if (isAdded()) refreshData(); }, 1000L);
    }

    private void refreshData() {
        setupPagination(true);
        // The spinner stops right after the reset, and the first page then loads through the new
        // paginator.
        swipeRefresh.setRefreshing(false);
    }

    /**
     * The stored flag is read only by the fragment on screen. Otherwise && skips
     * popStoredValue and the flag stays for a later resume. Any value other than "true" (in any
     * case) means no forced refresh.
     */
    private void checkRefreshFlag() {
        boolean forceRefresh = false;
        String refreshFlag;
        if (((MainActivity) requireContext()).getCurrentFragment() == this
                && !TextUtils.isEmpty(refreshFlag = AppUtils.popStoredValue("refresh_obituary"))) {
            forceRefresh = Boolean.parseBoolean(refreshFlag);
        }
        setupPagination(forceRefresh);
    }
}
