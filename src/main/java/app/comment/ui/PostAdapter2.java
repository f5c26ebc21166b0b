/*
 * Binds a list of posts to feed rows in a RecyclerView and handles each row's taps, acting as both
 * the adapter and the PostActionListener that its view holders call back into. Each holder reports
 * a tap with its adapter position. The handler maps that position through the optional ad adapter
 * to an index in posts, then opens another screen through the hosting BaseActivity, shows a dialog
 * or share sheet, or updates the post and calls the server. Context, the current user, image
 * options and the dialog builder are captured in onCreateViewHolder, and recyclerView in
 * onAttachedToRecyclerView, so the handlers and refreshItem depend on those having run. Inline
 * video uses one player per activity, created lazily through PlayerHost, stored on the activity
 * and moved into whichever row's player view is tapped.
 */
package app.comment.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.nativeAds.adPlacer.MaxRecyclerAdapter;
import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.bumptech.glide.Priority;
import com.master.exoplayer.ExoPlayerHelper;
import com.master.exoplayer.MasterExoPlayer;
import com.safedk.android.utils.Logger;
import com.skydoves.transformationlayout.TransformationLayout;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import app.base.BaseActivity;
import app.config.AppConfig;
import app.network.ApiCallback;
import app.network.ApiError;
import app.util.AppUtils;
import app.util.LanguageHelper;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import dialog.AlertDialogHelper;

import app.drawable.AvatarDrawable;

import app.entity.Post;

import app.photo.PhotoItem;

import com.google.gson.Gson;

import com.bumptech.glide.Glide;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import model.ApiResponse;
import model.UserInfo;

import com.bumptech.glide.request.RequestOptions;

import app.player.PlayerHost;

import app.slider.ImageSliderAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PostAdapter2 extends RecyclerView.Adapter<PostAdapter2.PostViewHolder> implements PostActionListener {

    /**
     * Backing list, changed in place by the add, clear, remove, insert and update methods and by
     * deletePost; the list object passed to the constructor is the one that changes.
     */
    private final List<Post> posts;
    /**
     * Pixel size for initials avatars, read in onCreateViewHolder.
     */
    private int avatarSize;
    /**
     * Taken from an inflated row; the tap handlers cast it to BaseActivity, so the adapter has to
     * be shown inside one.
     */
    private Context context;
    /**
     * Set when the adapter is attached; used to look up the on-screen holder for a list position.
     */
    private RecyclerView recyclerView;
    private RequestOptions imageOptions;
    /**
     * Read in onCreateViewHolder; while it is null, onBindViewHolder binds nothing.
     */
    private UserInfo currentUser;
    private AlertDialogHelper.AlertDialogBuilder dialogBuilder;
    private String languageCode;
    /**
     * Last video link recorded by a row's player listener; playVideo opens it full screen and does
     * nothing while it is empty.
     */
    private String videoUrl = "";
    private final Fragment fragment;
    private final PlayerHost playerHost;
    /**
     * Row position recorded together with videoUrl by the same listener callback.
     */
    private Integer videoPosition;
    /**
     * When false, the options button is hidden on every row; the value is also passed to the post
     * detail screen.
     */
    private boolean haveAccess;
    /**
     * Lets the current user delete posts by others: it shows the delete button on every row and is
     * sent with the delete request.
     */
    private boolean groupAdmin;
    /**
     * Maps a group id, as a string key, to a status string; null turns off the group checks in
     * binding and in onFollowClick.
     */
    private JSONObject groupJoinStatus;
    /**
     * Optional; when set, positions received from holders include ad rows and are converted to
     * indexes in posts before any lookup.
     */
    private MaxRecyclerAdapter adAdapter;

    public PostAdapter2(List<Post> posts, PlayerHost playerHost, Fragment fragment) {
        this.languageCode = "";
        this.groupJoinStatus = null;
        this.haveAccess = true;
        this.groupAdmin = false;
        this.posts = posts;
        this.playerHost = playerHost;
        this.fragment = fragment;
    }

    /**
     * Opens the full-screen video screen for videoUrl; the view is briefly disabled so repeated
     * taps open it only once.
     */
    private void playVideo(View view) {
        AppUtils.disableTemporarily(view);
        if (TextUtils.isEmpty(getVideoUrl())) {
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("video_url", getVideoUrl());
        ((BaseActivity) context).navigateTo(".ui.media.VideoActivity", false, false, data, "no");
    }

    /**
     * Dismisses the confirmation dialog, disables the pressed view and asks the server to delete
     * the post, passing groupAdmin. On success the post is removed by object rather than by index,
     * so a list that shifted while the request ran still loses the right row; the full refresh
     * also redraws every separator. The position and j arguments are not read.
     */
    private void deletePost(View view, final Post post, final int position, DialogInterface dialogInterface, int j) {
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }
        view.setEnabled(false);

        MyApplication.getInstance().apiClient.deleteUserPost(post.getId(), groupAdmin, new ApiCallback() {
            @Override
            @SuppressLint("NotifyDataSetChanged")
            public void onSuccess(ApiResponse data) {
                posts.remove(post);
                notifyDataSetChanged();
            }

            @Override
            public void onError(ApiError error) {

            }
        });
    }

    /**
     * Reached from the row's delete button. It builds a yes/no dialog on the shared builder and
     * deletes the post only on yes; the builder's buttons are cleared first so that buttons from
     * an earlier prompt do not pile up.
     */
    @Override
    public void onAvatarClick(View view, int position) {
        AppUtils.disableTemporarily(view);
        if(adAdapter!=null){
            position = adAdapter.getOriginalPosition(position);
        }
        final Post post = posts.get(position);
        final int postPosition = position;
        dialogBuilder.clearButtons();
        dialogBuilder.addButton(context.getString(R.string.yes), -1, -1, AlertDialogHelper.ButtonType.POSITIVE, AlertDialogHelper.DialogAlignment.JUSTIFIED, (dialogInterface, i) -> deletePost(view, post, postPosition, dialogInterface, i))
                .addButton(context.getString(R.string.no), -1, -1, AlertDialogHelper.ButtonType.NEGATIVE, AlertDialogHelper.DialogAlignment.JUSTIFIED, PostAdapter2::dismissDialog);
        dialogBuilder.setMessage(context.getString(R.string.confirm_delete_post))
                .show();
    }

    /**
     * Reached from the description and comment taps. A group post whose group has no status entry,
     * or has status "Y", opens the group page instead. For example, with status {"12":"N"} a post
     * in group 12 falls through. A typed post then opens the detail screen with the post
     * serialized to JSON, its index and the access flags; an untyped post is routed by content
     * type, and unknown types do nothing.
     */
    @Override
    public void onFollowClick(View view, int position) {
        AppUtils.disableTemporarily(view);
        if(adAdapter!=null){
            position = adAdapter.getOriginalPosition(position);
        }
        final Post post = posts.get(position);
        // Taps on posts from disabled accounts are ignored here and in the other handlers that
        // make the same check.
        if (post.getDisabled() != 0) {
            return;
        }
        Map<String, Object> data = new HashMap<>();
        if (post.getGroupId() > 0 && groupJoinStatus != null) {
            try {
                if (!groupJoinStatus.has(Integer.toString(post.getGroupId())) || groupJoinStatus.has(Integer.toString(post.getGroupId())) && groupJoinStatus.getString(Integer.toString(post.getGroupId())).equals("Y")) {
                    data.put("group_id", Integer.toString(post.getGroupId()));
                    ((BaseActivity) context).navigateTo(".ui.groups.GroupActivity", false, false, data, "left2right");
                    return;
                }
            } catch (JSONException ignored) {
            }
        }
        if (!TextUtils.isEmpty(post.getPostType())) {
            data.put("post", new Gson().toJson(post));
            data.put("position", position);
            data.put("have_access", haveAccess);
            data.put("is_group_admin", groupAdmin);
            ((BaseActivity) context).navigateTo(".ui.posts.UserPostActivity", false, false, data, "no");
        } else {
            switch (post.getContentType()) {
                case "commodity":
                    data.put("url", AppConfig.baseUrl + "commodity-price-content/");
                    data.put("title", context.getString(R.string.title_commodity_price));
                    ((BaseActivity) context).navigateTo(".ui.page.PageActivity", false, false, data, "no");
                    return;
                case "real-estate":
                    data.put("id", post.getPublicId());
                    ((BaseActivity) context).navigateTo(".ui.real_estate.RealEstateActivity", false, false, data, "no");
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Shared handler for the dialog's no button; a null dialog is tolerated.
     */
    private static void dismissDialog(DialogInterface dialogInterface, int j) {
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }
    }

    /**
     * Reached from the row's play button. It scans the post's title and content for links; when
     * several match, a later one overwrites an earlier one in data. A YouTube link opens the
     * YouTube screen, and a video file link plays inline in this row.
     */
    @Override
    public void onShareClick(View view, int position) {
        AppUtils.disableTemporarily(view);
        // The list's own position, for finding the row's holder below; position becomes the index
        // into posts.
        final int adapterPosition = position;
        if(adAdapter!=null){
            position = adAdapter.getOriginalPosition(position);
        }
        final Post post = posts.get(position);
        if (post.getDisabled() != 0) {
            return;
        }

        JSONObject data = new JSONObject();

        // The title is included in the scan, so a link in the title counts here even though
        // binding scans only the content.
        String body = AppUtils.toHtmlBreaks("<b>" + post.getTitle() + ".</b> " + post.getContent());

        List<String> urls = AppUtils.extractUrls(body);
        try {
            for (String url : urls) {
                if (url.contains("youtu")) {
                    data.put("youtubeId", AppUtils.extractYoutubeId(url));
                } else if (AppUtils.isVideoFile(url)) {
                    data.put("videoUrl", url);
                }
            }
        } catch (JSONException ignored) {
        }

        if(data.has("youtubeId")) {
            try {
                Map<String, Object> datas = new HashMap<>();
                datas.put("youtube_id", data.getString("youtubeId"));
                ((BaseActivity) context).navigateTo(".ui.media.YoutubeActivity", false, false, datas, "no");
            } catch (JSONException e) {
            }
        }else if(data.has("videoUrl")) {
            // The shared player is created once per activity; later taps reuse it and only
            // reattach it to the tapped row.
            if (((BaseActivity) context).player == null) {
                playerHost.init(context);
                if (fragment != null) {
                    playerHost.bindLifecycle(fragment);
                }
                playerHost.getPlayerView().findViewById(
                        R.id.exo_fullscreen_button).setVisibility(View.VISIBLE);
                final PostAdapter2 self = this;
                // The fullscreen icon calls playVideo, which plays the link last recorded by a row
                // listener rather than the link found here.
                ImageView fsIcon = playerHost.getPlayerView().findViewById(R.id.exo_fullscreen_icon);
                fsIcon.setOnClickListener(view1 -> {
                    self.playVideo(view1);
                });

                // Starts hidden and without controls; a row listener reveals it and turns controls
                // on once playback shows as playing.
                playerHost.getPlayerView().setUseController(false);
                playerHost.getPlayerView().setVisibility(View.GONE);
                playerHost.getPlayerView().setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                playerHost.getPlayerView().setShowBuffering(StyledPlayerView.SHOW_BUFFERING_WHEN_PLAYING);

                // The player is stored on the activity only when the helper exists; otherwise the
                // null check above runs the setup again on the next tap.
                if(playerHost.getPlayerHelper()!=null) {
                    ((BaseActivity) context).player = playerHost.getPlayerHelper().getPlayer();
                }
            }

            // Hides the tapped play button.
            view.setVisibility(View.GONE);
            // Looked up with the list position rather than the posts index, because the
            // RecyclerView counts ad rows. A row that is off screen gives null, and the player is
            // then not moved.
            final PostViewHolder holder = (PostViewHolder) recyclerView.
                    findViewHolderForAdapterPosition(adapterPosition);
            if(holder!=null) {
                playerHost.attachPlayer(holder.player);
            }
            if (((BaseActivity) context).player != null) {
                // 4: playback has ended, restart from the beginning
                if (((BaseActivity) context).player.getPlaybackState()==4) {
                    ((BaseActivity) context).player.seekTo(0L);
                    playerHost.getPlayerView().setVisibility(View.VISIBLE);
                }
                ((BaseActivity) context).player.setPlayWhenReady(true);
            }
        }
    }

    /**
     * Reached from the options button. It hands the post and its posts index to the activity's
     * action menu, with this adapter as the listener for the chosen action.
     */
    @Override
    public void onHideClick(View view, int position) {
        AppUtils.disableTemporarily(view);
        if(adAdapter!=null){
            position = adAdapter.getOriginalPosition(position);
        }
        final Post post = posts.get(position);
        if (post.getDisabled() != 0) {
            return;
        }
        ((BaseActivity) context).showActionMenu(post, position, this);
    }

    /**
     * Reached from the message button. It opens a message to the post's author with the title as
     * the subject; the body is a link made of the base URL, the post type and the public id. For
     * example, type for-sale with id abc gives the base URL followed by "for-sale/abc/" and two
     * newlines.
     */
    @Override
    public void onPinClick(View view, int position) {
        AppUtils.disableTemporarily(view);
        if(adAdapter!=null){
            position = adAdapter.getOriginalPosition(position);
        }
        final Post post = posts.get(position);
        if (post.getDisabled() != 0) {
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("to_user_id", post.getUserId());
        data.put("to_display_name", post.getDisplayName());
        data.put("subject", post.getTitle());
        data.put("body", AppConfig.baseUrl + post.getPostType() + "/" + post.getPublicId() + "/\n\n");
        ((BaseActivity) context).navigateTo(".ui.messages.MessageActivity",
                false, false, data, "left2right");
    }

    /**
     * Reached from the share button. It offers plain text through the system chooser: a share link
     * built from the public id, a blank line, then the title, ". " and the content.
     */
    @Override
    public void onOpenClick(View view, int position) {
        AppUtils.disableTemporarily(view);
        if(adAdapter!=null){
            position = adAdapter.getOriginalPosition(position);
        }
        final Post post = posts.get(position);
        if (post.getDisabled() != 0) {
            return;
        }

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        String shareBody = AppConfig.baseUrl + "share/" + post.getPublicId() + "/\n\n" + post.getTitle()
                + ". " + post.getContent();
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, post.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivitySafely(context, Intent.createChooser(intent, context.getString(R.string.share_via)));
    }

    /**
     * Logs the call, then starts the intent from the given context; a null intent starts nothing.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Appends to the backing list; when something was added, a change is notified for the range
     * starting at the old size.
     */
    public void addPosts(List<Post> posts) {
        int size = this.posts.size();
        this.posts.addAll(posts);
        if(size < this.posts.size()) {
            notifyItemRangeChanged(size, this.posts.size());
        }else{
            notifyItemChanged(this.posts.size());
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clearPosts() {
        this.posts.clear();
        notifyDataSetChanged();
    }

    /**
     * Inflates a row and, on every call, refreshes shared fields from it: the current user, avatar
     * size, context, image options, language code and a themed dialog builder. The tap handlers
     * use these fields, so none of them work before the first row has been created.
     */
    @Override
    public @NonNull
    PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_post, parent, false);

        currentUser = MyApplication.getInstance().userSettings;
        avatarSize = itemView.getResources().getDimensionPixelSize(R.dimen.avatar_small);
        context = itemView.getContext();

        imageOptions = new RequestOptions()
                .placeholder(R.drawable.spacer)
                .error(R.drawable.blank_avatar_rounded)
                .centerCrop()
                .priority(Priority.HIGH);
        languageCode = LanguageHelper.getLanguageCode();

        dialogBuilder = new AlertDialogHelper.AlertDialogBuilder(context)
                .setStyle(AlertDialogHelper.DialogStyle.ALERT)
                .setTextColor(AppUtils.resolveThemeColor(R.attr.text_color, context))
                .setBackgroundColor(AppUtils.resolveThemeColor(R.attr.bg_color, context));

        // Passes this adapter as the listener that each tap reports to.
        return new PostViewHolder(itemView, this);
    }

    /**
     * Fills a row from posts[position]. Holders are rebound with other posts, so every view whose
     * visibility depends on the post is set on each pass, both to show and to hide. The sections
     * run in order: header and meta, dates, description, price, post info, action buttons, media,
     * avatar, delete button, group notice, separator and options button. The group notice comes
     * after media and actions so that it can hide them.
     */
    @Override
    @SuppressLint({"WrongConstant", "SetTextI18n"})
    public void onBindViewHolder(@NonNull PostViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        if(currentUser == null) {
            return;
        }
        final Post post = posts.get(position);

        String photos = post.getPhotos();
        String displayName = post.getDisplayName();

        // A business name, when present, replaces the author's name.
        if (!TextUtils.isEmpty(post.getBusinessName())) {
            displayName = post.getBusinessName();
        }
        holder.displayName.setText(displayName);

        String meta = "";

        // The meta line is an optional disabled-account notice on its own line, then the village
        // followed by a middle dot, then the relative creation time.
        if (post.getDisabled() != 0) {
            meta = context.getString(R.string.this_account_has_been_disabled) + "\n";
        }

        if (!TextUtils.isEmpty(post.getVillage())) {
            meta = meta + post.getVillage() + " · ";
        }

        meta = meta + AppUtils.formatRelativeTime(post.getCreatedAt());
        holder.village.setText(meta);

        holder.date.setVisibility(View.GONE);
        // The date line appears only when a start date exists. It shows the label, a colon and the
        // start date, then " - " and the end date when one exists.
        if (post.getStartDate().length() > 0) {
            holder.date.setVisibility(View.VISIBLE);
            String dateDesc;
            // Promotions use the promotion label; every other type with a start date uses the
            // event label.
            if (post.getPostType().equals("promotion")) {
                dateDesc = context.getString(R.string.promo_date);
            } else {
                dateDesc = context.getString(R.string.event_date);
            }
            dateDesc = dateDesc + ": " + post.getStartDate();
            if (post.getEndDate().length() > 0) {
                dateDesc = dateDesc + " - " + post.getEndDate();
            }

            holder.date.setText(dateDesc);
        }

        JSONObject data = new JSONObject();
        String instagramUrl = "";

        // Only the content is scanned here. A later matching link overwrites an earlier one, and
        // an Instagram link is kept separately.
        List<String> urls = AppUtils.extractUrls(post.getContent());
        try {
            for (String url : urls) {
                if (url.contains("youtu")) {
                    data.put("youtubeId", AppUtils.extractYoutubeId(url));
                } else if (AppUtils.isVideoFile(url)) {
                    data.put("videoUrl", url);
                } else if (url.contains("instagram.com")) {
                    instagramUrl = url;
                }
            }
        } catch (JSONException ignored) {
        }

        StringBuilder body = new StringBuilder();
        // When the content is exactly the Instagram link, only the title is shown, so the bare
        // link is not printed.
        if (instagramUrl.length() > 0 && post.getContent().equals(instagramUrl)) {
            body.append(post.getTitle());
        } else {
            body.append("<b>").append(post.getTitle()).append(".").append("</b>").append(" ").append(post.getContent());
        }

        holder.description.setText(AppUtils.fromHtml(body.toString()));

        String category = "";
        // Category names are JSON keyed by language code, with "en" as the fallback. If neither
        // key exists or the JSON does not parse, the category stays empty.
        if (post.getCategoryName().length() > 0) {
            try {
                JSONObject nameObj = new JSONObject(post.getCategoryName());
                if (nameObj.has(languageCode)) {
                    category = nameObj.getString(languageCode);
                } else {
                    category = nameObj.getString("en");
                }
            } catch (JSONException ignored) {
            }
        }

        holder.addInfo.setVisibility(View.GONE);
        // A null price hides the line. A price above zero shows the formatted amount, and zero or
        // below shows the free label. Either gets an out-of-stock suffix when the post is flagged.
        if (post.getPrice() != null) {
            String text;
            if (post.getPrice() > 0) {
                text = context.getString(R.string.price)
                        + ": " + AppUtils.formatCurrency(post.getPrice()) + (post.isOutOfStock() ? " (" + context.getString(R.string.out_of_stock) + ")" : "");
            } else {
                text = context.getString(R.string.free) + (post.isOutOfStock() ? " (" + context.getString(R.string.out_of_stock) + ")" : "");
            }
            holder.addInfo.setText(text);
            holder.addInfo.setVisibility(View.VISIBLE);
        }

        // For-sale posts show their sales category, localized the same way as the category. Other
        // typed posts show where they were posted, chosen by whether a village id and a group id
        // are set. Untyped posts leave the text unchanged, and it is hidden further down.
        if (post.getPostType().equals("for-sale")) {
            String salesCategory = "";
            if (post.getSalesCategory().length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(post.getSalesCategory());
                    if (jsonObject.has(languageCode)) {
                        salesCategory = jsonObject.getString(languageCode);
                    } else {
                        salesCategory = jsonObject.getString("en");
                    }
                } catch (JSONException ignored) {
                }
            }
            salesCategory = context.getString(R.string.category) + ": " + salesCategory;
            holder.postInfo.setText(salesCategory);
        } else if (!TextUtils.isEmpty(post.getPostType())) {
            if (post.getVillageId() > 0) {
                if (post.getGroupId() > 0) {
                    holder.postInfo.setText(context.getString(R.string.posted_to_group, category, post.getGroupName(), post.getVillage()));
                } else {
                    holder.postInfo.setText(context.getString(R.string.posted_in, category, post.getVillage()));
                }
            } else {
                if (post.getGroupId() > 0) {
                    holder.postInfo.setText(context.getString(R.string.posted_to_group_anyone, category, post.getGroupName()));
                } else {
                    holder.postInfo.setText(context.getString(R.string.posted_to_anyone, category));
                }
            }
        }

        // Everything is reset to defaults before the per-type rules below turn some buttons back
        // on.
        holder.likeButton.setVisibility(View.GONE);
        holder.commentButton.setVisibility(View.GONE);
        holder.shareButton.setVisibility(View.VISIBLE);
        holder.deleteButton.setVisibility(View.GONE);
        holder.messageButton.setVisibility(View.GONE);
        holder.likesCount.setVisibility(View.GONE);
        holder.likesCount.setText("");
        holder.actionsLayout.setVisibility(View.VISIBLE);
        holder.postInfo.setVisibility(View.VISIBLE);

        // Sale and product posts offer messaging, but not on the user's own post. Other posts
        // offer comments unless comments are disabled, with the count in the label when it is
        // above zero.
        if (post.getPostType().equals("for-sale") || post.getPostType().equals("product")) {
            if (!currentUser.getId().equals(post.getUserId())) {
                holder.messageButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (!post.isCommentDisabled()) {
                holder.commentButton.setVisibility(View.VISIBLE);
                if (post.getCommentCount() > 0) {
                    holder.commentButton.setText(context.getString(R.string.nth_comment, Integer.toString(post.getCommentCount())));
                } else {
                    holder.commentButton.setText(context.getString(R.string.comment));
                }
            }
        }

        // Likes apply only to typed posts. The like button is hidden on the user's own post and
        // shows as liked when the likes list contains the post's id. Untyped posts hide the whole
        // action bar and the post info.
        if (!TextUtils.isEmpty(post.getPostType())) {
            if (post.getLikeCount() > 0) {
                holder.likesCount.setText(Integer.toString(post.getLikeCount()));
                holder.likesCount.setVisibility(View.VISIBLE);
            }

            if (!currentUser.getId().equals(post.getUserId())) {
                holder.likeButton.setVisibility(View.VISIBLE);
            }

            if (post.getLikes() != null && post.getLikes().contains(post.getId())) {
                AppUtils.tintCompoundDrawables(holder.likeButton, R.attr.text_color, R.color.my_red);
                holder.likeButton.setText(context.getString(R.string.liked));
            } else {
                AppUtils.tintCompoundDrawables(holder.likeButton, R.attr.text_color, -1);
                holder.likeButton.setText(context.getString(R.string.like));
            }
        } else {
            holder.actionsLayout.setVisibility(View.GONE);
            holder.postInfo.setVisibility(View.GONE);
        }

        // Media priority is a YouTube link, then a video file, then photos, and otherwise nothing.
        if (data.has("youtubeId")) {
            holder.photoSlider.setVisibility(View.GONE);
            holder.youtubePreview.setVisibility(View.VISIBLE);
            holder.player.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.VISIBLE);
            holder.mediaContainer.setVisibility(View.VISIBLE);
            try {
                // The preview image comes from YouTube's public thumbnail address for that video
                // id.
                String thumbnailUrl = "https://img.youtube.com/vi/" +
                        data.getString("youtubeId") + "/maxresdefault.jpg";
                Glide.with(context.getApplicationContext()).load(thumbnailUrl)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .centerCrop()
                        .dontAnimate()
                        .into(holder.youtubePreview);
            } catch (JSONException ignored) {

            }
        } else if (data.has("videoUrl")) {

            try {
                holder.photoSlider.setVisibility(View.GONE);
                holder.youtubePreview.setVisibility(View.GONE);
                holder.player.setVisibility(View.VISIBLE);
                holder.playButton.setVisibility(View.VISIBLE);
                holder.mediaContainer.setVisibility(View.VISIBLE);
                // The first photo serves as the video's poster only if it contains ".jpg".
                if (photos.length() > 0) {
                    String thumbnailUrl = photos.split(",")[0];
                    if(thumbnailUrl.contains(".jpg")) {
                        holder.youtubePreview.setVisibility(View.VISIBLE);
                        Glide.with(context.getApplicationContext()).load(thumbnailUrl)
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .centerCrop()
                                .dontAnimate()
                                .into(holder.youtubePreview);
                    }
                }

                String link = data.getString("videoUrl");

                holder.player.setMute(false);
                holder.player.setUrl(link);

                // Listener for this row's player. Its overrides switch the row between the poster
                // with a play button and the visible player with controls. They also record this
                // row's position and link for full-screen playback and show a toast when an error
                // is passed.
                ExoPlayerHelper.b_2 listener = new ExoPlayerHelper.b_2() {
                    @Override
                    public void onStart() {
                        // Controls come on and the poster hides only if the shared player view is
                        // already visible.
                        if (playerHost.getPlayerView().getVisibility() == View.VISIBLE) {
                            holder.playButton.setVisibility(View.GONE);
                            holder.youtubePreview.setVisibility(View.GONE);
                            playerHost.getPlayerView().setUseController(true);
                        }
                        holder.player.setKeepScreenOn(true);
                    }

                    @Override
                    public void f(long duration) {

                    }

                    @Override
                    public void e() {
                        // Records this row and its link as the source that playVideo opens.
                        setVideoPosition(position);
                        setVideoUrl(link);
                    }

                    @Override
                    public void b(@Nullable PlaybackException error) {
                        // A null error leaves the row unchanged.
                        if (error != null) {
                            Toast.makeText(context, context.getString(R.string.video_not_available),
                                    Toast.LENGTH_SHORT).show();
                            holder.playButton.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void d(boolean ready) {

                    }

                    @Override
                    public void a() {
                        // Returns the row to its idle look: player view hidden, controls off, the
                        // poster back when a .jpg photo exists, and the play button shown.
                        playerHost.getPlayerView().setVisibility(View.GONE);
                        playerHost.getPlayerView().setUseController(false);
                        holder.player.setKeepScreenOn(false);
                        if (photos.length() > 0 && photos.contains(".jpg")) {
                            holder.youtubePreview.setVisibility(View.VISIBLE);
                        }
                        holder.playButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void c(boolean isPlaying) {
                        // True shows the player with controls and hides the poster and play
                        // button. False restores the play button and poster and turns controls
                        // off, but leaves the player view visible.
                        if (isPlaying) {
                            playerHost.getPlayerView().setVisibility(View.VISIBLE);
                            holder.playButton.setVisibility(View.GONE);
                            holder.youtubePreview.setVisibility(View.GONE);
                            playerHost.getPlayerView().setUseController(true);
                        } else {
                            holder.playButton.setVisibility(View.VISIBLE);
                            if (photos.length() > 0 && photos.contains(".jpg")) {
                                holder.youtubePreview.setVisibility(View.VISIBLE);
                            }
                            playerHost.getPlayerView().setUseController(false);
                        }
                    }
                };

                holder.player.setListener(listener);

            } catch (JSONException ignored) {

            }

        }else if (!TextUtils.isEmpty(photos)) {
            holder.youtubePreview.setVisibility(View.GONE);
            holder.player.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.GONE);

            // Photos are a comma-separated list; entries rejected by AppUtils.isImageFile are
            // skipped.
            String[] photoArray = photos.split(",");

            // The last flag is false only for real-estate posts.
            ImageSliderAdapter adapter = new ImageSliderAdapter(context, false,
                    !post.getContentType().equals("real-estate"));
            for (String photo : photoArray) {
                if (AppUtils.isImageFile(photo)) {
                    adapter.addItem(new PhotoItem(photo));
                }
            }

            // If no entry passed the check, the media area is hidden rather than showing an empty
            // slider.
            if(adapter.getCount()>0) {
                holder.mediaContainer.setVisibility(View.VISIBLE);
                holder.photoSlider.setVisibility(View.VISIBLE);
                holder.photoSlider.f(adapter, false);
                holder.photoSlider.setIndicatorAnimation(rc.e_2.NONE);
                holder.photoSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
            }else{
                holder.mediaContainer.setVisibility(View.GONE);
                holder.photoSlider.setVisibility(View.GONE);
            }
        } else {
            holder.photoSlider.setVisibility(View.GONE);
            holder.youtubePreview.setVisibility(View.GONE);
            holder.player.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.GONE);
            holder.mediaContainer.setVisibility(View.GONE);
        }

        // The avatar uses a thumbnail-size URL; an empty one falls back to an initials drawable
        // sized by avatarSize.
        String avatarUrl = post.getAvatar();

        if (!TextUtils.isEmpty(avatarUrl)) {
            avatarUrl = AppUtils.toSizedImageUrl(avatarUrl, "thumbs");
        }

        if (avatarUrl.length() == 0) {
            AvatarDrawable avatar = AppUtils.createInitialsAvatar(context, post.getDisplayName(), avatarSize);
            holder.avatar.setImageDrawable(avatar);
        } else {
            Glide.with(context.getApplicationContext())
                    .load(avatarUrl)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .apply(RequestOptions.circleCropTransform())
                    .apply(imageOptions)
                    .into(holder.avatar);
        }

        // Delete is shown on the user's own posts and, for group admins, on every post; otherwise
        // it stays hidden from the reset above.
        if (post.getUserId().equals(currentUser.getId())) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else if (groupAdmin) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }

        // Group posts with this join status show a notice instead of their content
        if (post.getGroupId() > 0 && groupJoinStatus != null) {
            try {
                // The test is true when the group has no entry or its entry is "Y". For group 12,
                // {"12":"Y"} and {} both show the notice, while {"12":"N"} does not. onFollowClick
                // uses the same test, so tapping these rows opens the group page.
                if (!groupJoinStatus.has(Integer.toString(post.getGroupId())) || groupJoinStatus.has(Integer.toString(post.getGroupId())) && groupJoinStatus.getString(Integer.toString(post.getGroupId())).equals("Y")) {
                    holder.description.setText(context.getString(R.string.you_have_not_joined_this_group, post.getGroupName()));
                    holder.mediaContainer.setVisibility(View.GONE);
                    holder.actionsLayout.setVisibility(View.GONE);
                }
            } catch (JSONException ignored) {

            }
        }

        // The last row has no separator; every other row shows one.
        if (position == posts.size() - 1) {
            holder.separator.setVisibility(View.GONE);
        } else {
            holder.separator.setVisibility(View.VISIBLE);
        }

        holder.bottomSheetButton.setVisibility(View.GONE);
        // The options button appears only on other users' posts from enabled accounts, and only
        // while haveAccess is true.
        if (!post.getUserId().equals(currentUser.getId()) && post.getDisabled() == 0 && haveAccess) {
            holder.bottomSheetButton.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onMoreClick(View view, int position) {

    }

    /**
     * Gives each position its own view type, so RecyclerView reuses a holder only for the same
     * position and creates a separate holder for each position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    public Integer getVideoPosition() {
        return videoPosition;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Rebinds a row only if its holder is currently laid out; it needs recyclerView to have been
     * set on attach.
     */
    public void refreshItem(int position) {
        final PostViewHolder holder = (PostViewHolder) recyclerView.
                findViewHolderForAdapterPosition(position);
        if (holder != null) {
            notifyItemChanged(position);
        }
    }

    /**
     * Reached from the like button, and toggles the like locally before the server answers. The
     * current count is read from the count view, with empty counting as 0. The post id is removed
     * from or added to the likes list depending on whether the button reads as liked, and the
     * count is kept at zero or above. For example, a count of "3" with the button reading liked
     * gives 2. The row is rebound at once.
     */
    @Override
    public void onLabelClick(View view, int position, TextView likesCount) {

        AppUtils.disableTemporarily(view);
        if(adAdapter!=null){
            position = adAdapter.getOriginalPosition(position);
        }
        // Stays disabled beyond the temporary disable until the save request returns, whether it
        // succeeds or fails.
        view.setEnabled(false);

        final Post post = posts.get(position);

        if (post.getDisabled() != 0) {
            return;
        }

        List<String> likesArray = post.getLikes();

        String countStr = likesCount.getText().toString();

        if (TextUtils.isEmpty(countStr)) {
            countStr = "0";
        }
        int likeCount = Integer.parseInt(countStr);

        if (((TextView) view).getText().equals(context.getString(R.string.liked))) {
            likesArray.remove(post.getId());
            likeCount--;
        } else {
            likesArray.add(post.getId());
            likeCount++;
        }

        if (likeCount < 0) {
            likeCount = 0;
        }

        if (likeCount == 0) {
            likesCount.setVisibility(View.GONE);
        }

        post.setLikeCount(likeCount);
        post.setLikes(likesArray);

        notifyItemChanged(position);

        MyApplication.getInstance().apiClient.saveUserPostLike(post.getId(),
                new ApiCallback() {
                    @Override
                    public void onSuccess(ApiResponse data) {
                        view.setEnabled(true);
                    }

                    @Override
                    public void onError(ApiError error) {
                        view.setEnabled(true);
                    }
                });
    }

    /**
     * Positions past the end are ignored.
     */
    public void removeItem(int position) {
        if (position > posts.size() - 1) {
            return;
        }
        posts.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Replaces the post only when the one at that position has the same id, so a position that
     * went stale after the list shifted does nothing.
     */
    public void updateItem(int position, Post post) {
        if (position > posts.size() - 1 || !posts.get(position).getId().equals(post.getId())) {
            return;
        }
        posts.set(position, post);
        notifyItemChanged(position);
    }

    /**
     * The index must be within 0 to size, as List.add requires.
     */
    public void insertPost(int position, Post post) {
        posts.add(position, post);
        notifyItemInserted(position);
    }

    /**
     * Reached from the name tap. It opens the business page when the post has a business name, and
     * otherwise the author's profile by nicename.
     */
    @Override
    public void onLikeClick(View view, int position) {

        AppUtils.disableTemporarily(view);
        if(adAdapter!=null){
            position = adAdapter.getOriginalPosition(position);
        }
        final Post post = posts.get(position);

        if (post.getDisabled() != 0) {
            return;
        }

        Map<String, Object> data = new HashMap<>();
        if (!TextUtils.isEmpty(post.getBusinessName())) {
            data.put("business_id", post.getBusinessId());
            ((BaseActivity) context).navigateTo(".ui.business.BusinessActivity",
                    false, false, data, "left2right");
        } else {
            data.put("user_nicename", post.getUserNicename());
            ((BaseActivity) context).navigateTo(".ui.profile.ProfileActivity",
                    false, false, data, "left2right");
        }
    }

    public void setVideoPosition(Integer videoPosition) {
        this.videoPosition = videoPosition;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * Derived from the hash of the post id, so two different ids can give the same value.
     */
    @Override
    public long getItemId(int position) {
        return posts.get(position).getId().hashCode();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept for holder lookups in refreshItem and onShareClick.
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onPhotoTransformClick(View view, int position, TransformationLayout layout) {

    }

    public void setHaveAccess(boolean haveAccess) {
        this.haveAccess = haveAccess;
    }

    public void setGroupAdmin(boolean groupAdmin) {
        this.groupAdmin = groupAdmin;
    }

    /**
     * Affects only rows bound afterwards; rows already on screen keep their notice state until
     * they are rebound.
     */
    public void setGroupJoinStatus(JSONObject groupJoinStatus) {
        this.groupJoinStatus = groupJoinStatus;
    }

    /**
     * Should be the ad adapter that wraps this one, since every tap position is converted through
     * its getOriginalPosition.
     */
    public void setAdAdapter(MaxRecyclerAdapter adAdapter) {
        this.adAdapter = adAdapter;
    }

    /**
     * Holds one row's views and turns taps into listener calls with the row's position. Name goes
     * to onLikeClick, message to onPinClick, comment and description to onFollowClick, like to
     * onLabelClick, share to onOpenClick, delete to onAvatarClick, play to onShareClick, and
     * options to onHideClick.
     */
    public static class PostViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView displayName;
        TextView village;
        ConstraintLayout mediaContainer;
        TextView date;
        TextView description;
        TextView addInfo;
        RelativeLayout actionsLayout;
        TextView likeButton;
        TextView messageButton;
        TextView commentButton;
        TextView shareButton;
        View separator;
        TextView deleteButton;
        TextView likesCount;
        TextView postInfo;
        SliderView photoSlider;
        FrameLayout mediaFrame;
        MasterExoPlayer player;
        ImageView playButton;
        ImageView youtubePreview;
        Button bottomSheetButton;

        @SuppressLint("SetJavaScriptEnabled")
        public PostViewHolder(View itemView, final PostActionListener listener) {
            super(itemView);
            avatar = itemView.findViewById(R.id.iv_avatar);
            displayName = itemView.findViewById(R.id.tv_display_name);
            village = itemView.findViewById(R.id.tv_village);
            date = itemView.findViewById(R.id.tv_date);
            mediaContainer = itemView.findViewById(R.id.rl_media);
            mediaFrame = itemView.findViewById(R.id.fl_media_container);
            description = itemView.findViewById(R.id.tv_description);
            addInfo = itemView.findViewById(R.id.tv_add_info);
            postInfo = itemView.findViewById(R.id.tv_post_info);
            actionsLayout = itemView.findViewById(R.id.rl_actions);
            likeButton = itemView.findViewById(R.id.tv_like);
            messageButton = itemView.findViewById(R.id.tv_message);
            // These compound drawables are tinted once here; the like button is tinted on each
            // bind instead, because its tint depends on the liked state.
            AppUtils.tintCompoundDrawables(messageButton, R.attr.text_color, -1);
            commentButton = itemView.findViewById(R.id.tv_comment);
            AppUtils.tintCompoundDrawables(commentButton, R.attr.text_color, -1);
            shareButton = itemView.findViewById(R.id.tv_share);
            AppUtils.tintCompoundDrawables(shareButton, R.attr.text_color, -1);
            deleteButton = itemView.findViewById(R.id.tv_delete);
            likesCount = itemView.findViewById(R.id.tv_likes);
            AppUtils.tintCompoundDrawables(likesCount, R.attr.text_color, R.color.my_red);
            playButton = itemView.findViewById(R.id.iv_play_button);
            player = itemView.findViewById(R.id.exo_player);
            separator = itemView.findViewById(R.id.sep);
            photoSlider = itemView.findViewById(R.id.sv_photos);
            youtubePreview = itemView.findViewById(R.id.iv_youtube_preview);
            bottomSheetButton = itemView.findViewById(R.id.btn_bottom_sheet);

            displayName.setOnClickListener(v -> onNameClick(listener, v));
            messageButton.setOnClickListener(v -> onMessageClick(listener, v));
            commentButton.setOnClickListener(v -> onCommentClick(listener, v));
            description.setOnClickListener(v -> onDescriptionClick(listener, v));
            likeButton.setOnClickListener(v -> onLikeClick(listener, v));
            shareButton.setOnClickListener(v -> onShareClick(listener, v));
            deleteButton.setOnClickListener(v -> onDeleteClick(listener, v));
            playButton.setOnClickListener(v -> onPlayClick(listener, v));
            bottomSheetButton.setOnClickListener(v -> onOptionsClick(listener, v));

        }

        private void onOptionsClick(PostActionListener listener, View v) {
            if (listener != null) {
                int position;
                // Fall back to the absolute position when no binding position is available
                if (getBindingAdapterPosition() < 0) {
                    position = getAbsoluteAdapterPosition() - 1;
                } else {
                    position = getBindingAdapterPosition();
                }
                // A position of 0 or more is passed on; a holder with no position at all gives -1
                // - 1 = -2, and the tap is dropped.
                if (position > -1) {
                    listener.onHideClick(v, position);
                }
            }
        }

        private void onPlayClick(PostActionListener listener, View v) {
            if (listener != null) {
                int position;
                if (getBindingAdapterPosition() < 0) {
                    // For example, an absolute position of 5 becomes 4 here.
                    position = getAbsoluteAdapterPosition() - 1;
                } else {
                    position = getBindingAdapterPosition();
                }
                if (position > -1) {
                    listener.onShareClick(v, position);
                }
            }
        }

        private void onDeleteClick(PostActionListener listener, View v) {
            if (listener != null) {
                int position;
                if (getBindingAdapterPosition() < 0) {
                    position = getAbsoluteAdapterPosition() - 1;
                } else {
                    position = getBindingAdapterPosition();
                }
                if (position > -1) {
                    listener.onAvatarClick(v, position);
                }
            }
        }

        private void onShareClick(PostActionListener listener, View v) {
            if (listener != null) {
                int position;
                if (getBindingAdapterPosition() < 0) {
                    position = getAbsoluteAdapterPosition() - 1;
                } else {
                    position = getBindingAdapterPosition();
                }
                if (position > -1) {
                    listener.onOpenClick(v, position);
                }
            }
        }

        private void onLikeClick(PostActionListener listener, View v) {
            if (listener != null) {
                int position;
                if (getBindingAdapterPosition() < 0) {
                    position = getAbsoluteAdapterPosition() - 1;
                } else {
                    position = getBindingAdapterPosition();
                }
                if (position > -1) {
                    // Passes the row's count view so the handler can read the current count and
                    // hide it when it reaches zero.
                    listener.onLabelClick(v, position, likesCount);
                }
            }
        }

        private void onDescriptionClick(PostActionListener listener, View v) {
            if (listener != null) {
                int position;
                if (getBindingAdapterPosition() < 0) {
                    position = getAbsoluteAdapterPosition() - 1;
                } else {
                    position = getBindingAdapterPosition();
                }
                if (position > -1) {
                    listener.onFollowClick(v, position);
                }
            }
        }

        private void onCommentClick(PostActionListener listener, View v) {
            if (listener != null) {
                int position;
                if (getBindingAdapterPosition() < 0) {
                    position = getAbsoluteAdapterPosition() - 1;
                } else {
                    position = getBindingAdapterPosition();
                }
                if (position > -1) {
                    listener.onFollowClick(v, position);
                }
            }
        }

        private void onMessageClick(PostActionListener listener, View v) {
            if (listener != null) {
                int position;
                if (getBindingAdapterPosition() < 0) {
                    position = getAbsoluteAdapterPosition() - 1;
                } else {
                    position = getBindingAdapterPosition();
                }
                if (position > -1) {
                    listener.onPinClick(v, position);
                }
            }
        }

        private void onNameClick(PostActionListener listener, View v) {
            if (listener != null) {
                int position;
                if (getBindingAdapterPosition() < 0) {
                    position = getAbsoluteAdapterPosition() - 1;
                } else {
                    position = getBindingAdapterPosition();
                }
                if (position > -1) {
                    listener.onLikeClick(v, position);
                }
            }
        }
    }


}
