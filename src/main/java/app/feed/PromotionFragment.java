/*
 * Lists business promotion posts on the PostListFragment base in a single column under a promotion
 * header decoration. onResume refreshes the video row, applies the stored refresh_post flag and a
 * pending post insertion, and then calls loadPosts. onLoadMore runs loadPromotions, which requests
 * the next "promotion" page through apiClient.getUserPosts. Its success callback preloads each
 * item's first .jpg image at the "smalls" size while the fragment is attached, builds Post objects
 * and appends them to postAdapter. A generation snapshot makes both callbacks ignore replies to
 * requests sent before generation changed.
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

import app.network.ApiCallback;
import app.network.ApiError;
import app.util.AppUtils;
import decor.ShadowDecoration;
import com.bumptech.glide.Glide;
import app.entity.Post;
import model.ApiResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionFragment extends PostListFragment {

    /**
     * Ignored while loading is set, so scrolling does not start a second promotions request before
     * the running callback clears the flag.
     */
    @Override
    public void onLoadMore() {
        if (loading) return;
        loadPromotions();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super runs first because it creates recyclerView, which the header is inflated against.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        LayoutInflater inflaterHeader = LayoutInflater.from(getContext());
        // Inflated without attaching, then handed to ShadowDecoration with a last argument of 1,
        // as in the bookmark list.
        View headerBookmark = inflaterHeader.inflate(R.layout.header_recyclerview_posts, recyclerView, false);

        TextView tvHeader = headerBookmark.findViewById(R.id.tv_header);
        tvHeader.setText(getString(R.string.title_business_promotion));

        ShadowDecoration svRecommend = new ShadowDecoration(headerBookmark, false, 0.2f, 0, 1);

        recyclerView.addItemDecoration(svRecommend);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pending values are consumed only while this fragment is current in MainActivity; the
        // cast assumes that host.
        boolean isCurrentFragment = ((MainActivity) requireContext()).getCurrentFragment() instanceof PromotionFragment;
        boolean needToRefresh = false;

        if (isCurrentFragment) {
            // Re-renders the row at the adapter's stored video position when one is set, guarded
            // against a null postAdapter.
            if (postAdapter != null && postAdapter.getVideoPosition() != null) {
                postAdapter.refreshItem(postAdapter.getVideoPosition());
            }

            // refresh_post is the same key ProductFragment reads. Boolean.parseBoolean ignores
            // case, so "TRUE" requests a refresh and "1" does not.
            String refresh = AppUtils.popStoredValue("refresh_post");
            if (!TextUtils.isEmpty(refresh)) {
                needToRefresh = Boolean.parseBoolean(refresh);
            }

            // The post is stored as Gson JSON and its target index as decimal text; both are read
            // before the check. parseInt throws NumberFormatException on non-numeric text.
            String sPost = AppUtils.popStoredValue("post");
            String sPos = AppUtils.popStoredValue("position_post");

            if (!TextUtils.isEmpty(sPos) && sPost.length() > 0) {
                Gson jsonMapper = new Gson();
                Post post = jsonMapper.fromJson(sPost, Post.class);
                int pos = Integer.parseInt(sPos);
                postAdapter.insertPost(pos, post);
            }
        }

        // Runs on every resume, whether or not this fragment is current.
        loadPosts(needToRefresh);
    }

    /**
     * Sequence: loading is set before anything else, the title and not-found views are hidden, and
     * page is incremented and then sent, so a page of 4 requests page 5.
     */
    private void loadPromotions() {
        loading = true;

        titleView.setVisibility(View.GONE);
        notFoundView.setVisibility(View.GONE);

        page++;

        // generation is captured at send time; both callbacks return immediately when it has
        // changed, so an outdated reply neither appends rows nor clears loading.
        final int requestGeneration = generation;
        // Passes "promotion" as the third argument with all four booleans false; otherwise it
        // matches the product list's call.
        MyApplication.getInstance().apiClient.getUserPosts(
                "",
                page,
                "promotion",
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

                            // user_likes falls back to an empty array and the one array is passed
                            // to every Post on the page.
                            if (data.has("user_likes")) {
                                userLikes = data.getJSONArray("user_likes");
                            }

                            // Without an items key nothing is appended and reachedEnd is
                            // untouched; only the empty-state check follows.
                            if (data.has("items")) {
                                int pageSize = 0;
                                if (data.has("page_size")) {
                                    pageSize = data.getInt("page_size");
                                }

                                JSONArray items = data.getJSONArray("items");

                                // Example: page_size 15 with 15 items keeps further loading
                                // possible, 14 items sets reachedEnd, and a page_size of 0 or
                                // absent leaves only the empty-page rule.
                                boolean isEndOfData = false;
                                if (items.length() == 0) {
                                    isEndOfData = true;
                                } else if (pageSize > 0) {
                                    if (items.length() < pageSize) {
                                        isEndOfData = true;
                                    }
                                }

                                if (isEndOfData) {
                                    reachedEnd = true;
                                }

                                List<Post> feeds = new ArrayList<>();

                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject o = items.getJSONObject(i);
                                    String files = "";

                                    // Example: files "p1.jpg" has no comma and is used whole,
                                    // while "p1.jpg,p2.jpg" takes "p1.jpg". An empty files string
                                    // skips preloading but still goes into the Post as an empty
                                    // string.
                                    if (o.has("files")) {
                                        files = o.getString("files");
                                        if (files.length() > 0) {
                                            // Preload the small version of the first image
                                            String image = files;
                                            if (files.contains(",")) {
                                                image = files.split(",")[0];
                                            }
                                            if (image.contains(".jpg") && isAdded()) {
                                                // Skipped when the fragment is detached when the
                                                // response arrives, since requireContext would
                                                // throw there.
                                                Glide.with(requireContext())
                                                        .load(AppUtils.toSizedImageUrl(image, "smalls"))
                                                        .apply(new RequestOptions())
                                                        .preload();
                                            }
                                        }
                                    }

                                    // getString and getInt keys are required; a missing or
                                    // mistyped one throws JSONException, so addPosts is skipped
                                    // and the whole page is lost. Keys checked with has() fall
                                    // back to an empty string, or to null for additional_info,
                                    // group and business.
                                    Post post = new Post(
                                            o.getString("id"),
                                            o.getString("encrypted_id"),
                                            o.getInt("village_id"),
                                            o.getString("village"),
                                            o.getInt("group_id"),
                                            o.getInt("business_id"),
                                            o.getString("post_status"),
                                            o.getString("post_title"),
                                            o.getString("post_type"),
                                            o.getInt("main_category_id"),
                                            o.getString("main_category"),
                                            o.getString("main_category_permalink"),
                                            o.getInt("category_id"),
                                            o.has("category") ? o.getString("category") : "",
                                            o.getString("post_description"),
                                            files,
                                            o.getString("post_date"),
                                            o.getInt("post_timestamp"),
                                            o.getInt("expired_timestamp"),
                                            o.getInt("last_timestamp"),
                                            o.getString("user_id"),
                                            o.getString("display_name"),
                                            o.getString("user_nicename"),
                                            o.getString("avatar"),
                                            o.getInt("user_status"),
                                            o.getString("user_village"),
                                            o.getInt("comments"),
                                            o.getString("comment_closed"),
                                            o.getInt("likes"),
                                            userLikes,
                                            o.has("price") ? o.getString("price") : "",
                                            o.getString("product_sold"),
                                            o.has("event_start_date") ? o.getString("event_start_date") : "",
                                            o.has("event_end_date") ? o.getString("event_end_date") : "",
                                            o.has("additional_info") ? o.getString("additional_info") : null,
                                            o.has("group") ? o.getJSONObject("group") : null,
                                            o.has("business") ? o.getJSONObject("business") : null,
                                            o.getString("is_edit")
                                    );

                                    feeds.add(post);
                                }

                                // The page is appended in one call, only after every row has
                                // parsed.
                                postAdapter.addPosts(feeds);
                            }
                        } catch (JSONException e) {
                            // Nothing to do
                        }

                        // setText with a resource id resolves the string through the TextView's
                        // own context rather than the fragment's getString. The empty state
                        // appears only when postAdapter holds no items, and loader.unbind runs
                        // only on this path.
                        if (postAdapter.getItemCount() == 0) {
                            loader.unbind();

                            titleView.setText(R.string.title_business_promotion);
                            titleView.setVisibility(View.VISIBLE);

                            notFoundView.setText(R.string.no_posts_found);
                            notFoundView.setVisibility(View.VISIBLE);
                        }

                        // Cleared last so onLoadMore starts the next page only after this one is
                        // applied.
                        loading = false;
                    }

                    @Override
                    public void onError(ApiError error) {
                        if (requestGeneration != generation) return;
                        String errorMessage = error.getMessage();

                        // loading is cleared before the isAdded check, so a later onLoadMore can
                        // retry even when the fragment was detached; requireActivity and getString
                        // below need it attached.
                        loader.unbind();
                        loading = false;

                        if (isAdded()) {
                            ((MainActivity) requireActivity()).showErrorMessage(errorMessage);

                            // The swipe-to-reload prompt replaces the not-found text; titleView
                            // stays hidden as loadPromotions left it.
                            notFoundView.setText(getString(R.string.swipe_down_to_reload_content));
                            notFoundView.setVisibility(View.VISIBLE);
                        }
                    }
                }
        );
    }
}
