/*
 * Shows the paged news feed, using the state inherited from PostListFragment (titleView,
 * notFoundView, postAdapter, loader, page, loading, reachedEnd, generation). onCreateView hides
 * the title; onResume refreshes the item at the adapter's video position, applies a post edited
 * elsewhere from values stored through AppUtils, and then calls loadPosts. Each onLoadMore call
 * made while no request is in flight advances page and requests a "news-feed" page from
 * getUserPosts. While parsing each item, the callback preloads a small version of its first .jpg
 * file through Glide. It then appends the posts, sets reachedEnd on a short page, and shows an
 * empty-state or error message.
 */
package app.feed;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.apps.tetanggamu.MainActivity;
import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;

import app.network.ApiCallback;
import app.network.ApiError;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Glide;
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
 * Paged news feed. Each onLoadMore call fetches the next page and appends it to postAdapter.
 */
public class NewsFeedFragment extends PostListFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The superclass creates the view and binds titleView and the other inherited fields, so
        // it has to run first.
        View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        // Unlike the other feeds, the title stays hidden here, and the empty state below never
        // shows it.
        titleView.setVisibility(View.GONE);
        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, after super.onResume().
        applyReturnedPost();
    }

    private void applyReturnedPost() {
        // The cast requires MainActivity as host; stored values are read only when this fragment
        // is the current one, otherwise loadPosts gets false.
        boolean isCurrentFragment = ((MainActivity) requireContext()).getCurrentFragment() instanceof NewsFeedFragment;
        boolean refreshPost = false;
        if (isCurrentFragment) {
            // refreshItem runs only when the adapter exists and reports a non-null video position.
            if (postAdapter != null && postAdapter.getVideoPosition() != null) {
                postAdapter.refreshItem(postAdapter.getVideoPosition());
            }
            String strRefreshPost = AppUtils.popStoredValue("refresh_post");
            // Only "true" in any letter case parses as true; "1" or "yes" leave refreshPost false.
            if (!TextUtils.isEmpty(strRefreshPost)) {
                refreshPost = Boolean.parseBoolean(strRefreshPost);
            }
            String strPost = AppUtils.popStoredValue("post");
            String strPositionPost = AppUtils.popStoredValue("position_post");
            // Needs both a position and post JSON; the post replaces the adapter item at that
            // index, so position "2" updates the third item.
            if (!TextUtils.isEmpty(strPositionPost) && strPost.length() > 0) {
                Post post = new Gson().fromJson(strPost, Post.class);
                postAdapter.updateItem(Integer.parseInt(strPositionPost), post);
            }

        }

        // Called on each resume, whether or not stored values were applied.
        loadPosts(refreshPost);
    }

    private void loadNewsFeed() {
        // Set before the request so onLoadMore ignores further calls until onSuccess or onError
        // clears it.
        this.loading = true;
        titleView.setVisibility(View.GONE);
        notFoundView.setVisibility(View.GONE);
        // Advanced before the request, so page 1 becomes 2 and page 2 is requested.
        this.page += 1;

        // Both callbacks return without changes when generation no longer equals this snapshot, so
        // a late response never reaches the adapter or resets loading.
        final int requestGeneration = generation;
        // Positional arguments; this call passes "news-feed" as the type and leaves all four
        // booleans false.
        MyApplication.getInstance().apiClient.getUserPosts(
                "",
                this.page,
                "news-feed",
                "",
                "",
                false,
                false,
                false,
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
                            // user_likes is optional, and every Post on the page shares this one
                            // array, which is empty when the key is absent.
                            if (data.has("user_likes")) {
                                userLikes = data.getJSONArray("user_likes");
                            }

                            // Group join status is given to the adapter before this page's items
                            // are added.
                            if (data.has("group")) {
                                JSONObject groupData = data.getJSONObject("group");
                                if (groupData.has("my_groups")) {
                                    JSONObject groupList = groupData.getJSONObject("my_groups");
                                    postAdapter.setGroupJoinStatus(groupList);
                                }
                            }
                            if (data.has("items")) {
                                int totalItems = 0;
                                // With no page_size, totalItems is 0 and only an empty items array
                                // sets reachedEnd.
                                if (data.has("page_size")) {
                                    totalItems = data.getInt("page_size");
                                }
                                JSONArray items = data.getJSONArray("items");
                                // For example, page_size 15 with 9 items sets reachedEnd, while 15
                                // items leave it unchanged.
                                if (items.length() == 0 || (totalItems > 0 && items.length() < totalItems)) {
                                    reachedEnd = true;
                                }
                                List<Post> posts = new ArrayList<>();
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject item = items.getJSONObject(i);
                                    String files = "";
                                    if (item.has("files")) {
                                        files = item.getString("files");
                                        // An empty files string skips preloading and is passed on
                                        // to Post as is.
                                        if (files.length() > 0) {
                                            String fileUrl = files;
                                            // Only the first file of a carousel is preloaded
                                            if (files.contains(",")) {
                                                // For "a.jpg,b.png", fileUrl becomes "a.jpg", which
                                                // then passes the .jpg check below.
                                                fileUrl = files.split(",")[0];
                                            }
                                            // Only .jpg files are preloaded
                                            if (fileUrl.contains(".jpg") && isAdded()) {
                                                // isAdded() is checked first because
                                                // requireContext() throws when the fragment is
                                                // detached; preload() loads the "smalls" sized URL
                                                // into Glide's cache without a target view.
                                                Glide.with(requireContext()).load(AppUtils.toSizedImageUrl(fileUrl, "smalls")).apply(new RequestOptions()).preload();
                                            }
                                        }
                                    }
                                    // Optional keys fall back to an empty string or to null; any
                                    // other missing key throws JSONException and abandons the rest
                                    // of the page.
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
                                // Runs only when every item parsed; otherwise the page is not
                                // added and the exception message is logged instead.
                                postAdapter.addPosts(posts);
                            }
                        } catch (JSONException e) {
                            // After logging, control continues to the empty-state check and to
                            // clearing loading.
                            Log.e("test123", e.getMessage());
                        }

                        // Only notFoundView is shown for an empty feed, and both the loader unbind
                        // and the message depend on isAdded().
                        if (isAdded() && postAdapter.getItemCount() == 0) {
                            loader.unbind();
                            notFoundView.setText(getString(R.string.no_posts_found));
                            notFoundView.setVisibility(View.VISIBLE);
                        }

                        // Cleared after the adapter update, so the next onLoadMore continues from
                        // the new page.
                        loading = false;
                    }

                    @Override
                    public void onError(ApiError error) {
                        // Stale errors are ignored in the same way as stale successes.
                        if (requestGeneration != generation) return;
                        String msg = error.getMessage();
                        loader.unbind();
                        // Cleared before the attached check, so a later onLoadMore can request
                        // again even after detachment.
                        loading = false;
                        if (isAdded()) {
                            ((MainActivity) requireActivity()).showErrorMessage(msg);
                            // The error message goes through MainActivity, while the list shows a
                            // swipe-to-reload hint.
                            notFoundView.setText(getString(R.string.swipe_down_to_reload_content));
                            notFoundView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void onLoadMore() {
        // Drops load-more triggers while a page request is pending; loadNewsFeed sets the flag
        // before calling the API.
        if (this.loading) {
            return;
        }
        loadNewsFeed();
    }
}
