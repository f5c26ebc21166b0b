/*
 * Lists business products on the ProductListFragment base, which provides productAdapter,
 * recyclerView, filterLayout, the paging fields and loadProducts. onCreateView hides the filter
 * row and adds a products header decoration, and onResume applies a stored refresh flag and a
 * pending product insertion before calling loadProducts. onLoadMore runs fetchProducts, which
 * requests the next page of "product" posts, preloads each item's first .jpg image through Glide
 * at the "smalls" size, and appends the parsed Posts to productAdapter. A generation snapshot lets
 * both callbacks ignore replies to requests sent before generation changed, and the loading flag
 * keeps onLoadMore from starting a fetch while one is pending.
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

public class ProductFragment extends ProductListFragment {

    /**
     * Skips the call while loading is set by a fetchProducts whose callback has not yet cleared
     * it.
     */
    @Override
    public void onLoadMore() {
        if (loading) return;
        fetchProducts();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super.onCreateView may return null here; the header and filter setup run only when a
        // view was built, and filterLayout is hidden for this list.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        if (view != null) {
            filterLayout.setVisibility(View.GONE);

            LayoutInflater inflaterHeader = LayoutInflater.from(getContext());
            // attachToRoot is false, so the header goes to ShadowDecoration rather than into
            // recyclerView as a child view; it is titled with title_business_products.
            View headerBookmark = inflaterHeader.inflate(R.layout.header_recyclerview_posts, recyclerView, false);

            TextView tvHeader = headerBookmark.findViewById(R.id.tv_header);
            tvHeader.setText(getString(R.string.title_business_products));

            // The bookmark and promotion lists pass 1 as the last argument; here it comes from the
            // grid_column integer resource, so it follows whatever value that resource resolves to
            // for the current configuration.
            ShadowDecoration svRecommend = new ShadowDecoration(headerBookmark,
                    false,
                    0.2f,
                    0,
                    getResources().getInteger(R.integer.grid_column)
            );

            recyclerView.addItemDecoration(svRecommend);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pending values are read only while this fragment is current in MainActivity; the cast
        // requires that host.
        boolean isCurrentFragment = ((MainActivity) requireContext()).getCurrentFragment() instanceof ProductFragment;
        boolean needToRefresh = false;
        if (isCurrentFragment) {
            // Reads the refresh_post key, the same key PromotionFragment reads. "true" in any case
            // sets needToRefresh; other text, null or empty leaves it false.
            String refresh = AppUtils.popStoredValue("refresh_post");
            if (!TextUtils.isEmpty(refresh)) {
                needToRefresh = Boolean.parseBoolean(refresh);
            }

            // Pending insertion: the post as Gson JSON of Post and the index as decimal text.
            // Example: a position of "0" puts the decoded product first in productAdapter; a
            // non-numeric position makes parseInt throw NumberFormatException.
            String sPost = AppUtils.popStoredValue("post");
            String sPos = AppUtils.popStoredValue("position_post");

            if (!TextUtils.isEmpty(sPos) && sPost.length() > 0) {
                Gson jsonMapper = new Gson();
                Post post = jsonMapper.fromJson(sPost, Post.class);
                int pos = Integer.parseInt(sPos);
                productAdapter.insertProduct(pos, post);
            }
        }

        // Called on every resume, with needToRefresh false unless a true flag was read.
        loadProducts(needToRefresh);
    }

    /**
     * Order matters: loading is raised before anything else so onLoadMore stops re-entering, the
     * empty-state views are hidden, and page is incremented and then sent, so a page of 1 requests
     * page 2.
     */
    private void fetchProducts() {
        loading = true;

        notFoundView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);

        page++;

        // generation is captured now; each callback returns at once when it differs, so a late
        // reply from an older request neither appends rows nor clears loading.
        final int requestGeneration = generation;
        // Passes "product" as the third argument, where the promotion list passes "promotion" and
        // the bookmark list passes an empty string; all four booleans are false here.
        MyApplication.getInstance().apiClient.getUserPosts(
                "",
                page,
                "product",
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
                        // A reply for a detached fragment is dropped after clearing loading, so
                        // later steps in this method can call requireContext and getString without
                        // an attachment check.
                        if (!isAdded()) {
                            loading = false;
                            return;
                        }

                        try {
                            JSONArray userLikes = new JSONArray();

                            JSONObject data = (JSONObject) response.getParsedData();

                            // user_likes defaults to an empty array, and the one array is shared
                            // by every Post on the page.
                            if (data.has("user_likes")) {
                                userLikes = data.getJSONArray("user_likes");
                            }

                            // With no items key nothing is appended or marked as ended, and only
                            // the empty-state check runs.
                            if (data.has("items")) {
                                int pageSize = 0;
                                if (data.has("page_size")) {
                                    pageSize = data.getInt("page_size");
                                }

                                JSONArray items = data.getJSONArray("items");

                                // End-of-data example: page_size 10 with 7 items sets reachedEnd,
                                // 10 items leaves it unset, and without page_size (so 0) only an
                                // empty items array ends the list.
                                boolean isEndOfData = false;
                                if (items.length() == 0) {
                                    isEndOfData = true;
                                } else if (pageSize > 0) {
                                    if (items.length() < pageSize) {
                                        isEndOfData = true;
                                    }
                                }

                                // reachedEnd is only set here, never reset in this callback.
                                if (isEndOfData) {
                                    reachedEnd = true;
                                }

                                List<Post> feeds = new ArrayList<>();

                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject o = items.getJSONObject(i);
                                    String files = "";

                                    if (o.has("files")) {
                                        files = o.getString("files");
                                        // Image choice example: files "a.jpg,b.png" picks "a.jpg"
                                        // and preloads it; "a.png,b.jpg" picks "a.png", which
                                        // fails the .jpg test, so nothing is preloaded. A value
                                        // without a comma is used whole.
                                        if (files.length() > 0) {
                                            // Preload the small version of the first image
                                            String image = files;
                                            if (files.contains(",")) {
                                                image = files.split(",")[0];
                                            }
                                            // contains matches ".jpg" anywhere in the name, not
                                            // only at its end.
                                            if (image.contains(".jpg")) {
                                                // requireContext is safe here because onSuccess
                                                // returns early when the fragment is not added.
                                                Glide.with(requireContext())
                                                        .load(AppUtils.toSizedImageUrl(image, "smalls"))
                                                        .apply(new RequestOptions())
                                                        .preload();
                                            }
                                        }
                                    }


                                    // getString and getInt keys are required; a missing or
                                    // mistyped one throws JSONException, which jumps past
                                    // appendPosts, so no row of this page is added. Keys checked
                                    // with has() fall back to an empty string, or to null for
                                    // additional_info, group and business.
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

                                // appendPosts receives the whole page only after every row has
                                // parsed.
                                productAdapter.appendPosts(feeds);
                            }
                        } catch (JSONException e) {
                            // Nothing to do
                        }

                        // Reached after a parsed page, a missing items key or a JSONException. The
                        // empty state shows only when productAdapter holds no items at all, and
                        // loader.unbind runs on that path only.
                        if (productAdapter.getItemCount() == 0) {
                            loader.unbind();

                            titleView.setText(getString(R.string.title_business_products));
                            titleView.setVisibility(View.VISIBLE);

                            notFoundView.setText(getString(R.string.no_posts_found));
                            notFoundView.setVisibility(View.VISIBLE);
                        }

                        // Cleared last so the next onLoadMore sees this page applied.
                        loading = false;
                    }

                    @Override
                    public void onError(ApiError error) {
                        if (requestGeneration != generation) return;
                        String errorMessage = error.getMessage();

                        // loading is cleared before the isAdded check so a later retry is possible
                        // even when detached; requireActivity and getString need the fragment
                        // attached.
                        loader.unbind();
                        loading = false;

                        if (isAdded()) {
                            ((MainActivity) requireActivity()).showErrorMessage(errorMessage);

                            // The swipe-to-reload prompt replaces the not-found text; titleView
                            // stays hidden as fetchProducts left it.
                            notFoundView.setText(getString(R.string.swipe_down_to_reload_content));
                            notFoundView.setVisibility(View.VISIBLE);
                        }
                    }
                }
        );
    }
}
