/*
 * Shows another member's profile. onCreate sets up the views, the dialogs and the two paged lists,
 * then loadProfile fetches the profile for the nicename in the intent and fills the header and
 * sections, or shows a privacy notice when the viewer may not see them. A collapsing app bar
 * drives the header animation: computeAnimPositions records the screen positions of the avatar,
 * spacer, toolbar title and large title, and applyTransition moves and scales them between those
 * points by the bar's progress. The actions sheet leads to mute, block, report or private message;
 * the mute and block callbacks update the local flags and the cached user settings. Positions must
 * be measured after layout before transitions look right, so that measurement is posted to
 * titleText or run when the window regains focus.
 */
package com.apps.tetanggamu.ui.profile;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.appbar.AppBarLayout;

import adapter.PostsAdapter;

import app.base.BaseActivity;

import dialog.AlertDialogHelper;

import app.drawable.AvatarDrawable;

import com.flaviofaria.kenburnsview.RandomTransitionGenerator;

import item.CommentItem;
import item.PostItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.Gson;

import com.bumptech.glide.Glide;

import app.action.ActionItem;

import model.ApiResponse;
import model.UserInfo;

import app.network.ApiCallback;
import app.network.ApiError;

import com.bumptech.glide.request.RequestOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import app.dialog.ActionSheet;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import util.AppBarOffsetListener;
import app.util.AppUtils;
import app.util.LanguageHelper;

/**
 * Most fields are filled once in onCreate and then read by the callbacks. profileUser and the mute
 * and block flags change only after network responses arrive.
 */
public class ProfileActivity extends BaseActivity {

    /**
     * The signed-in user's settings, taken from MyApplication in onCreate. They are used to test
     * the mute and block lists and to check whether the viewer shares the profile's village.
     */
    private UserInfo myUser;
    /**
     * Stays null until the profile response is parsed. showActionMenu and openPhotos return early
     * while it is null.
     */
    private UserInfo profileUser;
    /**
     * Recreated by each registerOffsetListener call. Its progress feeds applyTransition, where 0
     * gives the full 80dp avatar and 1 gives the 32dp collapsed one.
     */
    private AppBarOffsetListener offsetListener;

    private AppBarLayout appBarLayout;
    private ImageView avatarView;
    private TextView toolbarTitle;
    private TextView titleText;
    private TextView memberSinceText;

    private Toolbar toolbar4;
    private ImageButton actionsButton;

    /**
     * The avatar's layout width as read in onCreate. applyTransition overwrites the avatar's
     * layout params, so relayoutHeader uses this value to restore them.
     */
    private int avatarSize;

    private TextView privacyText;
    private HtmlTextView descriptionText;
    private TextView yearStayText;
    private TextView growUpText;
    private HtmlTextView familyMembersText;
    private HtmlTextView petsText;
    private TextView totalPostsText;
    private TextView totalCommentsText;
    private TextView totalPhotosText;
    private LinearLayout photosLayout;
    private PostsAdapter commentsAdapter;
    private RecyclerView commentsRecycler;
    private Button morePostsButton;
    private PostsAdapter postsAdapter;
    private Button moreCommentsButton;
    private LinearLayout privacyLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout familyLayout;
    private RelativeLayout petLayout;
    private RelativeLayout commentLayout;
    private RelativeLayout postLayout;
    private RelativeLayout photoLayout;
    private LinearLayout profileLayout;

    private Button morePhotosButton;
    private RecyclerView postsRecycler;

    /**
     * The title size in pixels while the header is expanded. applyTransition interpolates from
     * this value toward toolbarTitle's size, so it must not be re-read after a shrink has been
     * applied.
     */
    private float titleTextSize;
    private View spaceView;

    private KenBurnsView bgPhotoView;

    /**
     * A single builder reused for success and error notifications; only its message and colours
     * change between uses.
     */
    private AlertDialogHelper.AlertDialogBuilder notificationBuilder;
    private Dialog reportDialog;
    /**
     * One builder shared by the mute and block prompts. handleAction resets it before adding
     * buttons each time.
     */
    private AlertDialogHelper.AlertDialogBuilder muteBlockDialog;

    /**
     * Stays empty until the intent supplies a nicename. The load-more handlers return early while
     * it is empty.
     */
    private String userNicename = "";

    private boolean isMuted = false;
    private boolean isBlocked = false;
    /**
     * Set from the intent's show_report extra. When true, the report dialog opens as soon as the
     * profile has loaded.
     */
    private boolean showReport = false;

    private RelativeLayout previewLayout;
    private PhotoView previewImage;

    private EditText replyContent;
    /**
     * Preset in onCreate to the first reason in report_user_values and replaced whenever another
     * reason is tapped. submitReply sends nothing while it is empty.
     */
    private String reportReason = "";
    /**
     * Empty when the profile has no avatar. In that case an initials drawable is shown and tapping
     * the avatar does nothing.
     */
    private String avatarUrl = "";

    /**
     * Paging starts at 2 because the first page of posts comes inside the profile response. After
     * that, each load replaces the value with the server's next_page.
     */
    private int postPage = 2;

    /**
     * Same paging scheme as postPage, applied to the comments list.
     */
    private int commentPage = 2;

    /**
     * These are constant-valued final fields, so they can serve as case labels in handleAction's
     * switch. buildActions tags each menu item with one of them.
     */
    private final int reportActionId = 10001;
    private final int messageActionId = 10002;
    private final int muteActionId = 10003;
    private final int blockActionId = 10004;

    /**
     * Called from the report request's error path. It clears the loading overlay and any open
     * report dialog before showing the message in the theme's danger colours.
     */
    private void showError(String errorMessage) {
        hideLoading();

        // hide report dialog
        if (reportDialog != null && reportDialog.isShowing()) {
            reportDialog.dismiss();
        }

        // An empty message still runs the cleanup above, but no notification is shown.
        if (TextUtils.isEmpty(errorMessage)) return;

        notificationBuilder.setMessage(errorMessage)
                .setTextColor(AppUtils.resolveThemeColor(R.attr.danger_color, context))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.danger_bg_color, context))
                .show();
    }

    /**
     * Menu order is mute, block, report, private message. The mute and block titles and icons flip
     * with isMuted and isBlocked, so the list is rebuilt each time the sheet opens.
     */
    private List<ActionItem> buildActions() {
        List<ActionItem> items = new ArrayList<>();
        items.add(new ActionItem()
                .setId(muteActionId)
                .setTitle(getString(isMuted ? R.string.action_unmute : R.string.action_mute))
                .setIconRes(isMuted ? R.drawable.ic_glyph_regular_bell : R.drawable.ic_glyph_regular_bell_slash)
        );
        items.add(new ActionItem()
                .setId(blockActionId)
                .setTitle(getString(isBlocked ? R.string.action_unblock : R.string.action_block))
                .setIconRes(isBlocked ? R.drawable.ic_glyph_regular_check_circle : R.drawable.ic_glyph_regular_times_circle)
        );
        items.add(new ActionItem()
                .setId(reportActionId)
                .setTitle(getString(R.string.action_report_user))
                .setIconRes(R.drawable.ic_glyph_solid_bullhorn)
        );
        items.add(new ActionItem()
                .setId(messageActionId)
                .setTitle(getString(R.string.action_private_message))
                .setIconRes(R.drawable.ic_glyph_regular_envelope)
        );
        return items;
    }

    /**
     * Reads the target nicename from the intent and requests the profile. The callback below fills
     * the whole screen from the response.
     */
    private void loadProfile(Intent intent) {
        Bundle params = intent.getExtras();
        if (params != null) {
            // The show_report flag is read only when a non-empty nicename is present. Without one,
            // userNicename stays empty and the check below ends the activity.
            if (params.getString("user_nicename", "").length() > 0) {
                userNicename = params.getString("user_nicename");
                showReport = params.getBoolean("show_report", false);
            }
        }

        if (TextUtils.isEmpty(userNicename)) {
            finish();
            return;
        }

        // Until onSuccess runs, profileUser stays null and every section stays at its layout
        // visibility.
        MyApplication.getInstance().apiClient.getUserProfile(userNicename, new ApiCallback() {
            // Each thumbnail tap disables the tapped view through AppUtils.disableTemporarily,
            // then opens the full-screen preview of that photo's permalink as given.
            private void onPhotoClick(String photoUrl, View v) {
                AppUtils.disableTemporarily(v);
                showPreview(photoUrl);
            }

            @Override
            @SuppressLint("SetTextI18n")
            public void onSuccess(ApiResponse response) {
                Gson jsonMapper = new Gson();
                // The same parsed data is read twice. Gson maps it into a UserInfo for ids and
                // names, and the raw JSONObject below is read field by field for the sections.
                profileUser = jsonMapper.fromJson(response.getParsedData().toString(), UserInfo.class);
                // The membership test runs only when the stored list is an ArrayList; for any
                // other type the flag stays false. The flags are only ever set to true here, never
                // cleared.
                if (myUser.getMutedUsers() != null
                        && myUser.getMutedUsers() instanceof ArrayList
                        && AppUtils.toList(myUser.getMutedUsers()).contains(profileUser.getId())
                ) isMuted = true;
                if (myUser.getBlockedUsers() != null
                        && myUser.getBlockedUsers() instanceof ArrayList
                        && AppUtils.toList(myUser.getBlockedUsers()).contains(profileUser.getId())
                ) isBlocked = true;

                // The actions button appears only when viewing someone else whose user type is
                // "regular". Otherwise its visibility is left as the layout sets it.
                if (!myUser.getId().equals(profileUser.getId()) && profileUser.getUserType().equals("regular"))
                    actionsButton.setVisibility(View.VISIBLE);

                // Any getString, getJSONObject or getInt on a missing or wrongly typed field
                // throws JSONException. The catch at the end of this block then closes the
                // activity.
                JSONObject jsonData = (JSONObject) response.getParsedData();
                try {
                    String languageCode = LanguageHelper.getLanguageCode();

                    // The privacy flags default to "N", so a profile stays hidden unless the
                    // server sends "Y".
                    String anyoneSeeProfile = "N";
                    String yearStayHere = "";
                    String growUpIn = "";
                    String publicAddress = "N";
                    String address = "";
                    String myVillage = "";
                    String displayName = "";

                    if (jsonData.has("privacy")) {
                        JSONObject jsonObject = jsonData.getJSONObject("privacy");
                        if (jsonObject.has("anyone_see_profile"))
                            anyoneSeeProfile = jsonObject.getString("anyone_see_profile");
                        if (jsonObject.has("full_address"))
                            publicAddress = jsonObject.getString("full_address");
                    }
                    if (jsonData.has("village"))
                        myVillage = jsonData.getString("village");
                    if (jsonData.has("display_name"))
                        displayName = jsonData.getString("display_name");
                    if (jsonData.has("avatar"))
                        avatarUrl = jsonData.getString("avatar");

                    String createdAt = "";
                    if (jsonData.has("user_registered"))
                        createdAt = jsonData.getString("user_registered");

                    String coverUrl = "";
                    if (jsonData.has("bg_photo"))
                        coverUrl = jsonData.getString("bg_photo");

                    // The full profile is shown when anyone_see_profile is "Y" or when both users
                    // share a non-empty village. For example, with "N", profile village "A" and
                    // viewer village "A", the profile is shown. If the profile's village is empty,
                    // the privacy notice is shown instead.
                    if (anyoneSeeProfile.equals("Y") || (!TextUtils.isEmpty(myVillage) && myUser.getVillage().equals(myVillage))) {  // visible to everyone or to neighbors in the same village

                        profileLayout.setVisibility(View.VISIBLE);

                        // The street address is always used. user_address2 is appended only when
                        // full_address is "Y", so "Street 1" and "Block 2" become "Street 1, Block
                        // 2".
                        if (jsonData.has("user_address"))
                            address = jsonData.getString("user_address");
                        if (publicAddress.equals("Y")) {
                            if (jsonData.has("user_address2"))
                                address += ", " + jsonData.getString("user_address2");
                        }

                        if (jsonData.has("profile")) {
                            JSONObject profileObject = jsonData.getJSONObject("profile");
                            // Each about field is shown only when present and non-empty, and any
                            // shown field reveals aboutLayout. Hidden fields never hide the
                            // section, so it keeps its layout visibility when none apply.
                            if (profileObject.has("description") && !TextUtils.isEmpty(profileObject.getString("description"))) {
                                descriptionText.setHtml(AppUtils.toHtmlBreaks(profileObject.getString("description")));
                                descriptionText.setVisibility(View.VISIBLE);
                                aboutLayout.setVisibility(View.VISIBLE);
                            } else {
                                descriptionText.setVisibility(View.GONE);
                            }

                            if (profileObject.has("year_stay_here") && !TextUtils.isEmpty(profileObject.getString("year_stay_here"))) {
                                String yearStay = profileObject.getString("year_stay_here");
                                // The raw year_stay_here value fills the string twice: once as
                                // given and once through AppUtils.calculateAge. The address built
                                // above fills it as well.
                                String age = AppUtils.calculateAge(profileObject.getString("year_stay_here"));
                                yearStayHere = getString(R.string.year_stay_here, yearStay, age, address);
                                yearStayText.setText(yearStayHere);
                                yearStayText.setVisibility(View.VISIBLE);
                                aboutLayout.setVisibility(View.VISIBLE);
                            } else {
                                yearStayText.setVisibility(View.GONE);
                            }

                            if (profileObject.has("grow_up_in") && !TextUtils.isEmpty(profileObject.getString("grow_up_in"))) {
                                growUpIn = getString(R.string.grow_up_in, profileObject.getString("grow_up_in"));
                                growUpText.setText(growUpIn);
                                growUpText.setVisibility(View.VISIBLE);
                                aboutLayout.setVisibility(View.VISIBLE);
                            } else {
                                growUpText.setVisibility(View.GONE);
                            }
                        }

                        // An entry is skipped unless it has both fullname and relationship. Names
                        // and labels are HTML-encoded so user text renders as text inside the
                        // list. An empty array still reveals the section with an empty list.
                        if (jsonData.has("family")) {
                            JSONArray jsonArray = jsonData.getJSONArray("family");
                            StringBuilder htmlString = new StringBuilder("<ul>");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject.has("relationship") && jsonObject.has("fullname")) {
                                    JSONObject relationshipObject = jsonObject.getJSONObject("relationship");
                                    htmlString.append("<li>");
                                    htmlString.append(TextUtils.htmlEncode(jsonObject.getString("fullname")));
                                    htmlString.append(" (");
                                    // The relationship label is chosen by the current language
                                    // code. If that key is missing, JSONException is thrown and
                                    // the activity closes.
                                    htmlString.append(TextUtils.htmlEncode(relationshipObject.getString(languageCode)));
                                    htmlString.append(") ");
                                    htmlString.append("</li>");
                                }
                            }

                            htmlString.append("</ul>");

                            familyLayout.setVisibility(View.VISIBLE);
                            familyMembersText.setHtml(htmlString.toString());
                        }

                        // Built the same way as the family list: entries need both pet_name and
                        // pet_type, the text is HTML-encoded, and the type label is read by
                        // language code.
                        if (jsonData.has("pets")) {
                            JSONArray jsonArray = jsonData.getJSONArray("pets");
                            StringBuilder htmlString = new StringBuilder("<ul>");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject.has("pet_type") && jsonObject.has("pet_name")) {
                                    JSONObject petTypeObject = jsonObject.getJSONObject("pet_type");
                                    htmlString.append("<li>");
                                    htmlString.append(TextUtils.htmlEncode(jsonObject.getString("pet_name")));
                                    htmlString.append(" (");
                                    htmlString.append(TextUtils.htmlEncode(petTypeObject.getString(languageCode)));
                                    htmlString.append(") ");
                                    htmlString.append("</li>");
                                }
                            }

                            htmlString.append("</ul>");

                            petLayout.setVisibility(View.VISIBLE);
                            petsText.setHtml(htmlString.toString());
                        }

                        if (jsonData.has("activity")) {
                            JSONObject activityObject = jsonData.getJSONObject("activity");
                            // The posts section appears only when the embedded items array is
                            // non-empty. Its heading shows the server's "total", not the number of
                            // items received.
                            if (activityObject.has("posts")) {
                                JSONArray postsArray = activityObject.getJSONObject("posts").getJSONArray("items");
                                if (postsArray.length() > 0) {
                                    postLayout.setVisibility(View.VISIBLE);
                                    int totalPosts = activityObject.getJSONObject("posts").getInt("total");
                                    totalPostsText.setText(getString(R.string.total_posts, Integer.toString(totalPosts)));
                                    List<PostItem> postItems = new ArrayList<>();
                                    for (int i = 0; i < postsArray.length(); i++) {
                                        JSONObject jsonObject = postsArray.getJSONObject(i);
                                        postItems.add(new PostItem(
                                                jsonObject.getString("id"),
                                                jsonObject.getString("post_title"),
                                                jsonObject.getString("main_category_permalink"),
                                                Integer.parseInt(jsonObject.getString("post_timestamp"))
                                        ));
                                    }
                                    postsAdapter.setItems(postItems);
                                    // The more button appears when fewer items arrived than the
                                    // total. For example, 5 received out of 12 shows it, while 12
                                    // out of 12 leaves it hidden.
                                    if (postsAdapter.getItemCount() < totalPosts)
                                        morePostsButton.setVisibility(View.VISIBLE);
                                }
                            }
                            // Comments follow the posts pattern. The timestamp key here is
                            // "timestamp", not "post_timestamp", and the items are displayed by a
                            // second PostsAdapter.
                            if (activityObject.has("comments")) {
                                JSONArray commentsArray = activityObject.getJSONObject("comments").getJSONArray("items");
                                if (commentsArray.length() > 0) {
                                    commentLayout.setVisibility(View.VISIBLE);
                                    int totalComments = activityObject.getJSONObject("comments").getInt("total");
                                    totalCommentsText.setText(getString(R.string.total_comments, Integer.toString(totalComments)));
                                    List<CommentItem> commentItems = new ArrayList<>();
                                    for (int i = 0; i < commentsArray.length(); i++) {
                                        JSONObject jsonObject = commentsArray.getJSONObject(i);
                                        commentItems.add(new CommentItem(
                                                jsonObject.getString("id"),
                                                jsonObject.getString("post_title"),
                                                jsonObject.getString("main_category_permalink"),
                                                Integer.parseInt(jsonObject.getString("timestamp"))
                                        ));
                                    }
                                    commentsAdapter.setItems(commentItems);
                                    if (commentsAdapter.getItemCount() < totalComments)
                                        moreCommentsButton.setVisibility(View.VISIBLE);
                                }
                            }
                            // At most five thumbnails are added. Reaching index 5 sets
                            // hasMorePhotos and stops, so 7 items add indexes 0 to 4 and show the
                            // button. With 5 or fewer items the button stays hidden, whatever the
                            // total says.
                            if (activityObject.has("photos")) {
                                JSONArray photosArray = activityObject.getJSONObject("photos").getJSONArray("items");
                                if (photosArray.length() > 0) {
                                    photoLayout.setVisibility(View.VISIBLE);
                                    int totalPhotos = activityObject.getJSONObject("photos").getInt("total");
                                    totalPhotosText.setText(getString(R.string.total_photos, Integer.toString(totalPhotos)));
                                    boolean hasMorePhotos = false;
                                    int margin = AppUtils.toPixels(1.0f, context);
                                    for (int i = 0; i < photosArray.length(); i++) {
                                        if (i == 5) {
                                            hasMorePhotos = true;
                                            break;
                                        }
                                        JSONObject jsonObject = photosArray.getJSONObject(i);
                                        String photoUrl = jsonObject.getString("permalink");
                                        ImageView photoView = new ImageView(context);
                                        // Zero width with weight 0.2 makes five thumbnails share
                                        // the row equally, each with a 1dp margin on every side.
                                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 0.2f);
                                        layoutParams.setMargins(margin, margin, margin, margin);
                                        photoView.setLayoutParams(layoutParams);
                                        // The thumbnail loads the "thumbs" variant through
                                        // toSizedImageUrl, while a tap previews the unmodified
                                        // permalink.
                                        Glide.with(context).load(AppUtils.toSizedImageUrl(photoUrl, "thumbs"))
                                                .apply(new RequestOptions())
                                                .into(photoView);
                                        photoView.setOnClickListener(v -> onPhotoClick(photoUrl, v));
                                        photosLayout.addView(photoView);
                                    }
                                    if (hasMorePhotos) morePhotosButton.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                    } else { // hidden from users outside the village

                        // The privacy notice names the profile's display name and village. None of
                        // the detail sections are filled in this branch.
                        privacyLayout.setVisibility(View.VISIBLE);
                        String userVisibility = getString(R.string.profile_is_only_visible, displayName, myVillage);
                        privacyText.setText(userVisibility);

                    }

                    // Runs for both branches. The subtitle becomes the village, a middle dot, and
                    // the formatted registration date, for example "A · member since …".
                    String memberSince = getString(R.string.member_since, AppUtils.formatDateOnly(createdAt));
                    myVillage += " \u00B7 " + memberSince;
                    memberSinceText.setText(myVillage);
                    titleText.setText(displayName);
                    // The size is re-read after the new title text is set and saved as the
                    // expanded size used by applyTransition.
                    titleTextSize = titleText.getTextSize();
                    // With no avatar URL, an initials drawable is drawn at the avatar_medium
                    // dimension. This local avatarSize hides the field of the same name.
                    if (TextUtils.isEmpty(avatarUrl)) {
                        int avatarSize = getResources().getDimensionPixelSize(R.dimen.avatar_medium);
                        AvatarDrawable avatarDrawable = AppUtils.createInitialsAvatar(context, displayName, avatarSize);
                        avatarView.setImageDrawable(avatarDrawable);
                    } else
                        Glide.with(context).load(avatarUrl).apply(new RequestOptions()).into(avatarView);

                    if (!TextUtils.isEmpty(coverUrl)) {
                        // The cover is loaded as a Bitmap into a CustomTarget so it can be wrapped
                        // in a BitmapDrawable. KenBurnsView is then restarted to animate the new
                        // image. onLoadCleared is empty, so the last drawable stays in place.
                        Glide.with(context).asBitmap().load(coverUrl).apply(new RequestOptions()).into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                                bgPhotoView.setImageDrawable(new BitmapDrawable(getResources(), resource));
                                bgPhotoView.restart();
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });
                    }

                    // The report dialog opens only at this point because submitting a report needs
                    // profileUser's id.
                    if (showReport) reportDialog.show();

                    // Posting defers measurement until the new title and avatar have been laid
                    // out. positionAfterLayout passes true, so one transition step is then applied
                    // at the current progress.
                    titleText.post(this::positionAfterLayout);

                } catch (JSONException e) {
                    finish();
                }
            }

            @Override
            public void onError(ApiError error) {
                finish();
            }

            // computeAnimPositions reads offsetListener, so registerOffsetListener must have run
            // before this posted call executes.
            private void positionAfterLayout() {
                computeAnimPositions(true);
            }
        });
    }

    /**
     * Also re-reads the title's current size as the expanded size while the header is expanded.
     */
    private void resizeAvatars() {
        if (offsetListener == null || offsetListener.getProgress() == 0f)
            titleTextSize = titleText.getTextSize();
        // Each thumbnail is squared to screenWidth × measuredWidth / screenHeight using integer
        // division. For example, 1920 × 200 / 1080 gives 355 px for both width and height.
        if (photosLayout.getChildCount() > 0) {
            for (int i = 0; i < photosLayout.getChildCount(); i++) {
                ImageView imageView = (ImageView) photosLayout.getChildAt(i);
                int size = (screenWidth * imageView.getMeasuredWidth()) / screenHeight;
                imageView.getLayoutParams().width = size;
                imageView.getLayoutParams().height = size;
            }
        }
    }

    /**
     * Checks run in order. With an empty reason nothing happens. With an empty explanation the
     * keyboard is refocused on the field. Otherwise the report is sent, and both outcomes close
     * the report dialog through showSuccess or showError.
     */
    private void submitReply(EditText content, View v) {
        AppUtils.disableTemporarily(v);

        if (reportReason.equals("")) return;

        String replyMessage = content.getText().toString().trim();
        if (replyMessage.equals("")) {
            AppUtils.focusKeyboardDelayed(content, context);
            return;
        }

        showLoading(false, getString(R.string.process));
        MyApplication.getInstance().apiClient.reportUser(profileUser.getId(), reportReason, replyMessage, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                // The explanation text is cleared only on success. After an error, reopening the
                // dialog still shows what was typed.
                content.setText("");
                showSuccess(response.getMessage());
            }

            @Override
            public void onError(ApiError error) {
                showError(error.getMessage());
            }
        });
    }

    /**
     * Avatar taps preview the "original" variant of avatarUrl. Nothing happens when the initials
     * avatar is showing.
     */
    private void onAvatarClick(View v) {
        AppUtils.disableTemporarily(v);
        if (!TextUtils.isEmpty(avatarUrl))
            showPreview(AppUtils.toSizedImageUrl(avatarUrl, "original"));
    }

    /**
     * The image is blanked and the zoom reset to 1 so the next preview opens unzoomed.
     * onBackPressed repeats these same steps.
     */
    private void closePreview(View v) {
        AppUtils.disableTemporarily(v);
        previewImage.setImageResource(android.R.color.transparent);
        previewImage.setScale(1.0f);
        previewLayout.setVisibility(View.GONE);
    }

    /**
     * Before requesting the next page, the list's minimum height is pinned to the section's
     * current height.
     */
    private void loadMorePosts(View v) {
        AppUtils.disableTemporarily(v);
        if (userNicename.length() == 0) return;
        postsRecycler.setMinimumHeight(postLayout.getHeight());
        MyApplication.getInstance().apiClient.getUserPosts(
                userNicename, postPage, "", "", "", false,
                false, false, false, "", "", "", "",
                new ApiCallback() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        JSONObject jsonData = (JSONObject) response.getParsedData();
                        try {
                            // When next_page is missing, the button is hidden and postPage is left
                            // unchanged. When it is present, it is stored for the next tap, so a
                            // response carrying "3" makes the next request ask for page 3.
                            if (!jsonData.has("next_page")) {
                                morePostsButton.setVisibility(View.GONE);
                            } else {
                                postPage = Integer.parseInt(jsonData.getString("next_page"));
                            }
                            JSONArray postsArray = jsonData.getJSONArray("items");
                            List<PostItem> postItems = new ArrayList<>();
                            for (int i = 0; i < postsArray.length(); i++) {
                                JSONObject jsonObject = postsArray.getJSONObject(i);
                                postItems.add(new PostItem(
                                        jsonObject.getString("id"),
                                        jsonObject.getString("post_title"),
                                        jsonObject.getString("main_category_permalink"),
                                        Integer.parseInt(jsonObject.getString("post_timestamp"))
                                ));
                            }
                            // The new page goes to the adapter through setItems. JSON errors and
                            // request errors are both dropped silently, which leaves the button
                            // and page unchanged.
                            postsAdapter.setItems(postItems);
                        } catch (JSONException ignored) {
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                    }
                });
    }

    /**
     * Same paging flow as loadMorePosts, but it uses getUserComments, commentPage and
     * moreCommentsButton.
     */
    private void loadMoreComments(View v) {
        AppUtils.disableTemporarily(v);
        if (userNicename.length() == 0) return;
        commentsRecycler.setMinimumHeight(commentLayout.getHeight());
        MyApplication.getInstance().apiClient.getUserComments(
                userNicename, commentPage,
                new ApiCallback() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        JSONObject jsonData = (JSONObject) response.getParsedData();
                        try {
                            if (!jsonData.has("next_page")) {
                                moreCommentsButton.setVisibility(View.GONE);
                            } else {
                                commentPage = Integer.parseInt(jsonData.getString("next_page"));
                            }
                            JSONArray commentsArray = jsonData.getJSONArray("items");
                            List<CommentItem> commentItems = new ArrayList<>();
                            for (int i = 0; i < commentsArray.length(); i++) {
                                JSONObject jsonObject = commentsArray.getJSONObject(i);
                                commentItems.add(new CommentItem(
                                        jsonObject.getString("id"),
                                        jsonObject.getString("post_title"),
                                        jsonObject.getString("main_category_permalink"),
                                        Integer.parseInt(jsonObject.getString("timestamp"))
                                ));
                            }
                            commentsAdapter.setItems(commentItems);
                        } catch (JSONException ignored) {
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                    }
                });
    }

    /**
     * Needs both a nicename and a loaded profile. The whole profile is passed on as a Gson JSON
     * string under "profile", with the "zoom" transition.
     */
    private void openPhotos(View v) {
        AppUtils.disableTemporarily(v);

        if (userNicename.length() == 0) return;
        if (profileUser == null) return;

        Map<String, Object> params = new HashMap<>();

        Gson jsonMapper = new Gson();
        params.put("profile", jsonMapper.toJson(profileUser));
        navigateTo(".ui.profile.ProfilePhotosActivity", false, false, params, "zoom");
    }

    private void onActionsClick(View v) {
        AppUtils.disableTemporarily(v);
        showActionMenu();
    }

    /**
     * Stores the reason value at the tapped index. In onCreate, index 0 is both preselected in the
     * dialog and stored in reportReason, so the two agree before any tap.
     */
    private void onReasonSelected(String[] reasonValues, DialogInterface dialog, int which) {
        reportReason = reasonValues[which];
    }

    /**
     * Only dismisses the dialog. The chosen reason and the typed explanation stay for the next
     * time it opens.
     */
    private void onCancelReport(View v) {
        reportDialog.dismiss();
    }

    private void onAnimStep(float progress) {
        applyTransition(progress);
    }

    /**
     * isMuted decides whether the unmute or the mute request is sent. The flag flips only on
     * success. The server's returned muted list replaces the list in the shared userSettings,
     * which is then cached through apiClient.cacheUser. Errors are ignored, so the flag keeps its
     * old value.
     */
    private void toggleMute(DialogInterface dialog, int which) {
        if (dialog != null) dialog.dismiss();

        if (isMuted) {
            MyApplication.getInstance().apiClient.saveUnmutedUser(profileUser.getId(), new ApiCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
                    isMuted = false;
                    // This is the object myUser was set to in onCreate, unless MyApplication's
                    // field has been reassigned since then.
                    UserInfo userSettings = MyApplication.getInstance().userSettings;
                    userSettings.setMutedUsers(AppUtils.toStringList(response.getParsedData()));
                    MyApplication.getInstance().apiClient.cacheUser(userSettings);

                    showSuccess(getString(R.string.we_will_show_notifications_from_this_user_to_you));
                }

                @Override
                public void onError(ApiError error) {
                }
            });
        } else {
            MyApplication.getInstance().apiClient.saveMutedUser(profileUser.getId(), new ApiCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
                    isMuted = true;
                    UserInfo userSettings = MyApplication.getInstance().userSettings;
                    userSettings.setMutedUsers(AppUtils.toStringList(response.getParsedData()));
                    MyApplication.getInstance().apiClient.cacheUser(userSettings);

                    showSuccess(getString(R.string.we_wont_show_notifications_from_this_user_to_you_again));
                }

                @Override
                public void onError(ApiError error) {
                }
            });
        }
    }

    private static void onMuteNo(DialogInterface dialog, int which) {
        if (dialog != null) dialog.dismiss();
    }

    /**
     * Mirrors toggleMute for the blocked list. On success it also stores refresh_post as "true"
     * through AppUtils.storeAll.
     */
    private void toggleBlock(DialogInterface dialog, int which) {
        if (dialog != null) dialog.dismiss();

        if (isBlocked) {
            MyApplication.getInstance().apiClient.saveUnblockedUser(profileUser.getId(), new ApiCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
                    isBlocked = false;
                    UserInfo userSettings = MyApplication.getInstance().userSettings;
                    userSettings.setBlockedUsers(AppUtils.toStringList(response.getParsedData()));
                    MyApplication.getInstance().apiClient.cacheUser(userSettings);
                    LinkedHashMap<String, String> appState = new LinkedHashMap<>();
                    appState.put("refresh_post", Boolean.toString(true));
                    AppUtils.storeAll(appState);

                    showSuccess(getString(R.string.we_will_show_posts_from_this_user_to_you));
                }

                @Override
                public void onError(ApiError error) {
                }
            });
        } else {
            MyApplication.getInstance().apiClient.saveBlockedUser(profileUser.getId(), new ApiCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
                    isBlocked = true;
                    UserInfo userSettings = MyApplication.getInstance().userSettings;
                    userSettings.setBlockedUsers(AppUtils.toStringList(response.getParsedData()));
                    MyApplication.getInstance().apiClient.cacheUser(userSettings);
                    LinkedHashMap<String, String> appState = new LinkedHashMap<>();
                    appState.put("refresh_post", Boolean.toString(true));
                    AppUtils.storeAll(appState);

                    showSuccess(getString(R.string.we_wont_show_posts_from_this_user_to_you_again));
                }

                @Override
                public void onError(ApiError error) {
                }
            });
        }
    }

    private static void onBlockNo(DialogInterface dialog, int which) {
        if (dialog != null) dialog.dismiss();
    }

    /**
     * params is the fresh map that showActionMenu creates each time it opens. Only the message
     * case fills it, with the recipient's id and name and an empty subject and body.
     */
    private void handleAction(Map params, ActionItem action) {
        switch ((int) action.getId()) {
            case reportActionId:
                reportDialog.show();
                break;
            case messageActionId:
                params.put("to_user_id", profileUser.getId());
                params.put("to_display_name", profileUser.getDisplayName());
                params.put("subject", "");
                params.put("body", "");
                navigateTo(".ui.messages.MessageActivity", false, false, params, "left2right");
                break;
            case muteActionId:
                // The builder is shared by the mute and block prompts, so it is reset before the
                // Yes and No buttons are added again. The title then follows the current flag.
                muteBlockDialog.reset();
                muteBlockDialog
                        .addButton(getString(R.string.yes), -1, -1, AlertDialogHelper.ButtonType.POSITIVE, AlertDialogHelper.DialogAlignment.JUSTIFIED, (dialog, which) -> toggleMute(dialog, which))
                        .addButton(getString(R.string.no), -1, -1, AlertDialogHelper.ButtonType.NEGATIVE, AlertDialogHelper.DialogAlignment.JUSTIFIED, (dialog, which) -> onMuteNo(dialog, which));
                if (isMuted) {
                    muteBlockDialog.setTitle(getString(R.string.unmute_this, profileUser.getDisplayName()));
                } else {
                    muteBlockDialog.setTitle(getString(R.string.mute_this, profileUser.getDisplayName()));
                }
                muteBlockDialog.setMessage(getString(R.string.muting_means, profileUser.getDisplayName()))
                        .show();
                break;
            case blockActionId:
                // Same construction as the mute prompt, but Yes routes to toggleBlock and the
                // texts come from the block strings.
                muteBlockDialog.reset();
                muteBlockDialog
                        .addButton(getString(R.string.yes), -1, -1, AlertDialogHelper.ButtonType.POSITIVE, AlertDialogHelper.DialogAlignment.JUSTIFIED, (dialog, which) -> toggleBlock(dialog, which))
                        .addButton(getString(R.string.no), -1, -1, AlertDialogHelper.ButtonType.NEGATIVE, AlertDialogHelper.DialogAlignment.JUSTIFIED, (dialog, which) -> onBlockNo(dialog, which));
                if (isBlocked) {
                    muteBlockDialog.setTitle(getString(R.string.unblock_this, profileUser.getDisplayName()));
                } else {
                    muteBlockDialog.setTitle(getString(R.string.block_this, profileUser.getDisplayName()));
                }
                muteBlockDialog.setMessage(getString(R.string.blocking_means, profileUser.getDisplayName()))
                        .show();
                break;
        }
    }

    /* ---------- animation support ---------- */

    private final float[] avatarStartPos = new float[2];
    /**
     * Screen position of spaceView. At progress 1 the avatar is translated to this point.
     */
    private final float[] avatarTargetPos = new float[2];
    /**
     * Screen position of toolbarTitle. At progress 1 the large title is translated to this point.
     */
    private final float[] headerPos = new float[2];
    /**
     * The large title's untranslated screen position, corrected for the width change caused by its
     * current text size.
     */
    private final float[] titleTargetPos = new float[2];

    /**
     * Rebuilds the start and target points from live screen locations. It subtracts the
     * translation already applied, so it stays valid when called mid-collapse. At progress 0.5 the
     * avatar is 56dp, so the start point moves 12dp left and 24dp up.
     */
    private void computeAnimPositions(boolean startAnim) {
        float progress = offsetListener.getProgress();
        // This local hides the avatarSize field. avatarSizeDp is the full 80dp converted to
        // pixels, not a dp value.
        float avatarSize = AppUtils.dpToPx(80f - 48 * progress, this);
        float avatarSizeDp = AppUtils.dpToPx(80f, this);

        // avatar start position
        int[] arr = new int[2];
        avatarView.getLocationOnScreen(arr);
        avatarStartPos[0] = arr[0] - avatarView.getTranslationX();
        avatarStartPos[0] = avatarStartPos[0] - (avatarSizeDp - avatarSize) / 2;
        avatarStartPos[1] = arr[1] - avatarView.getTranslationY();
        avatarStartPos[1] = avatarStartPos[1] - (avatarSizeDp - avatarSize);

        spaceView.getLocationOnScreen(arr);
        avatarTargetPos[0] = arr[0];
        avatarTargetPos[1] = arr[1];

        toolbarTitle.getLocationOnScreen(arr);
        headerPos[0] = arr[0];
        headerPos[1] = arr[1];

        // The title is measured at its current size and again at the expanded size. When
        // toolbarTitle is wider than the current text, the start x is moved left by half the
        // difference. For example, widths of 300 and 200 with a 250 px toolbar title give a 50 px
        // shift.
        Paint paint = new Paint(titleText.getPaint());
        float textWidth = AppUtils.measureTextWidth(paint, titleText.getText().toString());

        paint.setTextSize(titleTextSize);
        float textWidth2 = AppUtils.measureTextWidth(paint, titleText.getText().toString());

        titleText.getLocationOnScreen(arr);
        titleTargetPos[0] = arr[0] - titleText.getTranslationX();
        titleTargetPos[0] = titleTargetPos[0] - ((toolbarTitle.getWidth() > textWidth) ? (textWidth2 - textWidth) / 2 : 0);
        titleTargetPos[1] = arr[1] - titleText.getTranslationY();

        // Only the post-load path passes true. It posts one step to the main looper so the header
        // matches the current progress at once.
        if (startAnim) {
            final float progressFinal = progress;
            new Handler(Looper.getMainLooper()).post(() -> onAnimStep(progressFinal));
        }
    }

    /**
     * Any previous listener is removed first, so after a configuration change a single listener
     * drives applyTransition. onStateChanged does nothing; only progress matters here.
     */
    private void registerOffsetListener() {
        if (appBarLayout != null && offsetListener != null) {
            appBarLayout.removeOnOffsetChangedListener(offsetListener);
            offsetListener = null;
        }
        offsetListener = new AppBarOffsetListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
            }

            @Override
            public void onProgressChanged(State state, float progress) {
                applyTransition(progress);
            }
        };
        appBarLayout.addOnOffsetChangedListener(offsetListener);
    }

    /**
     * The app bar is stretched to screenWidth and expanded, and the avatar's stored size is
     * restored. After this call the header starts again from progress 0.
     */
    private void relayoutHeader() {
        appBarLayout.getLayoutParams().width = screenWidth;
        appBarLayout.requestLayout();
        appBarLayout.setExpanded(true);

        avatarView.getLayoutParams().width = avatarSize;
        avatarView.getLayoutParams().height = avatarSize;
        avatarView.requestLayout();
        toolbarTitle.requestLayout();
        titleText.requestLayout();
        spaceView.requestLayout();

        toolbar4.requestLayout();
    }

    /**
     * Nothing opens until the profile has loaded. The action list is rebuilt so it reflects the
     * current mute and block state.
     */
    private void showActionMenu() {
        if (profileUser == null) return;
        Map<String, Object> data = new HashMap<>();
        ActionSheet.show(this, buildActions(), action -> handleAction(data, action));
    }

    /**
     * Success counterpart of showError. It does the same cleanup, then shows the message in the
     * theme's success colours.
     */
    private void showSuccess(String message) {
        hideLoading();

        // hide report dialog
        if (reportDialog != null && reportDialog.isShowing()) {
            reportDialog.dismiss();
        }

        if (TextUtils.isEmpty(message)) return;

        notificationBuilder.setMessage(message)
                .setTextColor(AppUtils.resolveThemeColor(R.attr.success_color, context))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.success_bg_color, context))
                .show();
    }

    /**
     * The avatar shrinks linearly from 80dp to 32dp, reaching 56dp at 0.5. It moves toward the
     * spacer by the stored deltas, less the size change, all scaled by progress. The title size
     * runs linearly from titleTextSize to toolbarTitle's size, so 60 px and 40 px give 50 px at
     * 0.5.
     */
    private void applyTransition(float progress) {
        float avatarSize = AppUtils.dpToPx(80f - 48 * progress, this);
        float avatarSizeDp = AppUtils.dpToPx(80f, this);
        float avatarDeltaX = avatarTargetPos[0] - avatarStartPos[0];
        float avatarDeltaY = (avatarTargetPos[1] - avatarStartPos[1] - (avatarSizeDp - avatarSize)) * progress;
        avatarView.getLayoutParams().width = Math.round(avatarSize);
        avatarView.getLayoutParams().height = Math.round(avatarSize);
        avatarView.setTranslationX((avatarDeltaX - (avatarSizeDp - avatarSize) / 2) * progress);
        avatarView.setTranslationY(avatarDeltaY);
        avatarView.requestLayout();

        float textSize = titleTextSize - (titleTextSize - toolbarTitle.getTextSize()) * progress;
        Paint paint = new Paint(titleText.getPaint());
        paint.setTextSize(textSize);
        float textWidth = AppUtils.measureTextWidth(paint, titleText.getText().toString());

        paint.setTextSize(titleTextSize);
        float textWidth2 = AppUtils.measureTextWidth(paint, titleText.getText().toString());

        // In right-to-left locales each view's width is added so the right edges are aligned
        // instead of the left. The centering correction from computeAnimPositions is applied again
        // at the interpolated text size.
        float deltaX = ((headerPos[0] + (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL ? toolbarTitle.getWidth() : 0))
                - (titleTargetPos[0] + (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL ? titleText.getWidth() : 0))
                - ((toolbarTitle.getWidth() > textWidth) ? (textWidth2 - textWidth) / 2 : 0)) * progress;
        float deltaY = (headerPos[1] - titleTargetPos[1]) * progress;
        // Pixel units are used because titleTextSize came from getTextSize, which returns pixels.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleText.setTranslationX(deltaX);
        titleText.setTranslationY(deltaY);
        titleText.requestLayout();
    }

    /* ---------- lifecycle ---------- */
    public void showPreview(String imageLink) {
        Glide.with(context).load(imageLink)
                .apply(new RequestOptions())
                .into(previewImage);
        previewLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // While the preview is visible, back closes it with the same steps as closePreview instead
        // of leaving the activity.
        if (previewLayout != null && previewLayout.getVisibility() == View.VISIBLE) {
            previewImage.setImageResource(android.R.color.transparent);
            previewImage.setScale(1.0f);
            previewLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The steps run in order. Photos are resized and the title size re-read, the header is reset
     * to expanded, and the listener is replaced. Positions are measured once the resulting layout
     * pass has run.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        resizeAvatars();
        relayoutHeader();
        registerOffsetListener();
        titleText.post(this::refreshPositions);
    }

    /**
     * Dialogs are built first, then views and lists are wired, and the profile request is started.
     * relayoutHeader and registerOffsetListener follow; the listener must exist before the posted
     * computeAnimPositions runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        myUser = MyApplication.getInstance().userSettings;

        notificationBuilder = new AlertDialogHelper.AlertDialogBuilder(this).setStyle(AlertDialogHelper.DialogStyle.NOTIFICATION);

        muteBlockDialog = new AlertDialogHelper.AlertDialogBuilder(this)
                .setStyle(AlertDialogHelper.DialogStyle.ALERT)
                .setTextColor(AppUtils.resolveThemeColor(R.attr.text_color, this))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.bg_color, this));

        // The footer is inflated without a parent because it becomes the report dialog's custom
        // view. Its submit and cancel buttons are wired below.
        @SuppressLint("InflateParams") View dialogFooterView = getLayoutInflater().inflate(R.layout.dialog_report_footer_layout, null);
        replyContent = dialogFooterView.findViewById(R.id.et_reason_detail);
        replyContent.setHint(R.string.please_explain_why_user_reported);
        Button submitButton = dialogFooterView.findViewById(R.id.btn_report);
        Button cancelButton = dialogFooterView.findViewById(R.id.btn_cancel);

        // The reason strings serve both as the dialog's choices and as the values sent. Index 0 is
        // stored up front to match the dialog's initial checked item.
        String[] reportReasons = getResources().getStringArray(R.array.report_user_values);
        reportReason = reportReasons[0];
        reportDialog = new AlertDialogHelper.AlertDialogBuilder(this)
                .setCancelable(false)
                .setTitleRes(R.string.action_report_user)
                .setStyle(AlertDialogHelper.DialogStyle.ALERT)
                .setTextColor(AppUtils.resolveThemeColor(R.attr.text_color, context))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.bg_color, context))
                .setItems(reportReasons, 0, (dialog, which) -> onReasonSelected(reportReasons, dialog, which))
                .setCustomView(dialogFooterView)
                .build();
        AppUtils.applyDecorInsets(reportDialog.getWindow());

        cancelButton.setOnClickListener(this::onCancelReport);

        submitButton.setOnClickListener(v -> submitReply(replyContent, v));

        appBarLayout = findViewById(R.id.app_bar);
        avatarView = findViewById(R.id.avatar);
        bgPhotoView = findViewById(R.id.bg_photo);
        // Each pan-and-zoom transition of the cover photo lasts 5000 ms and eases in and out.
        RandomTransitionGenerator transitionGenerator = new RandomTransitionGenerator(5000L, new AccelerateDecelerateInterpolator());
        bgPhotoView.setTransitionGenerator(transitionGenerator);

        previewLayout = findViewById(R.id.preview);
        previewImage = findViewById(R.id.image_preview);
        // This is read before any transition resizes the avatar, so relayoutHeader can restore the
        // original size.
        avatarSize = avatarView.getLayoutParams().width;

        avatarView.setOnClickListener(this::onAvatarClick);

        toolbarTitle = findViewById(R.id.toolbar_title);
        titleText = findViewById(R.id.textView_title);
        memberSinceText = findViewById(R.id.member_since);
        spaceView = findViewById(R.id.space);

        toolbar4 = findViewById(R.id.tb_toolbar);
        actionsButton = findViewById(R.id.btnActions);

        ImageButton closePreviewButton = findViewById(R.id.btnClosePreview);
        closePreviewButton.setOnClickListener(this::closePreview);

        titleTextSize = titleText.getTextSize();

        privacyLayout = findViewById(R.id.privacy_layout);
        privacyText = findViewById(R.id.privacy);
        profileLayout = findViewById(R.id.profile_layout);
        aboutLayout = findViewById(R.id.about_layout);
        descriptionText = findViewById(R.id.tv_description);
        yearStayText = findViewById(R.id.tv_year_stay_here);
        growUpText = findViewById(R.id.tv_grow_up_in);

        familyLayout = findViewById(R.id.family_layout);
        familyMembersText = findViewById(R.id.tv_family_members);
        petLayout = findViewById(R.id.pet_layout);
        petsText = findViewById(R.id.tv_my_pets);

        postLayout = findViewById(R.id.post_layout);
        totalPostsText = findViewById(R.id.tv_total_posts);
        // Posts and comments both use PostsAdapter, each starting from an empty list. The embedded
        // first pages fill them in the profile callback.
        postsAdapter = new PostsAdapter(new ArrayList<>());
        postsRecycler = findViewById(R.id.posts);
        // Nested scrolling is turned off for both lists, which are shown at their full height
        // inside the page.
        postsRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager postsLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        postsLayoutManager.setReverseLayout(false);
        postsRecycler.setLayoutManager(postsLayoutManager);
        postsRecycler.setAdapter(postsAdapter);
        morePostsButton = findViewById(R.id.btn_more_posts);
        morePostsButton.setOnClickListener(this::loadMorePosts);

        commentLayout = findViewById(R.id.comment_layout);
        totalCommentsText = findViewById(R.id.tv_total_comments);
        commentsAdapter = new PostsAdapter(new ArrayList<>());
        commentsRecycler = findViewById(R.id.comments);
        commentsRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager commentsLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        commentsLayoutManager.setReverseLayout(false);
        commentsRecycler.setLayoutManager(commentsLayoutManager);
        commentsRecycler.setAdapter(commentsAdapter);
        moreCommentsButton = findViewById(R.id.btn_more_comments);
        moreCommentsButton.setOnClickListener(this::loadMoreComments);

        photoLayout = findViewById(R.id.photo_layout);
        totalPhotosText = findViewById(R.id.tv_total_photos);
        photosLayout = findViewById(R.id.ll_photos);
        morePhotosButton = findViewById(R.id.btn_more_photos);
        morePhotosButton.setOnClickListener(this::openPhotos);

        actionsButton.setOnClickListener(this::onActionsClick);

        loadProfile(getIntent());
        relayoutHeader();
        registerOffsetListener();
    }

    /**
     * When the window regains focus, positions are re-measured without applying a step. The next
     * progress change then animates from fresh coordinates.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) return;
        computeAnimPositions(false);
    }

    /**
     * Posted from onConfigurationChanged so that measuring waits for the layout pass.
     */
    private void refreshPositions() {
        computeAnimPositions(false);
    }

}
