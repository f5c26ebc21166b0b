/*
 * Loads the news feed page by page into the inherited postAdapter, in the same way as the
 * neighbourhood feed but with no village filter. onLoadMore and onResume (through
 * applyRefreshArguments) trigger loads, while the loading flag and a captured generation value
 * keep overlapping or outdated responses out of the list. Parsed items become Post objects and are
 * appended together. A short or empty page sets reachedEnd, and an empty adapter after a response
 * shows the empty-state views.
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

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.bumptech.glide.Glide;
import app.entity.Post;
import app.network.ApiCallback;
import app.network.ApiError;
import model.ApiResponse;
import decor.ShadowDecoration;

public class NewsFeedFragment2 extends PostListFragment {

    /**
     * The loading check keeps page from being advanced twice while one request is still pending.
     */
    @Override
    public void onLoadMore() {
        if (this.loading) return;
        loadPosts();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Inflating against recyclerView with attachToRoot false gives the header proper layout
        // params; ShadowDecoration draws it rather than the adapter.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.header_recyclerview_posts, recyclerView, false);
        ((TextView) header.findViewById(R.id.tv_header)).setText(getString(R.string.title_news));
        ShadowDecoration decoration = new ShadowDecoration(header, false, 0.2f, 0f, 1);
        recyclerView.addItemDecoration(decoration);
        return view;
    }

    private void loadPosts() {
        // Raised before the call and lowered only in the callbacks, never on this thread.
        loading = true;
        this.titleView.setVisibility(View.GONE);
        this.notFoundView.setVisibility(View.GONE);

        // The increment happens before sending, so page 5 becomes a request for page 6, and a
        // later error does not undo it.
        page += 1;

        // Compared in both callbacks; when generation has moved on, the response belongs to a list
        // that has been replaced.
        final int requestGeneration = generation;
        // Requests the "news" type; the trailing filter arguments, including the village, are
        // passed as empty strings.
        MyApplication.getInstance().apiClient.getUserPosts( "",page,"news", "","", false,false,false,false,
                "", "", "", "", new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // Responses from an earlier generation return without changing loading, reachedEnd
                // or the adapter.
                if (requestGeneration != generation) return;
                try {

                    // The likes array from the response envelope, or an empty one, is shared by
                    // all posts built from this page.
                    JSONArray userLikes = new JSONArray();
                    JSONObject data = (JSONObject) response.getParsedData();

                    if (data.has("user_likes")) {
                        userLikes = data.getJSONArray("user_likes");
                    }

                    // Join status from "my_groups" reaches the adapter before the new posts are
                    // added.
                    if (data.has("group")) {
                        JSONObject group = data.getJSONObject("group");
                        if (group.has("my_groups")) {
                            postAdapter.setGroupJoinStatus(group.getJSONObject("my_groups"));
                        }
                    }

                    if (data.has("items")) {
                        int  pageSize = 0;
                        // Without page_size, only a page with no items counts as the last one.
                        if (data.has("page_size")) {
                            pageSize = data.getInt("page_size");
                        }

                        JSONArray items = data.getJSONArray("items");
                        // For example, page_size 20 with 20 items keeps paging, while 19 items or
                        // none sets reachedEnd.
                        if (items.length() == 0 || (pageSize > 0  && (items.length() < pageSize))) {
                            reachedEnd = true;
                        }


                        List<Post> posts = new ArrayList<>();
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject dt = items.getJSONObject(i);

                            String imageFiles = "";
                            // imageFiles keeps the full raw string for the Post, even though only
                            // its first entry is preloaded.
                            if (dt.has("files")) {
                                imageFiles = dt.getString("files");
                                if (imageFiles.length() > 0) {
                                    String fileItem = imageFiles;
                                    // For "x.jpg,y.jpg", only "x.jpg" is preloaded.
                                    if (imageFiles.contains(",")) {
                                        String[] _imageFiles = imageFiles.split(",");
                                        fileItem = _imageFiles[0];
                                    }
                                    // The preload is skipped for non-.jpg files and once the
                                    // fragment is detached, where requireContext would throw.
                                    if (fileItem.contains(".jpg") && isAdded()) {
                                        Glide.with(requireContext()).load(AppUtils.toSizedImageUrl(fileItem, "smalls")).apply(new RequestOptions()).preload();
                                    }
                                }
                            }

                            // getString and getInt throw on a missing key, which abandons the
                            // page, and no posts from it reach the adapter; has()-guarded keys
                            // default to "" or null.
                            Post post = new Post(
                                    dt.getString("id"),
                                    dt.getString("encrypted_id"),
                                    dt.getInt("village_id"),
                                    dt.getString("village"),
                                    dt.getInt("group_id"),
                                    dt.getInt("business_id"),
                                    dt.getString("post_status"),
                                    dt.getString("post_title"),
                                    dt.getString("post_type"),
                                    dt.getInt("main_category_id"),
                                    dt.getString("main_category"),
                                    dt.getString("main_category_permalink"),
                                    dt.getInt("category_id"),
                                    (dt.has("category") ? dt.getString("category") : ""),
                                    dt.getString("post_description"),
                                    imageFiles,
                                    dt.getString("post_date"),
                                    dt.getInt("post_timestamp"),
                                    dt.getInt("expired_timestamp"),
                                    dt.getInt("last_timestamp"),
                                    dt.getString("user_id"),
                                    dt.getString("display_name"),
                                    dt.getString("user_nicename"),
                                    dt.getString("avatar"),
                                    dt.getInt("user_status"),
                                    dt.getString("user_village"),
                                    dt.getInt("comments"),
                                    dt.getString("comment_closed"),
                                    dt.getInt("likes"),
                                    userLikes,
                                    (dt.has("price") ? dt.getString("price") : ""),
                                    dt.getString("product_sold"),
                                    (dt.has("event_start_date") ? dt.getString("event_start_date") : ""),
                                    (dt.has("event_end_date") ? dt.getString("event_end_date") : ""),
                                    (dt.has("additional_info") ? dt.getString("additional_info") : null),
                                    (dt.has("group") ? dt.getJSONObject("group") : null),
                                    (dt.has("business") ? dt.getJSONObject("business") : null),
                                    dt.getString("is_edit")
                            );
                            posts.add(post);
                        }
                        // The page is added as one list only after every item has parsed.
                        postAdapter.addPosts(posts);

                    }
                } catch (JSONException e) {
                    // a malformed response leaves the list as it is
                }
                // This also runs when parsing threw, so an adapter that was already empty still
                // switches to the empty state.
                if (postAdapter.getItemCount() == 0) {
                    loader.unbind();
                    // getString and the views are touched only while the fragment is attached,
                    // since the response can arrive after it has left.
                    if (isAdded()) {
                        titleView.setText(getString(R.string.title_news));
                        titleView.setVisibility(View.VISIBLE);
                        notFoundView.setText(getString(R.string.no_posts_found));
                        notFoundView.setVisibility(View.VISIBLE);
                    }
                }
                // Reset outside the try, so a bad response does not block later onLoadMore calls.
                loading = false;
            }

            @Override
            public void onError(ApiError error) {
                // A late error for an older list is ignored, the same way as in onSuccess.
                if (requestGeneration != generation) return;
                String message = error.getMessage();
                loader.unbind();
                // Cleared so a later onLoadMore can try again with the next page number.
                loading = false;
                if (isAdded()) {
                    ((MainActivity)requireActivity()).showErrorMessage(message);
                    notFoundView.setText(getString(R.string.swipe_down_to_reload_content));
                    notFoundView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void applyRefreshArguments() {
        // Requires a MainActivity host; the stored values are read and applied only when this
        // fragment is the current one.
        boolean isCurrent = ((MainActivity) requireContext()).getCurrentFragment() instanceof NewsFeedFragment2;
        boolean refreshPost = false;

        if (isCurrent) {
            // The video row reported by the adapter is re-bound on return.
            if ((this.postAdapter != null) && (this.postAdapter.getVideoPosition() != null)) {
                this.postAdapter.refreshItem(this.postAdapter.getVideoPosition());
            }

            String refreshPostString = AppUtils.popStoredValue("refresh_post");
            // refreshPost stays false unless the stored text parses as true, ignoring case.
            if (!TextUtils.isEmpty(refreshPostString)) refreshPost = Boolean.parseBoolean(refreshPostString);
            String postString = AppUtils.popStoredValue("post");
            String position = AppUtils.popStoredValue("position_post");

            // Replaces the adapter item at the stored position with the post decoded by Gson, but
            // only when both values are present.
            if (!TextUtils.isEmpty(position) && (postString.length() > 0)) {
                Post post = new Gson().fromJson(postString, Post.class);
                this.postAdapter.updateItem(Integer.parseInt(position), post);
            }
        }

        // Called on every resume, current or not, with the flag above; this is the boolean
        // overload, not the private paging loadPosts().
        loadPosts(refreshPost);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume applies whatever refresh state other screens stored while this one was
        // hidden.
        applyRefreshArguments();
    }
}
