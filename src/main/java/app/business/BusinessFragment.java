/*
 * Pages through the business list for MainActivity, and places native ads between rows when
 * AppConfig.adsEnabled is set. onCreateView builds the views and resets the paging state but binds
 * no pager. onResume calls refreshFilterLabel, which writes the filter summary and then calls
 * setupPaging, and that creates the Paginator that later drives onLoadMore and loadNextPage. Each
 * request captures requestGeneration, and both setupPaging(true) and a new view bump it, so
 * replies to older requests are dropped. A swipe calls reload one second later, which clears the
 * list and starts again from page 1.
 */
package app.business;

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

import business.BusinessAdapter;
import app.comment.ui.PlaceholderFactory;
import app.base.BaseActivity;
import app.config.AppConfig;
import decor.ShadowDecoration;
import app.business2.Business;
import model.ApiResponse;
import model.ContactInfo;
import model.UserInfo;
import app.network.ApiCallback;
import app.network.ApiError;
import paging.Paginator;
import app.util.AppUtils;
import app.util.LanguageHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the business list one page at a time; Paginator asks for pages through onLoadMore and polls
 * isLoading and hasLoadedAllItems, so the fields below hold the paging state.
 */
public class BusinessFragment extends Fragment implements Paginator.LoadListener {

    private TextView titleView, notFoundView, filtersView;
    private TargetedSwipeRefreshLayout swipeRefresh;
    private BusinessAdapter adapter;
    private RecyclerView recyclerView;
    // Paging
    private Paginator pager;
    /**
     * Read once per view in onCreateView; it supplies the village for the region label and the
     * coordinates sent with each page request.
     */
    private UserInfo session;
    private MaxRecyclerAdapter adRecyclerAdapter;
    /**
     * loading is true from the start of a request until its reply is handled; endReached turns
     * true on an empty or short page and stays so until a refresh or a new view clears it.
     */
    private boolean loading = false, endReached = false;
    /**
     * Number of the last page asked for; it is incremented before each request, so 0 means nothing
     * has been asked for and the first request is page 1.
     */
    private int page = 0;
    /**
     * Bumped on each refresh and each new view; a callback whose captured value no longer matches
     * returns without touching the list or the flags.
     */
    private int requestGeneration = 0;

    /**
     * Builds a comma-joined summary of the saved business filter, then runs setupPaging, so this
     * method also binds the pager on the first resume. When the filter's email value is numeric,
     * the label shows only the region line for the session village; otherwise it lists phone, last
     * name and first name in that order, skipping empty ones.
     */
    private void refreshFilterLabel() {
        ArrayList<String> filters = new ArrayList<>();
        ContactInfo businessFilter = MyApplication.getInstance().apiClient.getSavedBusinessFilter();
        if (businessFilter != null) {
            if (AppUtils.isNumeric(businessFilter.getEmail())) {
                filters.add(getString(R.string.region_only, session.getVillage()));
            } else {
                if (!TextUtils.isEmpty(businessFilter.getPhone())) {
                    filters.add(businessFilter.getPhone());
                }
                if (!TextUtils.isEmpty(businessFilter.getLastName())) {
                    filters.add(businessFilter.getLastName());
                }
                if (!TextUtils.isEmpty(businessFilter.getFirstName())) {
                    filters.add(businessFilter.getFirstName());
                }
            }
            // The address value, shown with a leading "#", takes the place of a category label;
            // only when it is empty is the avatar value looked up as a category id.
            String keywords = businessFilter.getAddress();
            if (!TextUtils.isEmpty(keywords)) {
                filters.add("#"+keywords);
            } else if (!TextUtils.isEmpty(businessFilter.getAvatar())) {
                String langCode = LanguageHelper.getLanguage();
                // The asset is read as a JSON array of objects, each with an id, a name object
                // keyed by language code, and a childs array of the same shape; the nickname value
                // is matched against the child ids.
                JSONArray jsonArr = (JSONArray) AppUtils.readJsonAsset(this.requireContext(), "biz_categories.json");
                if (jsonArr != null) {
                    try {
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject cat = jsonArr.getJSONObject(i);
                            if (cat.getString("id").equals(businessFilter.getAvatar())) {
                                // If the name object lacks the current language code, getString
                                // throws, and the catch below keeps whatever labels were added
                                // before.
                                filters.add(cat.getJSONObject("name").getString(langCode));
                                if (!TextUtils.isEmpty(businessFilter.getNickname())) {
                                    JSONArray childs = cat.getJSONArray("childs");
                                    for (int c = 0; c < childs.length(); c++) {
                                        JSONObject sCat = childs.getJSONObject(c);
                                        if (sCat.getString("id").equals(businessFilter.getNickname())) {
                                            filters.add(sCat.getJSONObject("name").getString(langCode));
                                            break;
                                        }
                                    }
                                }
                                // Stops at the first matching category id, so later entries with
                                // the same id are never read.
                                break;
                            }
                        }
                    } catch (JSONException ignored) {}
                }
            }
        }
        // Example: phone "0812" with empty names and address "bakery" gives "0812, #bakery"; a
        // null filter or all-empty values fall back to the no-filter string.
        if (filters.size() > 0) {
            filtersView.setText(TextUtils.join(", ", filters));
        } else {
            filtersView.setText(getString(R.string.no_filter));
        }
        boolean refresh = false;
        // The stored refresh flag is read only while this fragment is the activity's current one;
        // otherwise refresh stays false and setupPaging keeps the existing list and pager.
        Fragment fragment = ((MainActivity) this.requireContext()).getCurrentFragment();
        if (fragment instanceof BusinessFragment) {
            String refreshBusiness = AppUtils.popStoredValue("refresh_business");
            if (!TextUtils.isEmpty(refreshBusiness)) {
                // Any text other than "true", in any letter case, parses as false.
                refresh = Boolean.parseBoolean(refreshBusiness);
            }
        }
        setupPaging(refresh);
    }

    /**
     * Static, so it holds no reference to the fragment; it briefly disables the tapped button
     * against repeat taps and opens the filter screen through the view's context, which must be a
     * BaseActivity for the cast to succeed.
     */
    private static void openFilters(View view, View button) {
        AppUtils.disableTemporarily(button);

        BaseActivity baseActivity = (BaseActivity) view.getContext();
        baseActivity.navigateTo(".ui.business.BusinessFilterActivity", false, false, null, "top2bottom");
    }

    /**
     * Runs from scheduleRefresh once the delay ends, and stops the swipe spinner only after paging
     * has been reset.
     */
    private void reload() {
        setupPaging(true);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Sets loading first, so an onLoadMore arriving during the request returns at once.
     */
    private void loadNextPage() {
        loading = true;
        titleView.setVisibility(View.GONE);
        notFoundView.setVisibility(View.GONE);

        // Incremented before the request is sent, so after a reset the first call asks for page 1
        // and each later call asks for the next page.
        page++;
        // Captured now, so a reply that arrives after setupPaging(true) or a new view can tell
        // that it belongs to an older list.
        final int generation = requestGeneration;
        // The activity's current search text goes with every page, so a change to it only affects
        // pages asked for after the change.
        String keywords = ((MainActivity) this.requireActivity()).getBusinessSearchText();
        MyApplication.getInstance().apiClient.getBusinesses(page, keywords, session.getLat(), session.getLon(), false, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse result) {
                if (generation != requestGeneration) return;
                List<Business> items = new ArrayList<>();
                try {
                    JSONObject payload = (JSONObject) result.getParsedData();
                    if (payload.has("items")) {
                        int pageSize = 0;
                        if (payload.has("page_size"))
                            pageSize = payload.getInt("page_size");
                        JSONArray arr = payload.getJSONArray("items");
                        // Example: with page_size 20, a page of 12 items ends paging and a full
                        // page of 20 does not; when page_size is absent, only an empty page ends
                        // it.
                        if (arr.length() == 0 || (pageSize > 0 && arr.length() < pageSize)) {
                            endReached = true;
                        }
                        for (int idx = 0; idx < arr.length(); idx++) {
                            JSONObject post = arr.getJSONObject(idx);
                            // getString on a required key such as id or lat throws if the key is
                            // missing, which skips the rest of the loop and addItems, so the whole
                            // page is dropped while endReached may already be set. Optional keys
                            // fall back to an empty string, to null, or to "N" for is_verified.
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

                // The empty state shows only when the list is still empty after this page; the
                // pager is then unbound, so no further page is requested until a refresh builds a
                // new one.
                if (adapter.getItemCount() == 0 && isAdded()) {
                    pager.unbind();
                    titleView.setText(BusinessFragment.this.getString(R.string.title_business));
                    titleView.setVisibility(View.VISIBLE);
                    notFoundView.setText(BusinessFragment.this.getString(R.string.no_business_found));
                    notFoundView.setVisibility(View.VISIBLE);
                }

                // Cleared last, after the list has been updated, and also when parsing failed, so
                // the next onLoadMore call is let through.
                loading = false;
            }

            @Override
            public void onError(ApiError result) {
                if (generation != requestGeneration) return;
                String reason = result.getMessage();
                // Any error stops paging beyond this page: the pager is unbound and stays so until
                // setupPaging(true) or a new view replaces it, because onResume without a refresh
                // reuses the unbound pager.
                pager.unbind();
                loading = false;
                // The message is shown only while the fragment is attached, since requireActivity
                // throws otherwise.
                if (isAdded()) {
                    ((MainActivity) BusinessFragment.this.requireActivity()).showErrorMessage(reason);
                }
            }
        });
    }

    /**
     * With refresh false, this only creates a pager when none exists, so returning to the screen
     * keeps the loaded list. With refresh true, it drops the pager, clears the items and paging
     * flags, and bumps requestGeneration before building a new pager.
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
            requestGeneration++;
        }
        if (pager == null) {
            pager = Paginator.with(recyclerView, this)
                    .setLoadingTriggerThreshold(5)
                    .addLoadingListItem(true)
                    .setLoadingListItemCreator(new PlaceholderFactory())
                    .build();
        }
    }

    @Override
    public void onLoadMore() {
        // Drops calls while a request is in flight, so the same page is never asked for twice.
        if (loading)
            return;

        loadNextPage();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_business, container, false);

        session = MyApplication.getInstance().userSettings;

        titleView = root.findViewById(R.id.tv_title);
        notFoundView = root.findViewById(R.id.tv_not_found);
        // A pager left from an earlier view is tied to the old list, so it is dropped here and
        // rebuilt by setupPaging from onResume; the generation bump below makes replies for the
        // old list be ignored.
        if (pager != null) {
            pager.unbind();
            pager = null;
        }
        requestGeneration++;
        loading = false;
        endReached = false;
        page = 0;
        String recyclerLabel = getString(R.string.title_business);

        root.findViewById(R.id.ll_filter).setVisibility(View.VISIBLE);
        filtersView = root.findViewById(R.id.tv_filters);
        LinearLayout filterButton = root.findViewById(R.id.ll_filter);
        filterButton.setOnClickListener(v -> openFilters(root, v));
        swipeRefresh = root.findViewById(R.id.swipe_container);
        // The swipe must travel 350 px before a refresh fires, and the spinner comes to rest at
        // the same offset.
        swipeRefresh.setDistanceToTriggerSync(350);
        swipeRefresh.setProgressViewOffset(false, 0, 350);
        swipeRefresh.setOnRefreshListener(this::scheduleRefresh);
        adapter = new BusinessAdapter(new ArrayList<>(), 0);
        adapter.setHasStableIds(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(root.getContext(), RecyclerView.VERTICAL, false);
        mLayoutManager.setReverseLayout(false);
        recyclerView = root.findViewById(R.id.recycler_view);
        recyclerView.setMotionEventSplittingEnabled(false); // Disable multi swipe gesture
        recyclerView.setLayoutManager(mLayoutManager);
        View recyclerViewHeader = LayoutInflater.from(getContext()).inflate(R.layout.header_recyclerview_posts, recyclerView, false);
        TextView headerLabel = recyclerViewHeader.findViewById(R.id.tv_header);
        headerLabel.setText(recyclerLabel);
        // The inflated header view is handed to ShadowDecoration instead of being added to the
        // adapter as a row.
        ShadowDecoration shadowDecoration = new ShadowDecoration(recyclerViewHeader, false, 0.2f, 0.0f, 1);
        recyclerView.addItemDecoration(shadowDecoration);
        if (AppConfig.adsEnabled) {
            // Wrap the business adapter so native ads are placed between the items
            MaxAdPlacerSettings adPlacerSettings = new MaxAdPlacerSettings(getString(R.string.applovin_native_manual_on_business));
            // An ad repeats every AppConfig.adRepeatInterval items, with at most AppConfig.maxAdCount ads
            // placed.
            adPlacerSettings.setRepeatingInterval(AppConfig.adRepeatInterval);
            adPlacerSettings.setMaxAdCount(AppConfig.maxAdCount);
            // An ad adapter left from an earlier view is destroyed before the new one replaces it.
            if (adRecyclerAdapter != null) {
                adRecyclerAdapter.destroy();
            }
            adRecyclerAdapter = new MaxRecyclerAdapter(adPlacerSettings, adapter, this.requireActivity());
            adRecyclerAdapter.getAdPlacer().setAdSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            adRecyclerAdapter.getAdPlacer().setNativeAdViewBinder(new MaxNativeAdViewBinder.Builder(R.layout.applovin_native_custom_ad_view_business)
                    .setTitleTextViewId(R.id.title_text_view)
                    .setBodyTextViewId(R.id.body_text_view)
                    .setAdvertiserTextViewId(R.id.advertiser_textView)
                    .setIconImageViewId(R.id.icon_image_view)
                    .setMediaContentViewGroupId(R.id.media_view_container)
                    .setOptionsContentViewGroupId(R.id.options_view)
                    .setCallToActionButtonId(R.id.cta_button)
                    .build());
            recyclerView.setAdapter(adRecyclerAdapter);
            // The business adapter gets a link back to the wrapper, and ads start loading only
            // after the wrapper has been set on the list.
            adapter.setAdAdapter(adRecyclerAdapter);
            adRecyclerAdapter.loadAds();
        } else {
            recyclerView.setAdapter(adapter);
        }

        return root;
    }

    @Override
    public void onDestroy() {
        // Releases the ad wrapper when the fragment itself is destroyed; a view rebuild is handled
        // in onCreateView instead.
        if (adRecyclerAdapter != null) {
            adRecyclerAdapter.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Besides updating the label, this binds the pager on the first resume and applies any
        // pending refresh request.
        refreshFilterLabel();
    }

    private void scheduleRefresh() {
        // The reload runs one second after the swipe, and is skipped if the fragment has been
        // detached by then.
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
        // Stays true after a short or empty page until setupPaging(true) or a new view resets it.
        return endReached;
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
