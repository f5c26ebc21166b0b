/*
 * Lists posts of type "searching-for", with no search text, category or village filter, and
 * appends one page per onLoadMore. loadSearchingForPosts parses each page into Post objects and
 * adds them to postAdapter, guarded by the loading flag and by a generation counter that drops
 * replies arriving after generation changes. onCreateView adds a one-column header decoration with
 * the list title. On resume, the fragment refreshes the item at the adapter's video position,
 * reads the "refresh_post" flag, applies a stored edited post and calls loadPosts.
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
 * Paged list of "searching-for" posts with no search text. Each onLoadMore call appends the next
 * page to postAdapter.
 */
public class SearchingForFragment extends PostListFragment {

    @Override
    public void onLoadMore() {
        // Skipping calls while loading is set keeps one request in flight and stops page from
        // advancing twice.
        if (loading) return;
        loadSearchingForPosts();
    }

    private void loadSearchingForPosts() {
        loading = true;
        titleView.setVisibility(View.GONE);
        notFoundView.setVisibility(View.GONE);
        // page advances before sending, and onError does not roll it back.
        page++;

        // A reply whose captured generation no longer matches is dropped without clearing loading
        // or changing the views.
        final int requestGeneration = generation;
        MyApplication.getInstance().apiClient.getUserPosts("", page, "searching-for", "", "",
                false, false, false, false, "", "", "", "", new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if (requestGeneration != generation) return;
                // A detached fragment drops the reply but still clears loading so a later
                // onLoadMore can run. This early return is also why the preload below calls
                // requireContext without its own isAdded check.
                if (!isAdded()) {
                    loading = false;
                    return;
                }
                try {
                    // jsonLike defaults to an empty array so each Post gets a non-null user_likes
                    // array.
                    JSONArray jsonArray, jsonLike = new JSONArray();
                    String fileUrls;
                    JSONObject response_obj = (JSONObject) response.getParsedData(), json;
                    if (response_obj.has("user_likes")) {
                        jsonLike = response_obj.getJSONArray("user_likes");
                    }
                    if (response_obj.has("group")) {
                        JSONObject group_obj = response_obj.getJSONObject("group");
                        if (group_obj.has("my_groups")) {
                            postAdapter.setGroupJoinStatus(group_obj.getJSONObject("my_groups"));
                        }
                    }
                    if (response_obj.has("items")) {
                        int page_size = 0;
                        if (response_obj.has("page_size")) {
                            page_size = response_obj.getInt("page_size");
                        }
                        jsonArray = response_obj.getJSONArray("items");
                        // An empty page or one shorter than page_size ends the list. For example,
                        // page_size 15 with 9 items sets reachedEnd, while a missing page_size
                        // leaves only an empty page as the end.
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
                                    // For "p.jpg,q.jpg" only "p.jpg" is preloaded, in its small
                                    // size, and a single name is used unchanged.
                                    if (fileUrls.contains(",")) {
                                        firstFile = fileUrls.split(",")[0];
                                    }
                                    if (firstFile.contains(".jpg")) {
                                        Glide.with(requireContext())
                                                .load(AppUtils.toSizedImageUrl(firstFile, "smalls"))
                                                .apply(new RequestOptions())
                                                .preload();
                                    }
                                }
                            } else {
                                fileUrls = "";
                            }
                            // Keys read without has() are required. A missing one throws, and the
                            // whole page is skipped, because addPosts runs after the loop.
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
                        postAdapter.addPosts(posts);
                    }
                } catch (JSONException ignored) {}

                // Also reached after a swallowed JSONException, so an empty adapter shows the
                // searching-for title and the no-posts text.
                if (postAdapter.getItemCount() == 0) {
                    loader.unbind();
                    titleView.setText(getString(R.string.title_searching_for));
                    titleView.setVisibility(View.VISIBLE);
                    notFoundView.setText(getString(R.string.no_posts_found));
                    notFoundView.setVisibility(View.VISIBLE);
                }
                // Cleared on every attached success path, so the next scroll can request again.
                loading = false;
            }

            @Override
            public void onError(ApiError error) {
                if (requestGeneration != generation) return;
                String errorMessage = error.getMessage();
                loader.unbind();
                loading = false;
                // loader and loading are reset regardless. Only the error message and the
                // swipe-down hint need the attached activity.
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
        titleView.setText(getString(R.string.title_searching_for));
        // A span count of 1 is passed here, as in the search results list.
        ShadowDecoration decoration = new ShadowDecoration(headerView, false, 0.2f, 0.f, 1);

        recyclerView.addItemDecoration(decoration);
        return view;
    }

    private void restoreSearchingForState() {
        boolean refresh = false;
        // Stored values are read only while this fragment is MainActivity's current one. Otherwise
        // loadPosts runs with refresh false.
        if (((MainActivity) requireContext()).getCurrentFragment() instanceof SearchingForFragment) {
            // The item at the adapter's video position is refreshed before any stored post
            // replaces an entry.
            if (postAdapter != null && postAdapter.getVideoPosition() != null) {
                postAdapter.refreshItem(postAdapter.getVideoPosition());
            }

            String refreshValue = AppUtils.popStoredValue("refresh_post");
            if (!TextUtils.isEmpty(refreshValue)) {
                // Boolean.parseBoolean treats only "true", ignoring case, as true.
                refresh = Boolean.parseBoolean(refreshValue);
            }

            // Replace the stored post at the stored position
            String postJson = AppUtils.popStoredValue("post");
            String position = AppUtils.popStoredValue("position_post");
            // Both stored values must be present. The position is parsed as an int, and the Post
            // built by Gson replaces the entry there.
            if (!TextUtils.isEmpty(position) && postJson.length() > 0) {
                Gson mapper = new Gson();
                Post item = mapper.fromJson(postJson, Post.class);
                postAdapter.updateItem(Integer.parseInt(position), item);
            }
        }

        // Called on every resume, with refresh true only when the stored flag asked for it.
        loadPosts(refresh);
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreSearchingForState();
    }
}
