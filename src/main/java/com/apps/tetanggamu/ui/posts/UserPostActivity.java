/*
 * Shows one post, passed in as JSON through the launching Intent, with its paged comments below it
 * in a single RecyclerView that joins a post adapter and a comment adapter. loadPostFromIntent
 * fills the author header and the post row, then builds a Paginator whose onLoadMore calls
 * loadComments one page at a time. A shared group of reply fields (replyTargetComment,
 * replyPosition, replyParentId, replyTargetId) decides three things: whether the comment box posts
 * a new comment, a reply or an edit; whether the report dialog reports the post or a comment; and
 * which comment a delete touches. closeReplying resets those fields. Comment photos are picked,
 * uploaded and shown in up to five slot views, and server callbacks update the adapters and store
 * refresh flags through AppUtils.storeAll.
 */
package com.apps.tetanggamu.ui.posts;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.bumptech.glide.Priority;

import app.comment.ui.CommentAdapter;
import app.comment.ui.PlaceholderFactory;
import app.comment.ui.PostAdapter;

import app.drawable.AvatarDrawable;

import app.base.BaseActivity;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.config.AppConfig;

import dialog.AlertDialogHelper;

import model.Comment;
import app.entity.Post;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

import app.action.ActionItem;

import model.ApiResponse;
import model.UserInfo;

import app.network.ApiCallback;
import app.network.ApiError;

import com.bumptech.glide.request.RequestOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import paging.Paginator;

import picker.ImagePickerBuilder;

import com.google.android.exoplayer2.ExoPlayer;

import app.dialog.ActionSheet;

import app.util.AppUtils;

import app.player.PlayerHost;

/**
 * As the Paginator's LoadListener, isLoading and hasLoadedAllItems decide when the Paginator may
 * call onLoadMore for the next comment page.
 */
public class UserPostActivity extends BaseActivity implements Paginator.LoadListener {
    private HorizontalScrollView photosScroll;
    /**
     * rlReplaying is the bar shown while replying to or editing a comment; rlComment is the whole
     * comment box, hidden when comments are closed or not allowed.
     */
    private RelativeLayout rlReplaying, rlComment;
    private TextView tvReplying;
    private EditText commentInput;
    private RecyclerView recyclerView;
    private ImageView avatarView;
    private TextView displayNameView, villageView;
    /**
     * Stays true from the moment a comment page is requested until its callback returns, so
     * onLoadMore won't start a second request.
     */
    private boolean isLoading = false;
    /**
     * Set once a page comes back empty or shorter than the server's page size, which stops the
     * Paginator asking for more.
     */
    private boolean listEnded = false;
    /**
     * The last page number requested; it starts at 0 and loadComments increments it before each
     * request, so the first request asks for page 1.
     */
    private int pagedIndex = 0;
    /**
     * Read from the "have_access" extra, defaulting to true; it decides whether the comment box
     * shows and whether startReply and startReport do anything.
     */
    private boolean allowedComment = true;
    private boolean isGroupAdmin = false;
    /**
     * Maps each visible photo slot to the permalink of the image uploaded into it. Insertion order
     * is kept, so the comma-joined photo list built in sendReply follows the order the photos were
     * added.
     */
    private LinkedHashMap<RelativeLayout, String> uploadedPhotos;
    private Paginator paginator;
    private PostAdapter postAdapter;
    private Post post;
    private CommentAdapter commentAdapter;
    /**
     * Changes only after a server reply: the initial bookmark lookup sets it to true on success,
     * and the bookmark action flips it after the save or delete succeeds.
     */
    private boolean isBookmarked = false;
    private AlertDialogHelper.AlertDialogBuilder confirmDialogBuilder;
    private AlertDialogHelper.AlertDialogBuilder notificationDialogBuilder;
    /**
     * True while an upload is in flight; sendComment and showImagePicker refuse to act until the
     * upload callback clears it.
     */
    private boolean isUploadingImage = false;
    /**
     * The signed-in user's settings. They are used to hide the actions button on the user's own
     * post and to fill in the author of a newly posted comment.
     */
    private UserInfo reporterInfo;
    /**
     * Set when the picker is launched and cleared by a RESULT_OK return or by sendReply; if it is
     * still set in onResume, the comment input gets focus again.
     */
    private boolean pickerOpened = false;
    /**
     * Position of this post in the launching list, read from the "position" extra (-1 when absent)
     * and stored back under "position_post" after a new comment is posted.
     */
    public Integer postPosition;
    /**
     * Ids of the action sheet items; buildActions assigns them and handleAction switches on them.
     */
    private final int ACTION_REPORT_POST = 10001;
    private final int ACTION_MESSAGE_USER = 10002;
    private final int ACTION_BOOKMARK = 10003;
    private ImageButton btnActions;
    /**
     * Request code matched in onActivityResult to recognise the image picker's result.
     */
    private final int REQUEST_PICK_IMAGE = 810;
    /**
     * Reason value chosen in the report dialog. onCreate preselects the first entry of the reasons
     * array, and submitComment does nothing while this is empty.
     */
    private String selectedReportValue = "";
    private AlertDialogHelper reportDialog;
    private TextView tvReportTitle;
    /**
     * Adapter position of the comment being replied to, edited, reported or deleted; null when no
     * comment is targeted.
     */
    private Integer replyPosition = null;
    /**
     * Id of the top-level comment a reply belongs to; sent to the server as the parent id.
     */
    private String replyParentId = "";
    /**
     * Id of the reply being answered when the user replies to a reply; it is empty when answering
     * a top-level comment.
     */
    private String replyTargetId = "";
    /**
     * The five photo slot containers. The first hidden one receives the next upload, and
     * editComment fills them in order from a comment's photos.
     */
    private RelativeLayout[] imageContainers;
    /**
     * The comment being edited, reported or deleted. Null means the comment box posts a new
     * comment and the report dialog reports the post.
     */
    private Comment replyTargetComment = null;
    private ViewGroup rootContainer;
    /**
     * Records that the keyboard listener was added, so it is added once and onDestroy removes it
     * only when it exists.
     */
    private boolean listenerSet = false;
    /**
     * Detects the soft keyboard by comparing the root view's height with the container's height
     * each time the layout changes.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Example: root height 2000 and container height 1100 give a heightDiff of 900. With
            // the content view's top at 80, the keyboard height passed on is 820. When heightDiff
            // is no larger than the content top, only the window bars explain the gap, so the
            // keyboard counts as hidden.
            int heightDiff = rootContainer.getRootView().getHeight() - rootContainer.getHeight();
            int contentViewTop =
                    getWindow().findViewById(android.R.id.content).getTop();

            if (heightDiff <= contentViewTop) {
                onKeyboardHidden();
            } else {
                int keyboardHeight = heightDiff - contentViewTop;
                scrollForKeyboard(keyboardHeight);
            }
        }
    };

    @SuppressLint("SetTextI18n")
    private void loadPostFromIntent(Intent dataIntent) {
        // The post adapter already holds the post, so a second call would add a duplicate row and
        // rebuild the Paginator.
        if(postAdapter.getItemCount() > 0) return;
        Bundle bundle = dataIntent.getExtras();
        if(bundle != null) {
            // Missing extras keep the defaults: comments allowed, not a group admin.
            allowedComment = bundle.getBoolean("have_access", true);
            isGroupAdmin = bundle.getBoolean("is_group_admin", false);
        }
        // Group-admin status is handed to both adapters, and the comment adapter receives it as
        // permission to moderate comments.
        postAdapter.setLoggedIn(isGroupAdmin);
        commentAdapter.setCanModerate(isGroupAdmin);

        if(bundle != null) {
            // Everything below depends on a post JSON string in the extras; without one, the
            // screen keeps its empty header and list.
            if (bundle.getString("post", "").length() > 0) {
                Gson jsonMapper = new Gson();
                post = jsonMapper.fromJson(bundle.getString("post"), Post.class);
                // Defaults to -1 when the launcher gave no position.
                postPosition = bundle.getInt("position", -1);

                // Asks whether the user has bookmarked this post; only success changes
                // isBookmarked, so any error leaves the menu offering to add a bookmark.
                MyApplication.getInstance().apiClient.getUserPostBookmark(post.getId(), post.getType(), new ApiCallback() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        isBookmarked = true;
                    }

                    @Override
                    public void onError(ApiError error) {

                    }
                });
                // The report, message and bookmark actions are hidden on the user's own post by
                // comparing the post author's id with the signed-in user's id.
                if (post.getUserId().equals(reporterInfo.getId())) {
                    btnActions.setVisibility(View.GONE);
                }
                // A business name, when present, replaces the author's display name in the header;
                // openAuthorProfile makes the same choice between the business page and the
                // profile.
                String displayName = post.getDisplayName(), villageText = "";
                if (!TextUtils.isEmpty(post.getBusinessName())) {
                    displayName = post.getBusinessName();
                }
                displayNameView.setText(displayName);
                displayNameView.setOnClickListener(this::openAuthorProfile);
                // Example: a disabled account in village "Sukamaju" gives the disabled notice, a
                // line break, then "Sukamaju · " followed by the relative time of the post.
                if (post.getAccountDisabled() != 0) {
                    villageText += getString(R.string.this_account_has_been_disabled) + "\n";
                }
                if (!TextUtils.isEmpty(post.getVillage())) {
                    villageText += post.getVillage() + " · ";
                }
                villageText += AppUtils.formatRelativeTime(post.getTimestamp());
                villageView.setText(villageText);
                String avatar;
                avatar = post.getAvatar();
                // A non-empty avatar is rewritten to its "thumbs" sized URL; an empty one is drawn
                // as an initials avatar sized to the small avatar dimension.
                if (!TextUtils.isEmpty(avatar)) {
                    avatar = AppUtils.toSizedImageUrl(avatar, "thumbs");
                }
                if (avatar.length() == 0) {
                    int avatarSize = getResources().getDimensionPixelSize(R.dimen.avatar_small);
                    AvatarDrawable defaultDrawable = AppUtils.createInitialsAvatar(context, post.getDisplayName(), avatarSize);
                    avatarView.setImageDrawable(defaultDrawable);
                } else {
                    RequestOptions imageOptions2 = new RequestOptions()
                            .placeholder(R.drawable.spacer)
                            .error(R.drawable.blank_avatar_rounded).circleCrop()
                            .priority(Priority.HIGH);
                    // Shows a spacer while loading, the blank rounded avatar on failure, and crops
                    // the avatar to a circle at high request priority.
                    Glide.with(context).load(avatar).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .apply(new RequestOptions())
                            .apply(imageOptions2)
                            .into(avatarView);
                }
                // display post
                List<Post> posts = new ArrayList<>();
                posts.add(post);
                // The post is the only item in the post adapter, and the post adapter comes first
                // in the ConcatAdapter, so the post sits at position 0 and comments start at
                // position 1.
                postAdapter.addPosts(posts);
                // The launcher can ask for the post report dialog to open straight away;
                // replyTargetComment is still null here, so the report targets the post.
                if (bundle.getBoolean("show_report", false)) {
                    tvReportTitle.setText(R.string.action_report_post);
                    reportDialog.show();
                }
                // For-sale posts and posts with comments disabled get no comment box and no
                // Paginator, so loadComments is never triggered for them.
                if (post.getType().equals("for-sale") || post.isCommentsDisabled()) {
                    rlComment.setVisibility(View.GONE);
                } else {
                    if (allowedComment) {
                        rlComment.setVisibility(View.VISIBLE);
                    } else {
                        rlComment.setVisibility(View.GONE);
                    }
                    // The Paginator asks for the next page when the list is within 5 items of its
                    // end, and shows a loading row made by PlaceholderFactory while a page is
                    // pending.
                    paginator = Paginator.with(recyclerView, this)
                            .setLoadingTriggerThreshold(5)
                            .addLoadingListItem(true)
                            .setLoadingListItemCreator(new PlaceholderFactory())
                            .setLoadingListItemSpanSizeLookup(() -> getStartPage())
                            .build();
                }
            }
        }
    }
    /**
     * Span size given to the Paginator's loading row.
     */
    private static int getStartPage() {
        return 1;
    }

    /**
     * Dismisses the confirm dialog and clears replyTargetComment before the request is sent;
     * replyPosition is kept because the success callback needs it.
     */
    private void deleteComment(Comment comment, DialogInterface dialog, int whichButton) {
        if(dialog != null) {
            dialog.dismiss();
        }
        replyTargetComment = null;
        MyApplication.getInstance().apiClient.deleteUserPostComment(comment.getId(), isGroupAdmin, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // A deleted comment is marked with the "deleted" status and redrawn in place
                // rather than removed, so the positions of the other comments don't shift.
                comment.setStatus("deleted");
                if(replyPosition != null) {
                    commentAdapter.updateComment(comment, replyPosition);
                    replyPosition = null;
                }
            }

            @Override
            public void onError(ApiError error) {
                showError(error.getMessage());
            }
        });
    }

    private void cancelDeleteComment(DialogInterface dialog, int whichButton) {
        if(dialog != null) {
            dialog.dismiss();
        }
        replyTargetComment = null;
    }

    /**
     * The view is the delete button inside a photo slot, so its parent is the slot container used
     * as the key in uploadedPhotos.
     */
    private void removePhoto(View view, DialogInterface dialog, int whichButton) {
        if(dialog != null) {
            dialog.dismiss();
        }
        ViewParent vp = view.getParent();
        if (vp instanceof RelativeLayout) {
            RelativeLayout rl = (RelativeLayout)vp;
            String permalink = uploadedPhotos.get(rl);
            // Deletes the stored image first and then the user's photo record; only after both
            // succeed does an open edit save itself again with the shorter photo list.
            MyApplication.getInstance().apiClient.deleteImage(permalink, new ApiCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
                    MyApplication.getInstance().apiClient.deleteUserPhoto(permalink, new ApiCallback() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            if(replyTargetComment != null) {
                                sendReply(false);
                            }
                        }

                        @Override
                        public void onError(ApiError error) {

                        }
                    });
                }

                @Override
                public void onError(ApiError error) {
                    showError(error.getMessage());
                }
            });
            // The slot is emptied and hidden right away, without waiting for the server, so it is
            // free for the next upload.
            uploadedPhotos.remove(rl);
            ((ImageView)rl.getChildAt(0)).setImageURI(null);
            rl.setVisibility(View.GONE);
        }
    }

    private void cancelRemovePhoto(DialogInterface dialog, int whichButton) {
        if(dialog != null) {
            dialog.dismiss();
        }
        // Saying no returns focus to the comment input the user was typing in.
        AppUtils.focusKeyboardDelayed(commentInput, this.context);
    }
    private void deletePost(DialogInterface dialog, int whichButton) {
        if(dialog != null) {
            dialog.dismiss();
        }
        MyApplication.getInstance().apiClient.deleteUserPost(post.getId(), isGroupAdmin, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // A post that belongs to a group sets the refresh_group flag for the previous
                // screen and closes this one; any other post is left through navigateTo with an
                // empty target. Delete errors are ignored.
                if(post.getGroupId() > 0) {
                    LinkedHashMap<String, String> storeMap = new LinkedHashMap<>();
                    storeMap.put("refresh_group", Boolean.toString(true));
                    AppUtils.storeAll(storeMap);
                    finish();
                } else {
                    navigateTo("", false, true, null, "no");
                }
            }

            @Override
            public void onError(ApiError error) {

            }
        });
    }
    private void openAuthorProfile(View v) {
        // Each tap handler here first calls AppUtils.disableTemporarily on the tapped view, which
        // guards against quick repeated taps.
        AppUtils.disableTemporarily(v);
        Map<String, Object> params = new HashMap<>();
        if(!TextUtils.isEmpty(post.getBusinessName())) {
            params.put("business_id", post.getBusinessId());
            navigateTo(".ui.business.BusinessActivity", false, false, params, "left2right");
        } else {
            params.put("user_nicename", post.getUserNicename());
            navigateTo(".ui.profile.ProfileActivity", false, false, params, "left2right");
        }
    }
    /**
     * Sends the report from the report dialog, using the detail text entered there. It reports the
     * comment in replyTargetComment when one is set, otherwise the post. An empty detail only
     * refocuses the field.
     */
    private void submitComment(EditText commentInput, View view) {
        AppUtils.disableTemporarily(view);
        if(selectedReportValue.equals("")) return;
        String detail = commentInput.getText().toString().trim();
        if(detail.equals("")) {
            AppUtils.focusKeyboardDelayed(commentInput, this.context);
            return;
        }
        showLoading(false, getString(R.string.process));
        if(replyTargetComment != null) {
            MyApplication.getInstance().apiClient.reportComment(replyTargetComment.getId(), post.getId(), selectedReportValue, detail, new ApiCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
                    // closeReplying clears replyTargetComment after a comment report, so the next
                    // report defaults to the post; showSuccess also dismisses the report dialog.
                    closeReplying(null);
                    commentInput.setText("");
                    showSuccess(response.getMessage());
                }

                @Override
                public void onError(ApiError error) {
                    showError(error.getMessage());
                }
            });
        } else {
            MyApplication.getInstance().apiClient.reportPost(post.getId(), selectedReportValue, detail, new ApiCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
                    commentInput.setText("");
                    showSuccess(response.getMessage());
                }

                @Override
                public void onError(ApiError error) {
                    showError(error.getMessage());
                }
            });
        }
    }
    /**
     * Called by the actions button; the menu opens only once a post has been loaded.
     */
    private void showActions(View view) {
        AppUtils.disableTemporarily(view);
        showActionMenu();
    }
    /**
     * The bookmark flag and menu title flip once the server confirms the change. The refresh key is
     * "refresh_saved_listings" for for-sale posts and "refresh_bookmarks" otherwise.
     */
    private void handleAction(Map params, ActionItem item) {
        // The sheet item id picks the action: report the post, message the author, or toggle the
        // bookmark.
        switch ((int)item.getId()) {
            case ACTION_REPORT_POST:
                // Clears any comment target first, so the report goes to the post.
                closeReplying(null);
                tvReportTitle.setText(R.string.action_report_post);
                reportDialog.show();
                break;
            case ACTION_MESSAGE_USER:
                params.put("to_user_id", post.getUserId());
                params.put("to_display_name", post.getDisplayName());
                params.put("subject", post.getTitle());
                // The message body starts with the post's link. Example: post type "for-sale" and
                // slug "old-bike" give baseUrl + "for-sale/old-bike/", followed by two blank
                // lines.
                params.put("body", AppConfig.baseUrl + post.getType() + "/" + post.getSlug() + "/\n\n");
                navigateTo(".ui.messages.MessageActivity", false, false, params, "left2right");
                break;
            case ACTION_BOOKMARK:
                if(isBookmarked) {
                    MyApplication.getInstance().apiClient.deleteUserPostBookmark(post.getId(), post.getType(), new ApiCallback() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            LinkedHashMap<String, String> storeMap = new LinkedHashMap<>();
                            // Sets refresh_saved_listings or refresh_bookmarks so that list can
                            // reload.
                            storeMap.put("refresh_" + (post.getType().equals("for-sale") ? "saved_listings" : "bookmarks"), Boolean.toString(true));
                            AppUtils.storeAll(storeMap);
                            Toast.makeText(UserPostActivity.this.context, getString(R.string.bookmark_removed), Toast.LENGTH_SHORT).show();
                            isBookmarked = false;
                            item.setTitle(getString(R.string.action_add_bookmark));
                        }

                        @Override
                        public void onError(ApiError error) {
                            showError(error.getMessage());
                        }
                    });
                } else {
                    MyApplication.getInstance().apiClient.saveUserPostBookmark(post.getId(), post.getType(), new ApiCallback() {
                        @Override
                        public void onSuccess(ApiResponse response) {
                            LinkedHashMap<String, String> storeMap = new LinkedHashMap<>();
                            storeMap.put("refresh_" + (post.getType().equals("for-sale") ? "saved_listings" : "bookmarks"), Boolean.toString(true));
                            AppUtils.storeAll(storeMap);
                            Toast.makeText(UserPostActivity.this.context, getString(R.string.bookmark_added), Toast.LENGTH_SHORT).show();
                            isBookmarked = true;
                            item.setTitle(getString(R.string.action_remove_bookmark));
                        }

                        @Override
                        public void onError(ApiError error) {
                            showError(error.getMessage());
                        }
                    });
                }
                break;
        }
    }
    /**
     * Fetches the next comment page for the post and appends its comments to the comment adapter.
     * Requests only start once a post has been loaded.
     */
    private void loadComments() {
        if(post == null) return;
        isLoading = true;
        pagedIndex++;

        MyApplication.getInstance().apiClient.getUserPostComments(pagedIndex, post.getId(), "", new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                try {
                    JSONObject obj = (JSONObject)response.getParsedData();
                    if(obj.has("items")) {
                        // A missing page_size counts as 0, and then only an empty page ends the
                        // list. Example: with page_size 20, a page of 12 items sets listEnded.
                        int pageSize = obj.has("page_size") ? obj.getInt("page_size") : 0;
                        JSONArray arr = obj.getJSONArray("items");
                        if(arr.length() == 0 ||
                                (pageSize > 0 && arr.length() < pageSize)) {
                            listEnded = true;
                        }
                        // Replies under "childs" are flattened into the list right after their
                        // parent, so the adapter gets parent, its replies, next parent, and so on.
                        List<Comment> comments = new ArrayList<>();
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject jsonObject = arr.getJSONObject(i);
                            Comment comment = new Comment(jsonObject.getString("id"),
                                    jsonObject.getString("comments"),
                                    jsonObject.getString("comment_status"),
                                    jsonObject.getInt("likes"),
                                    jsonObject.getString("parent_id"),
                                    jsonObject.has("photos") ? jsonObject.getString("photos") : "",
                                    jsonObject.getInt("timestamp"),
                                    jsonObject.getString("is_edit"),
                                    jsonObject.getString("user_id"),
                                    jsonObject.getString("display_name"),
                                    jsonObject.getString("user_nicename"),
                                    jsonObject.getString("avatar"),
                                    jsonObject.getString("user_village"));
                            comments.add(comment);
                            if(jsonObject.has("childs")) {
                                JSONArray childs = jsonObject.getJSONArray("childs");
                                for (int j = 0; j < childs.length(); j++) {
                                    JSONObject jsonChild = childs.getJSONObject(j);
                                    Comment childComment = new Comment(jsonChild.getString("id"),
                                            jsonChild.getString("comments"),
                                            jsonChild.getString("comment_status"),
                                            jsonChild.getInt("likes"),
                                            jsonChild.getString("parent_id"),
                                            jsonChild.has("photos") ? jsonChild.getString("photos") : "",
                                            jsonChild.getInt("timestamp"),
                                            jsonChild.getString("is_edit"),
                                            jsonChild.getString("user_id"),
                                            jsonChild.getString("display_name"),
                                            jsonChild.getString("user_nicename"),
                                            jsonChild.getString("avatar"),
                                            jsonChild.getString("user_village"));
                                    comments.add(childComment);
                                }
                            }
                        }
                        commentAdapter.addComments(comments);
                    }
                } catch (JSONException e) {
                }
                // When the list is still empty after a load, or the request fails, the Paginator
                // is unbound, which stops further page requests and the loading row.
                if(commentAdapter.getItemCount() == 0) {
                    paginator.unbind();
                }
                isLoading = false;
            }

            @Override
            public void onError(ApiError error) {
                paginator.unbind();
                isLoading = false;
            }
        });
    }

    /**
     * Resets all reply, edit and report target state, hides the reply bar, empties the input and
     * clears every photo slot. The start and edit methods call it first so no state from an
     * earlier action carries over.
     */
    public void closeReplying(View view) {
        replyParentId = "";
        replyTargetId = "";
        replyTargetComment = null;
        replyPosition = null;
        rlReplaying.setVisibility(View.GONE);
        tvReplying.setText("");
        commentInput.setText("");
        if(uploadedPhotos != null && uploadedPhotos.size() > 0) {
            for (RelativeLayout lRl : uploadedPhotos.keySet()) {
                ImageView lIv = (ImageView) lRl.getChildAt(0);
                lIv.setImageURI(null);
                lRl.setVisibility(View.GONE);
            }
            uploadedPhotos.clear();
        }
        photosScroll.setVisibility(View.GONE);
    }

    /**
     * Asks before removing a photo from its slot; the same confirm builder serves three dialogs,
     * so its buttons are cleared and added again each time.
     */
    public void deletePhoto(View view) {
        AppUtils.disableTemporarily(view);
        confirmDialogBuilder.clearButtons();
        confirmDialogBuilder.addButton(getString(R.string.yes), -1, -1, AlertDialogHelper.ButtonType.POSITIVE, AlertDialogHelper.DialogAlignment.JUSTIFIED, (dialog, which) -> removePhoto(view, dialog, which))
                .addButton(getString(R.string.no), -1, -1, AlertDialogHelper.ButtonType.NEGATIVE, AlertDialogHelper.DialogAlignment.JUSTIFIED, (dialog, which) -> cancelRemovePhoto(dialog, which));
        confirmDialogBuilder.setMessage(getString(R.string.confirm_delete_photo)).show();
    }

    /**
     * Saves the text in the comment box. When replyTargetComment is set, the comment id is sent so
     * the server edits that comment; otherwise a new comment or reply is created. doSubmit is
     * false for the silent re-save after a photo is added to or removed from an edited comment,
     * which skips the length check, the loading view and error messages.
     */
    private void sendReply(boolean doSubmit) {
        pickerOpened = false;
        String comments = commentInput.getText().toString().trim();
        if(comments.length() == 0) return;
        // Example: a typed "ok" is refused with the 5-character minimum message when sent by the
        // user; an empty input returns without a message in both modes.
        if(doSubmit && comments.length() < 5) {
            showError(getString(R.string.validator_min, 5));
            return;
        }
        if(doSubmit) showLoading(false, getString(R.string.process));
        List<String> photoList = new ArrayList<>();
        for (RelativeLayout layout : uploadedPhotos.keySet()) {
            photoList.add(uploadedPhotos.get(layout));
        }
        String photos = photoList.size() > 0 ? TextUtils.join(",", photoList) : "";
        String commentId = "";
        if(replyTargetComment != null) {
            commentId = replyTargetComment.getId();
            // On an edit the parent id is taken from the edited comment itself, overriding
            // anything set by startReply.
            replyParentId = replyTargetComment.getParentId();
        }
        MyApplication.getInstance().apiClient.saveUserPostComment(post.getId(), commentId, replyParentId, comments, photos, replyTargetId, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                if(doSubmit) {
                    hideLoading();
                    hideKeyboard();
                } else {
                    AppUtils.focusKeyboardDelayed(commentInput, UserPostActivity.this.context);
                }
                try {
                    JSONObject jsonObject = (JSONObject)response.getParsedData();
                    // An edit updates the existing comment with the text and photos the server
                    // returned, marks it edited and redraws it at replyPosition.
                    if(replyTargetComment != null) {
                        replyTargetComment.setComments(jsonObject.getString("comments"));
                        replyTargetComment.setIsEdit("Y");
                        replyTargetComment.setPhotos(jsonObject.getString("photos"));
                        commentAdapter.updateComment(replyTargetComment, replyPosition);
                    } else {
                        // A new comment raises the post's comment count and redraws the post row.
                        // The updated post JSON and its list position are stored so the launching
                        // list can refresh that entry.
                        post.setCommentCount(post.getCommentCount() + 1);
                        postAdapter.updateFirstPost(post);
                        LinkedHashMap<String, String> storeMap = new LinkedHashMap<>();
                        Gson jsonMapper = new Gson();
                        storeMap.put("post", jsonMapper.toJson(post));
                        storeMap.put("position_post", Integer.toString(postPosition));
                        AppUtils.storeAll(storeMap);

                        // The new comment's author fields come from the signed-in user rather than
                        // from the response.
                        Comment comment = new Comment(jsonObject.getString("id"),
                                jsonObject.getString("comments"),
                                jsonObject.getString("comment_status"),
                                jsonObject.getInt("likes"),
                                jsonObject.getString("parent_id"),
                                jsonObject.has("photos") ? jsonObject.getString("photos") : "",
                                jsonObject.getInt("timestamp"),
                                jsonObject.getString("is_edit"),
                                UserPostActivity.this.reporterInfo.getId(),
                                UserPostActivity.this.reporterInfo.getDisplayName(),
                                UserPostActivity.this.reporterInfo.getUserNicename(),
                                UserPostActivity.this.reporterInfo.getAvatar(),
                                UserPostActivity.this.reporterInfo.getVillage());
                        if(replyPosition != null) {
                            // A reply to a top-level comment is inserted just after it at
                            // replyPosition + 1; a reply to a reply is inserted at replyPosition.
                            // A new top-level comment goes to the top of the comment adapter.
                            if (TextUtils.isEmpty(replyTargetId)) {
                                commentAdapter.insertComment(comment, replyPosition + 1);
                            } else {
                                commentAdapter.insertComment(comment, replyPosition);
                            }
                        } else {
                            commentAdapter.insertComment(comment, 0);
                            // The short delay lets the insertion reach the RecyclerView before
                            // scrolling.
                            recyclerView.postDelayed(this::scrollToReply, 100);
                        }
                    }
                } catch (JSONException e) {
                }
                if(doSubmit) {
                    // Only a user-sent comment closes the reply state; a silent re-save keeps the
                    // edit open.
                    closeReplying(null);
                }
            }

            private void scrollToReply() {
                // The new comment is first in the comment adapter and follows the single post row,
                // so it is at overall position 1.
                recyclerView.smoothScrollToPosition(1);
            }

            @Override
            public void onError(ApiError error) {
                if(doSubmit) {
                    showError(error.getMessage());
                }
            }
        });
    }

    private void showActionMenu() {
        if(post == null) return;

        // A fresh map per menu opening collects the extras that the message action passes on.
        final Map params = new HashMap<>();
        ActionSheet.show(this, buildActions(), item -> handleAction(params, item));
    }
    /**
     * Both notification helpers hide the loading view and close the report dialog; an empty
     * message shows nothing. The only difference is the success or danger colours taken from the
     * theme.
     */
    private void showSuccess(String message) {
        hideLoading();
        if(reportDialog != null && reportDialog.isShowing()) {
            reportDialog.dismiss();
        }
        if (!TextUtils.isEmpty(message)) {
            notificationDialogBuilder.setMessage(message)
                    .setTextColor(AppUtils.resolveThemeColor(R.attr.success_color, context))
                    .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.success_bg_color, context))
                    .show();
        }
    }

    private void showError(String message) {
        hideLoading();
        if(reportDialog != null && reportDialog.isShowing()) {
            reportDialog.dismiss();
        }
        if (!TextUtils.isEmpty(message)) {
            notificationDialogBuilder.setMessage(message)
                    .setTextColor(AppUtils.resolveThemeColor(R.attr.danger_color, context))
                    .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.danger_bg_color, context))
                    .show();
        }
    }

    private List<ActionItem> buildActions() {
        List<ActionItem> actions = new ArrayList<>();
        actions.add(new ActionItem()
                .setId(ACTION_REPORT_POST)
                .setTitle(getString(R.string.action_report_post))
                .setIcon(R.drawable.ic_glyph_solid_bullhorn));
        actions.add(new ActionItem()
                .setId(ACTION_MESSAGE_USER)
                .setTitle(getString(R.string.action_private_message))
                .setIcon(R.drawable.ic_glyph_regular_envelope));
        // The bookmark title is fixed when the sheet is built, so it reflects isBookmarked at the
        // moment the menu opens.
        actions.add(new ActionItem()
                .setId(ACTION_BOOKMARK)
                .setTitle(getString(isBookmarked ? R.string.action_remove_bookmark : R.string.action_add_bookmark))
                .setIcon(R.drawable.ic_glyph_regular_bookmark));
        return actions;
    }

    protected void scrollForKeyboard(int heightDiff) {
        // Only a gap above 600 pixels counts as an open keyboard. The list then scrolls to one
        // past replyPosition when a comment is targeted, or to the top when there is anything to
        // show.
        if(heightDiff > 600) {
            if(replyPosition != null) {
                recyclerView.smoothScrollToPosition(replyPosition + 1);
            } else if(recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0) {
                recyclerView.smoothScrollToPosition(0);
            }
        }
    }

    protected void onKeyboardHidden() {

    }
    /**
     * Opens the reply bar for a comment. Replies are kept one level deep: answering a top-level
     * comment (parent id "0") makes it the parent, while answering a reply keeps that reply's
     * parent and records the reply as the target.
     */
    public void startReply(Comment comment, int position){
        if (!allowedComment) {
            return;
        }

        closeReplying(null);
        rlReplaying.setVisibility(View.VISIBLE);
        if(comment.getParentId().equals("0")){
            replyTargetId = "";
            replyParentId = comment.getId();
        } else {
            replyTargetId = comment.getId();
            replyParentId = comment.getParentId();
        }
        replyPosition = position;
        tvReplying.setText(getString(R.string.replying_to, comment.getDisplayName()));
        AppUtils.focusKeyboardDelayed(commentInput, this.context);
    }

    /**
     * Sets the comment as the report target and opens the report dialog with the comment title;
     * submitComment then reports this comment instead of the post.
     */
    public void startReport(Comment comment, int position) {
        if (!allowedComment) {
            return;
        }

        closeReplying(null);
        replyTargetComment = comment;
        replyPosition = position;
        tvReportTitle.setText(R.string.action_report_comment);
        reportDialog.show();
    }

    @Override
    public boolean isLoading() {
        return isLoading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        return listEnded;
    }

    @Override
    public void onLoadMore() {
        if(isLoading) return;
        loadComments();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_post);

        // reporterInfo and the dialogs must exist before loadPostFromIntent runs at the end of
        // onCreate, because it checks the author's id and may open the report dialog straight
        // away.
        reporterInfo = MyApplication.getInstance().userSettings;
        confirmDialogBuilder = new AlertDialogHelper.AlertDialogBuilder(this).setStyle(AlertDialogHelper.DialogStyle.ALERT)
                .setTextColor(AppUtils.resolveThemeColor(R.attr.text_color, this.context))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.bg_color, this.context));
        notificationDialogBuilder = new AlertDialogHelper.AlertDialogBuilder(this).setStyle(AlertDialogHelper.DialogStyle.NOTIFICATION);

        LayoutInflater inflaterReport = getLayoutInflater();
        // Inflate and set the layout for the dialog
        View headerView = inflaterReport.inflate(R.layout.dialog_report_header_layout, null);
        tvReportTitle = headerView.findViewById(R.id.title);
        View v = inflaterReport.inflate(R.layout.dialog_report_footer_layout, null);
        EditText etReportDetail = v.findViewById(R.id.et_reason_detail);
        Button btnReport = v.findViewById(R.id.btn_report);
        Button btnCancel = v.findViewById(R.id.btn_cancel);

        String[] reportReasons = getResources().getStringArray(R.array.report_post_values);
        // The first reason is preselected to match the dialog's initial checked index of 0.
        selectedReportValue = reportReasons[0];
        // The report dialog can't be cancelled by tapping outside; it closes through its cancel
        // button or through showSuccess or showError.
        reportDialog = new AlertDialogHelper.AlertDialogBuilder(this)
                .setCancelable(false)
                .setStyle(AlertDialogHelper.DialogStyle.ALERT)
                .setTextColor(AppUtils.resolveThemeColor(R.attr.text_color, this.context))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.bg_color, this.context))
                .setSingleChoiceItems(reportReasons, 0, (dialog, which) -> onReasonSelected(reportReasons, dialog, which))
                .setHeaderView(headerView)
                .setFooterView(v)
                .build();
        AppUtils.applyDecorInsets(reportDialog.getWindow());
        btnCancel.setOnClickListener(this::onDismissReport);
        btnReport.setOnClickListener(v1 -> submitComment(etReportDetail, v1));

        avatarView = (ImageView)findViewById(R.id.iv_avatar);
        displayNameView = (TextView)findViewById(R.id.tv_display_name);
        villageView = (TextView)findViewById(R.id.tv_village);
        rlReplaying = (RelativeLayout)findViewById(R.id.rl_replying);
        tvReplying = (TextView)findViewById(R.id.tv_replying);
        rlComment = (RelativeLayout)findViewById(R.id.rl_comment);
        commentInput = (EditText)findViewById(R.id.et_comment);

        photosScroll = (HorizontalScrollView)findViewById(R.id.sv_photos);
        uploadedPhotos = new LinkedHashMap<>();
        imageContainers = new RelativeLayout[]{
                (RelativeLayout)findViewById(R.id.rl_photo1),
                (RelativeLayout)findViewById(R.id.rl_photo2),
                (RelativeLayout)findViewById(R.id.rl_photo3),
                (RelativeLayout)findViewById(R.id.rl_photo4),
                (RelativeLayout)findViewById(R.id.rl_photo5) };
        btnActions = (ImageButton)findViewById(R.id.btnActions);
        btnActions.setOnClickListener(this::showActions);

        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        // Keeps up to 10 off-screen item views cached. With event splitting turned off, one
        // multi-touch gesture isn't split across several rows.
        recyclerView.setItemViewCacheSize(10);
        recyclerView.setMotionEventSplittingEnabled(false);

        // One player host is shared through the post adapter and attached to the RecyclerView;
        // onPause and onDestroy reach its player through postAdapter.getMediaPlayer.
        PlayerHost sharedPlayer = new PlayerHost(this, R.id.exo_player, false, 2f, 2, false, false, true, 0L, 0, null);
        postAdapter = new PostAdapter(new ArrayList<>(), sharedPlayer);
        commentAdapter = new CommentAdapter(new ArrayList<>());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false);
        layoutManager.setReverseLayout(false);
        recyclerView.setLayoutManager(layoutManager);

        // Post adapter first, comment adapter second, so the post row always comes before the
        // comments.
        ConcatAdapter concatAdapter = new ConcatAdapter(postAdapter, commentAdapter);
        recyclerView.setAdapter(concatAdapter);
        sharedPlayer.attachTo(recyclerView);

        registerKeyboardListener();
        // Clears any refresh_group flag left from before, so onResume doesn't close this screen on
        // its first run.
        AppUtils.removeStoredValue("refresh_group");
        loadPostFromIntent(getIntent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick is handled; a cancelled picker leaves pickerOpened set for
        // onResume.
        if (resultCode == RESULT_OK) {
            pickerOpened = false;
            if (requestCode == REQUEST_PICK_IMAGE) {

                photosScroll.setVisibility(View.VISIBLE);

                isUploadingImage = true;
                showLoading(false, getString(R.string.uploading));
                // A random 16-character hash is sent with the upload, and the picked file is
                // uploaded from its URI path.
                String imageHash = AppUtils.randomString(16, "");
                MyApplication.getInstance().apiClient.uploadImage("1", "", "comment", imageHash, data.getData().getPath(), new ApiCallback() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        hideLoading();
                        try {
                            isUploadingImage = false;
                            String respStr = response.getParsedData().toString();
                            if(respStr.length() == 0) return;
                            JSONObject responseObj = new JSONObject(respStr);
                            // Only a status of 1 counts as a successful upload; any other status
                            // just ends the loading view without placing a photo.
                            if(responseObj.has("status") && responseObj.getInt("status") == 1) {
                                JSONObject resultObj = responseObj.getJSONObject("data");
                                // Records the uploaded image as a user photo. Missing fields are
                                // sent as empty strings, and the outcome of this call is ignored.
                                MyApplication.getInstance().apiClient.saveUserPhoto("comment", resultObj.has("imagehash") ? resultObj.getString("imagehash") : "", resultObj.has("file_permalink") ? resultObj.getString("file_permalink") : "", resultObj.has("permalink_md5") ? resultObj.getString("permalink_md5") : "", resultObj.has("pixel") ? resultObj.getString("pixel") : "", resultObj.has("filesize") ? resultObj.getString("filesize") : "", resultObj.has("exif") ? resultObj.getString("exif") : "", post.getId(), new ApiCallback() {
                                    @Override
                                    public void onSuccess(ApiResponse response) {

                                    }

                                    @Override
                                    public void onError(ApiError error) {

                                    }
                                });
                                hideLoading();
                                if (resultObj.has("file_permalink")) {
                                    // Puts the photo in the first hidden slot. showImagePicker
                                    // refuses to open once AppConfig.maxPhotos slots are visible.
                                    for (RelativeLayout lRl : imageContainers) {
                                        if(lRl.getVisibility() == View.GONE) {
                                            uploadedPhotos.put(lRl, resultObj.getString("file_permalink"));
                                            Glide.with(UserPostActivity.this.context)
                                                    .load(AppUtils.toSizedImageUrl(resultObj.getString("file_permalink"), "thumbs"))
                                                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                                    .into((ImageView) lRl.getChildAt(0));
                                            lRl.setVisibility(View.VISIBLE);
                                            break;
                                        }
                                    }
                                    // While editing a comment, the new photo list is saved at once
                                    // through a silent sendReply.
                                    if(replyTargetComment != null) {
                                        sendReply(false);
                                    }
                                    return;
                                }
                            }

                        } catch (JSONException e) {
                            hideLoading();
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        String msg = error.getMessage();
                        showError(msg);
                        isUploadingImage = false;
                    }
                });
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Hands the list to removeWebViews when the activity's window is detached.
        removeWebViews(recyclerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A child screen that set refresh_group makes this screen close too, passing refresh_group
        // and refresh_post back to the screen below.
        String needRefresh = AppUtils.popStoredValue("refresh_group");
        if(!TextUtils.isEmpty(needRefresh)) {
            LinkedHashMap<String, String> storeMap = new LinkedHashMap<>();
            storeMap.put("refresh_group", Boolean.toString(true));
            storeMap.put("refresh_post", Boolean.toString(true));
            AppUtils.storeAll(storeMap);
            finish();
        }

        // pickerOpened is still set when the picker returned without a result, so the input gets
        // focus again.
        if(pickerOpened) {
            AppUtils.focusKeyboardDelayed(commentInput, this.context);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses playback when the screen leaves the foreground; onDestroy stops and releases the
        // player.
        ExoPlayer activePlayer = postAdapter.getMediaPlayer();
        if (activePlayer != null) {
            activePlayer.pause();
        }
    }

    @Override
    public void onDestroy() {
        // The listener is removed before teardown so it won't keep firing on a destroyed
        // activity's views.
        if(listenerSet) {
            rootContainer.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardLayoutListener);
        }
        ExoPlayer activePlayer = postAdapter.getMediaPlayer();
        if (activePlayer != null) {
            activePlayer.stop();
            activePlayer.release();
        }
        super.onDestroy();
    }

    public void sendComment(View view) {
        AppUtils.disableTemporarily(view);
        // Sending is refused while a photo upload is pending, because the photo list isn't
        // complete yet.
        if(isUploadingImage) {
            showError(getString(R.string.wait_uploading));
            return;
        }
        // The input and the photos are cleared by closeReplying once the comment is saved, so a
        // refused or failed comment keeps them.
        sendReply(true);
    }

    public void showImagePicker(View view) {
        AppUtils.disableTemporarily(view);
        // Counts visible photo containers and caps them at AppConfig.maxPhotos.
        if(isUploadingImage) return;
        int count = 0;
        for (RelativeLayout lRl : imageContainers) {
            if(lRl.getVisibility() == View.VISIBLE) count++;
        }
        int maxPhotos = AppConfig.maxPhotos;
        if(count >= maxPhotos) {
            showError(getString(R.string.maximum_nth_photos, Integer.toString(maxPhotos)));
            return;
        }

        // The keyboard is focused before launching and pickerOpened is set, so onResume can
        // restore focus if nothing is picked.
        AppUtils.focusKeyboardDelayed(commentInput, this.context);
        pickerOpened = true;
        // Only JPEG and PNG files can be picked; the picker crops the image, applies a compression
        // setting of 200 and limits the result to 800 by 800.
        ImagePickerBuilder.with(this)
                .mimeTypes(new String[]{"image/jpeg", "image/jpg", "image/png"})
                .crop()
                .compress(200)
                .maxResultSize(800, 800)
                .start(REQUEST_PICK_IMAGE);
    }

    /**
     * Runs once per activity; the root container is kept so onDestroy can remove the same
     * listener.
     */
    protected void registerKeyboardListener() {
        if(listenerSet) return;
        this.rootContainer = findViewById(R.id.container);
        rootContainer
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(this.keyboardLayoutListener);

        this.listenerSet = true;
    }
    public void confirmDeleteComment(Comment comment, int position) {
        // Ignored while the reply or edit bar is open, because a delete reuses replyTargetComment
        // and replyPosition, which that reply or edit depends on.
        if(rlReplaying.getVisibility() == View.VISIBLE) return;
        // The target and position are stored for deleteComment's callback; cancelDeleteComment
        // clears the target again.
        replyTargetComment = comment;
        replyPosition = position;
        confirmDialogBuilder.clearButtons();
        confirmDialogBuilder.addButton(getString(R.string.yes), -1, -1, AlertDialogHelper.ButtonType.POSITIVE, AlertDialogHelper.DialogAlignment.JUSTIFIED, (dialog, which) -> deleteComment(comment, dialog, which))
                .addButton(getString(R.string.no), -1, -1, AlertDialogHelper.ButtonType.NEGATIVE, AlertDialogHelper.DialogAlignment.JUSTIFIED, (dialog, which) -> cancelDeleteComment(dialog, which));
        confirmDialogBuilder.setMessage(getString(R.string.confirm_delete_comment)).show();
    }
    /**
     * Asks before deleting the post; the no button only dismisses the dialog.
     */
    public void confirmDeletePost() {
        if(post == null) return;
        confirmDialogBuilder.clearButtons();
        confirmDialogBuilder.addButton(getString(R.string.yes), -1, -1, AlertDialogHelper.ButtonType.POSITIVE, AlertDialogHelper.DialogAlignment.JUSTIFIED, (dialog, which) -> deletePost(dialog, which))
                .addButton(getString(R.string.no), -1, -1, AlertDialogHelper.ButtonType.NEGATIVE, AlertDialogHelper.DialogAlignment.JUSTIFIED, (dialog, which) -> dismissDialog(dialog, which));
        confirmDialogBuilder.setMessage(getString(R.string.confirm_delete_post)).show();
    }

    private static void dismissDialog(DialogInterface dialog, int whichButton) {
        if(dialog != null) {
            dialog.dismiss();
        }
    }
    /**
     * Loads a comment into the comment box for editing. Its photos fill the slots in order, at
     * most AppConfig.maxPhotos of them, and any "[reply:<id>]" prefix is taken off the text and
     * restored as replyTargetId.
     */
    public void editComment(Comment comment, int position) {
        closeReplying(null);
        rlReplaying.setVisibility(View.VISIBLE);
        tvReplying.setText(getString(R.string.edit_comment_nth, comment.getId()));
        replyTargetComment = comment;
        replyPosition = position;
        String photoStr = comment.getPhotos();
        // The slots were already hidden by closeReplying; this clears the map before it is filled
        // from the comment's photos.
        uploadedPhotos.clear();
        if(!TextUtils.isEmpty(photoStr)) {
            photosScroll.setVisibility(View.VISIBLE);
            String[] photoArray = photoStr.split(",");
            int photoIndex = 0;
            for(String photo : photoArray) {
                uploadedPhotos.put(imageContainers[photoIndex], photo);
                imageContainers[photoIndex].setVisibility(View.VISIBLE);
                Glide.with(UserPostActivity.this.context)
                        .load(AppUtils.toSizedImageUrl(photo, "thumbs"))
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .into((ImageView) imageContainers[photoIndex].getChildAt(0));
                photoIndex++;
                if(photoIndex >= AppConfig.maxPhotos) break;
            }
        } else {
            photosScroll.setVisibility(View.GONE);
        }

        // a leading "[reply:<id>]" tag marks the comment being answered
        String finalReply = comment.getComments();
        int foundPosition = finalReply.indexOf("[reply:");

        if(foundPosition == 0) {
            // Example: "[reply:42] thanks" finds the closing bracket at index 9, so the tag
            // "[reply:42]" is removed, leaving "thanks", and the numeric "42" becomes
            // replyTargetId.
            foundPosition = finalReply.indexOf("]", 1);
            if(foundPosition > 0) {
                String test = finalReply.substring(0, foundPosition + 1);
                // replace removes every copy of the tag text, not only the leading one.
                finalReply = finalReply.replace(test, "");
                finalReply = finalReply.trim();
                test = test.replace("[reply:", "");
                test = test.replace("]", "");
                test = test.trim();
                // A non-numeric id leaves replyTargetId empty, but the tag is still removed from
                // the text.
                if(AppUtils.isNumeric(test)) {
                    replyTargetId = test;
                }
            }
        }
        commentInput.setText(finalReply);
        AppUtils.focusKeyboardDelayed(commentInput, this.context);
    }

    // report dialog
    private void onDismissReport(View view) {
        // Closes the report dialog without sending; the chosen reason stays selected for the next
        // time it opens.
        reportDialog.dismiss();
    }

    private void onReasonSelected(String[] reportReasons, DialogInterface dialog, int which) {
        // which is the checked index in the reasons array, so the stored value is the reason at
        // that index.
        selectedReportValue = reportReasons[which];
    }
}
