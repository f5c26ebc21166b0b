/*
 * Fills the product grid inherited from ProductListFragment from the user-posts endpoint, which is
 * called with "for-sale" as one of its filters. Each onResume runs restoreListings, which may
 * apply a stored edited post and then calls loadProducts so a paginator exists. The paginator
 * calls onLoadMore, which calls loadSavedPosts to fetch, parse and append one page. The loading,
 * reachedEnd, page and generation fields inherited from the parent are shared across these steps,
 * and generation lets replies from before a forced reload be ignored.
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

import app.network.ApiCallback;
import app.network.ApiError;
import app.entity.Post;
import app.util.AppUtils;
import com.bumptech.glide.request.RequestOptions;
import decor.ShadowDecoration;
import com.bumptech.glide.Glide;
import model.ApiResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product grid headed with R.string.saved_listings. It overrides onLoadMore to fetch pages itself,
 * with the filter row hidden.
 */
public class SavedListingsFragment extends ProductListFragment {

    /**
     * Collects two kinds of pending state, a reload flag and one edited post, but only while this
     * fragment is the activity's current fragment.
     */
    private void restoreListings() {
        boolean reloadListings = false;

        // Both requireContext and the cast assume the fragment is hosted by MainActivity,
        // otherwise a ClassCastException is thrown.
        if (((MainActivity) requireContext()).getCurrentFragment() instanceof SavedListingsFragment) {
            String savedValueListings = AppUtils.popStoredValue("refresh_saved_listings");
            if (!TextUtils.isEmpty(savedValueListings)) {
                // Boolean.parseBoolean gives true only for "true" in any case, so any other stored
                // text keeps the reload off.
                reloadListings = Boolean.parseBoolean(savedValueListings);
            }

            String savedValuePosts = AppUtils.popStoredValue("post");
            String savedValueIndexPosts = AppUtils.popStoredValue("position_post");
            // The post is replaced only when a position string was stored, and Integer.parseInt
            // throws on a non-numeric value.
            if (!TextUtils.isEmpty(savedValueIndexPosts) && savedValuePosts.length() > 0) {
                Post post = new Gson().fromJson(savedValuePosts, Post.class);
                productAdapter.replacePost(Integer.parseInt(savedValueIndexPosts), post);
            }
        }

        // With no stored flag, loadProducts(false) keeps the current items and loader and only
        // builds a paginator if none exists. With "true", it clears the adapter, sets page to 0
        // and bumps generation before building a new one.
        loadProducts(reloadListings);
    }

    /**
     * Fetches the next page. page is incremented before the request, so after a reset to 0 the
     * first request asks for page 1. loading stays true until onSuccess or onError, and onLoadMore
     * checks it to avoid overlapping requests.
     */
    private void loadSavedPosts() {
        loading = true;
        // Hides the empty-state and error texts from a previous reply while the new request is in
        // flight.
        titleView.setVisibility(View.GONE);
        notFoundView.setVisibility(View.GONE);
        page++;

        // Example: a request sent while generation is 2 is followed by a swipe reload that raises
        // it to 3. The reply then fails the check in the callback and is not appended to the
        // freshly cleared adapter.
        final int requestGeneration = generation;
        MyApplication.getInstance().apiClient.getUserPosts("", page, "for-sale", "", "", false, true, false, false, "", "", "", "", new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (requestGeneration != generation) return;
                try {
                    JSONArray userLikesJSONArray = new JSONArray();
                    JSONObject jsonObject = (JSONObject) response.getParsedData();
                    // Defaults to an empty array, so each Post still gets a likes array when the
                    // reply has no user_likes key.
                    if (jsonObject.has("user_likes")) {
                        userLikesJSONArray = jsonObject.getJSONArray("user_likes");
                    }

                    // Data group
                    if (jsonObject.has("group")) {
                        JSONObject jsonObjectGroup = jsonObject.getJSONObject("group");

                        if (jsonObjectGroup.has("my_groups")) {
                            JSONObject myGroupsJSONObject = jsonObjectGroup.getJSONObject("my_groups");

                            productAdapter.setGroupJoinStatus(myGroupsJSONObject);
                        }
                    }

                    if (jsonObject.has("items")) {
                        int limit = 0;
                        // With page_size 20, a page of 12 items sets reachedEnd, and so does an
                        // empty page. Without page_size, limit stays 0 and only an empty page ends
                        // paging.
                        if (jsonObject.has("page_size")) {
                            limit = jsonObject.getInt("page_size");
                        }

                        JSONArray jsonArray = jsonObject.getJSONArray("items");
                        if (jsonArray.length() == 0 || (limit > 0 && jsonArray.length() < limit)) {
                            reachedEnd = true;
                        }

                        List<Post> listPost = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject postObject = jsonArray.getJSONObject(i);

                            String files = "";
                            if (postObject.has("files")) {
                                files = postObject.getString("files");
                                // Takes the first entry of a comma list, so "a.jpg,b.png" preloads
                                // "a.jpg". The isAdded check matters because requireContext throws
                                // once the fragment is detached.
                                if (files.length() > 0) {
                                    String url = files;
                                    if (files.contains(",")) {
                                        String[] appendFiles = files.split(",");
                                        url = appendFiles[0];
                                    }
                                    // Preload the first image of the post
                                    if (url.contains(".jpg") && isAdded()) {
                                        Glide.with(requireContext())
                                                .load(AppUtils.toSizedImageUrl(url, "smalls"))
                                                .apply(new RequestOptions())
                                                .preload();
                                    }
                                }
                            }

                            // Required keys are read with getString or getInt, which throw
                            // JSONException when a key is missing. A throw on any item skips
                            // appendPosts, so none of that page's items are added. Optional keys
                            // are guarded by has() and fall back to "" or null.
                            Post post = new Post(
                                    postObject.getString("id"),
                                    postObject.getString("encrypted_id"),
                                    postObject.getInt("village_id"),
                                    postObject.getString("village"),
                                    postObject.getInt("group_id"),
                                    postObject.getInt("business_id"),
                                    postObject.getString("post_status"),
                                    postObject.getString("post_title"),
                                    postObject.getString("post_type"),
                                    postObject.getInt("main_category_id"),
                                    postObject.getString("main_category"),
                                    postObject.getString("main_category_permalink"),
                                    postObject.getInt("category_id"),
                                    postObject.has("category") ? postObject.getString("category") : "",
                                    postObject.getString("post_description"),
                                    files,
                                    postObject.getString("post_date"),
                                    postObject.getInt("post_timestamp"),
                                    postObject.getInt("expired_timestamp"),
                                    postObject.getInt("last_timestamp"),
                                    postObject.getString("user_id"),
                                    postObject.getString("display_name"),
                                    postObject.getString("user_nicename"),
                                    postObject.getString("avatar"),
                                    postObject.getInt("user_status"),
                                    postObject.getString("user_village"),
                                    postObject.getInt("comments"),
                                    postObject.getString("comment_closed"),
                                    postObject.getInt("likes"), userLikesJSONArray,
                                    postObject.has("price") ? postObject.getString("price") : "",
                                    postObject.getString("product_sold"),
                                    postObject.has("event_start_date") ? postObject.getString("event_start_date") : "",
                                    postObject.has("event_end_date") ? postObject.getString("event_end_date") : "",
                                    postObject.has("additional_info") ? postObject.getString("additional_info") : null,
                                    postObject.has("group") ? postObject.getJSONObject("group") : null,
                                    postObject.has("business") ? postObject.getJSONObject("business") : null,
                                    postObject.getString("is_edit")
                            );

                            listPost.add(post);
                        }

                        productAdapter.appendPosts(listPost);
                    }
                } catch (JSONException ignored) {
                }

                // An empty adapter after the reply unbinds the paginator so no further pages are
                // requested, then shows the title and no-posts text. getString is reached only
                // while the fragment is attached.
                if (productAdapter.getItemCount() == 0) {
                    loader.unbind();
                    if (isAdded()) {
                        titleView.setText(getString(R.string.saved_listings));
                        titleView.setVisibility(View.VISIBLE);
                        notFoundView.setText(getString(R.string.no_posts_found));
                        notFoundView.setVisibility(View.VISIBLE);
                    }
                }

                // Runs even after a swallowed JSONException, so the next onLoadMore is not blocked
                // by a failed parse.
                loading = false;
            }

            @Override
            public void onError(ApiError error) {
                if (requestGeneration != generation) return;
                String errorMessage = error.getMessage();
                // Unbinding stops further automatic loads after a failure. A swipe reload through
                // the inherited loadProducts(true) builds a new paginator and starts again from
                // page 0.
                loader.unbind();
                loading = false;
                if (isAdded()) {
                    ((MainActivity) requireActivity()).showErrorMessage(errorMessage);

                    notFoundView.setText(getString(R.string.swipe_down_to_reload_content));
                    notFoundView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onLoadMore() {
        // The paginator may call this again before the current reply arrives, and this guard keeps
        // requests from overlapping.
        if (loading) return;

        loadSavedPosts();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent inflates the layout and sets up the adapter, loader state and filterLayout,
        // so they exist only after this call.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        filterLayout.setVisibility(View.GONE);

        // header_recyclerview_posts
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_recyclerview_posts, recyclerView, false);
        TextView headerText = headerView.findViewById(R.id.tv_header);
        headerText.setText(getString(R.string.saved_listings));

        int thickness = getResources().getInteger(R.integer.grid_column);
        ShadowDecoration lastItemShadowDecoration = new ShadowDecoration(headerView, false, 0.20f, 0, thickness);
        recyclerView.addItemDecoration(lastItemShadowDecoration);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so a reload flag or edited post stored while another screen was
        // open is applied on return.
        restoreListings();
    }
}
