/*
 * Shows a paged staggered grid of product prices, limited by a saved price filter and the host
 * activity's search text. onCreateView builds the grid, a header decoration and the product
 * adapter, which is wrapped in a native ad adapter when ads are enabled. Each onResume calls
 * updateFilterLabel, which writes the filter label and either keeps, builds or rebuilds the
 * Paginator. The Paginator calls onLoadMore, isLoading and hasLoadedAllItems, and loadNextPage
 * requests the next page and appends the parsed products. The loading, reachedEnd, page and
 * generation fields are shared by these paths, and generation lets responses from before a reset
 * be dropped.
 */
package pricefilter;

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
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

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
import app.config.AppConfig;
import app.base.BaseActivity;
import app.network.ApiCallback;
import app.network.ApiError;

import decor.ShadowDecoration;

import java.util.ArrayList;
import java.util.List;

import app.comment.ui.PlaceholderFactory;
import adapters.ProductAdapter;

import model.MenuItem2;
import model.ApiResponse;

import product.ProductDetail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import paging.Paginator;

public class PriceFilterFragment extends Fragment implements Paginator.LoadListener {
    private ProductAdapter adapter;
    private Paginator paginator;
    private TargetedSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView filterText;
    private TextView titleView;
    private TextView emptyView;
    private MaxRecyclerAdapter adAdapter;
    /**
     * True from the start of a request until one of its callbacks finishes; the Paginator reads it
     * through isLoading.
     */
    private boolean loading = false;
    /**
     * Set when a page comes back empty or short; the Paginator reads it through hasLoadedAllItems.
     */
    private boolean reachedEnd = false;
    /**
     * Last requested page; loadNextPage increments it before the request, so the first page asked
     * for is 1.
     */
    private int page = 0;
    /**
     * Incremented on every reset and view creation; each request captures it, and callbacks whose
     * captured value no longer matches are ignored.
     */
    private int generation = 0;

    /**
     * Resolves the saved filter against price_categories.json one level at a time: getName against
     * top-level ids, getType against that entry's childs, then getUrl against the next childs. A
     * level is searched only if the one above matched and has childs, so matching names such as
     * Phones and Android give the label "Phones, Android".
     */
    private void updateFilterLabel() {
        ArrayList<String> options = new ArrayList<>();
        MenuItem2 item = MyApplication.getInstance().apiClient.getSavedPriceFilter();
        if (item != null && !TextUtils.isEmpty(item.getName())) {
            JSONArray jsonArray = (JSONArray) AppUtils.readJsonAsset(this.requireContext(), "price_categories.json");
            JSONArray subJsonArray = null;
            if (jsonArray != null) {
                int i;
                JSONObject jsonObject;
                // A JSONException here, such as an entry without an id, ends the search at this
                // level; names added from earlier levels remain.
                try {
                    for (i = 0; i < jsonArray.length(); ++i) {
                        jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject.getString("id").equals(item.getName())) {
                            options.add(AppUtils.fromHtml(jsonObject.getString("category_name")).toString());
                            if (jsonObject.has("childs")) {
                                subJsonArray = jsonObject.getJSONArray("childs");
                            }
                            break;
                        }
                    }
                } catch (JSONException e) {
                    // no handle needed if error
                }
                if (subJsonArray != null && !TextUtils.isEmpty(item.getType())) {
                    try {
                        jsonArray = subJsonArray;
                        // Cleared so that, when no second-level entry matches, the third level is
                        // not searched with the first level's child array.
                        subJsonArray = null;
                        for (i = 0; i < jsonArray.length(); ++i) {
                            jsonObject = jsonArray.getJSONObject(i);
                            if (jsonObject.getString("id").equals(item.getType())) {
                                options.add(AppUtils.fromHtml(jsonObject.getString("category_name")).toString());
                                if (jsonObject.has("childs")) {
                                    subJsonArray = jsonObject.getJSONArray("childs");
                                }
                                break;
                            }
                        }
                    } catch (JSONException e) {
                        // no handle needed if error
                    }

                    if (subJsonArray != null && !TextUtils.isEmpty(item.getUrl())) {
                        try {
                            jsonArray = subJsonArray;
                            for (i = 0; i < jsonArray.length(); ++i) {
                                jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject.getString("id").equals(item.getUrl())) {
                                    options.add(AppUtils.fromHtml(jsonObject.getString("category_name")).toString());
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            // no handle needed if error
                        }
                    }
                }
            }
        }

        if (options.size() > 0) {
            filterText.setText(TextUtils.join(", ", options));
        } else {
            filterText.setText(getString(R.string.no_filter));
        }
        boolean refresh = false;
        // The stored refresh_price value is read only while this fragment is MainActivity's
        // current one; true gives a full reset, otherwise the existing paginator is kept or a new
        // one is built if there is none.
        Fragment mFragment = ((MainActivity) requireContext()).getCurrentFragment();
        if (mFragment instanceof PriceFilterFragment) {
            String value = AppUtils.popStoredValue("refresh_price");
            if (!TextUtils.isEmpty(value)) {
                refresh = Boolean.parseBoolean(value);
            }
        }
        this.resetPaginator(refresh);
    }

    /**
     * The root view's context is cast to BaseActivity, so the fragment must be hosted by one for
     * the filter screen to open.
     */
    private static void openFilters(View view, View sender) {
        AppUtils.disableTemporarily(sender);
        ((BaseActivity) view.getContext()).navigateTo(".ui.products.ProductPriceFilterActivity", Boolean.FALSE, Boolean.FALSE, null, "top2bottom");
    }

    /**
     * With reset true, unbinds the old paginator, clears the items and paging state, and bumps
     * generation so in-flight responses are discarded. A Paginator is then built whenever none
     * exists, so with reset false and a live paginator nothing changes.
     */
    private void resetPaginator(boolean reset)
    {
        if (reset) {
            if (paginator != null) {
                paginator.unbind();
                paginator = null;
            }
            loading = false;
            reachedEnd = false;
            // The adapter exists only after onCreateView, and every call here comes after it.
            adapter.clearItems();
            page = 0;
            generation++;
        }

        if(paginator == null) {
            paginator = Paginator.with(recyclerView, this)
                    .setLoadingTriggerThreshold(5).addLoadingListItem(true)
                    .setLoadingListItemCreator(new PlaceholderFactory())
                    .build();
        }
    }

    private void loadNextPage()
    {
        // Set before the request so onLoadMore ignores calls until a callback clears it.
        loading = true;
        // The empty-state views are hidden for the request, and onSuccess shows them again if the
        // list is still empty.
        titleView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        page++;
        String searchText = ((MainActivity) requireActivity()).getProductSearchText();
        final int requestGeneration = generation;
        MyApplication.getInstance().apiClient.getProductPrices(page, searchText, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // isAdded guards the requireContext calls below; the generation check drops pages
                // requested before a reset.
                if (!isAdded() || requestGeneration != generation) return;
                List<ProductDetail> products = new ArrayList<>();
                try {
                    // parse json
                    JSONObject o = (JSONObject) response.getParsedData();
                    // Check if the object has the desired keys
                    if (o.has("items")) {
                        int pageSize = 0;
                        // page_size is optional: when absent, only an empty items array ends
                        // paging; with page_size 20 and 12 items, reachedEnd is set.
                        if (o.has("page_size")) pageSize = o.getInt("page_size");
                        JSONArray items = o.getJSONArray("items");

                        // check if reach eof
                        if(items.length() == 0 || (pageSize > 0 && items.length() < pageSize))
                            reachedEnd = true;

                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);

                            // preload thumbnail
                            if (item.has("photos")) {
                                String photo = item.getString("photos");
                                if (photo.length() > 0) {
                                    // Only the first of comma-separated photos is preloaded, and
                                    // only if its URL contains .jpg; the product still keeps the
                                    // full photos string.
                                    if (photo.contains(",")) {
                                        photo = photo.split(",")[0];
                                    }
                                    if (photo.contains(".jpg")) {
                                        photo = AppUtils.toSizedImageUrl(photo, "smalls");
                                        Glide.with(requireContext())
                                                .load(photo)
                                                .apply(new RequestOptions()).preload();
                                    }
                                }
                            }

                            // initialize product detail
                            ProductDetail product = new ProductDetail(
                                    item.getString("id"),
                                    item.getString("encrypted_id"),
                                    item.getString("main_category_id"),
                                    item.getString("category_id"),
                                    item.getString("sub_category_id"),
                                    item.getString("product_name"),
                                    item.has("brand") ? item.getString("brand") : "",
                                    item.has("low_price") ? item.getString("low_price") : null,
                                    item.has("high_price") ? item.getString("high_price") : null,
                                    item.getString("photos"),
                                    item.getString("date_added"),
                                    item.getInt("product_expired"),
                                    "",
                                    null,
                                    null
                            );

                            products.add(product);
                        }

                        // Products are appended once after the loop, so a JSONException on any
                        // item, such as a missing required key, discards the whole page, though
                        // reachedEnd may already be set.
                        adapter.addItems(products);
                    }
                }
                catch(JSONException e) {
                    // no handle needed if error
                }

                // Counts all items held so far, so the empty state appears only when no page has
                // added anything; unbinding stops further load calls.
                if(adapter.getItemCount() == 0) {
                    paginator.unbind();
                    titleView.setText(getString(R.string.title_product_price));
                    titleView.setVisibility(View.VISIBLE);
                    emptyView.setText(getString(R.string.no_products_found));
                    emptyView.setVisibility(View.VISIBLE);
                }
                // Cleared last so the Paginator can ask for the next page only after this one is
                // fully handled.
                loading = false;
            }

            @Override
            public void onError(ApiError error) {
                // Only the generation is checked here; after unbinding no more pages load until a
                // reset, and the message is shown only while the fragment is attached.
                if (requestGeneration != generation) return;
                String errorMessage = error.getMessage();
                paginator.unbind();
                loading = false;
                if(isAdded()) {
                    ((MainActivity) requireActivity()).showErrorMessage(errorMessage);
                }
            }
        });
    }

    private void refreshData() {
        // A full reset clears the list and builds a new paginator before the refresh spinner is
        // hidden.
        this.resetPaginator(true);
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onLoadMore() {
        // Skips duplicate load calls while a request is in flight.
        if(this.loading) return;
        this.loadNextPage();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_product_price, container, false);
        titleView = root.findViewById(R.id.tv_title);
        emptyView = root.findViewById(R.id.tv_not_found);

        // The fragment can outlive its view, so paging state is reset here and generation is
        // bumped to discard responses meant for the old view.
        loading = false;
        reachedEnd = false;
        page = 0;
        generation++;

        String title = getString(R.string.title_product_price);

        root.findViewById(R.id.ll_filter).setVisibility(View.VISIBLE);
        filterText = root.findViewById(R.id.tv_filters);
        ((LinearLayout)root.findViewById(R.id.ll_filter)).setOnClickListener(v -> openFilters(root,v));

        // setup recycler view
        recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setMotionEventSplittingEnabled(false);
        recyclerView.setItemViewCacheSize(10);
        // Drops a paginator bound to a previous RecyclerView; onResume builds a new one for this
        // view.
        if (paginator != null) {
            paginator.unbind();
            paginator = null;
        }

        // pull refresh event
        refreshLayout = root.findViewById(R.id.swipe_container);
        // Both values are in pixels: the pull distance that starts a refresh, and the spinner's
        // end offset.
        refreshLayout.setDistanceToTriggerSync(350);
        refreshLayout.setProgressViewOffset(false, 0, 350);
        refreshLayout.setOnRefreshListener(this::onRefresh);

        // create grid
        StaggeredGridLayoutManager gridLayoutManager =
                new StaggeredGridLayoutManager(getResources().getInteger(R.integer.grid_column),
                        StaggeredGridLayoutManager.VERTICAL);
        gridLayoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(gridLayoutManager);

        // add shadow decorator
        View headerView = LayoutInflater.from(getContext())
                .inflate(R.layout.header_recyclerview_posts, this.recyclerView, false);
        ((TextView) headerView.findViewById(R.id.tv_header)).setText(title);
        // Vertical header with parallax 0.2 and no shadow, because shadowSize is 0; stickyCount
        // equals the column count so the whole first row sits below the header.
        ShadowDecoration shadowDecoration = new ShadowDecoration(headerView,
                false, 0.2F, 0.0F, getResources().getInteger(R.integer.grid_column));
        recyclerView.addItemDecoration(shadowDecoration);

        // add adapter
        adapter = new ProductAdapter(new ArrayList<>());
        adapter.setHasStableIds(true);
        // Scroll position is restored only once the adapter has items, which matters because pages
        // arrive asynchronously.
        adapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY);

        // Ads are placed only when AppConfig.adsEnabled is set; otherwise the product adapter
        // is attached directly.
        if(AppConfig.adsEnabled) {
            // Setup MAX native ads placement
            MaxAdPlacerSettings adPlacerSettings = new MaxAdPlacerSettings(getString(R.string.applovin_native_manual_on_product));

            // ad repeat interval and maximum ad count
            adPlacerSettings.setRepeatingInterval(AppConfig.adRepeatInterval);
            // Ads repeat every AppConfig.adRepeatInterval items, capped at AppConfig.maxAdCount ads.
            adPlacerSettings.setMaxAdCount(AppConfig.maxAdCount);

            // Initialize ad adapter
            if (adAdapter != null) {
                // A recreated view builds a new ad adapter, so the previous one is destroyed
                // first.
                adAdapter.destroy();
            }
            adAdapter = new MaxRecyclerAdapter(adPlacerSettings, adapter,
                    requireActivity());

            // Make ad as full size
            adAdapter.getAdPlacer().setAdSize(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // configure ad using xml
            MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(R.layout.applovin_native_custom_ad_view_product)
                    .setTitleTextViewId(R.id.title_text_view)
                    .setBodyTextViewId(R.id.body_text_view)
                    .setAdvertiserTextViewId(R.id.advertiser_textView)
                    .setIconImageViewId(R.id.icon_image_view)
                    .setMediaContentViewGroupId(R.id.media_view_container)
                    .setOptionsContentViewGroupId(R.id.options_view)
                    .setCallToActionButtonId(R.id.cta_button)
                    .build();
            adAdapter.getAdPlacer().setNativeAdViewBinder(binder);

            // set recyclerview adapter to ad adapter
            recyclerView.setAdapter(adAdapter);
            // setup listener from data adapter to ad adapter
            adapter.setAdAdapter(adAdapter);

            // Ads start loading only after the binder is set and the ad adapter is attached to the
            // list.
            adAdapter.loadAds();
        }
        else {
            // Without ads, the product adapter is attached directly.
            recyclerView.setAdapter(adapter);
        }

        return root;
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
    public void onDestroy()  {
        // The ad adapter is released with the fragment itself, not with its view.
        if(adAdapter != null) {
            adAdapter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // assign category selection label
        this.updateFilterLabel();
    }

    /**
     * Waits one second before refreshing, with the spinner still showing, and skips the refresh if
     * the fragment has been detached by then.
     */
    private void onRefresh() {
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> { if (isAdded()) refreshData(); }, 1000L);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
