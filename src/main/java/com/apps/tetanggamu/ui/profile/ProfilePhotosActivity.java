/*
 * Shows a user's profile header above a paged staggered grid of their photos, with a collapsing
 * app bar that shrinks the avatar and title and moves them toward the toolbar. The profile arrives
 * as Gson JSON in the "profile" intent extra; without it the activity finishes. Paginator drives
 * onLoadMore, which fetches the next page through the API client and appends PhotoItems, while
 * loading and endReached answer its isLoading and hasLoadedAllItems queries.
 * updateTransitionPositions records the screen points the avatar and title move between, and
 * applyCollapseProgress interpolates size and translation for each progress value from the offset
 * listener. Positions are measured again after the title is laid out, on window focus and on
 * configuration change.
 */
package com.apps.tetanggamu.ui.profile;

import android.annotation.SuppressLint;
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
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.base.BaseActivity;
import app.network.ApiCallback;
import app.network.ApiError;
import app.util.AppUtils;
import util.AppBarOffsetListener;
import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.appbar.AppBarLayout;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;

import app.drawable.AvatarDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import model.ApiResponse;
import model.UserInfo;

import adapter.PhotoAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.profile.PhotoItem;

import com.bumptech.glide.request.target.CustomTarget;

import com.flaviofaria.kenburnsview.RandomTransitionGenerator;

import com.bumptech.glide.request.transition.Transition;

import com.google.gson.Gson;

import paging.Paginator;

public class ProfilePhotosActivity extends BaseActivity implements Paginator.LoadListener {

    private AppBarLayout appBar;
    private KenBurnsView backgroundPhoto;
    private RecyclerView photosList;
    private View spaceView;
    private Toolbar toolbar5;
    private ImageView avatar;
    private RelativeLayout previewLayout;
    private PhotoView previewImage;
    private TextView memberSinceText;
    private TextView titleText;
    private TextView toolbarTitle;
    private PhotoAdapter photoAdapter;
    private Paginator endlessScrollHelper;
    private UserInfo profile;
    /**
     * Expanded title size in px, the size the collapse interpolates down from; 0 means it has not
     * been captured yet.
     */
    private float titleTextSize;
    private AppBarOffsetListener offsetListener;
    /**
     * Each array holds screen x at [0] and y at [1]. The start arrays describe the expanded,
     * untranslated position and the end arrays the toolbar position.
     */
    private final float[] avatarStartPosition = new float[2];
    private final float[] avatarEndPosition = new float[2];
    private final float[] titleEndPosition = new float[2];
    private final float[] titleStartPosition = new float[2];
    /**
     * Expanded avatar width from the layout, captured in onCreate and restored by
     * resetHeaderLayout after collapses have resized it.
     */
    private int avatarSize;
    /**
     * loading stops overlapping requests. pageNumber is the last page requested; it is incremented
     * before each request, so the first request asks for page 1.
     */
    private boolean loading = false;
    private boolean endReached = false;
    private int pageNumber = 0;

    /**
     * Reads the profile from the intent and fills the header. The pagination helper is built only
     * when a profile is present.
     */
    @SuppressLint("SetTextI18n")
    private void loadProfile(Intent intent) {

        boolean close = true;
        Bundle bundle = intent.getExtras();
        // The "" default means both a missing extra and an empty one end in finish().
        if (bundle != null && bundle.getString("profile", "").length() > 0) {

            close = false;
            profile = new Gson().fromJson(bundle.getString("profile"), UserInfo.class);
            String displayName = profile.getDisplayName();
            String avatarUrl = profile.getAvatar();
            String bgPhotoUrl = profile.getBgPhoto();

            memberSinceText.setText(profile.getVillage() + " \u00b7 " + getString(R.string.member_since, AppUtils.formatDateOnly(profile.getUserRegistered())));
            titleText.setText(displayName);
            // Captured after setText and before any collapse shrinks the view, so it holds the
            // full-size value.
            titleTextSize = titleText.getTextSize();

            // Without an avatar URL, an initials drawable of avatar_medium size is shown instead.
            if (TextUtils.isEmpty(avatarUrl)) {
                int size = getResources().getDimensionPixelSize(R.dimen.avatar_medium);
                AvatarDrawable drawable = AppUtils.createInitialsAvatar(context, displayName, size);
                this.avatar.setImageDrawable(drawable);
            } else {
                Glide.with(context).load(avatarUrl).apply(new RequestOptions()).into(avatar);
            }

            if (!TextUtils.isEmpty(bgPhotoUrl)) {
                Glide.with(context)
                        .asBitmap().load(bgPhotoUrl)
                        .apply(new RequestOptions())
                        .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                        backgroundPhoto.setImageDrawable(new BitmapDrawable(getResources(), resource));
                        // restart runs the Ken Burns motion again over the newly loaded bitmap.
                        backgroundPhoto.restart();
                    }
                });
            }

            // Posted so the positions are measured after titleText has been laid out with its new
            // text.
            titleText.post(this::onTitleLaidOut);
            // The span lookup returns the grid's column count for the loading row, and loading is
            // triggered at a threshold of 5.
            endlessScrollHelper = Paginator.with(photosList, this)
                    .setLoadingTriggerThreshold(5)
                    .addLoadingListItem(true)
                    .setLoadingListItemSpanSizeLookup(this::getGridColumnCount)
                    .build();
        }

        if (close) {
            finish();
        }
    }

    /**
     * Called again on configuration change, because the photo_grid_column resource and screenWidth
     * can differ there.
     */
    private void setupPhotoGrid() {

        // Fallback for the call from onCreate, which happens before loadProfile has captured the
        // size.
        if (titleTextSize == 0f) {
            titleTextSize = titleText.getTextSize();
        }
        photoAdapter.setScreenWidth(screenWidth);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(getResources().getInteger(R.integer.photo_grid_column), RecyclerView.VERTICAL);
        layoutManager.setReverseLayout(false);
        photosList.setLayoutManager(layoutManager);
        photosList.setAdapter(photoAdapter);
    }

    private void onClosePreview(View view) {

        AppUtils.disableTemporarily(view);

        previewImage.setImageResource(android.R.color.transparent);
        previewImage.setScale(1);
        previewLayout.setVisibility(View.GONE);
    }

    private void loadNextPhotos() {

        if (profile == null) {
            return;
        }

        loading = true;

        // Advanced before the request, so each call asks for the page after the last one
        // requested.
        pageNumber++;

        MyApplication.getInstance().apiClient.getUserPhotos(profile.getUserNicename(), pageNumber, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse apiResponse) {

                try {

                    JSONObject jsonObject = (JSONObject) apiResponse.getParsedData();
                    if (jsonObject.has("items")) {
                        // Without "page_size" only an empty page ends paging. With "page_size" 20,
                        // a page of 12 items also sets endReached.
                        int pageSize = jsonObject.has("page_size") ? jsonObject.getInt("page_size") : 0;
                        JSONArray jsonArray = jsonObject.getJSONArray("items");
                        if (jsonArray.length() == 0 || (pageSize > 0 && jsonArray.length() < pageSize)) {
                            endReached = true;
                        }
                        List<PhotoItem> newItems = new ArrayList<>();
                        for (int i=0; i<jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // A missing key throws inside the loop, so none of this page's items
                            // are added, even those parsed before the error.
                            PhotoItem photoItem = new PhotoItem(object.getString("id"), object.getString("permalink"), object.getInt("timestamp"));
                            newItems.add(photoItem);
                        }
                        photoAdapter.addItems(newItems);
                    }

                } catch (JSONException ignored) {
                }

                // A profile with no photos at all stops the paginator.
                if (photoAdapter.getItemCount() == 0) {
                    endlessScrollHelper.unbind();
                }

                // Allow next page load
                loading = false;
            }

            @Override
            public void onError(ApiError apiError) {
                // A failed request stops further loading by unbinding the paginator.
                endlessScrollHelper.unbind();
                loading = false;
            }
        });
    }

    /**
     * The avatar is currently resized and translated, so its expanded position is rebuilt by
     * removing the translation and undoing the shrink. The code treats it as shrinking about its
     * horizontal centre and its bottom edge. For example, at progress 0.5 the size is 56dp, a
     * shrink of 24dp, so x moves back 12dp and y moves back 24dp.
     */
    private void updateTransitionPositions(boolean isFirstRefresh) {

        float collapseProgress = offsetListener.getProgress();

        // Avatar properties
        float avatarSizePx = AppUtils.dpToPx(80f - (48f * collapseProgress), this);
        float avatarSizeMaxPx = AppUtils.dpToPx(80f, this);
        int[] finalPosition = new int[2];
        avatar.getLocationOnScreen(finalPosition);
        float finalX = finalPosition[0] - avatar.getTranslationX();
        float finalY = finalPosition[1] - avatar.getTranslationY();
        avatarStartPosition[0] = finalX - (avatarSizeMaxPx - avatarSizePx) / 2f;
        avatarStartPosition[1] = finalY - (avatarSizeMaxPx - avatarSizePx);

        // Avatar end position in the toolbar
        int[] startPosition = new int[2];
        spaceView.getLocationOnScreen(startPosition);
        avatarEndPosition[0] = startPosition[0];
        avatarEndPosition[1] = startPosition[1];

        // Title properties
        int[] startTitlePosition = new int[2];
        toolbarTitle.getLocationOnScreen(startTitlePosition);
        titleEndPosition[0] = startTitlePosition[0];
        titleEndPosition[1] = startTitlePosition[1];
        Paint paint = new Paint(titleText.getPaint());
        float titleWidth = AppUtils.measureTextWidth(paint, titleText.getText().toString());
        paint.setTextSize(titleTextSize);
        float titleScaleWidth = AppUtils.measureTextWidth(paint, titleText.getText().toString());
        int[] endTitlePosition = new int[2];
        titleText.getLocationOnScreen(endTitlePosition);
        // titleWidth uses the current text size, so when toolbarTitle is wider than the title,
        // half the difference from the full-size width is removed, mirroring the shift
        // applyCollapseProgress adds.
        titleStartPosition[0] = endTitlePosition[0] - titleText.getTranslationX() - (toolbarTitle.getWidth() > titleWidth ? (titleScaleWidth - titleWidth) / 2f : 0f);
        titleStartPosition[1] = endTitlePosition[1] - titleText.getTranslationY();

        // Refresh positions
        if (isFirstRefresh) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> onCollapseProgressChanged(collapseProgress));
        }
    }

    /**
     * Removes the earlier listener first, so a configuration change does not leave two listeners
     * driving the same views.
     */
    private void attachOffsetListener() {

        if (appBar != null && offsetListener != null) {
            appBar.removeOnOffsetChangedListener(offsetListener);
            offsetListener = null;
        }
        offsetListener = new AppBarOffsetListener() {
            @Override
            public void onProgressChanged(State state, float internalOffset) {
                // internalOffset is used directly as collapse progress. By the size formula, 0
                // gives an 80dp avatar and 1 gives 32dp.
                applyCollapseProgress(internalOffset);
            }
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {}
        };
        appBar.addOnOffsetChangedListener(offsetListener);
    }

    /**
     * Restores the expanded header and requests layout on the views whose screen positions the
     * transition later measures.
     */
    private void resetHeaderLayout() {

        appBar.getLayoutParams().width = screenWidth;
        appBar.requestLayout();

        appBar.setExpanded(true);

        avatar.getLayoutParams().width = avatarSize;
        avatar.getLayoutParams().height = avatarSize;
        avatar.requestLayout();

        toolbarTitle.requestLayout();
        titleText.requestLayout();
        spaceView.requestLayout();
        toolbar5.requestLayout();
    }

    /**
     * Moves each view by progress times the distance between its recorded points, minus the offset
     * caused by its own size change. For the title, with titleTextSize 60px, a toolbar title of
     * 40px and progress 0.5, the size becomes 50px.
     */
    private void applyCollapseProgress(float collapseProgress) {

        // Avatar properties
        float avatarSizePx = AppUtils.dpToPx(80f - (48f * collapseProgress), this);
        float avatarSizeMaxPx = AppUtils.dpToPx(80f, this);
        float finalX = avatarEndPosition[0] - avatarStartPosition[0];
        float finalY = avatarEndPosition[1] - avatarStartPosition[1];
        float deltaX = (finalX - (avatarSizeMaxPx - avatarSizePx) / 2);
        float deltaY = (finalY - (avatarSizeMaxPx - avatarSizePx));
        finalX = deltaX * collapseProgress;
        finalY = deltaY * collapseProgress;
        avatar.getLayoutParams().width = Math.round(avatarSizePx);
        avatar.getLayoutParams().height = Math.round(avatarSizePx);
        avatar.setTranslationX(finalX);
        avatar.setTranslationY(finalY);
        avatar.requestLayout();

        // Title properties
        float titleSize = ((titleTextSize - collapseProgress * (titleTextSize - toolbarTitle.getTextSize())));
        Paint paint = new Paint(titleText.getPaint());
        paint.setTextSize(titleSize);
        float titleWidth = AppUtils.measureTextWidth(paint, titleText.getText().toString());
        paint.setTextSize(titleTextSize);
        float titleScaleWidth = AppUtils.measureTextWidth(paint, titleText.getText().toString());
        // In right-to-left layouts the right edges are aligned, by adding each view's width to its
        // x.
        boolean isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        float titleTranslateX = titleEndPosition[0] + (isRtl ? toolbarTitle.getWidth() : 0f);
        titleTranslateX -= titleStartPosition[0] + (isRtl ? titleText.getWidth() : 0f);
        titleTranslateX -= toolbarTitle.getWidth() > titleWidth ? ((titleScaleWidth - titleWidth) / 2f) : 0f;
        titleTranslateX *= collapseProgress;
        float titleTranslateY = (collapseProgress * (titleEndPosition[1] - titleStartPosition[1]));
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        titleText.setTranslationX(titleTranslateX);
        titleText.setTranslationY(titleTranslateY);
        titleText.requestLayout();
    }

    @Override
    public void onLoadMore() {
        // Ignores triggers that arrive while a page request is still running.
        if (loading) return;
        loadNextPhotos();
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean hasLoadedAllItems() {
        return endReached;
    }

    /**
     * The preview stays open until onClosePreview or a back press clears the image, resets the
     * zoom and hides the overlay.
     */
    public void showPreview(String imageUrl) {
        Glide.with(context).load(imageUrl).apply(new RequestOptions()).into(previewImage);
        previewLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // While the preview is open, back closes only the preview.
        if (previewLayout != null && previewLayout.getVisibility() == View.VISIBLE) {
            previewImage.setImageResource(android.R.color.transparent);
            previewImage.setScale(1);
            previewLayout.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    /**
     * The grid is rebuilt, the header reset and the listener replaced, and then the positions are
     * measured after the next layout pass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        setupPhotoGrid();
        resetHeaderLayout();
        attachOffsetListener();
        titleText.post(this::refreshTransitionPositions);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_photos);

        appBar = findViewById(R.id.app_bar);
        backgroundPhoto = findViewById(R.id.bg_photo);
        // Each Ken Burns transition lasts 5000 ms with an ease-in-out interpolator.
        RandomTransitionGenerator mGenerator = new RandomTransitionGenerator(5000, new AccelerateDecelerateInterpolator());
        backgroundPhoto.setTransitionGenerator(mGenerator);
        avatar = findViewById(R.id.avatar);
        previewLayout = findViewById(R.id.preview);
        previewImage = findViewById(R.id.image_preview);
        memberSinceText = findViewById(R.id.member_since);
        toolbarTitle = findViewById(R.id.toolbar_title);
        titleText = findViewById(R.id.textView_title);
        spaceView = findViewById(R.id.space);
        toolbar5 = findViewById(R.id.tb_toolbar);
        photosList = findViewById(R.id.rv_photos);
        // Read before any collapse changes the avatar's layout params.
        avatarSize = avatar.getLayoutParams().width;

        setSupportActionBar(toolbar5);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ImageButton btnClosePreview = findViewById(R.id.btnClosePreview);
        btnClosePreview.setOnClickListener(this::onClosePreview);

        // The grid gets its adapter before loadProfile builds the Paginator on the same
        // RecyclerView.
        photoAdapter = new PhotoAdapter(new ArrayList<>(), screenWidth);
        setupPhotoGrid();

        loadProfile(getIntent());
        resetHeaderLayout();
        attachOffsetListener();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        if (!hasFocus) return;

        // Measures the positions again without applying them; the offset listener applies them on
        // the next change.
        updateTransitionPositions(false);
    }

    private void onTitleLaidOut() {
        updateTransitionPositions(true);
    }

    private int getGridColumnCount() {
        return getResources().getInteger(R.integer.photo_grid_column);
    }

    private void refreshTransitionPositions() {
        updateTransitionPositions(false);
    }

    private void onCollapseProgressChanged(float collapseProgress) {
        applyCollapseProgress(collapseProgress);
    }
}
