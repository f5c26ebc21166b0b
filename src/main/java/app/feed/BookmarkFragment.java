/*
 * Shows the bookmarked posts on the PostListFragment base. onCreateView adds a header decoration
 * titled with the bookmarks string. onResume applies a stored refresh flag and a pending post
 * insertion, handed over through AppUtils stored values, and then calls loadPosts. onLoadMore runs
 * loadBookmarks, which raises loading, advances page and requests that page through
 * apiClient.getUserPosts; its callback turns the items array into Post objects and appends them to
 * postAdapter. The inherited fields loading, page, generation and reachedEnd tie each request to
 * its callback, and replies to requests sent before generation changed are dropped.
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
import app.util.AppUtils;
import decor.ShadowDecoration;
import app.entity.Post;
import model.ApiResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bookmarked posts shown as a single-column list on top of PostListFragment. Each onLoadMore fetches
 * the next page and appends it to postAdapter.
 */
public class BookmarkFragment extends PostListFragment {

    /**
     * Skips the call while loading is set by a loadBookmarks whose callback has not yet cleared
     * it, so scrolling does not start a second bookmark request on top of a running one.
     */
    @Override
    public void onLoadMore() {
        if (loading) return;
        loadBookmarks();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super runs first because it creates recyclerView, which the header below is inflated
        // against.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        LayoutInflater inflaterHeader = LayoutInflater.from(getContext());
        // Inflated with attachToRoot false, so the header is not added to recyclerView as a child
        // view but is handed to ShadowDecoration below.
        View headerBookmark = inflaterHeader.inflate(R.layout.header_recyclerview_posts, recyclerView, false);

        TextView tvHeader = headerBookmark.findViewById(R.id.tv_header);
        tvHeader.setText(getString(R.string.bookmarks));

        // The last argument is 1 here, while ProductFragment passes the R.integer.grid_column
        // resource value.
        ShadowDecoration svRecommend = new ShadowDecoration(headerBookmark, false, 0.2f, 0, 1);

        recyclerView.addItemDecoration(svRecommend);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pending values are read only while this fragment is the activity's current one;
        // otherwise nothing is read and loadPosts still runs with false. The cast requires the
        // host context to be a MainActivity.
        boolean isCurrentFragment = ((MainActivity) requireContext()).getCurrentFragment() instanceof BookmarkFragment;
        boolean needToRefresh = false;

        if (isCurrentFragment) {
            // Re-renders the row at the adapter's video position whenever one is set, guarded
            // against a null postAdapter.
            if (postAdapter != null && postAdapter.getVideoPosition() != null) {
                postAdapter.refreshItem(postAdapter.getVideoPosition());
            }

            // The refresh flag is text. Boolean.parseBoolean ignores case, so "true" or "TRUE"
            // sets needToRefresh; other text such as "yes" parses to false, and null or empty
            // leaves it false.
            String refresh = AppUtils.popStoredValue("refresh_bookmarks");
            if (!TextUtils.isEmpty(refresh)) {
                needToRefresh = Boolean.parseBoolean(refresh);
            }

            // A post and its list index handed over as stored strings: the post as Gson JSON of
            // Post and the index as decimal text.
            String sPost = AppUtils.popStoredValue("post");
            String sPos = AppUtils.popStoredValue("position_post");

            // Insertion needs a non-empty position; Integer.parseInt throws NumberFormatException
            // if it is not a decimal integer. Example: "3" inserts the decoded post at adapter
            // index 3.
            if (!TextUtils.isEmpty(sPos) && sPost.length() > 0) {
                Gson jsonMapper = new Gson();
                Post post = jsonMapper.fromJson(sPost, Post.class);
                int pos = Integer.parseInt(sPos);
                postAdapter.insertPost(pos, post);
            }
        }

        // Runs on every resume; needToRefresh stays false unless a true flag was read above.
        loadPosts(needToRefresh);
    }

    /**
     * Order matters: loading is set first so onLoadMore ignores repeat calls, the title and
     * empty-state views are hidden, and page is incremented before being passed, so a page of 2
     * requests page 3.
     */
    private void loadBookmarks() {
        loading = true;

        titleView.setVisibility(View.GONE);
        notFoundView.setVisibility(View.GONE);
        page++;

        // generation is snapshotted at send time. Both callbacks compare it with the current value
        // and return at once when it has changed, so a late reply to an older request neither
        // appends rows nor clears loading.
        final int requestGeneration = generation;
        // The same call as in the product and promotion fragments, except for an empty third
        // argument and true as the seventh argument.
        MyApplication.getInstance().apiClient.getUserPosts(
                "",
                page,
                "",
                "",
                "",
                false,
                true,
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

                            // Page-wide user_likes array; an empty JSONArray is used when the key
                            // is absent. The same array instance goes to every Post built from
                            // this page.
                            if (data.has("user_likes")) {
                                userLikes = data.getJSONArray("user_likes");
                            }

                            // Without an items key nothing is appended and reachedEnd is left as
                            // it was; only the empty-state check below runs.
                            if (data.has("items")) {
                                int pageSize = 0;
                                if (data.has("page_size")) {
                                    pageSize = data.getInt("page_size");
                                }

                                JSONArray items = data.getJSONArray("items");

                                // The end of data is an empty page, or a short page when page_size
                                // is positive. Example: page_size 20 with 12 items sets
                                // reachedEnd, 20 items does not, and with page_size missing (so 0)
                                // only an empty page ends the list.
                                boolean isEndOfData = false;
                                if (items.length() == 0) {
                                    isEndOfData = true;
                                } else if (pageSize > 0) {
                                    if (items.length() < pageSize) {
                                        isEndOfData = true;
                                    }
                                }

                                // reachedEnd is only ever set here, never reset in this callback.
                                if (isEndOfData) {
                                    reachedEnd = true;
                                }

                                List<Post> feeds = new ArrayList<>();

                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject o = items.getJSONObject(i);
                                    String files = "";

                                    if (o.has("files")) {
                                        files = o.getString("files");
                                    }

                                    // Keys read with getString or getInt are required: a missing
                                    // or mistyped one throws JSONException, which skips addPosts,
                                    // so the whole page is dropped, including rows already built.
                                    // Keys guarded by has() default to an empty string, or to null
                                    // for additional_info, group and business; files is empty when
                                    // absent.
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

                                // The page is appended in one call after every row has parsed, so
                                // the adapter never receives part of a page.
                                postAdapter.addPosts(feeds);
                            }
                        } catch (JSONException e) {
                            // Nothing to do
                        }

                        // Reached after both a parsed page and a JSONException. The empty-state
                        // views appear only when the fragment is attached and the adapter holds
                        // nothing at all.
                        if (isAdded() && postAdapter.getItemCount() == 0) {
                            // The loader is unbound on this empty path and on error, but not after
                            // a page that left rows in the adapter.
                            loader.unbind();

                            titleView.setText(getString(R.string.bookmarks));
                            titleView.setVisibility(View.VISIBLE);

                            notFoundView.setText(getString(R.string.no_posts_found));
                            notFoundView.setVisibility(View.VISIBLE);
                        }

                        // Cleared last, so onLoadMore can start the next page only after this one is
                        // applied.
                        loading = false;
                    }

                    @Override
                    public void onError(ApiError error) {
                        if (requestGeneration != generation) return;
                        String errorMessage = error.getMessage();

                        // loading is cleared before the isAdded check, so a later onLoadMore can
                        // retry even if the fragment was detached when the error arrived. The view
                        // updates need the fragment attached, because requireActivity and
                        // getString throw otherwise.
                        loader.unbind();
                        loading = false;

                        if (isAdded()) {
                            ((MainActivity) requireActivity()).showErrorMessage(errorMessage);

                            // The swipe-to-reload prompt replaces the not-found text; titleView
                            // stays hidden as loadBookmarks left it.
                            notFoundView.setText(getString(R.string.swipe_down_to_reload_content));
                            notFoundView.setVisibility(View.VISIBLE);
                        }
                    }
                }
        );
    }
}
