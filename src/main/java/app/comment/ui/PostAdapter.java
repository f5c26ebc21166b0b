/*
 * Binds a list of posts into RecyclerView cards and routes each card's button taps back to the
 * adapter, which acts as the PostActionListener for every holder it creates. onCreateViewHolder
 * stores the context, current user and language code that onBindViewHolder reads later. Binding
 * scans the title and description for URLs and picks one media mode per card: a YouTube thumbnail,
 * an inline video player, an image slider, or none. It can also add an Instagram embed and a
 * banner ad. Inline video goes through the shared PlayerHost, whose player is set up on the first
 * play tap and cached in mediaPlayer. Navigation casts the context to BaseActivity or
 * UserPostActivity, so the adapter must be hosted by such an activity.
 */
package app.comment.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.apps.tetanggamu.ui.posts.UserPostActivity;
import com.master.exoplayer.ExoPlayerHelper;
import com.master.exoplayer.MasterExoPlayer;
import com.safedk.android.utils.Logger;
import com.skydoves.transformationlayout.TransformationLayout;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;

import app.base.BaseActivity;
import app.config.AppConfig;
import app.network.ApiCallback;
import app.network.ApiError;
import app.util.AppUtils;
import app.util.LanguageHelper;

import app.entity.Post;

import model.ApiResponse;
import model.UserInfo;

import app.player.PlayerHost;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;

import app.slider.ImageSliderAdapter;

import app.photo.PhotoItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PostActionListener so each PostViewHolder can forward taps here with its adapter
 * position; posts is the live backing list and is changed in place.
 */
public class PostAdapter extends RecyclerView.Adapter<PostAdapter.PostViewHolder> implements PostActionListener {
    /**
     * Kept as the caller's list rather than a new one, so addPosts, updateFirstPost and
     * onLabelClick write into the same list the caller passed in.
     */
    private final List<Post> posts;
    /**
     * Overwritten by each bind of a card with a direct video URL, so with several video cards it
     * holds whichever was bound most recently; openVideo reads it.
     */
    private String videoUrl = "";
    /**
     * Null until the first play tap in onShareClick takes the player from playerHost's helper;
     * stays null while the helper is null, and then the setup runs again on the next tap.
     */
    private ExoPlayer mediaPlayer;
    /**
     * Set in onAttachedToRecyclerView; onShareClick uses it to find the holder at the tapped
     * position.
     */
    private RecyclerView recyclerView;
    /**
     * Set in onCreateViewHolder from the inflated view and read by binding and by every click
     * handler.
     */
    private Context context;
    /**
     * Read during binding to compare its id with each post's user id, which decides the like,
     * edit, delete and message buttons.
     */
    private UserInfo currentUser;
    /**
     * Code used to pick a value out of the JSON label and category maps, with "en" as the fallback
     * key.
     */
    private String languageCode = "";
    /**
     * Only affects whether non-owners see the delete button; set through setLoggedIn.
     */
    private boolean loggedIn = false;
    private final PlayerHost playerHost;


    public PostAdapter(List<Post> posts, PlayerHost playerHost) {
        this.posts = posts;
        this.playerHost = playerHost;
    }

    /**
     * Opens the full-screen video screen with videoUrl; installed as the click handler of the
     * player's fullscreen icon in onShareClick, and does nothing while no video URL has been
     * bound.
     */
    private void openVideo(View view) {
        AppUtils.disableTemporarily(view);

        if (TextUtils.isEmpty(getVideoUrl())) return;
        Map<String, Object> data = new HashMap<>();
        data.put("video_url", getVideoUrl());
        ((BaseActivity) context).navigateTo(".ui.media.VideoActivity", false, false, data, "no");
    }

    /**
     * Reached from the delete button in PostViewHolder; the position is not used, and the
     * confirmation is handled by UserPostActivity.
     */
    @Override
    public void onAvatarClick(View view, int position) {
        AppUtils.disableTemporarily(view);
        ((UserPostActivity) context).confirmDeletePost();
    }

    @Override
    public void onFollowClick(View view, int position) {

    }

    @Override
    public void onHideClick(View view, int position) {

    }

    @Override
    public void onLikeClick(View view, int position) {

    }

    @Override
    public void onPhotoTransformClick(View view, int position, TransformationLayout photoTransformLayout) {

    }

    /**
     * Reached from the play button in PostViewHolder. It re-scans the post's description and title
     * for URLs as binding does, then opens the YouTube screen or starts inline playback of a
     * direct video in the tapped card.
     */
    @Override
    public void onShareClick(View view, int position) {
        AppUtils.disableTemporarily(view);
        Post post = posts.get(position);
        JSONObject videoData = new JSONObject();
        // The description passes through toHtmlBreaks to match the bind-time scan, and title URLs
        // are appended after it. JSONObject.put replaces an existing key, so with youtu.be/A in
        // the description and youtu.be/B in the title, youtubeId ends as B's id.
        List<String> bodyUrls = new ArrayList<>(AppUtils.extractUrls(AppUtils.toHtmlBreaks(post.getDescription() + "")));
        bodyUrls.addAll(AppUtils.extractUrls(post.getTitle()));
        try {
            for (String url : bodyUrls) {
                // A URL containing "youtu" is never tested as a video file; Instagram URLs are not
                // considered here, unlike during binding.
                if (url.contains("youtu"))
                    videoData.put("youtubeId", AppUtils.extractYoutubeId(url));
                else if (AppUtils.isVideoFile(url))
                    videoData.put("videoUrl", url);
            }
        } catch (JSONException ignored) {
        }
        // A YouTube link takes precedence over a direct video file when a post contains both.
        if (videoData.has("youtubeId")) {
            try {
                Map<String, Object> data = new HashMap<>();
                data.put("youtube_id", videoData.getString("youtubeId"));
                ((UserPostActivity) context).navigateTo(".ui.media.YoutubeActivity", false, false, data, "no");
            } catch (JSONException ignored) {
            }
        } else if (videoData.has("videoUrl")) {
            // On the first play tap this sets up the shared PlayerHost. It binds the player to the
            // activity's lifecycle and shows a fullscreen button whose icon calls openVideo. It
            // zooms to fill, shows buffering only while playing, and turns the controller off. The
            // view stays hidden until the listener's onStart reveals it.
            if (mediaPlayer == null) {
                playerHost.init(context);
                playerHost.bindLifecycle(((UserPostActivity) context));
                playerHost.getPlayerView().findViewById(R.id.exo_fullscreen_button).setVisibility(View.VISIBLE);
                ((ImageView) playerHost.getPlayerView().findViewById(R.id.exo_fullscreen_icon)).setOnClickListener(v -> openVideo(v));
                playerHost.getPlayerView().setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
                playerHost.getPlayerView().setShowBuffering(StyledPlayerView.SHOW_BUFFERING_WHEN_PLAYING);
                playerHost.getPlayerView().setUseController(false);
                playerHost.getPlayerView().setVisibility(View.GONE);
                // If the helper is still null, mediaPlayer stays null and this setup block runs
                // again on the next tap.
                if (playerHost.getPlayerHelper() != null)
                    mediaPlayer = playerHost.getPlayerHelper().getPlayer();
            }
            // Hides the play button that was tapped, since view is the play button passed in by
            // the holder.
            view.setVisibility(View.GONE);
            // Lookup by adapter position returns null when that row has no laid-out holder; the
            // player is then not attached, but playback is still requested below.
            PostViewHolder videoHolder = (PostViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
            if (videoHolder != null) {
                playerHost.attachPlayer(videoHolder.player);
            }

            if (mediaPlayer != null) {
                // playback has ended: restart from the beginning
                if (mediaPlayer.getPlaybackState() == 4) {
                    mediaPlayer.seekTo(0L);
                    // Reshows the host view on replay because the bind-time listener's a() hides
                    // it.
                    playerHost.getPlayerView().setVisibility(View.VISIBLE);
                }
                // Starts or resumes playback; the bind-time listener's onStart then swaps the
                // poster and play button for the player.
                mediaPlayer.setPlayWhenReady(true);
            }

        }
    }

    /**
     * Appends to the shared list and redraws every row instead of notifying the inserted range.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void addPosts(List<Post> posts) {
        this.posts.addAll(posts);
        notifyDataSetChanged();
    }

    /**
     * Sets every optional view to an explicit state for this post, because recycled holders would
     * otherwise keep a previous post's buttons, media, web view or ad.
     */
    @SuppressLint({"WrongConstant", "SetTextI18n"})
    @Override
    public void onBindViewHolder(PostViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        Post post = posts.get(position);
        String image = post.getImages();
        // Holds at most one value per key (youtubeId, videoUrl, igUrl); a later URL of the same
        // kind replaces an earlier one.
        JSONObject videoData = new JSONObject();
        String title = post.getTitle();
        // The + "" turns a null description into the text "null" instead of throwing before
        // toHtmlBreaks.
        String description = AppUtils.toHtmlBreaks(post.getDescription() + "");
        List<String> bodyUrls = AppUtils.extractUrls(description);
        try {
            for (String url : bodyUrls) {
                if (url.contains("youtu"))
                    videoData.put("youtubeId", AppUtils.extractYoutubeId(url));
                else if (AppUtils.isVideoFile(url))
                    videoData.put("videoUrl", url);
                else if (url.contains("instagram.com/")) {
                    Pattern instagramPattern = Pattern.compile(".*?instagram.com/(.*?)/(.*?)/");
                    if (instagramPattern.matcher(url).matches())
                        videoData.put("igUrl", url);
                }
            }
        } catch (JSONException ignored) {
        }
        // Links are added only after the scan, so the scan sees the raw URLs; the title is scanned
        // and linked separately below, without the Instagram check.
        description = AppUtils.linkUrls(description, bodyUrls);
        List<String> titleUrls = AppUtils.extractUrls(title);
        try {
            for (String url : titleUrls) {
                if (url.contains("youtu"))
                    videoData.put("youtubeId", AppUtils.extractYoutubeId(url));
                else if (AppUtils.isVideoFile(url))
                    videoData.put("videoUrl", url);
            }
        } catch (JSONException ignored) {
        }
        title = AppUtils.linkUrls(title, titleUrls);
        // Title and description are rendered as HTML with LinkMovementMethod so the inserted links
        // respond to taps.
        holder.titleText.setText(AppUtils.fromHtml(title));
        holder.titleText.setClickable(true);
        holder.titleText.setMovementMethod(LinkMovementMethod.getInstance());
        holder.dateText.setVisibility(View.GONE);
        // The date line shows only when a start date exists. Type "promotion" gets the promo label
        // and every other type the event label; an end date turns it into a range, e.g. "start -
        // end".
        if (post.getStartDate().length() > 0) {
            holder.dateText.setVisibility(View.VISIBLE);
            String dateText = (post.getType().equals("promotion") ? context.getString(R.string.promo_date) : context.getString(R.string.event_date)) + ": " + post.getStartDate();
            if (post.getEndDate().length() > 0)
                dateText += " - " + post.getEndDate();
            holder.dateText.setText(dateText);
        }
        holder.descriptionText.setText(AppUtils.fromHtml(description));
        holder.descriptionText.setClickable(true);
        holder.descriptionText.setMovementMethod(LinkMovementMethod.getInstance());

        String postOwnerName = "";
        // The label is a JSON object keyed by language code: the current language is used when
        // present, else "en". Malformed JSON or a missing "en" key leaves postOwnerName empty.
        if (post.getLabel().length() > 0) {
            try {
                JSONObject multiLang = new JSONObject(post.getLabel());
                if (multiLang.has(languageCode))
                    postOwnerName = multiLang.getString(languageCode);
                else
                    postOwnerName = multiLang.getString("en");
            } catch (JSONException ignored) {
            }
        }

        holder.addInfoText.setVisibility(View.GONE);
        // A null price hides the line, zero or less shows the free label, and a positive price is
        // formatted as currency. Out-of-stock appends a bracketed note in both visible cases.
        if (post.getPrice() != null) {
            if (post.getPrice() > 0)
                holder.addInfoText.setText(context.getString(R.string.price) + ": " + AppUtils.formatCurrency(post.getPrice()) + (post.isOutOfStock() ? (" (" + context.getString(R.string.out_of_stock) + ")") : ""));
            else
                holder.addInfoText.setText(context.getString(R.string.free) + (post.isOutOfStock() ? (" (" + context.getString(R.string.out_of_stock) + ")") : ""));
            holder.addInfoText.setVisibility(View.VISIBLE);
        }
        // For-sale posts show their category, resolved from its JSON map like the label, instead
        // of the owner and location line.
        if (post.getType().equals("for-sale")) {
            String groupName = "";
            if (post.getCategory().length() > 0) {
                try {
                    JSONObject multiLang = new JSONObject(post.getCategory());
                    if (multiLang.has(languageCode))
                        groupName = multiLang.getString(languageCode);
                    else
                        groupName = multiLang.getString("en");
                } catch (JSONException ignored) {
                }
            }
            holder.postInfoText.setText(context.getString(R.string.category) + ": " + groupName);
        } else {
            // Four wordings are chosen by whether areaId and groupId are positive. For example,
            // area 3 with group 0 gives posted_in with the owner and area names.
            if (post.getAreaId() > 0) {
                if (post.getGroupId() > 0)
                    holder.postInfoText.setText(context.getString(R.string.posted_to_group, postOwnerName, post.getGroupName(), post.getAreaName()));
                else
                    holder.postInfoText.setText(context.getString(R.string.posted_in, postOwnerName, post.getAreaName()));
            } else {
                if (post.getGroupId() > 0)
                    holder.postInfoText.setText(context.getString(R.string.posted_to_group_anyone, postOwnerName, post.getGroupName()));
                else
                    holder.postInfoText.setText(context.getString(R.string.posted_to_anyone, postOwnerName));
            }
        }

        // Defaults: only share is visible; the rules below switch the other buttons and the likes
        // count on.
        holder.likeButton.setVisibility(View.GONE);
        holder.commentButton.setVisibility(View.GONE);
        holder.shareButton.setVisibility(View.VISIBLE);
        holder.messageButton.setVisibility(View.GONE);
        holder.likesText.setVisibility(View.GONE);
        holder.editButton.setVisibility(View.GONE);
        holder.deleteButton.setVisibility(View.GONE);
        // Comments apply to every type except for-sale and product, and the count appears only
        // above zero. Sale and product posts instead offer messaging to anyone but the owner.
        if (!post.getType().equals("for-sale") && !post.getType().equals("product")) {
            if (!post.isCommentDisabled()) {
                holder.commentButton.setVisibility(View.VISIBLE);
                if (post.getCommentCount() > 0) {
                    holder.commentButton.setText(context.getString(R.string.nth_comment, Integer.toString(post.getCommentCount())));
                }
            }
        } else {
            // sale post
            if (!currentUser.getId().equals(post.getUserId()))
                holder.messageButton.setVisibility(View.VISIBLE);
        }
        if (post.getLikeCount() > 0) {
            holder.likesText.setText(Integer.toString(post.getLikeCount()));
            holder.likesText.setVisibility(View.VISIBLE);
        }
        // Non-owners get like, plus delete when loggedIn; the owner gets edit and delete but no
        // like button.
        if (!currentUser.getId().equals(post.getUserId())) {
            holder.likeButton.setVisibility(View.VISIBLE);
            if (loggedIn)
                holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.editButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
        }
        // The liked state is decided by whether the likes list contains the post's own id, the
        // same id onLabelClick adds and removes.
        if (post.getLikes() != null && post.getLikes().contains(post.getId())) {
            AppUtils.tintCompoundDrawables(holder.likeButton, R.attr.text_color, R.color.my_red);
            holder.likeButton.setText(context.getString(R.string.liked));
        } else {
            AppUtils.tintCompoundDrawables(holder.likeButton, R.attr.text_color, -1);
            holder.likeButton.setText(context.getString(R.string.like));
        }

        // Media precedence is YouTube, then direct video, then images, then nothing. The web view
        // is hidden first and reshown only for an Instagram URL further down.
        holder.webView.setVisibility(View.GONE);
        if (videoData.has("youtubeId")) {
            holder.photoSlider.setVisibility(View.GONE);
            holder.youtubePreview.setVisibility(View.VISIBLE);
            holder.player.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.VISIBLE);
            holder.mediaLayout.setVisibility(View.VISIBLE);
            try {
                String youtubeId = videoData.getString("youtubeId");
                // The thumbnail URL is built from the id, replacing the post's own images for this
                // card.
                image = "https://img.youtube.com/vi/" + youtubeId + "/maxresdefault.jpg";
                // Glide loads with the application context and caches both the source and the
                // transformed image on disk.
                com.bumptech.glide.Glide.with(context.getApplicationContext())
                        .load(image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .dontAnimate()
                        .into(holder.youtubePreview);

            } catch (JSONException ignored) {
            }
        } else if (videoData.has("videoUrl")) {
            try {
                // Saved for openVideo, which reads the last bound value.
                videoUrl = videoData.getString("videoUrl");
                holder.photoSlider.setVisibility(View.GONE);
                holder.youtubePreview.setVisibility(View.GONE);
                holder.player.setVisibility(View.VISIBLE);
                holder.playButton.setVisibility(View.VISIBLE);
                holder.mediaLayout.setVisibility(View.VISIBLE);
                // Only the first comma-separated entry is tried as a poster, and only if its text
                // contains ".jpg". For example, "a.png,b.jpg" shows no poster because only a.png
                // is checked.
                if (image.length() > 0) {
                    String[] images = image.split(",");
                    String videoPreviewThumb = images[0];
                    if (videoPreviewThumb.contains(".jpg")) {
                        holder.youtubePreview.setVisibility(View.VISIBLE);
                        com.bumptech.glide.Glide.with(context.getApplicationContext())
                                .load(videoPreviewThumb)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .centerCrop()
                                .dontAnimate()
                                .into(holder.youtubePreview);
                    }
                }

                holder.player.setMute(false);
                holder.player.setUrl(videoData.getString("videoUrl"));
                // Copied into a local that is not reassigned so the anonymous listener can read
                // it.
                String finalImage = image;
                holder.player.setListener(new ExoPlayerHelper.b_2() {
                    @Override
                    public void a() {
                        // a() hides the shared host view and its controller, lets the screen
                        // sleep, and restores the play button and, for a .jpg poster, the poster.
                        playerHost.getPlayerView().setVisibility(View.GONE);
                        playerHost.getPlayerView().setUseController(false);
                        holder.player.setKeepScreenOn(false);
                        if (finalImage.length() > 0 && finalImage.contains(".jpg"))
                            holder.youtubePreview.setVisibility(View.VISIBLE);
                        holder.playButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void b(@Nullable PlaybackException error) {
                        // Only a non-null error shows the toast and brings the play button back.
                        if (error != null) {
                            Toast.makeText(context, context.getString(R.string.video_not_available), Toast.LENGTH_SHORT).show();
                            holder.playButton.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void c(boolean visible) {
                        // Switches between player mode (controller on, overlays hidden) and poster
                        // mode (controller off, play button and .jpg poster shown).
                        if (visible) {
                            holder.playButton.setVisibility(View.GONE);
                            holder.youtubePreview.setVisibility(View.GONE);
                            playerHost.getPlayerView().setUseController(true);
                        } else {
                            holder.playButton.setVisibility(View.VISIBLE);
                            if (finalImage.length() > 0 && finalImage.contains(".jpg"))
                                holder.youtubePreview.setVisibility(View.VISIBLE);
                            playerHost.getPlayerView().setUseController(false);
                        }
                    }

                    @Override
                    public void d(boolean b) {

                    }

                    @Override
                    public void e() {

                    }

                    @Override
                    public void f(long l) {

                    }

                    @Override
                    public void onStart() {
                        // On the first start after setup the host view is still hidden, so this
                        // only reveals it; on later starts, with the view already visible, the
                        // overlays are hidden and the controller enabled. The screen is kept on
                        // either way.
                        if (playerHost.getPlayerView().getVisibility() == View.VISIBLE) {
                            holder.playButton.setVisibility(View.GONE);
                            holder.youtubePreview.setVisibility(View.GONE);
                            playerHost.getPlayerView().setUseController(true);
                        } else
                            playerHost.getPlayerView().setVisibility(View.VISIBLE);
                        holder.player.setKeepScreenOn(true);
                    }
                });
            } catch (JSONException ignored) {
            }
        } else if (!TextUtils.isEmpty(image)) {
            holder.youtubePreview.setVisibility(View.GONE);
            holder.player.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.GONE);
            // Only entries that AppUtils.isImageFile accepts become slides; if none pass, the
            // media area is hidden as if the post had no images.
            String[] images = image.split(",");
            ImageSliderAdapter adapter = new ImageSliderAdapter(context, true, true);
            for (String i : images) {
                if (AppUtils.isImageFile(i))
                    adapter.add(new PhotoItem(i));
            }
            if (adapter.getCount() > 0) {
                holder.mediaLayout.setVisibility(View.VISIBLE);
                holder.photoSlider.setVisibility(View.VISIBLE);
                holder.photoSlider.f(adapter, false);
                holder.photoSlider.setIndicatorAnimation(IndicatorAnimationType.NONE);
                holder.photoSlider.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
            } else {
                holder.mediaLayout.setVisibility(View.GONE);
                holder.photoSlider.setVisibility(View.GONE);
            }
        } else {
            holder.photoSlider.setVisibility(View.GONE);
            holder.youtubePreview.setVisibility(View.GONE);
            holder.player.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.GONE);
            holder.mediaLayout.setVisibility(View.GONE);
        }
        // An Instagram embed can appear alongside any media mode chosen above.
        if (videoData.has("igUrl")) {
            try {
                String url = videoData.getString("igUrl");
                // Reel and tv links are rewritten to the /p/ form before embedding, e.g.
                // .../reel/XYZ/ becomes .../p/XYZ/.
                url = url.replace("/reel/", "/p/").replace("/tv/", "/p/");
                // The URL is HTML-escaped before it goes into the href attribute; the embed script
                // runs because the holder enables JavaScript on this web view.
                String html = "<!DOCTYPE HTML><html><head><style>body " +
                        "{margin:0;padding:0;width:100%;overflow:hidden;background:transparent;} " +
                        ".instagram-media " +
                        "{text-align:center!important;margin:0 auto!important;padding:0;border:none!important;}</style>" +
                        "</head><body><blockquote class=\"instagram-media\"><a href=\"" + TextUtils.htmlEncode(url) + "\"></a></blockquote>" +
                        "<script async defer src=\"https://platform.instagram.com/en_US/embeds.js" +
                        "\"></script></body></html>";
                // The page is loaded with instagram.com as its base URL, so it has that origin
                // rather than an empty one.
                holder.webView.loadDataWithBaseURL("https://www.instagram.com", html, "text/html", "UTF-8", "");
                holder.webView.setVisibility(View.VISIBLE);
            } catch (JSONException ignored) {
            }
        }
        // When ads are on, the media container is shown by default. A card with no media instead
        // gets mediaLayout shown with mediaContainer hidden.
        if (AppConfig.adsEnabled) {
            holder.mediaContainer.setVisibility(View.VISIBLE);
            if (holder.mediaLayout.getVisibility() == View.GONE) {
                holder.mediaLayout.setVisibility(View.VISIBLE);
                holder.mediaContainer.setVisibility(View.GONE);
            }
            holder.adContainer.setVisibility(View.VISIBLE);
            // Clears an ad left in a recycled holder before adding the new one.
            if (holder.adContainer.getChildCount() > 0) {
                holder.adContainer.removeAllViews();
            }
            RelativeLayout ad = ((BaseActivity) context).loadBannerAd(context.getString(R.string.applovin_banner_on_post));
            // Android refuses to add a view that already has a parent, so the banner is detached
            // from its previous container first.
            if (ad.getParent() != null) {
                ((ViewGroup) ad.getParent()).removeView(ad);
            }
            holder.adContainer.addView(ad);
        }
    }

    /**
     * Besides inflating, this refreshes the context, current user and language fields on every
     * call; binding depends on them.
     */
    @NonNull
    @Override
    public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.header_post, parent, false);
        currentUser = MyApplication.getInstance().userSettings;
        context = itemView.getContext();
        languageCode = LanguageHelper.getLanguage();
        return new PostViewHolder(itemView, this);
    }

    // Method to update the first post
    public void updateFirstPost(Post updatedPost) {
        posts.set(0, updatedPost);
        notifyItemChanged(0);
    }

    /**
     * Returns the direct video URL from the most recent bind, or "" if no video card has been
     * bound.
     */
    public String getVideoUrl() {
        return videoUrl;
    }

    /**
     * Stays null until onShareClick has set up the PlayerHost and its helper has supplied a
     * player.
     */
    public ExoPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Reached from the like button. It toggles the like locally, redraws the row, stores the
     * updated post and then tells the server; the button stays disabled until the server replies.
     */
    @Override
    public void onLabelClick(View view, int position, TextView likeTextView) {
        view.setEnabled(false);
        AppUtils.disableTemporarily(view);
        Post post = posts.get(position);
        List<String> likes = post.getLikes();
        String likeText = likeTextView.getText().toString();
        // The count is parsed from the visible likes text, with empty meaning 0. Liked or not is
        // decided by comparing the button text with the liked string; e.g. "3" on an unliked post
        // becomes 4.
        int likeCount = Integer.parseInt(!TextUtils.isEmpty(likeText) ? likeText : "0");
        if (((TextView) view).getText().equals(context.getString(R.string.liked))) {
            likes.remove(post.getId());
            likeCount = likeCount - 1;
        } else {
            likes.add(post.getId());
            likeCount = likeCount + 1;
        }
        // Unliking with empty count text gives -1, which is clamped to 0 here.
        likeCount = likeCount >= 0 ? likeCount : 0;
        if (likeCount == 0)
            likeTextView.setVisibility(View.GONE);
        post.setLikeCount(likeCount);
        post.setLikes(likes);
        notifyItemChanged(position);
        // store
        LinkedHashMap<String, String> p = new LinkedHashMap<>();
        p.put("post", new com.google.gson.Gson().toJson(post));
        p.put("position_post", ((UserPostActivity) context).postPosition != null ? Integer.toString(((UserPostActivity) context).postPosition) : "");
        AppUtils.storeAll(p);
        // Success and error both only re-enable the button; an error does not undo the local like
        // change.
        MyApplication.getInstance().apiClient.saveUserPostLike(post.getId(), new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse result) {
                view.setEnabled(true);
            }


            @Override
            public void onError(ApiError error) {
                view.setEnabled(true);
            }
        });
    }

    /**
     * Reached from the edit button; opens the create screen with the whole post serialized as
     * JSON.
     */
    @Override
    public void onMoreClick(View view, int position) {
        AppUtils.disableTemporarily(view);
        Post post = posts.get(position);
        Map<String, Object> data = new HashMap<>();
        data.put("post", new com.google.gson.Gson().toJson(post));
        ((UserPostActivity) context).navigateTo(".ui.posts.CreatePostActivity", false, false, data, "left2right");
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so onShareClick can find the holder at a tapped position.
        this.recyclerView = recyclerView;
    }

    /**
     * Only the holder at layout position 0 is checked. If it has an ad container and the activity
     * has a top ad, that ad is removed and the activity's ads are released.
     */
    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        PostViewHolder viewHolder = (PostViewHolder) recyclerView.findViewHolderForLayoutPosition(0);
        if (viewHolder != null && viewHolder.adContainer != null && ((BaseActivity) context).getTopAd() != null) {
            viewHolder.adContainer.removeView(((BaseActivity) context).getTopAd());
            ((BaseActivity) context).releaseAds();
        }
    }

    /**
     * Takes effect only on the next bind; no change notification is sent.
     */
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    /**
     * Reached from the message button. It prefills a message to the post's owner with the title as
     * subject and a link as body; e.g. type for-sale and slug bike give baseUrl + "for-sale/bike/"
     * followed by two newlines.
     */
    @Override
    public void onPinClick(View view, int position) {
        AppUtils.disableTemporarily(view);
        Post post = posts.get(position);
        Map data = new HashMap();
        data.put("to_user_id", post.getUserId());
        data.put("to_display_name", post.getDisplayName());
        data.put("subject", post.getTitle());
        data.put("body", AppConfig.baseUrl + post.getType() + "/" + post.getSlug() + "/\n\n");
        ((UserPostActivity) context).navigateTo(".ui.messages.MessageActivity", false, false, data, "left2right");
    }

    /**
     * Reached from the share button; sends a plain-text share through the system chooser.
     */
    @Override
    public void onOpenClick(View view, int position) {
        AppUtils.disableTemporarily(view);
        Post post = posts.get(position);
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The shared link uses the share/ path, not the type path used by onPinClick, followed by
        // the title, a period and the raw description.
        String shareBody = AppConfig.baseUrl + "share/" + post.getSlug() + "/" + "\n\n" + post.getTitle() + ". " + post.getDescription();
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, post.getTitle());
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivitySafely(context, Intent.createChooser(sendIntent, context.getString(R.string.share_via)));
    }

    /**
     * Logs a fixed debug line through Logger, then starts the intent; a null intent returns
     * silently.
     */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * Finds every child view once and wires six click listeners, each passing the holder's
     * absolute adapter position at tap time so the current post is used after the list changes.
     */
    public static class PostViewHolder extends RecyclerView.ViewHolder {
        WebView webView;
        MasterExoPlayer player;
        TextView titleText, dateText, descriptionText, addInfoText, postInfoText, likesText;
        ImageView youtubePreview;
        ImageView playButton;
        RelativeLayout actionsLayout;
        FrameLayout adContainer;
        ConstraintLayout mediaLayout;
        FrameLayout mediaContainer;
        SliderView photoSlider;
        TextView likeButton, messageButton, commentButton, shareButton, editButton, deleteButton;

        @SuppressLint("SetJavaScriptEnabled")
        public PostViewHolder(View itemView, PostActionListener listener) {
            super(itemView);
            mediaLayout = itemView.findViewById(R.id.rl_media);
            mediaContainer = itemView.findViewById(R.id.fl_media_container);
            titleText = itemView.findViewById(R.id.tv_title);
            dateText = itemView.findViewById(R.id.tv_date);
            descriptionText = itemView.findViewById(R.id.tv_description);
            addInfoText = itemView.findViewById(R.id.tv_add_info);
            postInfoText = itemView.findViewById(R.id.tv_post_info);
            actionsLayout = itemView.findViewById(R.id.rl_actions);
            likeButton = itemView.findViewById(R.id.tv_like);
            messageButton = itemView.findViewById(R.id.tv_message);
            // The message, comment and share drawables get the theme text colour once here, while
            // the like button is tinted on each bind.
            AppUtils.tintCompoundDrawables(messageButton, R.attr.text_color, -1);
            commentButton = itemView.findViewById(R.id.tv_comment);
            AppUtils.tintCompoundDrawables(commentButton, R.attr.text_color, -1);
            shareButton = itemView.findViewById(R.id.tv_share);
            AppUtils.tintCompoundDrawables(shareButton, R.attr.text_color, -1);
            editButton = itemView.findViewById(R.id.tv_edit);
            deleteButton = itemView.findViewById(R.id.tv_delete);
            likesText = itemView.findViewById(R.id.tv_likes);
            AppUtils.tintCompoundDrawables(likesText, R.attr.text_color, R.color.my_red);
            playButton = itemView.findViewById(R.id.iv_play_button);
            player = itemView.findViewById(R.id.exo_player);
            photoSlider = itemView.findViewById(R.id.sv_photos);
            youtubePreview = itemView.findViewById(R.id.iv_youtube_preview);
            webView = itemView.findViewById(R.id.wv_media);
            // JavaScript is enabled for the Instagram embed script; the web view gets a
            // transparent background and no scrollbars so it blends into the card.
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            adContainer = itemView.findViewById(R.id.fl_ad);

            // Button and listener method names do not match: message calls onPinClick, like calls
            // onLabelClick, share calls onOpenClick, edit calls onMoreClick, delete calls
            // onAvatarClick, and play calls onShareClick.
            messageButton.setOnClickListener(view -> onMessageClick(listener, view));
            likeButton.setOnClickListener(view -> onLikeClick(listener, view));
            shareButton.setOnClickListener(view -> onShareClick(listener, view));
            editButton.setOnClickListener(view -> onEditClick(listener, view));
            deleteButton.setOnClickListener(view -> onDeleteClick(listener, view));
            playButton.setOnClickListener(view -> onPlayClick(listener, view));
        }

        private void onMessageClick(PostActionListener listener, View view) {
            if (null != listener) {
                listener.onPinClick(view, getAbsoluteAdapterPosition());
            }
        }

        private void onLikeClick(PostActionListener listener, View view) {
            if (null != listener) {
                // Passes likesText so the listener can read and update the visible count directly.
                listener.onLabelClick(view, getAbsoluteAdapterPosition(), likesText);
            }
        }

        private void onShareClick(PostActionListener listener, View view) {
            if (null != listener) {
                listener.onOpenClick(view, getAbsoluteAdapterPosition());
            }
        }

        private void onEditClick(PostActionListener listener, View view) {
            if (null != listener) {
                listener.onMoreClick(view, getAbsoluteAdapterPosition());
            }
        }

        private void onDeleteClick(PostActionListener listener, View view) {
            if (null != listener) {
                listener.onAvatarClick(view, getAbsoluteAdapterPosition());
            }
        }

        private void onPlayClick(PostActionListener listener, View view) {
            if (null != listener) {
                listener.onShareClick(view, getAbsoluteAdapterPosition());
            }
        }
    }
}
