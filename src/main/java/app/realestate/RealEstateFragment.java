/*
 * Shows a paged list of properties for the saved filter and the activity's search text, with
 * native ads mixed in when enabled. onCreateView builds the views and adapters and resets paging
 * state; onResume then rebuilds the filter summary and, through resetList, either clears
 * everything or only makes sure a Paginator exists. The Paginator calls onLoadMore, which runs
 * loadPage; each reply is parsed into RealEstate items and appended to the adapter, and an empty
 * or short page sets endReached. Each request captures requestGeneration, so replies that arrive
 * after a reset or a new view are dropped.
 */
package app.realestate;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.mediation.nativeAds.adPlacer.MaxAdPlacerSettings;
import com.applovin.mediation.nativeAds.adPlacer.MaxRecyclerAdapter;
import com.apps.tetanggamu.MainActivity;
import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.apps.tetanggamu.helpers.TargetedSwipeRefreshLayout;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;

import app.util.AppUtils;

import app.base.BaseActivity;

import app.config.AppConfig;

import decor.ShadowDecoration;

import model.ApiResponse;
import model.ProductFilter;
import model.UserInfo;

import app.network.ApiCallback;
import app.network.ApiError;

import app.listing.ListingAdapter;
import app.comment.ui.PlaceholderFactory;

import paging.Paginator;

import model.RealEstate;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists properties page by page. The Paginator reads the loading and endReached flags through
 * isLoading and hasLoadedAllItems to decide when to ask for more.
 */
public class RealEstateFragment extends Fragment implements Paginator.LoadListener {

    private TextView titleView;
    private TextView emptyView;
    private TextView filtersView;
    private TargetedSwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private ListingAdapter listAdapter;
    private Paginator loader;
    /**
     * True from the moment loadPage sends a request until its reply is handled; onLoadMore skips
     * while it is set, so one generation never has two page requests out.
     */
    private boolean loading = false;
    /**
     * Set once a page comes back empty or shorter than its page_size; cleared only by a full reset
     * or a new view.
     */
    private boolean endReached = false;
    /**
     * Number of the last page asked for; it is bumped before each request, so the first request
     * after a reset uses page 1.
     */
    private int page = 0;
    /**
     * Bumped whenever the list is reset or the view is created again. Responses to older requests
     * are ignored.
     */
    private int requestGeneration = 0;
    /**
     * Wraps listAdapter when ads are on; kept so it can be destroyed when the view is rebuilt or
     * the fragment is destroyed.
     */
    private MaxRecyclerAdapter adRecyclerAdapter;

    /**
     * Builds the comma-joined filter text from the saved property filter, then resets or keeps the
     * list depending on a stored refresh flag.
     */
    private void refreshFilterSummary() {
        ArrayList<String> selectedFilters = new ArrayList<>();

        // The saved filter may be null, and then the summary falls back to the no-filter text.
        ProductFilter pf = MyApplication.getInstance().apiClient.getSavedPropertyFilter();
        if (pf != null) {
            if (!TextUtils.isEmpty(pf.getLocation())) {
                selectedFilters.add(pf.getLocation());
            }
            if (!TextUtils.isEmpty(pf.getBrand())) {
                selectedFilters.add(pf.getBrand());
            }
            if (!TextUtils.isEmpty(pf.getKeyword())) {
                selectedFilters.add(pf.getKeyword());
            }
            if (!TextUtils.isEmpty(pf.getCondition())) {
                // Stored codes are turned into display text through paired key and value arrays.
                selectedFilters.add(AppUtils.lookupArrayValue(getContext(), R.array.property_type_keys, R.array.property_type_values, pf.getCondition()));
            }

            // For the "kost" type only the monthly maximum price is shown; every other type shows
            // minimum price, bedrooms, bathrooms, building area and land area, read from the
            // rating, category, subcategory and shop id fields.
            if ("kost".equals(pf.getCondition())) {
                if (!TextUtils.isEmpty(pf.getMaxPrice())) {
                    selectedFilters.add(AppUtils.lookupArrayValue(getContext(), R.array.price_month_keys, R.array.price_month_values, pf.getMaxPrice()));
                }
            }
            else {
                if (!TextUtils.isEmpty(pf.getMinPrice())) {
                    selectedFilters.add(AppUtils.lookupArrayValue(getContext(), R.array.price_keys, R.array.price_values, pf.getMinPrice()));
                }
                if (!TextUtils.isEmpty(pf.getRating())) {
                    String s = AppUtils.lookupArrayValue(getContext(), R.array.bedroom_keys, R.array.bedroom_values, pf.getRating());
                    s = s + " " + getString(R.string.bedrooms);
                    selectedFilters.add(s);
                }
                if (!TextUtils.isEmpty(pf.getCategory())) {
                    String s = AppUtils.lookupArrayValue(getContext(), R.array.bathroom_keys, R.array.bathroom_values, pf.getCategory());
                    s = s + " " + getString(R.string.bathrooms);
                    selectedFilters.add(s);
                }
                if (!TextUtils.isEmpty(pf.getSubcategory())) {
                    String s = AppUtils.lookupArrayValue(getContext(), R.array.building_keys, R.array.building_values, pf.getSubcategory());
                    s = getString(R.string.building_area) + " " + s;
                    selectedFilters.add(s);
                }
                if (!TextUtils.isEmpty(pf.getShopId())) {
                    String s = AppUtils.lookupArrayValue(getContext(), R.array.land_keys, R.array.land_values, pf.getShopId());
                    s = getString(R.string.land_area) + " " + s;
                    selectedFilters.add(s);
                }
            }
        }

        // With only location and keyword set, for example, the text is those two values joined by
        // a comma and a space.
        if (selectedFilters.size() > 0) {
            filtersView.setText(TextUtils.join(", ", selectedFilters));
        }
        else {
            filtersView.setText(getString(R.string.no_filter));
        }

        boolean refresh = false;
        // The context is cast to MainActivity, so this fragment must be hosted by that activity.
        MainActivity mainActivity = (MainActivity) requireContext();
        Fragment currentFragment = mainActivity.getCurrentFragment();
        // The stored refresh flag is read only while this fragment is the activity's current one;
        // an empty value, or anything parseBoolean does not read as true, leaves refresh false.
        if (currentFragment instanceof RealEstateFragment) {
            String needToRefreshStr = AppUtils.popStoredValue("refresh_realestate");
            if (!TextUtils.isEmpty(needToRefreshStr)) {
                refresh = Boolean.parseBoolean(needToRefreshStr);
            }
        }

        // With refresh false this only builds a Paginator if none exists, so coming back to the
        // screen keeps the items already loaded.
        resetList(refresh);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshFilterSummary();
    }

    @Override
    public void onDestroy() {
        // The ad adapter is released here as well as when onCreateView replaces it.
        if (adRecyclerAdapter != null) {
            adRecyclerAdapter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Disables the tapped filter view for a while and opens the filter screen with the
     * "top2bottom" transition, using the root view's context as a BaseActivity.
     */
    private static void onFilterClicked(View view, View filterView) {
        AppUtils.disableTemporarily(filterView);

        BaseActivity mainActivity = (BaseActivity) view.getContext();
        mainActivity.navigateTo(".ui.real_estate.RealEstateFilterActivity", false, false, null, "top2bottom");
    }

    private void scheduleSwipeRefresh() {
        // Waits one second on the main thread; the isAdded check skips the reset if the fragment
        // was detached in the meantime.
        new Handler(Looper.getMainLooper()).postDelayed(() -> { if (isAdded()) onSwipeRefreshed(); }, 1000);
    }

    /**
     * A full reset drops loaded items and starts again from page 1, then hides the refresh
     * spinner.
     */
    private void onSwipeRefreshed() {
        resetList(true);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Requests the next page for the activity's search text and the user's saved coordinates, and
     * on reply adds the parsed items to the adapter.
     */
    private void loadPage() {
        UserInfo userInfo = MyApplication.getInstance().userSettings;

        // loading is set before the request goes out, so the Paginator and onLoadMore see it at
        // once.
        loading = true;
        titleView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        page++;
        // The generation is captured now; a reset while the request is out makes its reply stale.
        final int generation = requestGeneration;

        MainActivity mainActivity = (MainActivity) requireActivity();
        String searchText = mainActivity.getPropertySearchText();

        MyApplication.getInstance().apiClient.getRealEstates(page, searchText, userInfo.getLat(), userInfo.getLon(), new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // Replies for an older generation are dropped, since a reset already set loading
                // false for the new one; replies are also dropped when the fragment is detached,
                // because requireContext and getString below need it attached.
                if (generation != requestGeneration || !isAdded()) {
                    return;
                }
                List<RealEstate> tempItems = new ArrayList<>();
                try {
                    JSONObject obj = (JSONObject) response.getParsedData();
                    // A reply without an items array adds nothing; the empty check below still
                    // runs.
                    if (obj.has("items")) {
                        int page_size;
                        // A missing page_size counts as 0, which turns off the short-page test.
                        if (obj.has("page_size")) {
                            page_size = obj.getInt("page_size");
                        }
                        else {
                            page_size = 0;
                        }
                        JSONArray itemArray = obj.getJSONArray("items");
                        // With page_size 20, a page of 12 items or of none marks the end; with
                        // page_size missing only an empty page does.
                        if (itemArray.length() == 0 || (page_size > 0 && itemArray.length() < page_size)) {
                            endReached = true;
                        }
                        for (int i=0; i<itemArray.length(); i++) {
                            JSONObject item1 = itemArray.getJSONObject(i);
                            String photos = "";
                            if (item1.has("photos")) {
                                photos = item1.getString("photos");
                                if (photos.length() > 0) {
                                    String firstPhotoUrl;
                                    // Only the first entry of a comma-separated photos string is
                                    // preloaded, while the full string is still stored on the
                                    // item.
                                    if (photos.contains(",")) {
                                        String[] aPhotos = photos.split(",");
                                        firstPhotoUrl = aPhotos[0];
                                    }
                                    else {
                                        firstPhotoUrl = photos;
                                    }
                                    // Only .jpg URLs are preloaded, at the "smalls" size; Glide's
                                    // preload fetches the image into its cache without a target
                                    // view.
                                    if (firstPhotoUrl.contains(".jpg")) {
                                        Glide.with(requireContext())
                                                .load(AppUtils.toSizedImageUrl(firstPhotoUrl, "smalls"))
                                                .apply(new RequestOptions())
                                                .preload();
                                    }
                                }
                            }
                            // These five fields are optional and stay null when absent; every
                            // other field read through getString is required, and a missing one
                            // throws JSONException.
                            String room_facilities = null;
                            if (item1.has("room_facilities")) {
                                room_facilities = item1.getString("room_facilities");
                            }
                            String facilities = null;
                            if (item1.has("facilities")) {
                                facilities = item1.getString("facilities");
                            }
                            String environment = null;
                            if (item1.has("environment")) {
                                environment = item1.getString("environment");
                            }
                            String overview = null;
                            if (item1.has("overview")) {
                                overview = item1.getString("overview");
                            }

                            String kost_type = null;
                            if (item1.has("kost_type")) {
                                kost_type = item1.getString("kost_type");
                            }

                            RealEstate item = new RealEstate(
                                    item1.getString("id"),
                                    item1.getString("encrypted_id"),
                                    item1.getString("agency_id"),
                                    item1.getString("status"),
                                    item1.getString("property_type"),
                                    item1.getString("price"),
                                    item1.getString("address"),
                                    item1.getString("village_id"),
                                    item1.getString("district"),
                                    item1.getString("subdistrict"),
                                    item1.getString("province"),
                                    item1.getString("subtitle"),
                                    item1.getString("description"),
                                    room_facilities,
                                    facilities,
                                    environment,
                                    item1.getString("lon"),
                                    item1.getString("lat"),
                                    item1.getString("parks"),
                                    item1.getString("bedrooms"),
                                    item1.getString("bathrooms"),
                                    item1.getString("floors"),
                                    item1.getString("building_sqm"),
                                    item1.getString("land_sqm"),
                                    overview,
                                    kost_type,
                                    photos,
                                    item1.getString("date_added")
                            );
                            tempItems.add(item);
                        }

                        // Items are added in one batch only after the whole array parses; a
                        // JSONException anywhere skips this call, so the whole page is dropped,
                        // though endReached may already be set.
                        listAdapter.addItems(tempItems);
                    }
                }
                catch (JSONException ignore) {
                }

                // An empty adapter after the reply, from no items or a parse failure, unbinds the
                // Paginator and shows the title and not-found text in place of the list.
                if (listAdapter.getItemCount() == 0) {
                    loader.unbind();
                    titleView.setText(getString(R.string.title_real_estate));
                    titleView.setVisibility(View.VISIBLE);
                    emptyView.setText(getString(R.string.no_posts_found));
                    emptyView.setVisibility(View.VISIBLE);
                }

                // Clearing loading here lets onLoadMore send the next page.
                loading = false;
            }

            @Override
            public void onError(ApiError error) {
                // Unlike onSuccess, this path still unbinds and clears loading when the fragment
                // is detached; only showing the message needs it attached.
                if (generation != requestGeneration) {
                    return;
                }
                String errorMessage = error.getMessage();
                // After a failure no further pages load through this Paginator; only a full reset
                // or a new view builds a fresh one.
                loader.unbind();
                loading = false;

                if (isAdded()) {
                    MainActivity mainAc = (MainActivity) requireActivity();
                    mainAc.showErrorMessage(errorMessage);
                }
            }
        });
    }

    /**
     * With reset true, drops the Paginator, clears items and paging state and bumps the
     * generation; either way it then builds a Paginator if none exists.
     */
    private void resetList(boolean reset) {
        if (reset) {
            if (loader != null) {
                // The old Paginator is unbound before a new one is built on the same RecyclerView.
                loader.unbind();
                loader = null;
            }

            loading = false;
            endReached = false;
            listAdapter.clearItems();
            page = 0;
            // Bumping the generation makes replies to requests sent before the reset be ignored.
            requestGeneration++;
        }

        if (loader == null) {
            // Bound to this fragment as load listener, with a trigger threshold of 5 and a loading
            // row made by PlaceholderFactory.
            loader = Paginator.with(recyclerView, this).setLoadingTriggerThreshold(5).addLoadingListItem(true).setLoadingListItemCreator(new PlaceholderFactory()).build();
        }
    }

    @Override
    public void onLoadMore() {
        // A call while a request is out is ignored, not queued.
        if (loading) {
            return;
        }

        loadPage();
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        return endReached;
    }


    /**
     * Rebuilds every view and adapter; paging state is reset here because the fragment instance
     * and its fields can outlive its view.
     */
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_realestate, container, false);
        titleView = rootView.findViewById(R.id.tv_title);
        emptyView = (TextView) rootView.findViewById(R.id.tv_not_found);

        loading = false;
        endReached = false;
        page = 0;
        // Bumping the generation discards replies to requests made by the previous view.
        requestGeneration++;
        // The old Paginator is unbound because it was bound to the previous RecyclerView; onResume
        // builds the new one through resetList.
        if (loader != null) {
            loader.unbind();
            loader = null;
        }

        String title = getString(R.string.title_real_estate);

        filtersView = (TextView) rootView.findViewById(R.id.tv_filters);

        LinearLayout filterLayout = rootView.findViewById(R.id.ll_filter);
        filterLayout.setOnClickListener(view -> onFilterClicked(rootView, view));

        swipeRefresh = rootView.findViewById(R.id.swipe_container);
        swipeRefresh.setDistanceToTriggerSync(350);
        swipeRefresh.setProgressViewOffset(false, 0, 350);
        // A pull to refresh waits one second before the list is reset.
        swipeRefresh.setOnRefreshListener(this::scheduleSwipeRefresh);

        listAdapter = new ListingAdapter(new ArrayList<>(), 0);
        // Stable ids are set before the adapter is attached, because RecyclerView.Adapter rejects
        // this change once it has observers.
        listAdapter.setHasStableIds(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setReverseLayout(false);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // Motion event splitting is off, so touches are not split across several children at once.
        recyclerView.setMotionEventSplittingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);

        // The header is only handed to ShadowDecoration and never added to the list as an item.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_recyclerview_posts, recyclerView, false);
        TextView tvHeader = headerView.findViewById(R.id.tv_header);
        tvHeader.setText(title);

        ShadowDecoration shadowDecoration = new ShadowDecoration(headerView, false, 0.2f, 0, 1);
        recyclerView.addItemDecoration(shadowDecoration);

        // Native ads are placed only when AppConfig.adsEnabled is set. Otherwise listAdapter
        // is the RecyclerView's adapter directly.
        if (AppConfig.adsEnabled) {
            MaxAdPlacerSettings settings = new MaxAdPlacerSettings(getString(R.string.applovin_native_manual_on_realestate));
            // An ad repeats every AppConfig.adRepeatInterval items, up to AppConfig.maxAdCount ads in
            // total.
            settings.setRepeatingInterval(AppConfig.adRepeatInterval);
            settings.setMaxAdCount(AppConfig.maxAdCount);

            // An ad adapter left from an earlier view is destroyed before a new one replaces it.
            if (adRecyclerAdapter != null) {
                adRecyclerAdapter.destroy();
            }
            // The ad adapter wraps listAdapter and becomes the RecyclerView's adapter, and
            // listAdapter gets a reference back to it.
            adRecyclerAdapter = new MaxRecyclerAdapter(settings, listAdapter, requireActivity());
            adRecyclerAdapter.getAdPlacer().setAdSize(-1, -1);
            // The binder maps each part of a native ad onto views in the custom ad layout.
            final MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(R.layout.applovin_native_custom_ad_view_business)
                    .setTitleTextViewId(R.id.title_text_view)
                    .setBodyTextViewId(R.id.body_text_view)
                    .setAdvertiserTextViewId(R.id.advertiser_textView)
                    .setIconImageViewId(R.id.icon_image_view)
                    .setMediaContentViewGroupId(R.id.media_view_container)
                    .setOptionsContentViewGroupId(R.id.options_view)
                    .setCallToActionButtonId(R.id.cta_button)
                    .build();
            adRecyclerAdapter.getAdPlacer().setNativeAdViewBinder(binder);
            recyclerView.setAdapter(adRecyclerAdapter);
            listAdapter.setAdAdapter(adRecyclerAdapter);
            // Ads are requested only after the adapter is attached and the binder is set.
            adRecyclerAdapter.loadAds();
        }
        else {
            // Without ads, listAdapter is attached directly and no ad adapter is created.
            recyclerView.setAdapter(listAdapter);
        }

        return rootView;
    }
}
