/*
 * Shows one obituary passed in as a JSON string extra, decoded with Gson into text fields, HTML
 * lists of family members and events, an avatar and an animated flower background. After onCreate
 * binds the views and fills them, resetLayoutSizes expands the app bar and registerAppBarListener
 * turns its offset into a progress value from 0 to 1. The four position arrays are shared state.
 * captureViewPositions writes them once layout is done, and applyCollapseProgress reads them to
 * shrink the avatar and title and slide them toward the toolbar, so a capture must come before any
 * meaningful collapse step. A configuration change repeats the reset, the registration and the
 * capture. Tapping the avatar opens a zoomable full-size preview, which the close button or back
 * dismisses.
 */
package com.apps.tetanggamu.ui.obituary;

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

import com.apps.tetanggamu.R;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.appbar.AppBarLayout;

import app.drawable.AvatarDrawable;

import com.bumptech.glide.request.RequestOptions;

import model.ObituaryData;

import com.flaviofaria.kenburnsview.RandomTransitionGenerator;

import com.bumptech.glide.Glide;

import com.bumptech.glide.request.target.CustomTarget;

import com.bumptech.glide.request.transition.Transition;

import app.base.BaseActivity;

import util.AppBarOffsetListener;
import app.util.AppUtils;
import app.util.LanguageHelper;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import com.google.gson.Gson;

public class ObituaryActivity extends BaseActivity {
    private KenBurnsView bgPhotoView;
    private RelativeLayout previewLayout;
    private PhotoView previewImage;
    private AppBarLayout appBar;
    private ImageView avatarView;
    private ImageView bgAvatarView;
    private TextView toolbarTitle;
    private TextView titleView;
    private TextView ageView;
    private TextView nicknameView;
    private TextView birthdateView;
    private TextView deathDateView;
    private TextView placeView;
    private TextView addressView;
    private TextView cityView;
    private View spaceView;
    /**
     * Empty until an obituary with an avatar URL is loaded; onAvatarClick opens no preview while
     * it is empty.
     */
    private String avatarUrl = "";
    /**
     * Expanded avatar width in pixels, read from the layout params in onCreate. resetLayoutSizes
     * restores it, and applyCollapseProgress compares against it.
     */
    private int avatarSize;
    /**
     * Title text size in pixels at progress 0, the start point of the size interpolation.
     */
    private float titleTextSize;
    /**
     * Screen position the avatar has at progress 0, with its translation and its shrink offset
     * removed.
     */
    private final float[] avatarStartPos = new float[2];
    private final float[] spaceLocation = new float[2];
    private final float[] toolbarTitleLocation = new float[2];
    private final float[] titleStartLocation = new float[2];
    private Toolbar toolbar2;
    private AppBarOffsetListener appBarListener;

    private RelativeLayout familyLayout;
    private HtmlTextView familyMembersView;

    private RelativeLayout eventsLayout;
    private HtmlTextView eventsView;

    @SuppressLint("SetTextI18n")
    private void populateFromIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // A missing key reads as the default empty string, so a missing extra and an empty
        // obituary both close the activity.
        if (extras == null || extras.getString("obituary", "").length() <= 0) {
            finish();
            return;
        }

        // Gson can still yield null here, for example for the literal JSON null, so the result is
        // checked.
        ObituaryData obituary = new Gson().fromJson(extras.getString("obituary"), ObituaryData.class);
        if (obituary == null) {
            finish();
            return;
        }

        // The current language code picks the matching entry out of each relationship object.
        String key = LanguageHelper.getLanguage();

        JSONArray family = obituary.getFamily();
        if (family != null && family.length() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("<ul>");
            // Items without both keys are skipped, and so is any relationship that has no entry
            // for the current language. With key "en", the item
            // {"fullname":"A","relationship":{"en":"Son"}} becomes "<li>A (Son) </li>".
            for (int x = 0; x < family.length(); x ++ ) {
                JSONObject item;
                try {
                    item = family.getJSONObject(x);

                    if (!item.has("relationship")) continue;
                    if (!item.has("fullname")) continue;

                    try {
                        JSONObject relation = item.getJSONObject("relationship");
                        String fullname = item.getString("fullname");
                        String relationName = relation.getString(key);
                        builder.append("<li>");
                        builder.append(fullname);
                        builder.append(" (");
                        builder.append(relationName);
                        builder.append(") ");
                        builder.append("</li>");
                    } catch (JSONException e) {
                    }
                } catch (JSONException e) {
                    // Ignore
                }
            }
            builder.append("</ul>");
            // The section is shown whenever the array is non-empty, even if every item was
            // skipped, which leaves an empty list.
            familyLayout.setVisibility(View.VISIBLE);
            familyMembersView.setHtml(builder.toString());
        }

        JSONArray events = obituary.getEvents();
        if (events != null && events.length() > 0) {
            StringBuilder builder = new StringBuilder();
            builder.append("<ul>");
            // Same skip rules as the family loop: an event needs both a name and a time, or it is
            // left out.
            for (int x = 0; x < events.length(); x ++ ) {
                JSONObject item;
                try {
                    item = events.getJSONObject(x);

                    if (!item.has("event_name")) continue;
                    if (!item.has("event_time")) continue;

                    builder.append("<li>");
                    builder.append(item.getString("event_name"));
                    builder.append(" (");
                    builder.append(item.getString("event_time"));
                    builder.append(") ");
                    builder.append("</li>");
                } catch (JSONException e) {
                    // Ignore
                }
            }

            builder.append("</ul>");
            eventsLayout.setVisibility(View.VISIBLE);
            eventsView.setHtml(builder.toString());
        }

        avatarUrl = obituary.getAvatarUrl();
        // With no avatar URL, an initials avatar at the avatar_medium size is drawn. The local
        // avatarSize shadows the field.
        if (TextUtils.isEmpty(avatarUrl)) {
            int avatarSize = getResources().getDimensionPixelSize(R.dimen.avatar_medium);
            AvatarDrawable avatar = AppUtils.createInitialsAvatar(context, obituary.getName(), avatarSize);
            avatarView.setImageDrawable(avatar);
        } else {
            Glide.with(context)
                    .load(avatarUrl)
                    .apply(new RequestOptions())
                    .into(avatarView);
        }

        // The background is loaded as a bitmap so it can be wrapped in a drawable, and the
        // KenBurnsView is restarted to begin its pan on the new image.
        Glide.with(context)
                .asBitmap()
                .load(R.drawable.bg_flowers)
                .apply(new RequestOptions())
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, Transition<? super Bitmap> transition) {
                        bgPhotoView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
                        bgPhotoView.restart();
                    }
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        // Ignored
                    }
                });

        titleView.setText(obituary.getName());
        nicknameView.setText(obituary.getNickname());
        ageView.setText(getString(R.string.years_old, obituary.getAge()));
        birthdateView.setText(AppUtils.formatDateOnly(obituary.getBirthDate()));
        // The death date is formatted without the time, and the raw death time string is appended
        // after a space.
        deathDateView.setText(AppUtils.formatDateTimeWithMonth(obituary.getDeathDate(), false) + " " +obituary.getDeathTime());
        placeView.setText(obituary.getPlace());
        addressView.setText(obituary.getAddress());
        cityView.setText(obituary.getCity());
        // Posted so that the positions are measured after the first layout pass; onLayoutReady
        // then captures them and applies the current progress.
        titleView.post(this::onLayoutReady);
    }

    private void onAvatarClick(View v) {
        AppUtils.disableTemporarily(v);
        if (!TextUtils.isEmpty(avatarUrl)) {
            // The avatar URL is rewritten to its "original" size variant for the full-screen
            // preview.
            showPreview(AppUtils.toSizedImageUrl(avatarUrl, "original"));
        }
    }

    private void onClosePreviewClick(View v) {
        AppUtils.disableTemporarily(v);
        // Clearing the image and the zoom means the next preview starts unzoomed and shows no
        // stale picture.
        previewImage.setImageResource(android.R.color.transparent);
        previewImage.setScale(1.0f);
        previewLayout.setVisibility(View.GONE);
    }

    // Records the on-screen start and end positions used by the collapse animation
    private void captureViewPositions(boolean animateAfter) {
        float offsetProgress = appBarListener.getProgress();
        // The avatar shrinks linearly from 80dp at progress 0 to 32dp at 1; progress 0.5 gives 80
        // - 48 * 0.5 = 56dp.
        float avatarWidth = AppUtils.dpToPx(80 - (80 - 32) * offsetProgress, this);
        float spaceWidth = AppUtils.dpToPx(80, this);

        int[] values = new int[2];
        avatarView.getLocationOnScreen(values);
        // The avatar shrinks toward its bottom centre, so the shrink offset is half the width gap
        // horizontally and the whole gap vertically. At 56dp inside the 80dp space, that removes
        // 12dp in x and 24dp in y.
        avatarStartPos[0] = values[0] - avatarView.getTranslationX() - ((spaceWidth - avatarWidth) / 2.0f);
        avatarStartPos[1] = values[1] - avatarView.getTranslationY() - (spaceWidth - avatarWidth);

        spaceView.getLocationOnScreen(values);
        spaceLocation[0] = values[0];
        spaceLocation[1] = values[1];

        toolbarTitle.getLocationOnScreen(values);
        toolbarTitleLocation[0] = values[0];
        toolbarTitleLocation[1] = values[1];

        // Works on a copy so that changing the text size for measuring leaves the view's own paint
        // untouched.
        Paint titlePaint = new Paint(titleView.getPaint());
        float currentTitleWidth = AppUtils.measureTextWidth(titlePaint, titleView.getText().toString());
        titlePaint.setTextSize(titleTextSize);
        float newTitleWidth = AppUtils.measureTextWidth(titlePaint, titleView.getText().toString());
        titleView.getLocationOnScreen(values);
        // When the toolbar title is wider than the current text, half the width gained by
        // returning to the expanded size is taken off. This undoes the centring shift that
        // applyCollapseProgress adds.
        titleStartLocation[0] = values[0] - titleView.getTranslationX() - ((toolbarTitle.getWidth() > currentTitleWidth) ? (newTitleWidth - currentTitleWidth) / 2.0f : 0.0f);
        titleStartLocation[1] = values[1] - titleView.getTranslationY();

        if (animateAfter) {
            // Posted to the main looper so the current progress is applied after this capture has
            // returned.
            new Handler(Looper.getMainLooper()).post(() -> animateToProgress(offsetProgress));
        }
    }

    private void registerAppBarListener() {
        // Any earlier listener is detached, so after a configuration change only one listener
        // drives the collapse.
        if (appBar != null && appBarListener != null) {
            appBar.removeOnOffsetChangedListener(appBarListener);
            appBarListener = null;
        }

        appBarListener = new AppBarOffsetListener() {
            @Override
            public void onProgressChanged(State state, float percentage) {
                applyCollapseProgress(percentage);
            }

            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {

            }
        };
        appBar.addOnOffsetChangedListener(appBarListener);
    }

    private void resetLayoutSizes() {
        // setExpanded(true) puts the progress back at 0, so the next capture measures the expanded
        // layout.
        appBar.getLayoutParams().width = screenWidth;
        appBar.requestLayout();
        appBar.setExpanded(true);
        avatarView.getLayoutParams().width = avatarSize;
        avatarView.getLayoutParams().height = avatarSize;
        avatarView.requestLayout();
        toolbarTitle.requestLayout();
        titleView.requestLayout();
        spaceView.requestLayout();
        toolbar2.requestLayout();
    }

    private void applyCollapseProgress(float state) {
        // Uses the same 80dp-to-32dp interpolation as captureViewPositions, so that the start
        // positions and the sizes agree.
        float avatarWidth = AppUtils.dpToPx(80 - (80 - 32) * state, this);
        float spaceWidth = AppUtils.dpToPx(80, this);
        // Offset from the recorded start to the space view, corrected for the shrink. Scaling it
        // by state gives no move at 0 and the full move at 1.
        float avatarX = (spaceLocation[0] - avatarStartPos[0]) - ((spaceWidth - avatarWidth) / 2.0f);
        float avatarY = (spaceLocation[1] - avatarStartPos[1]) - (spaceWidth - avatarWidth);

        avatarView.getLayoutParams().width = Math.round(avatarWidth);
        avatarView.getLayoutParams().height = Math.round(avatarWidth);
        avatarView.setTranslationX(avatarX * state);
        avatarView.setTranslationY(avatarY * state);
        avatarView.requestLayout();

        // The comparison is exact, so any shrink at all hides the background avatar.
        if (avatarWidth == avatarSize) {
            bgAvatarView.setVisibility(View.VISIBLE);
        } else {
            bgAvatarView.setVisibility(View.GONE);
        }

        // Interpolates linearly from the expanded size to the toolbar title size; 30px toward 18px
        // at 0.5 gives 24px.
        float newTextSize = titleTextSize - (titleTextSize - toolbarTitle.getTextSize()) * state;
        Paint titlePaint = new Paint(titleView.getPaint());
        titlePaint.setTextSize(newTextSize);
        float currentTitleWidth = AppUtils.measureTextWidth(titlePaint, titleView.getText().toString());
        titlePaint.setTextSize(titleTextSize);
        float newTitleWidth = AppUtils.measureTextWidth(titlePaint, titleView.getText().toString());

        // In a right-to-left locale the title moves so that the right edges line up, which is why
        // both widths are added before subtracting.
        boolean rtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        float titleX = ((toolbarTitleLocation[0] + (rtl ? toolbarTitle.getWidth() : 0)) - (titleStartLocation[0] + (rtl ? titleView.getWidth() : 0)) - ((toolbarTitle.getWidth() > currentTitleWidth) ? (newTitleWidth - currentTitleWidth) / 2.0f : 0.0f)) * state;
        float titleY = (toolbarTitleLocation[1] - titleStartLocation[1]) * state;
        // getTextSize returns pixels, so the size is set back in pixel units.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTextSize);
        titleView.setTranslationX(titleX);
        titleView.setTranslationY(titleY);
        titleView.requestLayout();
    }

    public void showPreview(String url) {
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions())
                .into(previewImage);
        previewLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // An open preview takes the back press and closes, with the same reset as the close
        // button.
        if (previewLayout != null && previewLayout.getVisibility() == View.VISIBLE) {
            previewImage.setImageResource(android.R.color.transparent);
            previewImage.setScale(1.0f);
            previewLayout.setVisibility(View.GONE);
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs before resetLayoutSizes, while the old progress still tells whether the title is
        // drawn at its expanded size.
        refreshTitleTextSize();
        resetLayoutSizes();
        registerAppBarListener();
        // The positions are re-measured after the new layout pass but not animated, unlike the
        // first capture.
        titleView.post(this::onConfigurationPositionsReady);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obituary);

        appBar = findViewById(R.id.app_bar);
        avatarView = findViewById(R.id.avatar);
        bgAvatarView = findViewById(R.id.bg_avatar);
        bgPhotoView = findViewById(R.id.bg_photo);

        RandomTransitionGenerator generator = new RandomTransitionGenerator(5000L, new AccelerateDecelerateInterpolator());
        bgPhotoView.setTransitionGenerator(generator);

        previewLayout = findViewById(R.id.preview);
        previewImage = findViewById(R.id.image_preview);
        // Taken from the layout params, so it is the size declared in the layout rather than a
        // measured size.
        avatarSize = avatarView.getLayoutParams().width;
        avatarView.setOnClickListener(this::onAvatarClick);

        toolbarTitle = findViewById(R.id.toolbar_title);
        titleView = findViewById(R.id.textView_title);
        ageView = findViewById(R.id.tv_age);
        nicknameView = findViewById(R.id.tv_nickname);
        birthdateView = findViewById(R.id.tv_birthdate);
        deathDateView = findViewById(R.id.tv_death_date);
        placeView = findViewById(R.id.tv_place);
        addressView = findViewById(R.id.tv_address);
        cityView = findViewById(R.id.tv_city);

        spaceView = findViewById(R.id.space);
        toolbar2 = findViewById(R.id.tb_toolbar);

        ImageButton btnClosePreview = findViewById(R.id.btnClosePreview);
        btnClosePreview.setOnClickListener(this::onClosePreviewClick);

        // Read before any collapse has shrunk the title, so it holds the expanded size.
        titleTextSize = titleView.getTextSize();

        familyLayout = findViewById(R.id.rl_family);
        familyMembersView = findViewById(R.id.tv_family_members);

        eventsLayout = findViewById(R.id.rl_events);
        eventsView = findViewById(R.id.tv_events);

        // populateFromIntent may call finish, yet the reset and the listener registration below
        // still run in that case.
        populateFromIntent(getIntent());
        resetLayoutSizes();
        registerAppBarListener();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!hasFocus) return;
        // Each time focus is gained the positions are captured again, without animation, so they
        // follow any shift of the window.
        captureViewPositions(false);
    }

    private void refreshTitleTextSize() {
        // A partly or fully collapsed title is drawn shrunk, so the stored expanded size is kept.
        if (appBarListener != null && appBarListener.getProgress() > 0f) return;
        titleTextSize = titleView.getTextSize();
    }

    private void onLayoutReady() {
        // Used as the first post-layout callback from populateFromIntent.
        captureViewPositions(true);
    }

    private void onConfigurationPositionsReady() {
        // Used after a configuration change, where no immediate re-application of progress is
        // requested.
        captureViewPositions(false);
    }

    private void animateToProgress(float state) {
        // Called only from the posted runnable in captureViewPositions, with the progress read at
        // capture time.
        applyCollapseProgress(state);
    }
}
