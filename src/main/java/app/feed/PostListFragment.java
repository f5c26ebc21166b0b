package app.feed;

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

import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.applovin.mediation.nativeAds.adPlacer.MaxAdPlacerSettings;
import com.applovin.mediation.nativeAds.adPlacer.MaxRecyclerAdapter;
import com.apps.tetanggamu.R;
import com.apps.tetanggamu.helpers.TargetedSwipeRefreshLayout;

import app.base.BaseActivity;
import app.comment.ui.PlaceholderFactory;
import app.comment.ui.PostAdapter2;
import app.config.AppConfig;
import app.player.PlayerHost;
import paging.Paginator;

import java.util.ArrayList;

/**
 * Feed fragment that shows posts in a vertical list and acts as the paginator's LoadListener. The
 * paginator reads loading and reachedEnd through isLoading and hasLoadedAllItems, so these fields must stay
 * in step with any fetch a subclass runs.
 */
public class PostListFragment extends Fragment implements Paginator.LoadListener {

    public TextView titleView, notFoundView;
    private TargetedSwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    public PostAdapter2 postAdapter;
    private MaxRecyclerAdapter adRecyclerAdapter;
    private final Handler refreshHandler = new Handler(Looper.getMainLooper());
    public Paginator loader;
    public boolean loading = false;
    public boolean reachedEnd = false;
    public int page = 0;
    /** Raised by each forced reload; an answer to a request made before it is dropped. */
    public int generation = 0;

    /**
     * Runs after the delay posted by onSwipeRefresh. The spinner is stopped only once the reload
     * has been started.
     */
    private void reloadPosts() {
        loadPosts(true);

        // Cancel swipe animation
        swipeRefresh.setRefreshing(false);
    }

    /**
     * With forceReload, cancels the current loader and resets the paging state and the list, so
     * loading starts over from the first page. Without it, a loader is built only when none
     * exists, so repeated calls keep the current one.
     */
    public void loadPosts(boolean forceReload) {
        if (forceReload) {
            if (loader != null) {
                loader.unbind();
                loader = null;
            }

            // Set variables
            loading = false;
            reachedEnd = false;
            postAdapter.clearPosts();
            page = 0;
            generation++;
        }

        // A loader cancelled above has been set to null, so this always builds a fresh one after a
        // forced reload.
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
        View view = inflater.inflate(R.layout.fragment_posts, container, false);
        titleView = view.findViewById(R.id.tv_title);
        notFoundView = view.findViewById(R.id.tv_not_found);
        swipeRefresh = view.findViewById(R.id.swipe_container);
        // The same 350 px is used for the trigger distance and for the spinner's resting offset,
        // so the spinner settles where the pull fires.
        swipeRefresh.setDistanceToTriggerSync(350);
        swipeRefresh.setProgressViewOffset(false, 0, 350); // 1st parameter: scale and alpha with a progress view, 3rd parameter: final position of the progress view
        swipeRefresh.setOnRefreshListener(this::onSwipeRefresh);

        recyclerView = view.findViewById(R.id.recycler_view);

        // With splitting off, a second finger cannot send touches to a different child at the same
        // time.
        recyclerView.setMotionEventSplittingEnabled(false);

        recyclerView.setItemViewCacheSize(10);

        // Release any existing loader
        if (loader != null) {
            loader.unbind();
            loader = null;
        }

        PlayerHost playerHost = new PlayerHost(
                view.getContext(),
                R.id.exo_player,
                false,
                2f,
                2,
                false,
                false,
                true,
                0,
                0,
                null);

        // Post list adapter
        postAdapter = new PostAdapter2(new ArrayList<>(), playerHost, this);
        // PREVENT_WHEN_EMPTY holds back scroll restoration until items exist. A saved position is
        // then not spent on the empty list shown before the first page arrives.
        postAdapter.setStateRestorationPolicy(RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY);

        // Post list adapter needs to declare and assign IDs for each item in the data set
        postAdapter.setHasStableIds(true);

        // Stable IDs must be set before setAdapter below. RecyclerView refuses to change them once
        // the adapter has observers.
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);

        // Ads are set up only when AppConfig.adsEnabled is set. Otherwise the post adapter is
        // attached directly.
        if (AppConfig.adsEnabled) {
            // AppLovin Max
            MaxAdPlacerSettings maxAdPlacerSettings = new MaxAdPlacerSettings(getString(R.string.applovin_native_manual_on_post));

            // Determines how often to place an ad in the stream.
            maxAdPlacerSettings.setRepeatingInterval(AppConfig.adRepeatInterval);

            // Determines how many ads to place in the stream.
            maxAdPlacerSettings.setMaxAdCount(AppConfig.maxAdCount);

            // MaxRecyclerAdapter wraps the post adapter and inserts native ads into the stream.
            if (adRecyclerAdapter != null) {
                adRecyclerAdapter.destroy();
            }
            adRecyclerAdapter = new MaxRecyclerAdapter(maxAdPlacerSettings, postAdapter, requireActivity());
            adRecyclerAdapter.getAdPlacer().setAdSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            adRecyclerAdapter.getAdPlacer().setNativeAdViewBinder(new MaxNativeAdViewBinder.Builder(R.layout.applovin_native_custom_ad_view_post)
                    .setTitleTextViewId(R.id.title_text_view)
                    .setBodyTextViewId(R.id.body_text_view)
                    .setAdvertiserTextViewId(R.id.advertiser_textView)
                    .setIconImageViewId(R.id.icon_image_view)
                    .setMediaContentViewGroupId(R.id.media_view_container)
                    .setOptionsContentViewGroupId(R.id.options_view)
                    .setCallToActionButtonId(R.id.cta_button)
                    .build());
            // The RecyclerView gets the wrapper, not postAdapter, and postAdapter is also handed
            // the wrapper.
            recyclerView.setAdapter(adRecyclerAdapter);
            postAdapter.setAdAdapter(adRecyclerAdapter);
            adRecyclerAdapter.loadAds();
            // AppLovin Max
        } else {
            recyclerView.setAdapter(postAdapter);
        }

        playerHost.attachTo(recyclerView);
        return view;
    }

    /**
     * This runs after onDestroyView, which has already removed the placed ads.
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
            for (int i = adRecyclerAdapter.getItemCount() - 1; i >= 0; i--) {
                adRecyclerAdapter.getAdPlacer().removeItem(i);
            }
        }

        refreshHandler.removeCallbacksAndMessages(null);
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
     * Left empty here, so this fragment itself never fetches a page when the paginator asks for
     * more.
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
     * The 1000 ms delay keeps the spinner visible for at least a second before reloadPosts clears
     * it.
     */
    private void onSwipeRefresh() {

        // Use Handler to wait a while before reloading and cancelling the animation
        refreshHandler.postDelayed(this::reloadPosts, 1000);
    }
}
