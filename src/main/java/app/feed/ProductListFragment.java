package app.feed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.apps.tetanggamu.R;
import com.apps.tetanggamu.helpers.TargetedSwipeRefreshLayout;

import app.base.BaseActivity;
import app.comment.ui.PlaceholderFactory;
import app.comment.ui.ProductAdapter;
import app.config.AppConfig;
import paging.Paginator;

import java.util.ArrayList;

/**
 * Product grid that acts as the paginator's LoadListener. Subclasses set loading, reachedEnd and
 * page around their own fetches, and the paginator reads them through isLoading and hasLoadedAllItems.
 */
public class ProductListFragment extends Fragment implements Paginator.LoadListener {

    public LinearLayout filterLayout;
    public TextView titleView, notFoundView;
    private TargetedSwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    public ProductAdapter productAdapter;
    private MaxRecyclerAdapter adRecyclerAdapter;
    public Paginator loader;
    public boolean loading = false;
    public boolean reachedEnd = false;
    public int page = 0;
    /** Raised by each forced reload; an answer to a request made before it is dropped. */
    public int generation = 0;

    /**
     * Runs after the delay posted by onSwipeRefresh. The spinner is stopped only after the reload
     * has been started.
     */
    private void reloadProducts() {
        loadProducts(true);

        // Cancel swipe animation
        swipeRefresh.setRefreshing(false);
    }

    /**
     * With forceReload, cancels the loader and resets loading, reachedEnd, page and the list.
     * Without it, only creates a loader when none exists, so repeated calls keep the current one.
     */
    public void loadProducts(boolean forceReload) {
        if (forceReload) {
            if (loader != null) {
                loader.unbind();
                loader = null;
            }

            // Set variables
            loading = false;
            reachedEnd = false;
            productAdapter.clearPosts();
            // A subclass that increments page before each request will ask for page 1 next.
            page = 0;
            generation++;
        }

        // A loader cancelled above has been nulled, so a forced reload always builds a new one
        // here.
        if (loader == null) {
            // Create loader and add it to the RecyclerView
            loader = Paginator.with(recyclerView, this)
                    .setLoadingTriggerThreshold(5)
                    .addLoadingListItem(true) // enable loader
                    .setLoadingListItemCreator(new PlaceholderFactory()) // custom placeholder
                    .setLoadingListItemSpanSizeLookup(() -> getFirstPage())
                    .build();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_products, container, false);
        filterLayout = view.findViewById(R.id.ll_filter);
        titleView = view.findViewById(R.id.tv_title);
        notFoundView = view.findViewById(R.id.tv_not_found);
        swipeRefresh = view.findViewById(R.id.swipe_container);
        // The same 350 px is used for the trigger distance and the spinner's resting offset.
        swipeRefresh.setDistanceToTriggerSync(350);
        swipeRefresh.setProgressViewOffset(false, 0, 350); // 1st parameter: scale and alpha with a progress view, 3rd parameter: final position of the progress view
        swipeRefresh.setOnRefreshListener(this::onSwipeRefresh);

        recyclerView = view.findViewById(R.id.recycler_view);

        // With splitting off, a second finger cannot dispatch to another child at the same time.
        recyclerView.setMotionEventSplittingEnabled(false);

        recyclerView.setItemViewCacheSize(10);

        // Release any existing loader
        if (loader != null) {
            loader.unbind();
            loader = null;
        }

        // Product list adapter
        productAdapter = new ProductAdapter(new ArrayList<>(), false);

        // Product list adapter needs to declare and assign IDs for each item in the data set
        productAdapter.setHasStableIds(true);
        // Both settings come before setAdapter. Stable IDs cannot be changed once the adapter has
        // observers, and PREVENT_WHEN_EMPTY keeps scroll restoration waiting until items exist.
        productAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY);
        // The column count comes from R.integer.grid_column, so it can differ per resource
        // qualifier.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(getResources().getInteger(R.integer.grid_column), StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);

        // Ads are set up only when AppConfig.adsEnabled is set. Otherwise productAdapter is
        // attached directly.
        if (AppConfig.adsEnabled) {
            // AppLovin Max
            MaxAdPlacerSettings maxAdPlacerSettings = new MaxAdPlacerSettings(getString(R.string.applovin_native_manual_on_product));

            // Determines how often to place an ad in the stream.
            maxAdPlacerSettings.setRepeatingInterval(AppConfig.adRepeatInterval);

            // Determines how many ads to place in the stream.
            maxAdPlacerSettings.setMaxAdCount(AppConfig.maxAdCount);

            // MaxRecyclerAdapter wraps the product adapter and inserts native ads into the stream.
            adRecyclerAdapter = new MaxRecyclerAdapter(maxAdPlacerSettings, productAdapter, requireActivity());
            adRecyclerAdapter.getAdPlacer().setAdSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            adRecyclerAdapter.getAdPlacer().setNativeAdViewBinder(new MaxNativeAdViewBinder.Builder(R.layout.applovin_native_custom_ad_view_product)
                    .setTitleTextViewId(R.id.title_text_view)
                    .setBodyTextViewId(R.id.body_text_view)
                    .setAdvertiserTextViewId(R.id.advertiser_textView)
                    .setIconImageViewId(R.id.icon_image_view)
                    .setMediaContentViewGroupId(R.id.media_view_container)
                    .setOptionsContentViewGroupId(R.id.options_view)
                    .setCallToActionButtonId(R.id.cta_button)
                    .build());
            // The list shows the wrapper, and productAdapter is also given a reference to it.
            recyclerView.setAdapter(adRecyclerAdapter);
            productAdapter.setAdRecyclerAdapter(adRecyclerAdapter);
            adRecyclerAdapter.loadAds();
            // AppLovin Max
        } else {
            recyclerView.setAdapter(productAdapter);
        }

        return view;
    }

    /**
     * Runs after onDestroyView, which has already removed the placed ads.
     */
    @Override
    public void onDestroy() {
        // Destroy all native ads
        if (adRecyclerAdapter != null) {
            adRecyclerAdapter.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Remove the ads placed in the list before the view is destroyed
        if (adRecyclerAdapter != null && adRecyclerAdapter.getAdPlacer() != null) {
            for (int i = 0; i < adRecyclerAdapter.getItemCount(); i++) {
                adRecyclerAdapter.getAdPlacer().removeItem(i);
            }
        }

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseActivity) requireActivity()).logScreenView(this.getClass().getSimpleName());
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        return reachedEnd;
    }

    /**
     * Left empty here; a subclass must override it for pages to be fetched.
     */
    @Override
    public void onLoadMore() {
    }

    /**
     * The paginator's first page is 1.
     */
    private static int getFirstPage() {
        return 1;
    }

    /**
     * The 1000 ms delay keeps the spinner visible for at least a second before reloadProducts
     * clears it.
     */
    private void onSwipeRefresh() {

        // Use Handler to wait a while before reloading and cancelling the animation
        new Handler(Looper.getMainLooper()).postDelayed(() -> { if (isAdded()) reloadProducts(); }, 1000);
    }
}
