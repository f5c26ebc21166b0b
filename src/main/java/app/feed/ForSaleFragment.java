/*
 * Shows a paged list of "for-sale" posts with two filters: an audience spinner (everyone, or only
 * the user's village) and a sub-category spinner built from the bundled categories.json asset.
 * onCreateView builds the header and both spinners, and each spinner selection stores its filter
 * in a field and calls loadProducts(true). Each onLoadMore fetches the next page through
 * loadForSalePosts, which reads those fields, parses the items into Post objects and appends them
 * to productAdapter. onResume first applies any edited post left in AppUtils' stored values, then
 * calls loadProducts. The shared loading flag and generation counter keep one request in flight
 * and drop replies that arrive after generation changes.
 */
package app.feed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.apps.tetanggamu.MainActivity;
import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.skydoves.powerspinner.PowerSpinnerView;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;

import app.util.AppUtils;
import app.util.LanguageHelper;
import app.network.ApiCallback;
import app.network.ApiError;
import decor.ShadowDecoration;
import model.ApiResponse;
import model.UserInfo;
import com.google.gson.Gson;
import app.entity.Post;
import widget.SpinnerAdapter;
import widget.SpinnerItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForSaleFragment extends ProductListFragment {
    /**
     * Audience filter. True sends an empty village so posts from every village come back, and
     * false sends the user's village id. The field outlives the view, so a recreated spinner shows
     * the last choice.
     */
    private boolean anyone = true;
    /**
     * Selected sub-category id, where empty means all categories. The category spinner sets it
     * from subCategories.
     */
    private String categoryId = "";
    /**
     * Children of the "for-sale" entry in categories.json, in spinner order shifted by one because
     * index 0 is the all-categories item. It stays null when the asset cannot be read or has no
     * such entry, and then no category listener is registered.
     */
    private JSONArray subCategories;

    @Override
    public void onLoadMore() {
        // Ignoring calls while a request is pending stops page from being advanced twice for one
        // scroll, which would skip a page.
        if (loading) return;
        loadForSalePosts();
    }

    private void loadForSalePosts() {
        loading = true;
        titleView.setVisibility(View.GONE);
        notFoundView.setVisibility(View.GONE);
        // page advances before the request is sent, and onError does not roll it back.
        page++;

        UserInfo userInfo = MyApplication.getInstance().userSettings;
        // userSettings is read on every page, so a change of the user's village applies from the
        // next request on.
        String village = anyone ? "" : userInfo.getVillageId();

        // The callbacks compare this captured value with the current generation. When they differ,
        // the reply is dropped without clearing loading or touching any view.
        final int requestGeneration = generation;
        MyApplication.getInstance().apiClient.getUserPosts("", page, "for-sale", "", categoryId,
                false, false, false, false, village, "", "", "", new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (requestGeneration != generation) return;
                try {
                    // jsonLike defaults to an empty array so every Post receives a non-null
                    // user_likes array even when the reply has none.
                    JSONArray jsonArray, jsonLike = new JSONArray();
                    String fileUrls;
                    JSONObject response_obj = (JSONObject) response.getParsedData(), json;
                    if (response_obj.has("user_likes")) {
                        jsonLike = response_obj.getJSONArray("user_likes");
                    }
                    // Group membership comes from the reply's top-level "group" object, not from
                    // each item, and is passed to the adapter before the new posts are appended.
                    if (response_obj.has("group")) {
                        JSONObject group_obj = response_obj.getJSONObject("group");
                        if (group_obj.has("my_groups")) {
                            productAdapter.setGroupJoinStatus(group_obj.getJSONObject("my_groups"));
                        }
                    }
                    if (response_obj.has("items")) {
                        int page_size = 0;
                        if (response_obj.has("page_size")) {
                            page_size = response_obj.getInt("page_size");
                        }
                        jsonArray = response_obj.getJSONArray("items");
                        // A page ends the list when it is empty or shorter than page_size. For
                        // example, with page_size 20, a page of 13 items sets reachedEnd and a
                        // page of 20 does not. A missing or zero page_size leaves only an empty
                        // page as the end signal.
                        if (jsonArray.length() == 0 || (page_size > 0 && jsonArray.length() < page_size)) {
                            reachedEnd = true;
                        }

                        List<Post> posts = new ArrayList<>();
                        Post post;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            json = jsonArray.getJSONObject(i);
                            if (json.has("files")) {
                                fileUrls = json.getString("files");
                                if (fileUrls.length() > 0) {
                                    // Preload a small version of the first attached image
                                    String firstFile = fileUrls;
                                    // files is one comma-separated string, so "a.jpg,b.png"
                                    // preloads only "a.jpg", and a single name without commas is
                                    // used as it is.
                                    if (fileUrls.contains(",")) {
                                        firstFile = fileUrls.split(",")[0];
                                    }
                                    // isAdded guards requireContext, which throws once the
                                    // fragment is detached. Only names containing ".jpg" are
                                    // preloaded, while the full files string is still stored in
                                    // the Post.
                                    if (firstFile.contains(".jpg") && isAdded()) {
                                        Glide.with(requireContext())
                                                .load(AppUtils.toSizedImageUrl(firstFile, "smalls"))
                                                .apply(new RequestOptions())
                                                .preload();
                                    }
                                }
                            } else {
                                fileUrls = "";
                            }
                            // Keys read without has() are required. A single missing key throws,
                            // and the catch below discards the whole page because appendPosts runs
                            // after the loop.
                            post = new Post(
                                    json.getString("id"),
                                    json.getString("encrypted_id"),
                                    json.getInt("village_id"),
                                    json.getString("village"),
                                    json.getInt("group_id"),
                                    json.getInt("business_id"),
                                    json.getString("post_status"),
                                    json.getString("post_title"),
                                    json.getString("post_type"),
                                    json.getInt("main_category_id"),
                                    json.getString("main_category"),
                                    json.getString("main_category_permalink"),
                                    json.getInt("category_id"),
                                    json.has("category") ? json.getString("category") : "",
                                    json.getString("post_description"),
                                    fileUrls,
                                    json.getString("post_date"),
                                    json.getInt("post_timestamp"),
                                    json.getInt("expired_timestamp"),
                                    json.getInt("last_timestamp"),
                                    json.getString("user_id"),
                                    json.getString("display_name"),
                                    json.getString("user_nicename"),
                                    json.getString("avatar"),
                                    json.getInt("user_status"),
                                    json.getString("user_village"),
                                    json.getInt("comments"),
                                    json.getString("comment_closed"),
                                    json.getInt("likes"),
                                    jsonLike,
                                    json.has("price") ? json.getString("price") : "",
                                    json.getString("product_sold"),
                                    json.has("event_start_date") ? json.getString("event_start_date") : "",
                                    json.has("event_end_date") ? json.getString("event_end_date") : "",
                                    json.has("additional_info") ? json.getString("additional_info") : null,
                                    json.has("group") ? json.getJSONObject("group") : null,
                                    json.has("business") ? json.getJSONObject("business") : null,
                                    json.getString("is_edit")
                            );
                            posts.add(post);
                        }

                        productAdapter.appendPosts(posts);
                    }
                } catch (JSONException ignored) {}

                // Runs even after a parse failure, so an empty adapter shows the empty state. The
                // isAdded check guards the getString calls, and loader.unbind is only called here
                // when nothing is listed.
                if (productAdapter.getItemCount() == 0 && isAdded()) {
                    loader.unbind();
                    titleView.setText(getString(R.string.title_for_sale));
                    titleView.setVisibility(View.VISIBLE);
                    notFoundView.setText(getString(R.string.no_posts_found));
                    notFoundView.setVisibility(View.VISIBLE);
                }
                // Cleared on every success path, including after a swallowed JSONException, so the
                // next scroll can request again.
                loading = false;
            }

            @Override
            public void onError(ApiError error) {
                if (requestGeneration != generation) return;
                String errorMessage = error.getMessage();
                loader.unbind();
                loading = false;
                // The loader and the loading flag are reset even when the fragment is detached.
                // Only the error message and the swipe-down hint need the activity and its
                // resources.
                if (isAdded()) {
                    ((MainActivity) requireActivity()).showErrorMessage(errorMessage);
                    notFoundView.setText(getString(R.string.swipe_down_to_reload_content));
                    notFoundView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // A null view from the parent means there are no inherited views to set up, so the method
        // returns before touching filterLayout or recyclerView.
        if (view == null) return null;

        UserInfo userInfo = MyApplication.getInstance().userSettings;
        JSONArray categories;
        String langKey = LanguageHelper.getLanguage();

        filterLayout.setVisibility(View.VISIBLE);
        View headerView = LayoutInflater.from(getContext())
                .inflate(R.layout.header_recyclerview_posts, recyclerView, false);
        // This local titleView belongs to the list header and shadows the inherited titleView
        // field, which is the one loadForSalePosts hides and shows.
        TextView titleView = headerView.findViewById(R.id.tv_header);
        titleView.setText(getString(R.string.title_for_sale));
        // The header view goes to a ShadowDecoration instead of the adapter, with the integer
        // resource R.integer.grid_column as its last argument.
        ShadowDecoration decoration = new ShadowDecoration(headerView, false, 0.2f, 0.f,
                getResources().getInteger(R.integer.grid_column));

        recyclerView.addItemDecoration(decoration);

        PowerSpinnerView anyoneSpinner = view.findViewById(R.id.sv_audience);
        PowerSpinnerView categorySpinner = view.findViewById(R.id.sv_category);

        anyoneSpinner.setLifecycleOwner(this);
        categorySpinner.setLifecycleOwner(this);

        // Touching outside an open popup closes it.
        anyoneSpinner.setSpinnerOutsideTouchListener((_view, motionEvent) -> {
            anyoneSpinner.dismiss();
        });
        categorySpinner.setSpinnerOutsideTouchListener((_view, motionEvent) -> {
            categorySpinner.dismiss();
        });

        anyoneSpinner.setSpinnerAdapter(new SpinnerAdapter(anyoneSpinner));
        List<SpinnerItem> items = new ArrayList<>();
        // Index 0 is everyone and index 1 is the user's own village, whose name appears in the
        // label. The selection listener below relies on this order.
        String[] options = {getString(R.string.anyone),
                getString(R.string.region_only, userInfo.getVillage())};
        for (String option : options) {
            items.add(new SpinnerItem(option, null));
        }
        anyoneSpinner.setItems(items);
        // The choice is restored before the listener is attached, so this selection never reaches
        // the listener and triggers no reload.
        anyoneSpinner.selectItemByIndex(anyone ? 0 : 1);
        anyoneSpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, view.getContext()));
        anyoneSpinner.setOnSpinnerItemSelectedListener((oldIndex, oldObj, newIndex, newObj) -> {
            anyoneSpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, view.getContext()));
            // Any index other than 0 means region only. loadProducts(true) then reloads the list
            // with the new filter.
            anyone = (newIndex == 0);
            loadProducts(true);
        });

        categories = (JSONArray) AppUtils.readJsonAsset(view.getContext(), "categories.json");
        // When the asset cannot be read as a JSON array, the category spinner gets no adapter, no
        // items and no listener.
        if (categories != null) {
            categorySpinner.setSpinnerAdapter(new SpinnerAdapter(categorySpinner));
            JSONObject item;
            try {
                String permalink;
                items = new ArrayList<>();
                items.add(new SpinnerItem(getString(R.string.all_categories), null));
                // Only the sub-categories of the "for-sale" category are offered
                for (int i = 0; i < categories.length(); i++) {
                    item = categories.getJSONObject(i);
                    permalink = item.getString("permalink");
                    // Only the first entry with permalink "for-sale" is used. Its childs fill the
                    // spinner after the all-categories item, labelled with the name for the key
                    // returned by LanguageHelper.
                    if (permalink.equals("for-sale")) {
                        subCategories = item.getJSONArray("childs");
                        for (int j = 0; j < subCategories.length(); j++) {
                            item = subCategories.getJSONObject(j);
                            items.add(new SpinnerItem(item.getJSONObject("name").getString(langKey), null));
                        }
                        break;
                    }
                }
                // Skipped if any JSONException is thrown in the loop, in which case the spinner
                // keeps no items.
                categorySpinner.setItems(items);
                categorySpinner.selectItemByIndex(0);
                categorySpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, view.getContext()));
            } catch (JSONException ignored) {}
        }
        if (subCategories != null) {
            categorySpinner.setOnSpinnerItemSelectedListener((oldIndex, oldObj, newIndex, newObj) -> {
                categorySpinner.setArrowTint(AppUtils.resolveThemeColor(R.attr.text_color, view.getContext()));
                try {
                    if (newIndex == 0) {
                        categoryId = "";
                    } else {
                        // Spinner index n maps to subCategories[n - 1] because index 0 is all
                        // categories. For example, index 3 sends the id of the third child.
                        JSONObject item = subCategories.getJSONObject(newIndex - 1);
                        categoryId = item.getString("id");
                    }
                    loadProducts(true);
                } catch (JSONException ignored) {}
            });
        }

        return view;
    }

    private void restoreForSaleState() {
        boolean refresh = false;
        // Runs only when this fragment is MainActivity's current one. Otherwise no stored value is
        // read and the list loads with refresh false.
        if (((MainActivity) requireContext()).getCurrentFragment() instanceof ForSaleFragment) {
            String refreshValue = AppUtils.popStoredValue("refresh_post");
            if (!TextUtils.isEmpty(refreshValue)) {
                // Boolean.parseBoolean returns true only for "true", ignoring case, so any other
                // text keeps refresh false.
                refresh = Boolean.parseBoolean(refreshValue);
            }

            // Replace the stored post at the stored position
            String postJson = AppUtils.popStoredValue("post");
            String position = AppUtils.popStoredValue("position_post");
            // Both values must be present. The position is parsed as an int, and Gson turns the
            // stored JSON into a Post that replaces the adapter entry at that index.
            if (!TextUtils.isEmpty(position) && postJson.length() > 0) {
                Gson mapper = new Gson();
                Post item = mapper.fromJson(postJson, Post.class);
                productAdapter.replacePost(Integer.parseInt(position), item);
            }
        }

        // Called on every resume, and refresh is true only when the stored flag asked for it.
        loadProducts(refresh);
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreForSaleState();
    }
}
