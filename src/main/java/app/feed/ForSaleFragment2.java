/*
 * Shows the user's for-sale listings as a paged list, using the state inherited from
 * ProductListFragment (recyclerView, productAdapter, loader, page, loading, reachedEnd,
 * generation). onCreateView hides the filter bar and attaches a header through ShadowDecoration.
 * onResume first applies a post edited elsewhere, read from values stored through AppUtils, then
 * calls loadProducts. Each onLoadMore call made while no request is in flight advances page and
 * asks getUserPosts for that page of "for-sale" posts. The callback turns the JSON items into Post
 * objects, appends them, sets reachedEnd on a short page, and shows an empty-state or error
 * message.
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
import decor.ShadowDecoration;
import app.util.AppUtils;
import app.entity.Post;
import model.ApiResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged "for-sale" list. Each onLoadMore call fetches the next page and appends it to
 * productAdapter.
 */
public class ForSaleFragment2 extends ProductListFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The superclass builds the view and binds filterLayout, recyclerView and the other fields
        // used below, so it has to run first.
        View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        filterLayout.setVisibility(View.GONE);
        // recyclerView is given as parent only for layout params (attachToRoot false); the header
        // goes to ShadowDecoration instead of being added to the list.
        View headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_recyclerview_posts, recyclerView, false);
        TextView tvHeader = headerView.findViewById(R.id.tv_header);
        tvHeader.setText(getString(R.string.my_listings));

        // The last argument is the grid_column integer resource; MyPostsFragment passes 1 in the
        // same position.
        ShadowDecoration shadowDecoration = new ShadowDecoration(headerView, false, 0.2f, 0, getResources().getInteger(R.integer.grid_column));
        recyclerView.addItemDecoration(shadowDecoration);

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, after super.onResume().
        applyReturnedPost();
    }

    private void applyReturnedPost() {
        // Stored values are read only when MainActivity reports this fragment as current;
        // otherwise none are read and loadProducts gets false. requireContext() is cast to
        // MainActivity, so the fragment has to be hosted there.
        boolean isCurrentFragment = ((MainActivity) requireContext()).getCurrentFragment() instanceof ForSaleFragment2;
        boolean refreshPost = false;
        if (isCurrentFragment) {
            String strRefreshPost = AppUtils.popStoredValue("refresh_post");
            if (!TextUtils.isEmpty(strRefreshPost)) {
                // parseBoolean gives true only for "true" in any letter case; for example "yes"
                // gives false.
                refreshPost = Boolean.parseBoolean(strRefreshPost);
            }
            String strPost = AppUtils.popStoredValue("post");
            String strPositionPost = AppUtils.popStoredValue("position_post");
            // Both a position and the post JSON are needed; the post is parsed with Gson and
            // replaces the adapter item at that index, so position "3" replaces item 3.
            if (!TextUtils.isEmpty(strPositionPost) && strPost.length() > 0) {
                Post post = new Gson().fromJson(strPost, Post.class);
                productAdapter.replacePost(Integer.parseInt(strPositionPost), post);
            }

        }
        // Called on every resume; refreshPost stays false unless the stored flag was read and
        // parsed as true.
        loadProducts(refreshPost);
    }

    @Override
    public void onLoadMore() {
        // Prevents overlapping page requests; a load-more trigger that arrives while a page is
        // still loading is dropped.
        if (this.loading) {
            return;
        }
        loadForSale();
    }

    private void loadForSale() {
        // Set before the request so onLoadMore ignores further calls until a callback clears it.
        this.loading = true;
        titleView.setVisibility(View.GONE);
        notFoundView.setVisibility(View.GONE);
        // page is advanced before the request, so the call below asks for the next page; for
        // example page 2 becomes 3.
        this.page += 1;

        // Both callbacks compare this snapshot with generation and return at once if it has
        // changed, so a late response touches neither the adapter nor loading.
        final int requestGeneration = generation;
        // The arguments are positional; this call differs from the other feeds' calls only in the
        // "for-sale" type and in the third boolean being true.
        MyApplication.getInstance().apiClient.getUserPosts(
                "",
                this.page,
                "for-sale",
                "",
                "",
                false,
                false,
                true,
                false,
                "",
                "",
                "",
                "",
                new ApiCallback() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        if (requestGeneration != generation) return;
                        try {
                            JSONArray userLikes = new JSONArray();
                            JSONObject data = (JSONObject) response.getParsedData();
                            // user_likes is optional; every Post on the page gets this same array,
                            // which is empty when the key is absent.
                            if (data.has("user_likes")) {
                                userLikes = data.getJSONArray("user_likes");
                            }

                            // Group membership status goes to the adapter before any items of this
                            // page are appended.
                            if (data.has("group")) {
                                JSONObject groupData = data.getJSONObject("group");
                                if (groupData.has("my_groups")) {
                                    JSONObject groupList = groupData.getJSONObject("my_groups");
                                    productAdapter.setGroupJoinStatus(groupList);
                                }
                            }
                            if (data.has("items")) {
                                int totalItems = 0;
                                // Without page_size, totalItems stays 0 and only an empty page
                                // sets reachedEnd.
                                if (data.has("page_size")) {
                                    totalItems = data.getInt("page_size");
                                }
                                JSONArray items = data.getJSONArray("items");
                                // For example, page_size 10 with 7 items sets reachedEnd, while 10
                                // items leave it as it was, so another page can be requested.
                                if (items.length() == 0 || (totalItems > 0 && items.length() < totalItems)) {
                                    reachedEnd = true;
                                }
                                List<Post> posts = new ArrayList<>();
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject item = items.getJSONObject(i);
                                    // files, category, price and the event dates default to an
                                    // empty string, and additional_info, group and business
                                    // default to null. Every other key is required, and a missing
                                    // one throws JSONException.
                                    String files = item.has("files") ? item.getString("files") : "";
                                    Post post = new Post(
                                            item.getString("id"),
                                            item.getString("encrypted_id"),
                                            item.getInt("village_id"),
                                            item.getString("village"),
                                            item.getInt("group_id"),
                                            item.getInt("business_id"),
                                            item.getString("post_status"),
                                            item.getString("post_title"),
                                            item.getString("post_type"),
                                            item.getInt("main_category_id"),
                                            item.getString("main_category"),
                                            item.getString("main_category_permalink"),
                                            item.getInt("category_id"),
                                            item.has("category") ? item.getString("category") : "",
                                            item.getString("post_description"),
                                            files,
                                            item.getString("post_date"),
                                            item.getInt("post_timestamp"),
                                            item.getInt("expired_timestamp"),
                                            item.getInt("last_timestamp"),
                                            item.getString("user_id"),
                                            item.getString("display_name"),
                                            item.getString("user_nicename"),
                                            item.getString("avatar"),
                                            item.getInt("user_status"),
                                            item.getString("user_village"),
                                            item.getInt("comments"),
                                            item.getString("comment_closed"),
                                            item.getInt("likes"),
                                            userLikes,
                                            item.has("price") ? item.getString("price") : "",
                                            item.getString("product_sold"),
                                            item.has("event_start_date") ? item.getString("event_start_date") : "",
                                            item.has("event_end_date") ? item.getString("event_end_date") : "",
                                            item.has("additional_info") ? item.getString("additional_info") : null,
                                            item.has("group") ? item.getJSONObject("group") : null,
                                            item.has("business") ? item.getJSONObject("business") : null,
                                            item.getString("is_edit")
                                    );
                                    posts.add(post);
                                }
                                // Posts are appended only after the whole page has parsed; a
                                // JSONException in any item skips the append for the entire page,
                                // and control moves on to the empty-state check.
                                productAdapter.appendPosts(posts);
                            }
                        } catch (JSONException e) {
                        }

                        // Runs after a successful parse and after a parse failure alike. The
                        // loader is unbound whenever the adapter is empty, but the title and
                        // no-posts text are set only while the fragment is attached, because
                        // getString needs it.
                        if (productAdapter.getItemCount() == 0) {
                            loader.unbind();
                            if (isAdded()) {
                                titleView.setText(getString(R.string.my_listings));
                                titleView.setVisibility(View.VISIBLE);
                                notFoundView.setText(getString(R.string.no_posts_found));
                                notFoundView.setVisibility(View.VISIBLE);
                            }
                        }

                        // Cleared last, so onLoadMore accepts the next page only after the adapter
                        // has been updated.
                        loading = false;
                    }

                    @Override
                    public void onError(ApiError error) {
                        // A stale error is ignored in the same way as a stale success.
                        if (requestGeneration != generation) return;
                        String msg = error.getMessage();
                        loader.unbind();
                        // loading is cleared before the attached check, so a later onLoadMore can
                        // try again even if the fragment was detached.
                        loading = false;
                        if (isAdded()) {
                            ((MainActivity) requireActivity()).showErrorMessage(msg);
                            // The error text is shown through MainActivity, while notFoundView
                            // shows a swipe-to-reload hint.
                            notFoundView.setText(getString(R.string.swipe_down_to_reload_content));
                            notFoundView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }
}
