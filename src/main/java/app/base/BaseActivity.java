/*
 * Base activity that the app's screens extend, handling lifecycle wiring, navigation, banner ads,
 * the loading dialog and account checks. onCreate sets debug StrictMode, ends an incoming
 * container transform, applies the theme, restores the session, requests a push token and reads
 * the "prev_activity" extra; onStart records the current screen, picks the exit transition and
 * sets up the toolbar; onResume and onPause resume and pause ads, and onStop and onDestroy release
 * the player, ads and views. navigateTo and navigateWithTransition resolve class names relative to
 * the package and pass "prev_activity" plus typed extras, which back and up navigation use when
 * hasPrevious is set. The loading dialog and the current user live on the MyApplication singleton,
 * so any screen can show, hide or change them.
 */
package app.base;

import android.annotation.SuppressLint;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Insets;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import com.applovin.mediation.ads.MaxAdView;
import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.skydoves.transformationlayout.TransformationLayout;
import com.tencent.mmkv.MMKV;

import com.google.android.exoplayer2.ExoPlayer;

import dmax.dialog.SpotsDialog;

import com.bumptech.glide.Glide;

import app.helper.ActivityResultHelper;

import app.config.AppConfig;

import app.comment.ui.PostAdapter2;

import app.util.LanguageHelper;

import app.transitions.TransitionUtils;

import app.util.AppUtils;

import app.network.ApiCallback;

import app.network.ApiError;

import model.ApiResponse;

import model.LoginResponse;

import model.UserInfo;

import app.entity.Post;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.skydoves.transformationlayout.TransformationCompat;

import app.action.ActionItem;

import app.dialog.ActionSheet;

public class BaseActivity extends AppCompatActivity {

    /**
     * Result type for checkAppVersion: it receives true only when the installed version is lower
     * than the server's Android version, and false otherwise.
     */
    public interface BooleanCallback {
        void onResult(Boolean result);
    }

    /**
     * Completion listener for the token request made in onCreate. The token is stored under
     * AppConfig.registrationIdKey only when the task succeeded, so a failure leaves any stored
     * value as it was. Being static, the method reference captures no activity instance.
     */
    private static void saveFcmToken(Task<String> task) {
        if (task.isSuccessful()) {
            AppUtils.putStoredValue(AppConfig.registrationIdKey, task.getResult());
        }
    }

    /**
     * Transition used when leaving this screen by back or up. onStart overwrites it each time:
     * "no" for UserPostActivity and CreatePostActivity, and "right2left" for every other screen.
     */
    private String transitionName = "right2left";
    /**
     * Name of the launching activity relative to the package, such as ".ui.main.MainActivity",
     * read from the "prev_activity" extra. It is empty when no extra was given.
     */
    private String previousActivity;
    private Toolbar toolbar;
    public final ActivityResultHelper<Intent, ActivityResult> resultLauncher = ActivityResultHelper.register(this);
    /**
     * Set from R.bool.is_tablet in onCreate; when true, orientation is left unspecified.
     */
    public Boolean isTablet = false;
    public Context context;
    /**
     * Sizes in pixels written by updateScreenSize in onCreate and on each configuration change;
     * both stay 0 until onCreate has run.
     */
    public int screenHeight = 0;
    public int screenWidth = 0;
    /**
     * Result of restoreSession in onCreate. It makes checkAppVersion return early when false and
     * decides whether the toolbar shows an up arrow.
     */
    public boolean loggedIn = false;
    /**
     * Stopped in onPause, then stopped, released and set to null in onStop, so a subclass must
     * create a new player after every stop.
     */
    public ExoPlayer player;
    /**
     * Reset to false in onCreate. Back and up open previousActivity explicitly only when this is
     * true and previousActivity is not empty.
     */
    public boolean hasPrevious;
    /**
     * Banners whose auto-refresh follows onResume and onPause and which releaseAds destroys in
     * onDestroy; loadBannerAd fills topAd.
     */
    MaxAdView topAd, bottomAd;
    /**
     * IDs given to ActionItems in buildActions and matched in handleAction. They are constant
     * variables, which lets them serve as switch case labels.
     */
    private final int actionHidePost = 30000;
    private final int actionReportPost = 30001;
    private final int actionPrivateMessage = 30002;
    private final int actionReportUser = 30003;

    /**
     * Runs the chosen sheet action for the post at the given adapter position. params is the empty
     * map created by showActionMenu and is filled here with the extras that navigateTo sends.
     */
    private void handleAction(Post post, Map<String, Object> params, int position, PostAdapter2 adapter, ActionItem action) {
        switch ((int) action.getId()) {
            case actionHidePost:
                // The item leaves the list at once, before the server answers. Both onError
                // handlers are empty, so a failed request leaves the item removed locally but not
                // saved.
                adapter.removeItem(position);
                // A post with a slug is hidden by its post id. A post without a slug instead
                // causes its author to be blocked.
                if (!TextUtils.isEmpty(post.getSlug())) {
                    MyApplication.getInstance().apiClient.saveHiddenPost(post.getPostId(), new ApiCallback() {
                        @Override
                        public void onSuccess(ApiResponse result) {
                            UserInfo u = MyApplication.getInstance().userSettings;
                            // The server's reply replaces the whole local hidden-post list, which
                            // is then cached with the rest of the user.
                            u.setHiddenPosts(AppUtils.toStringList(result.getParsedData()));
                            MyApplication.getInstance().apiClient.cacheUser(u);
                        }

                        @Override
                        public void onError(ApiError error) {
                        }
                    });
                } else {
                    MyApplication.getInstance().apiClient.saveBlockedUser(post.getUserId(), new ApiCallback() {
                        @Override
                        public void onSuccess(ApiResponse result) {
                            UserInfo u = MyApplication.getInstance().userSettings;
                            u.setBlockedUsers(AppUtils.toStringList(result.getParsedData()));
                            MyApplication.getInstance().apiClient.cacheUser(u);
                        }

                        @Override
                        public void onError(ApiError error) {
                        }
                    });
                }
                break;
            case actionReportPost:
                // Posts with a slug open UserPostActivity with the post as JSON, its position and
                // the report flag. Slugless posts are handled only when their type is
                // "real-estate"; other slugless posts start nothing.
                if (!TextUtils.isEmpty(post.getSlug())) {
                    params.put("post", new Gson().toJson(post));
                    params.put("position", position);
                    params.put("show_report", true);
                    navigateTo(".ui.posts.UserPostActivity", false, false, params, "no");
                } else {
                    if (post.getType().equals("real-estate")) {
                        params.put("id", post.getId());
                        params.put("show_report", true);
                        navigateTo(".ui.real_estate.RealEstateActivity", false, false, params, "no");
                    }
                }
                break;
            case actionPrivateMessage:
                params.put("to_user_id", post.getUserId());
                params.put("to_display_name", post.getDisplayName());
                params.put("subject", post.getTitle());
                // The body starts with a link to the post followed by a blank line. For example,
                // slug "sale" and id 42 give AppConfig.baseUrl + "sale/42/" and then two newlines.
                params.put("body", AppConfig.baseUrl + post.getSlug() + "/" + post.getId() + "/\n\n");
                navigateTo(".ui.messages.MessageActivity", false, false, params, "left2right");
                break;
            case actionReportUser:
                // Opens the author's profile by nicename with the report form flag set.
                params.put("user_nicename", post.getUserNicename());
                params.put("show_report", true);
                navigateTo(".ui.profile.ProfileActivity", false, false, params, "left2right");
                break;
        }
    }

    /**
     * Builds the banner with context, so it must be called after onCreate has set that field. It
     * starts loading and keeps the view in topAd so that lifecycle pausing and releaseAds apply to
     * it; the caller places it in a layout.
     */
    public MaxAdView loadBannerAd(String adId) {
        topAd = new MaxAdView(adId, context);
        topAd.loadAd();
        return topAd;
    }

    /**
     * Does nothing before onStart has found the toolbar or when text is empty. onStart resets the
     * title to the app label each time, so callers set it after onStart.
     */
    public void setToolbarTitle(String text) {
        if (toolbar != null && !TextUtils.isEmpty(text)) {
            toolbar.setTitle(text);
        }
    }

    /**
     * Called from onResume after super.onResume, restarting refresh on whichever banners exist.
     */
    private void resumeAds() {
        if (topAd != null) {
            topAd.startAutoRefresh();
        }
        if (bottomAd != null) {
            bottomAd.startAutoRefresh();
        }
    }

    private void pauseAds() {
        if (topAd != null) {
            topAd.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            topAd.stopAutoRefresh();
        }

        if (bottomAd != null) {
            bottomAd.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
            bottomAd.stopAutoRefresh();
        }
    }

    /**
     * On API 30 and up, width is the window bounds minus the left and right system-bar insets,
     * counted even when the bars are hidden, while height is the full bounds. For example, a
     * 2400-wide landscape window with a 126-pixel bar on the right gives 2274. Older versions use
     * the real display size, bars included.
     */
    private void updateScreenSize() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics metrics = getWindowManager().getCurrentWindowMetrics();
            WindowInsets windowInsets = metrics.getWindowInsets();
            Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
            screenWidth = metrics.getBounds().width() - insets.left - insets.right;
            screenHeight = metrics.getBounds().height();
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            Display display = getWindowManager().getDefaultDisplay();
            display.getRealMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }
    }

    /**
     * A new params map is made for each menu. The sheet's callback passes the chosen item to
     * handleAction together with the same post, position and adapter.
     */
    public void showActionMenu(Post post, int position, PostAdapter2 adapter) {
        Map<String, Object> params = new HashMap<>();
        List<ActionItem> actionDrawer = buildActions(post);
        ActionSheet.show(this, actionDrawer, action -> handleAction(post, params, position, adapter, action));
    }

    /**
     * Any dialog already stored on the application is dismissed first, so at most one is kept
     * there. An empty or null message falls back to R.string.loading. The dialog is built on
     * context, so this must run after onCreate.
     */
    public void showLoading(boolean is_cancelable, String message) {
        hideLoading();
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.loading);
        }
        MyApplication.getInstance().loadingDialog = new SpotsDialog(context);
        MyApplication.getInstance().loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.getInstance().loadingDialog.setCancelable(is_cancelable);
        MyApplication.getInstance().loadingDialog.show();
        // spots-dialog 0.7 finds its title view only once the dialog is shown
        MyApplication.getInstance().loadingDialog.setMessage(message);
    }

    /**
     * Sends a "screen_view" event whose "screen_name" parameter is the given name; onResume calls
     * it with MyApplication.currentScreen.
     */
    public void logScreenView(String screenName) {
        Bundle b = new Bundle();
        b.putString("screen_name", screenName);
        MyApplication.getInstance().analytics.logEvent("screen_view", b);
    }

    /**
     * Lets content draw behind a transparent status bar, so the calling screen must apply the
     * system-bar insets itself.
     */
    public void setTransparentStatusBar() {
        Window window = getWindow();
        WindowCompat.setDecorFitsSystemWindows(window, false);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * With hasPrevious and a known previous activity, that activity is relaunched with CLEAR_TOP,
     * and navigateTo finishes this one unless it is MainActivity. Otherwise only the exit
     * transition is set. In both cases super.onBackPressed still runs afterwards.
     */
    @Override
    public void onBackPressed() {
        if (hasPrevious && !TextUtils.isEmpty(previousActivity)) {
            navigateTo(previousActivity, true, false, null, transitionName);
        } else {
            applyTransition(transitionName);
        }
        super.onBackPressed();
    }

    /**
     * Keeps screenWidth and screenHeight current for activities that handle rotation or resizing
     * themselves instead of being recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateScreenSize();
    }

    /**
     * StrictMode, the container transform, the theme and the orientation are set before
     * super.onCreate so they apply as the window is created. Fields such as context are set after
     * it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Debug builds only. Thread checks all log; on API 28 and up the VM policy only logs
        // non-SDK API use, while older versions log every VM check. No policy here crashes the
        // app.
        if (AppConfig.debugFlag) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                        .detectNonSdkApiUsage()
                        .penaltyLog()
                        .build());
            } else {
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                        .detectAll()
                        .penaltyLog()
                        .build());
            }
        }

        // "TransformationParams" is put on the intent by navigateWithTransition on the launching
        // screen. API 33 and up use the typed overload of getParcelableExtra.
        TransformationLayout.Params params;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            params = getIntent().getParcelableExtra("TransformationParams", TransformationLayout.Params.class);
        } else {
            params = getIntent().getParcelableExtra("TransformationParams");
        }

        if (params != null) {
            TransformationCompat.onTransformationEndContainer(this, params);
        }

        AppUtils.applyAppTheme(this);

        if (getResources().getBoolean(R.bool.is_tablet)) {
            isTablet = true;
        }

        // On tablets the system chooses the orientation. Phones keep whatever orientation is
        // declared elsewhere.
        if (isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        super.onCreate(savedInstanceState);

        // navigateTo, showLoading, loadBannerAd and onStart all use this field, so it must be set
        // before any of them run.
        context = this;

        // Below API 30 the window also asks to resize for the keyboard. From API 30 up only the
        // always-hidden keyboard state is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        loggedIn = MyApplication.getInstance().apiClient.restoreSession();

        // A token is requested only while the application's pushToken is empty. The result arrives
        // later in saveFcmToken, which stores it under registrationIdKey and leaves pushToken
        // unchanged.
        if (TextUtils.isEmpty(MyApplication.getInstance().pushToken)) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(BaseActivity::saveFcmToken);
        }

        previousActivity = "";

        hasPrevious = false;

        // The "prev_activity" extra is written by navigateTo and navigateWithTransition on the
        // screen that started this one.
        Bundle b = getIntent().getExtras();

        if (b != null) {
            previousActivity = b.getString("prev_activity", "");
        }

        updateScreenSize();
    }

    /**
     * Ads are released and views detached before super.onDestroy, then Glide memory is trimmed and
     * a collection is requested.
     */
    @Override
    protected void onDestroy() {
        releaseAds();
        // Layouts without R.id.container give null, which unbindDrawables ignores.
        unbindDrawables(findViewById(R.id.container));
        Glide.get(context).trimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE);
        System.gc();
        super.onDestroy();
        if (AppConfig.debugFlag) {
            Log.i("test", "======DEALLOC");
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar's up arrow ends the screen with the transition chosen in onStart.
        if (item.getItemId() == android.R.id.home) {
            finishWithTransition(transitionName);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pauses ad refresh and stops playback before super.onPause; the player is released only
     * later, in onStop.
     */
    @Override
    protected void onPause() {
        pauseAds();
        if (player != null) {
            player.stop();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeAds();
        // currentScreen has already been set in onStart, so the event names the current screen.
        logScreenView(MyApplication.getInstance().currentScreen);
    }

    /**
     * Each start records the simple class name as currentScreen, picks the exit transition, finds
     * the toolbar once and keeps it, and resets its title to the app label.
     */
    @Override
    public void onStart() {
        super.onStart();

        MyApplication.getInstance().currentScreen = context.getClass().getSimpleName();

        // Set the transition depending on the current screen
        switch (MyApplication.getInstance().currentScreen) {
            case "UserPostActivity":
            case "CreatePostActivity":
                transitionName = "no";
                break;
            default:
                transitionName = "right2left";
                break;
        }

        if (toolbar == null) {
            toolbar = findViewById(R.id.tb_toolbar);
        }

        if (toolbar != null) {
            toolbar.setTitle(AppUtils.getAppLabel(context));
            setSupportActionBar(toolbar);
            // && binds tighter than ||, so the arrow shows when logged out, or when logged in with
            // a village on any screen but MainActivity. For example, a logged-in user without a
            // village sees no arrow anywhere. setSupportActionBar has just run, so requireNonNull
            // finds an action bar.
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(
                    !loggedIn || MyApplication.getInstance().apiClient.hasVillage() && !MyApplication.getInstance().currentScreen.equals("MainActivity")
            );
        }

        if (AppConfig.debugFlag) {
            Log.i("test", "====on start:" + context.getClass().getSimpleName());
        }
    }

    @Override
    protected void onStop() {
        // Release is needed because stop alone keeps the player's resources; nulling the field
        // makes onPause and later stops skip it.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        super.onStop();
    }

    /**
     * The callback is not called when logged out, when the activity is finishing on success, or
     * when the server marks the user invalid. onError delivers false. For a valid user, the result
     * is delivered before the profile sync below.
     */
    public void checkAppVersion(BooleanCallback callback) {
        if (!loggedIn) {
            return;
        }

        // Check app version first
        MyApplication.getInstance().apiClient.checkLastVersion(new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse result) {
                if (isFinishing()) {// Skip when the activity is finishing
                    return;
                }

                // The success result is cast to LoginResponse, which the version endpoint is
                // expected to return.
                LoginResponse response = (LoginResponse) result;

                if (!response.getValidUser()) {
                    logout(false);// Immediate logout
                } else {
                    String currentVersion = AppUtils.getAppVersionName(context);
                    if (!TextUtils.isEmpty(currentVersion)) {
                        // True means the server version is newer. For example, current "2.0"
                        // against server "2.0.1" compares 2=2 and 0=0, then 0<1, giving true.
                        callback.onResult(isVersionLess(currentVersion, response.getAndroidVersion()));
                    } else {
                        callback.onResult(false);
                    }

                    if (response.getUser() != null) {
                        UserInfo u = MyApplication.getInstance().userSettings;

                        if (u == null) {// The user might have been logged out during this action
                            return;
                        }

                        UserInfo lu = response.getUser();

                        // A server user without an email is treated as invalid and logged out. The
                        // callback has already been called by then.
                        if (TextUtils.isEmpty(lu.getUserEmail())) {
                            logout(false);// Immediate logout
                        } else {
                            // Copy the server's user data into the local settings
                            u.setDisplayName(lu.getDisplayName());
                            u.setUserEmail(lu.getUserEmail());
                            u.setUserPhone(lu.getUserPhone());
                            u.setVillageId(lu.getVillageId());
                            u.setVillage(lu.getVillage());
                            u.setUserZipcode(lu.getUserZipcode());
                            u.setUserAddress(lu.getUserAddress());
                            u.setUserAddress2(lu.getUserAddress2());
                            u.setLat(lu.getLat());
                            u.setLon(lu.getLon());
                            u.setEmailVerified(lu.getEmailVerified());
                            u.setPhoneVerified(lu.getPhoneVerified());
                            u.setUserVerified(lu.getUserVerified());
                            u.setAvatar(lu.getAvatar());
                            u.setBgPhoto(lu.getBgPhoto());
                            u.setBusinessId(lu.getBusinessId());
                            u.setBusinessVillageId(lu.getBusinessVillageId());
                            u.setBusinessVillage(lu.getBusinessVillage());
                            u.setMutedUsers(lu.getMutedUsers());
                            u.setBlockedUsers(lu.getBlockedUsers());
                            u.setHiddenPosts(lu.getHiddenPosts());

                            // The merged settings are cached so the next restoreSession sees the
                            // server values.
                            MyApplication.getInstance().apiClient.cacheUser(u);
                        }
                    }
                }
            }

            @Override
            public void onError(ApiError errorMsg) {
                callback.onResult(false);
            }
        });
    }

    /**
     * Pauses refresh, then detaches each banner from its parent before destroying it and clearing
     * the field. A second call finds both fields null and only runs pauseAds.
     */
    public void releaseAds() {
        pauseAds();

        if (topAd != null) {
            if (topAd.getParent() != null) {
                ((ViewGroup) topAd.getParent()).removeView(topAd);
            }
            topAd.destroy();
            topAd = null;
        }

        if (bottomAd != null) {
            if (bottomAd.getParent() != null) {
                ((ViewGroup) bottomAd.getParent()).removeView(bottomAd);
            }

            bottomAd.destroy();
            bottomAd = null;
        }
    }

    /**
     * Walks the children from last to first so that removing one does not shift the indices still
     * to visit. Children whose simple class name is in the list are detached and emptied, and
     * other view groups are searched recursively.
     */
    public void removeWebViews(ViewGroup v) {
        int count = v.getChildCount();
        for (int i = count - 1; i >= 0; i--) {
            View child = v.getChildAt(i);
            if (child != null) {
                if (child.getClass().getSimpleName().equals("WebView") || child.getClass().getSimpleName().equals("AppLovinAdView") || child.getClass().getSimpleName().equals("d") || child.getClass().getSimpleName().equals("MaxAdView")) {
                    if (child.getParent() != null) {
                        ((ViewGroup) child.getParent()).removeView(child);
                    }
                    ((ViewGroup) child).removeAllViews();
                } else if (child instanceof ViewGroup) {
                    removeWebViews((ViewGroup) child);
                }
            }
        }
    }

    /**
     * Dismisses the dialog only if it is showing, but always clears the shared field, so a dialog
     * closed by the user is also forgotten.
     */
    public void hideLoading() {
        if (MyApplication.getInstance().loadingDialog != null) {
            if (MyApplication.getInstance().loadingDialog.isShowing()) {
                MyApplication.getInstance().loadingDialog.dismiss();
            }
            MyApplication.getInstance().loadingDialog = null;
        }
    }

    /**
     * With a previous activity, navigateTo relaunches it with isMain true, which finishes this
     * screen unless it is MainActivity. Otherwise the screen finishes first, and the transition
     * set right after applies to its exit.
     */
    public void finishWithTransition(String transition) {
        if (hasPrevious && !TextUtils.isEmpty(previousActivity)) {
            navigateTo(previousActivity, true, false, null, transition);
        } else {
            finish();
            applyTransition(transition);
        }
    }

    /**
     * Only the animated form shows a non-cancelable dialog. On success, app state and userSettings
     * are cleared and PreLoginActivity opens with clean true, which clears the task. On error, the
     * user stays logged in and only the dialog is hidden.
     */
    public void logout(boolean animated) {
        if (animated) {
            showLoading(false, getString(R.string.process));
        }

        MyApplication.getInstance().apiClient.logout(new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse result) {
                AppUtils.resetAppState();
                MyApplication.getInstance().userSettings = null;
                Map<String, Object> params = new HashMap<>();
                if (animated) {

                    hideLoading();

                    // In the animated path, navigation waits 100 ms after the dialog is dismissed.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        // Move to Pre-login activity
                        navigateTo(".ui.login.PreLoginActivity", false, true, params, "no");
                    }, 100);
                } else {
                    // Move to Pre-login activity
                    navigateTo(".ui.login.PreLoginActivity", false, true, params, "no");
                }
            }

            @Override
            public void onError(ApiError message) {
                if (animated) {
                    hideLoading();
                }
            }
        });
    }

    /**
     * Works depth first, last child first, clearing background callbacks. Each view group except
     * an AdapterView, whose removeAllViews throws, has its children handled, its background
     * cleared, and is then detached from its parent and emptied, including the starting container.
     */
    public void unbindDrawables(View view) {
        if (view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }

            if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
                for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                if (view.getParent() != null) {
                    view.setBackgroundResource(0);
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                ((ViewGroup) view).removeAllViews();
            }
        }
    }

    /**
     * An empty name means MainActivity. A name containing a dot is appended directly to the
     * package name, so it must start with one: package "com.x" plus ".ui.login.PreLoginActivity"
     * gives "com.x.ui.login.PreLoginActivity". A bare name gets a dot inserted.
     */
    @SuppressLint("WrongConstant")
    public void navigateTo(String classReference, Boolean isMain, Boolean clean, Map<String, Object> params, final String ctr) {
        if (classReference.equals("")) {
            classReference = "MainActivity";
        }

        try {
            Class<?> destination;

            if (classReference.contains(".")) {
                destination = Class.forName(getPackageName() + classReference);
            } else {
                destination = Class.forName(getPackageName() + "." + classReference);
            }

            Intent intent = new Intent(context, destination);

            // clean starts a new, cleared task. isMain brings an existing instance forward and
            // clears what is above it. Otherwise only MainActivity gets CLEAR_TOP with SINGLE_TOP,
            // so it is reused rather than stacked.
            if (clean) {
                // clean the stack
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else if (isMain) {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                if (classReference.equals("MainActivity")) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
            }

            // Stores this activity in the form accepted above. For example,
            // "com.x.ui.main.MainActivity" becomes ".ui.main.MainActivity", which back and up
            // later pass to navigateTo.
            intent.putExtra("prev_activity", this.getClass().getName().replace(getPackageName(), ""));

            if (params != null) {
                for (Map.Entry<String, Object> param : params.entrySet()) {
                    // Booleans and Integers keep their types. Any other value is sent as its
                    // toString, so the receiver must read it with getStringExtra.
                    if (param.getValue() instanceof Boolean) {
                        intent.putExtra(param.getKey(), (Boolean) param.getValue());
                    } else {
                        if (param.getValue() instanceof Integer) {
                            intent.putExtra(param.getKey(), (int) param.getValue());
                        } else {
                            intent.putExtra(param.getKey(), param.getValue().toString());
                        }
                    }
                }
            }

            startActivity(intent);

            // With isMain or clean, this screen finishes after starting the next one, except
            // MainActivity, which stays.
            if ((isMain || clean) && !context.getClass().getSimpleName().equals("MainActivity")) {
                finish();
            }

            // When either system animation scale is 0, the transition is suppressed instead of
            // played.
            if (areAnimationsEnabled()) {
                applyTransition(ctr);
            } else {
                overridePendingTransition(0, 0);
            }
        } catch (ClassNotFoundException e) {
            // An unknown class only prints a stack trace, and nothing is started.
            e.printStackTrace();
        }
    }

    /**
     * Resolves the class, sets flags and fills extras exactly as navigateTo does. On API 26 and up
     * with a layout, ctr becomes the content view's transition name, the layout's options start
     * the activity, and its params travel as "TransformationParams" for the destination's
     * onCreate. Otherwise the start is plain, and the default window animation is always disabled.
     */
    @SuppressLint("WrongConstant")
    public void navigateWithTransition(String classReference, Boolean isMain, Boolean clean, Map<String, Object> params, TransformationLayout t, final String ctr) {
        if (classReference.equals("")) {
            classReference = "MainActivity";
        }

        try {
            Class<?> destination;

            if (classReference.contains(".")) {
                destination = Class.forName(getPackageName() + classReference);
            } else {
                destination = Class.forName(getPackageName() + "." + classReference);
            }

            Intent intent = new Intent(context, destination);

            if (clean) {
                // clean the stack
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else if (isMain) {
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                if (classReference.equals("MainActivity")) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
            }

            intent.putExtra("prev_activity", this.getClass().getName().replace(getPackageName(), ""));

            if (params != null) {
                for (Map.Entry<String, Object> param : params.entrySet()) {
                    if (param.getValue() instanceof Boolean) {
                        intent.putExtra(param.getKey(), (Boolean) param.getValue());
                    } else {
                        if (param.getValue() instanceof Integer) {
                            intent.putExtra(param.getKey(), (int) param.getValue());
                        } else {
                            intent.putExtra(param.getKey(), param.getValue().toString());
                        }
                    }
                }
            }

            boolean animated = false;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && t != null) {
                animated = true;

                t.setPathMotion(TransformationLayout.Motion.LINEAR);
                ViewCompat.setTransitionName(findViewById(android.R.id.content), ctr);
                Bundle options = t.withActivity(this, ctr);

                intent.putExtra("TransformationParams", t.getParcelableParams());

                startActivity(intent, options);
            }

            if (!animated) {
                startActivity(intent);
            }

            if ((isMain || clean) && !context.getClass().getSimpleName().equals("MainActivity")) {
                finish();
            }

            overridePendingTransition(0, 0);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unset settings default to 1. Animations count as off when either the animator scale or the
     * transition scale is 0.
     */
    private boolean areAnimationsEnabled() {
        float durationScale = Settings.Global.getFloat(getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1);
        float transitionScale = Settings.Global.getFloat(getContentResolver(), Settings.Global.TRANSITION_ANIMATION_SCALE, 1);
        return durationScale != 0.0 && transitionScale != 0.0;
    }

    /**
     * Maps a transition name to a TransitionUtils animation. "no" turns the animation off, and any
     * other unknown name uses the default. Callers run it right after startActivity or finish.
     */
    private void applyTransition(String transitionName) {

        if (transitionName.equals("left2right")) {
            TransitionUtils.animateLeftToRight(context);
        } else if (transitionName.equals("right2left")) {
            TransitionUtils.animateRightToLeft(context);
        } else if (transitionName.equals("swipeleft")) {
            TransitionUtils.animateSwipeLeft(context);
        } else if (transitionName.equals("swiperight")) {
            TransitionUtils.animateSwipeRight(context);
        } else if (transitionName.equals("top2bottom")) {
            TransitionUtils.animateTopToBottom(context);
        } else if (transitionName.equals("bottom2top")) {
            TransitionUtils.animateBottomToTop(context);
        } else if (transitionName.equals("card")) {
            TransitionUtils.animateCard(context);
        } else if (transitionName.equals("diagonal")) {
            TransitionUtils.animateDiagonal(context);
        } else if (transitionName.equals("spin")) {
            TransitionUtils.animateSpin(context);
        } else if (transitionName.equals("split")) {
            TransitionUtils.animateSplit(context);
        } else if (transitionName.equals("windmill")) {
            TransitionUtils.animateWindmill(context);
        } else if (transitionName.equals("inandout")) {
            TransitionUtils.animateInAndOut(context);
        } else if (transitionName.equals("zoom")) {
            TransitionUtils.animateZoom(context);
        } else if (transitionName.equals("no")) {
            overridePendingTransition(0, 0);
        } else {
            TransitionUtils.animateDefault(context);
        }
    }

    /**
     * Compares up to three dot-separated parts in order, a missing part counting as 0. Example:
     * "1.2.3" against "1.3" differs first at 2 and 3, so the result is true. An empty string
     * gives false, parts after the third are ignored, and a non-numeric part throws
     * NumberFormatException.
     */
    private boolean isVersionLess(String v1, String v2) {

        if (v1.length() == 0 || v2.length() == 0) {
            return false;
        }

        int n1 = 0, n2 = 0;
        String[] pv1 = v1.split("\\.");

        String[] pv2 = v2.split("\\.");

        // The loop stops at the first part that differs. For example, "2.10" against "2.9"
        // compares 2=2, then 10>9, so the result is false: parts are compared as numbers, not as
        // text.
        for (int i = 0; i < 3 && n1 == n2; i++) {
            n1 = pv1.length > i ? Integer.parseInt(pv1[i]) : 0;
            n2 = pv2.length > i ? Integer.parseInt(pv2[i]) : 0;
        }

        return n1 < n2;
    }

    /**
     * Items are added in this order: hide, report user, report post (left out for "commodity"
     * posts) and private message.
     */
    private List<ActionItem> buildActions(Post p) {
        List<ActionItem> actions = new ArrayList<>();
        actions.add(new ActionItem().setId(actionHidePost).setTitle(getString(R.string.action_hide_post)).setIcon(R.drawable.ic_glyph_regular_times_circle));
        actions.add(new ActionItem().setId(actionReportUser).setTitle(getString(R.string.action_report_user)).setIcon(R.drawable.ic_glyph_solid_bullhorn));
        if (!p.getType().equals("commodity")) {
            actions.add(new ActionItem().setId(actionReportPost).setTitle(getString(R.string.action_report_post)).setIcon(R.drawable.ic_glyph_solid_bullhorn));
        }
        actions.add(new ActionItem().setId(actionPrivateMessage).setTitle(getString(R.string.action_private_message)).setIcon(R.drawable.ic_glyph_regular_envelope));
        return actions;
    }

    /**
     * Does nothing when no view has focus, since there is no window token to hide the keyboard
     * from.
     */
    public void hideKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Stores the trimmed response body in the default MMKV instance under "ip". An empty body or
     * an error leaves the earlier stored value in place.
     */
    public void saveIpAddress() {
        MyApplication.getInstance().apiClient.fetchUrl(AppConfig.ipUrl, new ApiCallback() {
            @Override
            public void onSuccess(ApiResponse result) {
                String ip = result.getParsedData().toString();
                if (!TextUtils.isEmpty(ip)) {
                    MMKV.defaultMMKV().encode("ip", ip.trim());
                }
            }

            @Override
            public void onError(ApiError errorMsg) {
            }
        });

    }

    @Override
    protected void attachBaseContext(Context base) {
        // Every screen starts from a context wrapped by LanguageHelper.
        super.attachBaseContext(LanguageHelper.wrapContext(base));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only delegates to super, so no extra state of this class is saved.
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns null before loadBannerAd has run and after releaseAds.
     */
    public MaxAdView getTopAd() {
        return topAd;
    }
}
