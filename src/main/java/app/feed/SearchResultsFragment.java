/*
 * Lists posts matching the search text held by MainActivity, one page at a time. loadSearchPosts
 * sends that text with no post type, category or village, parses the items into Post objects and
 * appends them to postAdapter. The loading flag and the generation counter keep one request at a
 * time and drop replies that arrive after generation changes. onCreateView adds a one-column
 * header decoration with the results title. On resume, the fragment refreshes the item at the
 * adapter's video position, applies a stored edited post and calls loadPosts, refreshing only when
 * the stored "refresh_search_post" value is true.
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

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;

import app.util.AppUtils;
import app.network.ApiCallback;
import app.network.ApiError;
import decor.ShadowDecoration;
import model.ApiResponse;
import com.google.gson.Gson;
import app.entity.Post;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of posts matching the search text held by MainActivity. Each onLoadMore call fetches
 * the next page and appends it to postAdapter.
 */
public class SearchResultsFragment extends PostListFragment {

    @Override
    public void onLoadMore() {
        // Skipping calls while loading is set stops two requests from advancing page for the same
        // scroll.
        if (loading) return;
        loadSearchPosts();
    }

    private void loadSearchPosts() {
        loading = true;
        titleView.setVisibility(View.GONE);
        notFoundView.setVisibility(View.GONE);
        // page advances before the request is sent, and onError does not roll it back.
        page++;

        // The text is read at request time, so each page uses whatever MainActivity holds when
        // that page is fetched.
        String search_text = ((MainActivity) requireActivity()).getSearchText();
        // A reply whose captured generation differs from the current one is dropped without
        // clearing loading or touching the views.
        final int requestGeneration = generation;
        MyApplication.getInstance().apiClient.getUserPosts("", page, "", search_text, "", false,
                false, false, false, "", "", "", "", new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (requestGeneration != generation) return;
                try {
                    // jsonLike starts as an empty array so every Post gets a non-null user_likes
                    // array even when the reply lacks it.
                    JSONArray jsonArray, jsonLike = new JSONArray();
                    String fileUrls;
                    JSONObject responseObj = (JSONObject) response.getParsedData(), jsonObject;
                    if (responseObj.has("user_likes")) {
                        jsonLike = responseObj.getJSONArray("user_likes");
                    }
                    if (responseObj.has("group")) {
                        JSONObject groupObj = responseObj.getJSONObject("group");
                        if (groupObj.has("my_groups")) {
                            postAdapter.setGroupJoinStatus(groupObj.getJSONObject("my_groups"));
                        }
                    }
                    if (responseObj.has("items")) {
                        int pageSize = 0;
                        if (responseObj.has("page_size")) {
                            pageSize = responseObj.getInt("page_size");
                        }
                        jsonArray = responseObj.getJSONArray("items");
                        // The list ends on an empty page or a short one. For example, page_size 10
                        // with 4 items sets reachedEnd, and with no page_size only an empty page
                        // does.
                        if (jsonArray.length() == 0 || (pageSize > 0 && jsonArray.length() < pageSize)) {
                            reachedEnd = true;
                        }

                        List<Post> posts = new ArrayList<>();
                        Post post;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            if (jsonObject.has("files")) {
                                fileUrls = jsonObject.getString("files");
                                if (fileUrls.length() > 0) {
                                    // Preload a small version of the first attached image
                                    String firstFile = fileUrls;
                                    if (fileUrls.contains(",")) {
                                        // Only the first comma-separated name is preloaded, so
                                        // "x.jpg,y.jpg" preloads the small size of "x.jpg".
                                        firstFile = fileUrls.split(",")[0];
                                    }
                                    // requireContext throws when the fragment is detached, hence
                                    // the isAdded check. Names without ".jpg" are stored but not
                                    // preloaded.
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
                            // Every key read without has() must be present. One missing key
                            // throws, and none of this page's posts are added, because addPosts
                            // runs only after the loop.
                            post = new Post(
                                    jsonObject.getString("id"),
                                    jsonObject.getString("encrypted_id"),
                                    jsonObject.getInt("village_id"),
                                    jsonObject.getString("village"),
                                    jsonObject.getInt("group_id"),
                                    jsonObject.getInt("business_id"),
                                    jsonObject.getString("post_status"),
                                    jsonObject.getString("post_title"),
                                    jsonObject.getString("post_type"),
                                    jsonObject.getInt("main_category_id"),
                                    jsonObject.getString("main_category"),
                                    jsonObject.getString("main_category_permalink"),
                                    jsonObject.getInt("category_id"),
                                    jsonObject.has("category") ? jsonObject.getString("category") : "",
                                    jsonObject.getString("post_description"),
                                    fileUrls,
                                    jsonObject.getString("post_date"),
                                    jsonObject.getInt("post_timestamp"),
                                    jsonObject.getInt("expired_timestamp"),
                                    jsonObject.getInt("last_timestamp"),
                                    jsonObject.getString("user_id"),
                                    jsonObject.getString("display_name"),
                                    jsonObject.getString("user_nicename"),
                                    jsonObject.getString("avatar"),
                                    jsonObject.getInt("user_status"),
                                    jsonObject.getString("user_village"),
                                    jsonObject.getInt("comments"),
                                    jsonObject.getString("comment_closed"),
                                    jsonObject.getInt("likes"),
                                    jsonLike,
                                    jsonObject.has("price") ? jsonObject.getString("price") : "",
                                    jsonObject.getString("product_sold"),
                                    jsonObject.has("event_start_date") ? jsonObject.getString("event_start_date") : "",
                                    jsonObject.has("event_end_date") ? jsonObject.getString("event_end_date") : "",
                                    jsonObject.has("additional_info") ? jsonObject.getString("additional_info") : null,
                                    jsonObject.has("group") ? jsonObject.getJSONObject("group") : null,
                                    jsonObject.has("business") ? jsonObject.getJSONObject("business") : null,
                                    jsonObject.getString("is_edit")
                            );
                            posts.add(post);
                        }
                        postAdapter.addPosts(posts);
                    }
                } catch (JSONException ignored) {}

                // No isAdded guard is used here because setText with a resource id resolves the
                // string through the TextView's own context. The check runs after a parse failure
                // too, so an empty adapter still shows the empty state.
                if (postAdapter.getItemCount() == 0) {
                    loader.unbind();
                    titleView.setText(R.string.search_results);
                    titleView.setVisibility(View.VISIBLE);
                    notFoundView.setText(R.string.no_posts_found);
                    notFoundView.setVisibility(View.VISIBLE);
                }
                // Cleared on every path through onSuccess, so the next scroll can load again.
                loading = false;
            }

            @Override
            public void onError(ApiError error) {
                if (requestGeneration != generation) return;
                String errorMessage = error.getMessage();
                loader.unbind();
                loading = false;
                // loader and loading are reset even when detached. Only the message and the
                // swipe-down hint need the activity.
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

        View headerView = LayoutInflater.from(getContext())
                .inflate(R.layout.header_recyclerview_posts, recyclerView, false);
        TextView titleView = headerView.findViewById(R.id.tv_header);
        titleView.setText(getString(R.string.search_results));
        // The last argument is 1 here, whereas the for-sale list passes R.integer.grid_column.
        ShadowDecoration decoration = new ShadowDecoration(headerView, false, 0.2f, 0.f, 1);

        recyclerView.addItemDecoration(decoration);
        return view;
    }

    private void restoreSearchState() {
        boolean refresh = false;
        // The stored values are read only while this fragment is MainActivity's current one.
        // Otherwise the list loads with refresh false.
        if (((MainActivity) requireContext()).getCurrentFragment() instanceof SearchResultsFragment) {

            if (postAdapter != null && postAdapter.getVideoPosition() != null) {
                // The item at the video position is refreshed before any stored post replaces an
                // entry.
                postAdapter.refreshItem(postAdapter.getVideoPosition());
            }

            // Replace the stored post at the stored position
            String postJson = AppUtils.popStoredValue("post");
            String position = AppUtils.popStoredValue("position_post");
            // Both stored values are needed. The position is parsed with Integer.parseInt, and the
            // Gson-built Post replaces the entry at that index.
            if (!TextUtils.isEmpty(position) && postJson.length() > 0) {
                Gson mapper = new Gson();
                Post item = mapper.fromJson(postJson, Post.class);
                postAdapter.updateItem(Integer.parseInt(position), item);
            }

            // This list reads its own key, "refresh_search_post", rather than the "refresh_post"
            // key used by the other lists.
            String refreshValue = AppUtils.popStoredValue("refresh_search_post");
            if (!TextUtils.isEmpty(refreshValue)) {
                // Only "true", in any case, yields a refresh, and every other value keeps false.
                refresh = Boolean.parseBoolean(refreshValue);
            }
        }

        // Runs on every resume, whichever branch was taken above.
        loadPosts(refresh);
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreSearchState();
    }
}
