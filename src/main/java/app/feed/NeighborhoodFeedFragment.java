/*
 * Fetches the neighbourhood feed one page at a time and appends the parsed posts to the inherited
 * postAdapter. onLoadMore and onResume (through applyRefreshArguments) start requests, and the
 * loading flag makes sure only one load through onLoadMore is in flight at a time. Each request
 * captures the current generation, and its callback drops the response if that value has changed
 * since. A successful response turns each JSON item into a Post and sets reachedEnd when a page
 * comes back short. When the adapter is still empty afterwards, the callback shows the empty state
 * instead.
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

public class NeighborhoodFeedFragment extends PostListFragment {

    /**
     * Returns at once while a request is in flight, so scrolling cannot start a second request or
     * advance page twice for the same batch.
     */
    @Override
    public void onLoadMore() {
        if (this.loading) return;
        loadPosts();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The header gets layout params from recyclerView without being attached to it, and it is
        // handed to ShadowDecoration instead of being added as a list item.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.header_recyclerview_posts, recyclerView, false);
        ((TextView) header.findViewById(R.id.tv_header)).setText(getString(R.string.title_neighborhood));
        ShadowDecoration decoration = new ShadowDecoration(header, false, 0.2f, 0f, 1);
        recyclerView.addItemDecoration(decoration);
        return view;
    }

    private void loadPosts() {
        // Set before the request so onLoadMore ignores calls until one of the callbacks clears it.
        loading = true;
        this.titleView.setVisibility(View.GONE);
        this.notFoundView.setVisibility(View.GONE);

        // The page number advances before the request is sent, so page 2 asks the server for page
        // 3; a failed request still leaves page advanced.
        page += 1;

        // Snapshot of the shared generation counter; the callbacks compare against it to recognise
        // responses that belong to an older list.
        final int requestGeneration = generation;
        // Asks for the "neighborhood-feed" type, limited to the village id stored in the user
        // settings; the other filter arguments are left empty or false.
        MyApplication.getInstance().apiClient.getUserPosts("",page, "neighborhood-feed","","", false,false,false,false,
                MyApplication.getInstance().userSettings.getVillageId(),"","","", new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // A stale response is dropped without touching loading or the adapter, so clearing
                // loading for the newer list is left to the newer request's own callback.
                if (requestGeneration != generation) return;
                try {

                    // Defaults to an empty array when the response has no "user_likes", and the
                    // same array is passed to every Post built from this page.
                    JSONArray userLikes = new JSONArray();
                    JSONObject data = (JSONObject) response.getParsedData();

                    if (data.has("user_likes")) {
                        userLikes = data.getJSONArray("user_likes");
                    }

                    // Group membership is handed to the adapter before any posts are added, so
                    // rows bound from this page can already use it.
                    if (data.has("group")) {
                        JSONObject group = data.getJSONObject("group");
                        if (group.has("my_groups")) {
                            postAdapter.setGroupJoinStatus(group.getJSONObject("my_groups"));
                        }
                    }

                    if (data.has("items")) {
                        int  pageSize = 0;
                        // A page_size of 0 or a missing one turns off the short-page check, so
                        // only an empty page then marks the end.
                        if (data.has("page_size")) {
                            pageSize = data.getInt("page_size");
                        }

                        JSONArray items = data.getJSONArray("items");
                        // With page_size 10, a page of 7 items sets reachedEnd; a full page of 10
                        // leaves it unchanged, and it is never reset here.
                        if (items.length() == 0 || (pageSize > 0  && (items.length() < pageSize))) {
                            reachedEnd = true;
                        }

                        List<Post> posts = new ArrayList<>();
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject dt = items.getJSONObject(i);

                            // Stays empty when the item has no "files" key, and the Post then gets
                            // an empty file list.
                            String imageFiles = "";
                            if (dt.has("files")) {
                                imageFiles = dt.getString("files");
                                if (imageFiles.length() > 0) {
                                    String fileItem = imageFiles;
                                    // Only the first entry of a comma-separated list is used; for
                                    // "a.jpg,b.png" the check below sees "a.jpg".
                                    if (imageFiles.contains(",")) {
                                        String[] _imageFiles = imageFiles.split(",");
                                        fileItem = _imageFiles[0];
                                    }
                                    // Preloads the "smalls" sized version of the first image into
                                    // Glide's cache, and only for .jpg files while the fragment is
                                    // attached, because requireContext throws otherwise.
                                    if (fileItem.contains(".jpg") && isAdded()) {
                                        Glide.with(requireContext()).load(AppUtils.toSizedImageUrl(fileItem, "smalls")).apply(new RequestOptions()).preload();
                                    }
                                }
                            }

                            // Every key read without a has() check is required, so a single item
                            // missing one throws JSONException, and the whole page is then
                            // discarded before addPosts; optional keys fall back to "" or null.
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
                        // Posts are appended in one batch after the whole page has parsed, never
                        // one at a time.
                        postAdapter.addPosts(posts);

                    }
                } catch (JSONException e) {
                    // a malformed response leaves the list as it is
                }
                // This check also runs after a parse failure, so an empty list always shows the
                // empty state while the fragment is added.
                if (postAdapter.getItemCount() == 0) {
                    loader.unbind();
                    // The callback can arrive after the fragment has been detached, and getString
                    // needs an attached fragment.
                    if (isAdded()) {
                        titleView.setText(getString(R.string.title_neighborhood));
                        titleView.setVisibility(View.VISIBLE);
                        notFoundView.setText(getString(R.string.no_posts_found));
                        notFoundView.setVisibility(View.VISIBLE);
                    }
                }
                // Cleared outside the try, so after a malformed response onLoadMore can still fetch
                // again.
                loading = false;
            }

            @Override
            public void onError(ApiError error) {
                // The same stale-response rule as onSuccess applies, so a late error cannot clear
                // loading for a newer request.
                if (requestGeneration != generation) return;
                String message = error.getMessage();
                // Clearing loading here lets a later onLoadMore retry, with page already one
                // ahead.
                loader.unbind();
                loading = false;
                // The cast relies on the hosting activity being MainActivity; the hint tells the
                // user to swipe down to reload.
                if (isAdded()) {
                    ((MainActivity)requireActivity()).showErrorMessage(message);
                    notFoundView.setText(getString(R.string.swipe_down_to_reload_content));
                    notFoundView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void applyRefreshArguments() {
        // The cast requires the context to be MainActivity; the restore steps below run only while
        // this fragment is the one the activity reports as current.
        boolean isCurrent = ((MainActivity) requireContext()).getCurrentFragment() instanceof NeighborhoodFeedFragment;
        boolean refreshPost = false;

        if (isCurrent) {
            // Re-binds the row the adapter reports as holding a video, so it is redrawn when the
            // screen comes back.
            if ((this.postAdapter != null) && (this.postAdapter.getVideoPosition() != null)) {
                this.postAdapter.refreshItem(this.postAdapter.getVideoPosition());
            }

            // Only text that Boolean.parseBoolean reads as true, such as "true" or "TRUE", sets
            // refreshPost; an empty or missing value leaves it false.
            String refreshPostString = AppUtils.popStoredValue("refresh_post");
            if (!TextUtils.isEmpty(refreshPostString)) refreshPost = Boolean.parseBoolean(refreshPostString);
            String postString = AppUtils.popStoredValue("post");
            String position = AppUtils.popStoredValue("position_post");

            // An edited post is applied only when both a position and Gson-encoded post data were
            // stored; for position "4", the adapter item at 4 is replaced.
            if (!TextUtils.isEmpty(position) && (postString.length() > 0)) {
                Post post = new Gson().fromJson(postString, Post.class);
                this.postAdapter.updateItem(Integer.parseInt(position), post);
            }
        }

        // Runs whether or not the fragment is current, and passes the flag read above to the
        // inherited loadPosts(boolean) overload, not to the private paging method.
        loadPosts(refreshPost);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so values stored by other screens are applied when the user
        // returns to this fragment.
        applyRefreshArguments();
    }
}
