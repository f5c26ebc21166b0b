/*
 * Runs the app's main screen. It sends users who are not logged in, or who have no village set, to
 * set-up screens and finishes. Otherwise it creates a fixed set of section fragments once and
 * switches between them in one container by hiding every fragment and then showing or adding the
 * chosen one. Bottom tabs, the extra menu, the transforming top menu and four search fields all
 * route through showFragment, which also keeps the bottom FAB and the visible search field in step
 * with currentFragment. Searches store a refresh flag through AppUtils.storeAll before switching,
 * and onResume reads two of those flags to reopen a screen.
 */
package com.apps.tetanggamu;

import data.Message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.agency.AgencyListFragment;
import app.base.BaseActivity;
import app.business.BusinessFragment;
import app.business.SavedBusinessFragment;
import app.feed.BookmarkFragment;
import app.feed.ForSaleFragment;
import app.feed.ForSaleFragment2;
import app.feed.MyPostsFragment;
import app.feed.NeighborhoodFeedFragment;
import app.feed.NewsFeedFragment;
import app.feed.NewsFeedFragment2;
import app.feed.ProductFragment;
import app.feed.PromotionFragment;
import app.feed.SavedListingsFragment;
import app.feed.SearchResultsFragment;
import app.feed.SearchingForFragment;
import app.groups.GroupsFragment;
import app.groups.MyCreatedGroupsFragment;
import app.groups.MyGroupsFragment;
import app.network.ApiClient;
import app.realestate.RealEstateFragment;
import app.util.AppUtils;
import model.UserInfo;
import neighbors.NeighborsFragment;
import pricefilter.PriceFilterFragment;
import com.apps.tetanggamu.ui.login.PreLoginActivity;
import ui.obituary.ObituaryFragment;
import com.apps.tetanggamu.ui.settings.HomeAddressActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.material.navigation.NavigationView;
import com.safedk.android.utils.Logger;
import com.skydoves.transformationlayout.TransformationLayout;
import com.tencent.mmkv.MMKV;

import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;

import dialog.AlertDialogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.action.OptionItem;

import app.dialog.OptionSheet;

import com.skydoves.transformationlayout.TransformationCompat;

import com.google.gson.Gson;

/**
 * Uses members declared in BaseActivity, such as loggedIn, context, player, navigateTo,
 * hideKeyboard, hideLoading, checkAppVersion and saveIpAddress. Their behaviour is defined in the
 * superclass, not here.
 */
public class MainActivity extends BaseActivity {

  /**
   * Each section fragment below is created once in onCreate and reused for the life of the
   * activity. FAB, search-field and post-creation logic compare currentFragment against these
   * fields by reference. Assigning a new instance to a field would make those checks stop matching
   * a fragment that is already in the manager.
   */
  private Fragment homeFragment;
  private Fragment neighborhoodFragment;
  private Fragment newsFragment;
  private Fragment businessFragment;
  private Fragment productPriceFragment;
  private Fragment realEstateFragment;
  private Fragment forSaleFragment;
  private Fragment searchingForFragment;
  private Fragment businessPromotionFragment;
  private Fragment businessProductsFragment;
  private Fragment neighborsFragment;
  private Fragment publicAgenciesFragment;
  private Fragment groupsFragment;
  private Fragment obituaryFragment;
  private Fragment bookmarksFragment;
  private Fragment searchResultsFragment;
  private Fragment myPostsFragment;
  private Fragment myListingsFragment;
  private Fragment myCreatedGroupsFragment;
  private Fragment myGroupsFragment;
  /**
   * A second ObituaryFragment instance, separate from obituaryFragment. showFragment tracks it
   * under its own tag, my_obituaries, while createPost treats both alike through instanceof.
   */
  private Fragment myObituariesFragment;
  private Fragment savedListingsFragment;
  private Fragment savedBusinessFragment;
  /**
   * Holds the fragment last passed to showFragment, or home right after onCreate. FAB visibility,
   * the post-type defaults in createPost and getCurrentFragment all read it.
   */
  private Fragment currentFragment;
  private BottomNavigationView bottomNavigationView;
  private NavigationView topNavigationView;
  private FloatingActionButton bottomFab;
  private FrameLayout topMenuContainer;
  private FrameLayout extraMenuContainer;
  private TransformationLayout topMenuTransformLayout;
  private EditText searchInput;
  private EditText businessSearchInput;
  private EditText productSearchInput;
  private EditText propertySearchInput;

  /**
   * Gates drawing of the window. The pre-draw listener in onCreate cancels every frame while this
   * is false. In this class only the one-second timer started in onCreate sets it.
   */
  public boolean viewReady = false;

  /**
   * Set by a first back press when no menu is open and cleared 2000 ms later by resetExitPending.
   * A second press while it is true lets the activity exit.
   */
  private boolean exitPending = false;

  /**
   * One notification-style dialog builder, shared by showSuccessMessage and showErrorMessage.
   * onDestroy dismisses its dialog if it is still showing.
   */
  private AlertDialogHelper.AlertDialogBuilder notifier;

  @SuppressLint("NonConstantResourceId")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    TransformationCompat.onTransformationStartContainer(this);
    super.onCreate(savedInstanceState);

    ApiClient apiClient = MyApplication.getInstance().apiClient;

    // Both redirects finish and return before setContentView. None of the views or fragments below
    // are looked up for these users, and the rest of onCreate never runs with missing views.
    if (!loggedIn) {
      startActivityWithLogging(this,new Intent(context, PreLoginActivity.class));
      finish();
      return;
    } else {
      if (!apiClient.hasVillage()) {
        startActivityWithLogging(this,new Intent(context, HomeAddressActivity.class));
        finish();
        return;
      }
    }

    setContentView(R.layout.activity_main);

    // Hold the first draw until the view is marked ready
    final View content = findViewById(android.R.id.content);
    // Returning false cancels the pending frame, so the screen stays undrawn. Once viewReady is
    // true the listener removes itself and lets the frame through, so later frames are no longer
    // checked.
    content.getViewTreeObserver().addOnPreDrawListener(
      new ViewTreeObserver.OnPreDrawListener() {
        @Override public boolean onPreDraw() {
          // Check if the initial data is ready.
          if (viewReady) {
            // The content is ready; start drawing.
            content.getViewTreeObserver().removeOnPreDrawListener(this);
            return true;
          } else {
            // The content isn't ready; suspend.
            return false;
          }
        }
      }
    );

    // Set the flag to true after a delay
    Handler handler = new Handler(Looper.getMainLooper());
    // markViewReady runs on the main thread 1000 ms after this point. From then on the held first
    // draw can go ahead.
    handler.postDelayed(
      () -> markViewReady(), 1000
    );

    bottomFab = findViewById(R.id.fab_bottom);

    searchInput = findViewById(R.id.et_search);
    // Each of the four search fields gets its own editor-action handler. Each handler reacts only
    // to the search action, stores its own refresh key and shows its own fragment.
    searchInput.setOnEditorActionListener((textView, actionId, keyEvent) -> onSearchSubmit(textView, actionId, keyEvent));

    businessSearchInput = findViewById(R.id.et_search_biz);
    businessSearchInput.setOnEditorActionListener((textView, actionId, keyEvent) -> onBusinessSearchSubmit(textView, actionId, keyEvent));

    productSearchInput = findViewById(R.id.et_search_product);
    productSearchInput.setOnEditorActionListener((textView, actionId, keyEvent) -> onProductSearchSubmit(textView, actionId, keyEvent));

    propertySearchInput = findViewById(R.id.et_search_property);
    propertySearchInput.setOnEditorActionListener((textView, actionId, keyEvent) -> onPropertySearchSubmit(textView, actionId, keyEvent));

    notifier = new AlertDialogHelper.AlertDialogBuilder(this)
      .style(AlertDialogHelper.DialogStyle.NOTIFICATION);

    // All fragments are constructed here but not added to the manager. showFragment adds each one
    // under its tag the first time it is shown, and then only hides or shows it afterwards.
    homeFragment = new NewsFeedFragment();
    neighborhoodFragment = new NeighborhoodFeedFragment();
    newsFragment = new NewsFeedFragment2();
    businessFragment = new BusinessFragment();
    productPriceFragment = new PriceFilterFragment();
    realEstateFragment = new RealEstateFragment();
    forSaleFragment = new ForSaleFragment();
    searchingForFragment = new SearchingForFragment();
    businessPromotionFragment = new PromotionFragment();
    businessProductsFragment = new ProductFragment();
    neighborsFragment = new NeighborsFragment();
    publicAgenciesFragment = new AgencyListFragment();
    groupsFragment = new GroupsFragment();
    obituaryFragment = new ObituaryFragment();
    bookmarksFragment = new BookmarkFragment();
    searchResultsFragment = new SearchResultsFragment();
    myPostsFragment = new MyPostsFragment();
    myListingsFragment = new ForSaleFragment2();
    myCreatedGroupsFragment = new MyCreatedGroupsFragment();
    myGroupsFragment = new MyGroupsFragment();
    myObituariesFragment = new ObituaryFragment();
    savedListingsFragment = new SavedListingsFragment();
    savedBusinessFragment = new SavedBusinessFragment();

    // Load the default fragment (home)
    if (getSupportFragmentManager().getFragments().size() == 1) {
      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      transaction.replace(R.id.nav_host_fragment, homeFragment, "home");
      transaction.commit();
    }

    currentFragment = homeFragment;

    topMenuContainer = findViewById(R.id.fl_top_menu);
    topMenuContainer.setOnClickListener(view -> onTopMenuClick(view));

    topNavigationView = findViewById(R.id.navigation_top_menu);

    topNavigationView.setNavigationItemSelectedListener(menuItem -> onTopMenuItemSelected(menuItem));

    UserInfo userInfo = MyApplication.getInstance().userSettings;

    View headerView = topNavigationView.getHeaderView(0);

    TextView displayName = headerView.findViewById(R.id.my_display_name);
    // The drawer header shows the display name and village from the shared userSettings object.
    displayName.setText(userInfo.getDisplayName());

    TextView village = headerView.findViewById(R.id.my_village);
    village.setText(userInfo.getVillage());

    ImageView avatar = headerView.findViewById(R.id.my_avatar);
    String avatarUrl = userInfo.getAvatar();

    // With an empty or null avatar URL, an initials drawable sized to avatar_medium is built from
    // the display name. Otherwise Glide loads the URL into the view using the application context
    // and default request options.
    if (TextUtils.isEmpty(avatarUrl)) {
      int avatarSize = getResources().getDimensionPixelSize(R.dimen.avatar_medium);
      avatar.setImageDrawable(AppUtils.createInitialsAvatar(context, userInfo.getDisplayName(), avatarSize));
    } else {
      Glide.with(getApplicationContext())
          .load(avatarUrl)
          .apply(new RequestOptions())
          .into(avatar);
    }

    // Tapping the header avatar opens the profile screen for this user's nicename through
    // openProfile.
    avatar.setOnClickListener(view -> openProfile(userInfo, view));

    topMenuTransformLayout = findViewById(R.id.tl_trans_top);

    FloatingActionButton topMenuFab = findViewById(R.id.fab_top_menu);

    ImageButton closeTopMenu = headerView.findViewById(R.id.ib_close_menu);
    closeTopMenu.setOnClickListener(view -> onCloseMenuClick(view));

    // The top-menu FAB opens the menu with startTransform. The close button, a tap on the
    // container and any chosen menu item close it with finishTransform.
    topMenuFab.setOnClickListener(view -> onTopMenuFabClick(view));

    extraMenuContainer = findViewById(R.id.fl_extra_menu);
    extraMenuContainer.setOnClickListener(view -> onExtraMenuOverlayClick(view));

    NavigationView extraNavigationView = findViewById(R.id.navigation_extra_menu);

    bottomNavigationView = findViewById(R.id.nav_view);

    // Set labels to be always visible
    bottomNavigationView.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_LABELED);

    // Tab selection goes to onBottomNavItemSelected. Its boolean result decides whether the tapped
    // tab is shown as selected.
    bottomNavigationView.setOnItemSelectedListener(menuItem -> onBottomNavItemSelected(menuItem));

    extraNavigationView.setNavigationItemSelectedListener(menuItem -> onExtraMenuItemSelected(menuItem));

    // The launch intent is handled only on a fresh start, so recreating the activity from saved
    // state does not open the message screen a second time. Intents sent to a running instance
    // come through onNewIntent instead.
    if (savedInstanceState == null) {
      handleIncomingIntent(getIntent());
    }
  }

  @Override
  protected void onNewIntent(Intent newIntent) {
    super.onNewIntent(newIntent);
    // Handles an intent delivered to an already running instance the same way as the launch
    // intent, so message extras open the message screen here too.
    handleIncomingIntent(newIntent);
  }

  private void handleIncomingIntent(Intent intent) {
    Bundle extras = intent.getExtras();
    // A non-empty subject extra is the only test for a message intent; without it the extras are
    // ignored. Each missing key below reads as an empty string.
    if (extras != null && extras.getString("subject", "").length() > 0) {
      String messageId = extras.getString("message_id", "");
      String toStatus = extras.getString("to_status", "");
      String fromUserId = extras.getString("from_user_id", "");
      String fromDisplayName = extras.getString("from_display_name", "");
      String messageDate = extras.getString("message_date", "");
      String subject = extras.getString("subject", "");
      String message = extras.getString("message", "");
      String parentId = extras.getString("parent_id", "");

      // Fields the intent does not carry get an empty string, null or 0. The Message is serialized
      // to JSON with Gson and passed under the message key, because the extra map carries it as
      // text.
      Message agent = new Message(messageId, toStatus, fromUserId, fromDisplayName, "", null, messageDate, subject, message, parentId, 0);

      Map<String, Object> extra = new HashMap<>();
      extra.put("message", new Gson().toJson(agent));

      navigateTo(".ui.messages.MessageActivity", false, false, extra, "no");
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Shows the top navigation view again. onTopMenuItemSelected hides it when it opens another
    // activity from the top menu.
    if (topNavigationView != null) {
      topNavigationView.setVisibility(View.VISIBLE);
    }

    // Refresh the business fragment if necessary
    String refreshBusiness = AppUtils.getStoredValue("refresh_business");
    if (!TextUtils.isEmpty(refreshBusiness)) {
      if (currentFragment != businessFragment) {
        showFragment(businessFragment, "business");
      }
    }

    // Refresh the product fragment if necessary
    String refreshPrice = AppUtils.getStoredValue("refresh_price");
    if (!TextUtils.isEmpty(refreshPrice)) {
      if (currentFragment != productPriceFragment) {
        showFragment(productPriceFragment, "product_price");
      }
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    // Passes the version check result to checkForUpdate, which also applies the reminder delay.
    checkAppVersion(hasUpdate -> MainActivity.this.checkForUpdate(hasUpdate));
  }

  /**
   * Method to destroy current screen
   */
  @Override
  public void onDestroy() {
    // Dismisses a notice that is still showing before the window goes away. The HTTP client is the
    // application-wide instance on MyApplication, so cancelAll stops every queued and running call
    // on its dispatcher, not only calls made from this screen.
    if (notifier != null) {
      AlertDialogHelper alertDialog = notifier.dialog();
      if (alertDialog != null && alertDialog.isShowing()) {
        alertDialog.dismiss();
      }
    }

    if (MyApplication.getInstance().httpClient != null) {
      MyApplication.getInstance().httpClient.dispatcher().cancelAll();
    }

    super.onDestroy();
  }

  @Override
  public void finishAfterTransition() {
    // Finishes at once instead of running the exit transition. onBackPressed calls this on API
    // level Q.
    super.finish();
  }

  /**
   * Method to execute when user hit the Back button
   */
  @Override
  public void onBackPressed() {
    // An open top menu or extra menu takes the back press and is closed. Exit is considered only
    // when both are hidden. Closing the extra menu also restores the FAB for currentFragment.
    if (topMenuContainer.getVisibility() == View.VISIBLE || extraMenuContainer.getVisibility() == View.VISIBLE) {

      if (topMenuContainer.getVisibility() == View.VISIBLE) {
        topMenuTransformLayout.finishTransform();
      }

      if (extraMenuContainer.getVisibility() == View.VISIBLE) {
        extraMenuContainer.setVisibility(View.GONE);
        updateFabVisibility(currentFragment);
      }

    } else {
      // Second press while exit is armed. On API level Q the activity is first finished without a
      // transition animation, and the normal back handling then runs in every case.
      if (exitPending) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
          // Express intent to exit.
          finishAfterTransition();
          // Signal that the transition was completely disabled.
          overridePendingTransition(0, 0);
        }
        super.onBackPressed();
        return;
      }
      // The first press arms exit, shows a hint and disarms it after 2000 ms. Example: presses at
      // 0 ms and 1500 ms exit. Presses at 0 ms and 2500 ms only show the hint twice.
      exitPending = true;
      Toast.makeText(this, getString(R.string.click_again_to_exit), Toast.LENGTH_SHORT).show();

      new android.os.Handler(Looper.getMainLooper()).postDelayed(
        () -> resetExitPending(),
        2000);
    }
  }

  private void resetExitPending() {
    exitPending = false;
  }

  private void markViewReady() {
    viewReady = true;
  }

  // Opens a section of the home screen from a row (the business rows' category and tag chips).
  public void openSection(String tag) {
    // Only the business tag does anything; any other tag is ignored.
    if ("business".equals(tag)) {
      showFragment(businessFragment, tag);
    }
  }

  /**
   * Returns false only for a null fragment. The navigation listeners pass this result back to the
   * menu, so an unmatched item is not shown as selected. Otherwise the method stops the inherited
   * player, sets the FAB, hides every other fragment and shows or adds the target, all in one
   * commit, and returns true.
   */
  private boolean showFragment(Fragment fragment, String tag) {
    if (fragment == null) {
      return false;
    }

    // Playback started in the outgoing screen is stopped and released before the switch. The field
    // is then nulled, so a later switch does not stop it again.
    if (player != null) {
      player.stop();
      player.release();
      player = null;
    }

    updateFabVisibility(fragment);

    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();

    // Hide all other fragments
    for (Fragment f : fragmentManager.getFragments()) {
      if (f != fragment) {
        transaction.hide(f);
      }
    }

    currentFragment = fragment;

    // Hide and show do not run lifecycle callbacks, so an already-added fragment has onResume
    // called directly to refresh itself. A fragment not yet added is added under tag, which
    // refreshFragment later uses to find it.
    if (getSupportFragmentManager().getFragments().contains(fragment)) {
      transaction.show(fragment);
      fragment.onResume();
    } else {
      transaction.add(R.id.nav_host_fragment, fragment, tag);
    }

    transaction.commit();

    // Exactly one search field stays visible. Business, product price and real estate each have
    // their own field, and every other fragment, searchResultsFragment included, uses searchInput.
    if (currentFragment == businessFragment) {
      searchInput.setVisibility(View.GONE);
      propertySearchInput.setVisibility(View.GONE);
      productSearchInput.setVisibility(View.GONE);
      businessSearchInput.setVisibility(View.VISIBLE);
    } else if (currentFragment == productPriceFragment) {
      searchInput.setVisibility(View.GONE);
      propertySearchInput.setVisibility(View.GONE);
      productSearchInput.setVisibility(View.VISIBLE);
      businessSearchInput.setVisibility(View.GONE);
    } else if (currentFragment == realEstateFragment) {
      searchInput.setVisibility(View.GONE);
      businessSearchInput.setVisibility(View.GONE);
      productSearchInput.setVisibility(View.GONE);
      propertySearchInput.setVisibility(View.VISIBLE);
    } else {
      searchInput.setVisibility(View.VISIBLE);
      businessSearchInput.setVisibility(View.GONE);
      productSearchInput.setVisibility(View.GONE);
      propertySearchInput.setVisibility(View.GONE);
    }

    return true;
  }

  /**
   * Hides the FAB on six fragments. On the promotion and product fragments it shows the FAB only
   * when the user's business village id is non-empty. On every other fragment the FAB is shown. A
   * null fragment leaves it as it is.
   */
  private void updateFabVisibility(Fragment fragment) {

    if (fragment == null) {
      return;
    }

    if (fragment == businessFragment ||
        fragment == productPriceFragment ||
        fragment == realEstateFragment ||
        fragment == savedBusinessFragment ||
        fragment == neighborsFragment ||
        fragment == publicAgenciesFragment
    ) {
      bottomFab.setVisibility(View.GONE);
    } else {
      if (
        fragment == businessPromotionFragment ||
        fragment == businessProductsFragment
      ) {
        if (MyApplication.getInstance().userSettings.getBusinessVillageId().length() > 0) {
          bottomFab.setVisibility(View.VISIBLE);
        } else {
          bottomFab.setVisibility(View.GONE);
        }
      } else {
        bottomFab.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Toggles the extra menu. Opening it hides the FAB; closing it sets the FAB again from
   * currentFragment.
   */
  public void showExtraMenu(MenuItem item) {

    if (extraMenuContainer.getVisibility() == View.VISIBLE) {
      extraMenuContainer.setVisibility(View.GONE);
      updateFabVisibility(currentFragment);
    } else {
      extraMenuContainer.setVisibility(View.VISIBLE);
      bottomFab.setVisibility(View.GONE);
    }
  }

  /**
   * Option ids for the post-type sheet. The title row built first has no id set, so
   * onPostTypeSelected acts only on these two values.
   */
  private final int personalPostType = 10001;
  private final int businessPostType = 10002;

  private void showPostTypePicker() {
    List<OptionItem> options = buildPostTypeOptions();

    // The sheet hands the tapped option to onPostTypeSelected.
    OptionSheet.show(MainActivity.this, options,
            item -> {
              onPostTypeSelected(item);
            });
  }

  /**
   * Builds the sheet as a post_as title row, then the personal choice, then the business choice,
   * each with its own icon.
   */
  private List<OptionItem> buildPostTypeOptions() {
    List<OptionItem> menuItems = new ArrayList<>();

    menuItems.add(new OptionItem()
      .setTitle(getString(R.string.post_as)));

    menuItems.add(new OptionItem()
      .setId(personalPostType)
      .setTitle(getString(R.string.title_personal))
      .setIcon(R.drawable.ic_glyph_regular_user)
    );

    menuItems.add(new OptionItem()
      .setId(businessPostType)
      .setTitle(getString(R.string.title_business))
      .setIcon(R.drawable.ic_glyph_regular_building)
    );

    return menuItems;
  }

  /**
   * Adds the news category only when the news fragment is current. An id of personalPostType sends
   * post_type message and businessPostType sends message-business. Any other id opens nothing.
   */
  private void onPostTypeSelected(OptionItem item) {
    Map<String, Object> extra = new HashMap<>();
    if (currentFragment == newsFragment) {
      extra.put("main_category_permalink", "news");
      extra.put("main_category", getString(R.string.title_news));
    }

    int type = (int) item.getId();

    switch (type) {
      case personalPostType:
        extra.put("post_type", "message");
        navigateTo(".ui.posts.CreatePostActivity", false, false, extra, "no");
        break;
      case businessPostType:
        extra.put("post_type", "message-business");
        navigateTo(".ui.posts.CreatePostActivity", false, false, extra, "no");
        break;
    }
  }

  /**
   * Only the search action is handled, and it returns true so the event is consumed. Any other
   * action returns false and is left to the default editor handling.
   */
  private boolean onSearchSubmit(TextView v, int actionId, KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
      hideKeyboard();

      // Clear the focus from the EditText
      searchInput.clearFocus();

      if (extraMenuContainer.getVisibility() == View.VISIBLE) {
        extraMenuContainer.setVisibility(View.GONE);
        updateFabVisibility(currentFragment);
      }

      // Any active bottom navigation must be deactivated.
      bottomNavigationView.getMenu().setGroupCheckable(0, true, false);
      // While group 0 is exclusive, setChecked on an item checks it and clears the others. The
      // line above therefore makes the group non-exclusive so every item can be cleared, and the
      // line after the loop makes it exclusive again. No tab then appears active while a non-tab
      // screen shows.
      for (int i = 0; i < bottomNavigationView.getMaxItemCount(); i++) {
        bottomNavigationView.getMenu().getItem(i).setChecked(false);
      }
      bottomNavigationView.getMenu().setGroupCheckable(0, true, true);

      LinkedHashMap<String, String> args = new LinkedHashMap<>();
      // The flag is stored as the text true before showFragment runs, so it is already set when
      // the results fragment is shown or added.
      args.put("refresh_search_post", Boolean.toString(true));

      AppUtils.storeAll(args);
      showFragment(searchResultsFragment, "search_results");
      return true;
    }
    return false;
  }

  /**
   * Same flow as onSearchSubmit, but it writes refresh_business and switches to the business
   * fragment. onResume also reads that key.
   */
  private boolean onBusinessSearchSubmit(TextView v, int actionId, KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
      hideKeyboard();

      // Clear the focus from the EditText
      businessSearchInput.clearFocus();

      if (extraMenuContainer.getVisibility() == View.VISIBLE) {
        extraMenuContainer.setVisibility(View.GONE);
        updateFabVisibility(currentFragment);
      }

      // Any active bottom navigation must be deactivated.
      bottomNavigationView.getMenu().setGroupCheckable(0, true, false);
      for (int i = 0; i < bottomNavigationView.getMaxItemCount(); i++) {
        bottomNavigationView.getMenu().getItem(i).setChecked(false);
      }
      bottomNavigationView.getMenu().setGroupCheckable(0, true, true);

      LinkedHashMap<String, String> args = new LinkedHashMap<>();
      args.put("refresh_business", Boolean.toString(true));

      AppUtils.storeAll(args);
      showFragment(businessFragment, "business");
      return true;
    }
    return false;
  }

  /**
   * Same flow as onSearchSubmit, but it writes refresh_price and switches to the product price
   * fragment. onResume also reads that key.
   */
  private boolean onProductSearchSubmit(TextView v, int actionId, KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
      hideKeyboard();

      // Clear the focus from the EditText
      productSearchInput.clearFocus();

      if (extraMenuContainer.getVisibility() == View.VISIBLE) {
        extraMenuContainer.setVisibility(View.GONE);
        updateFabVisibility(currentFragment);
      }

      // Any active bottom navigation must be deactivated.
      bottomNavigationView.getMenu().setGroupCheckable(0, true, false);
      for (int i = 0; i < bottomNavigationView.getMaxItemCount(); i++) {
        bottomNavigationView.getMenu().getItem(i).setChecked(false);
      }
      bottomNavigationView.getMenu().setGroupCheckable(0, true, true);

      LinkedHashMap<String, String> args = new LinkedHashMap<>();
      args.put("refresh_price", Boolean.toString(true));

      AppUtils.storeAll(args);
      showFragment(productPriceFragment, "product_price");
      return true;
    }
    return false;
  }

  /**
   * Same flow as onSearchSubmit, but it writes refresh_realestate and switches to the real estate
   * fragment. onResume does not read this key.
   */
  private boolean onPropertySearchSubmit(TextView v, int actionId, KeyEvent event) {
    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
      hideKeyboard();

      // Clear the focus from the EditText
      propertySearchInput.clearFocus();

      if (extraMenuContainer.getVisibility() == View.VISIBLE) {
        extraMenuContainer.setVisibility(View.GONE);
        updateFabVisibility(currentFragment);
      }

      // Any active bottom navigation must be deactivated.
      bottomNavigationView.getMenu().setGroupCheckable(0, true, false);
      for (int i = 0; i < bottomNavigationView.getMaxItemCount(); i++) {
        bottomNavigationView.getMenu().getItem(i).setChecked(false);
      }
      bottomNavigationView.getMenu().setGroupCheckable(0, true, true);

      LinkedHashMap<String, String> args = new LinkedHashMap<>();
      args.put("refresh_realestate", Boolean.toString(true));

      AppUtils.storeAll(args);
      showFragment(realEstateFragment, "real_estate");
      return true;
    }
    return false;
  }

  /**
   * Closes the extra menu, then maps the four tab ids to their fragments. An id outside the four
   * leaves nextFragment null, so showFragment returns false and the tab is not selected.
   */
  private boolean onBottomNavItemSelected(MenuItem item) {
    if (extraMenuContainer.getVisibility() == View.VISIBLE) {
      extraMenuContainer.setVisibility(View.GONE);
      updateFabVisibility(currentFragment);
    }

    Fragment nextFragment = null;
    String fragmentTag = "";

    switch (item.getItemId()) {
      case R.id.navigation_home:
        nextFragment = homeFragment;
        fragmentTag = "home";
        break;
      case R.id.navigation_neighborhood:
        nextFragment = neighborhoodFragment;
        fragmentTag = "neighborhood";
        break;
      case R.id.navigation_news:
        nextFragment = newsFragment;
        fragmentTag = "news";
        break;
      case R.id.navigation_business:
        nextFragment = businessFragment;
        fragmentTag = "business";
        break;
    }

    return showFragment(nextFragment, fragmentTag);
  }

  /**
   * Closes the extra menu and clears every bottom tab, since none of these screens is a tab. It
   * then maps ten item ids to fragments; an unmatched id returns false from showFragment.
   */
  private boolean onExtraMenuItemSelected(MenuItem item) {
    if (extraMenuContainer.getVisibility() == View.VISIBLE) {
      extraMenuContainer.setVisibility(View.GONE);
      updateFabVisibility(currentFragment);
    }

    // Any active bottom navigation must be deactivated.
    bottomNavigationView.getMenu().setGroupCheckable(0, true, false);
    for (int i = 0; i < bottomNavigationView.getMaxItemCount(); i++) {
      bottomNavigationView.getMenu().getItem(i).setChecked(false);
    }
    bottomNavigationView.getMenu().setGroupCheckable(0, true, true);

    Fragment nextFragment = null;
    String fragmentTag = "";

    switch (item.getItemId()) {
      case R.id.navigation_real_estate:
        nextFragment = realEstateFragment;
        fragmentTag = "real_estate";
        break;
      case R.id.navigation_product_price:
        nextFragment = productPriceFragment;
        fragmentTag = "product_price";
        break;
      case R.id.navigation_for_sale:
        nextFragment = forSaleFragment;
        fragmentTag = "for_sale";
        break;
      case R.id.navigation_searching_for:
        nextFragment = searchingForFragment;
        fragmentTag = "searching_for";
        break;
      case R.id.navigation_business_promotion:
        nextFragment = businessPromotionFragment;
        fragmentTag = "business_promotion";
        break;
      case R.id.navigation_business_products:
        nextFragment = businessProductsFragment;
        fragmentTag = "business_products";
        break;
      case R.id.navigation_neighbors:
        nextFragment = neighborsFragment;
        fragmentTag = "neighbors";
        break;
      case R.id.navigation_public_agencies:
        nextFragment = publicAgenciesFragment;
        fragmentTag = "public_agencies";
        break;
      case R.id.navigation_groups:
        nextFragment = groupsFragment;
        fragmentTag = "groups";
        break;
      case R.id.navigation_obituary:
        nextFragment = obituaryFragment;
        fragmentTag = "obituary";
        break;
    }

    return showFragment(nextFragment, fragmentTag);
  }

  /**
   * Hides the top navigation view and closes both menus for every item. Saved and personal list
   * items make the view visible again and switch fragments in place. Profile, settings, my
   * business and messages open separate activities. Always returns true.
   */
  private boolean onTopMenuItemSelected(MenuItem item) {
    topNavigationView.setVisibility(View.GONE);

    topMenuTransformLayout.finishTransform();
    extraMenuContainer.setVisibility(View.GONE);

    switch (item.getItemId()) {
      case R.id.nav_profile:
        navigateTo(".ui.profile.MyProfileActivity", false, false, null, "left2right");
        break;
      case R.id.nav_bookmarks:
      case R.id.nav_my_posts:
      case R.id.nav_my_listings:
      case R.id.nav_my_created_groups:
      case R.id.nav_my_groups:
      case R.id.nav_my_obituaries:
      case R.id.nav_saved_listings:
      case R.id.nav_saved_business:
        topNavigationView.setVisibility(View.VISIBLE);

        if (extraMenuContainer.getVisibility() == View.VISIBLE) {
          extraMenuContainer.setVisibility(View.GONE);
          updateFabVisibility(currentFragment);
        }

        // Any active bottom navigation must be deactivated.
        bottomNavigationView.getMenu().setGroupCheckable(0, true, false);
        for (int i = 0; i < bottomNavigationView.getMaxItemCount(); i++) {
          bottomNavigationView.getMenu().getItem(i).setChecked(false);
        }
        bottomNavigationView.getMenu().setGroupCheckable(0, true, true);

        if (item.getItemId() == R.id.nav_bookmarks) {
          showFragment(bookmarksFragment, "bookmarks");
        } else if (item.getItemId() == R.id.nav_saved_listings) {
          showFragment(savedListingsFragment, "saved_listings");
        } else if (item.getItemId() == R.id.nav_saved_business) {
          showFragment(savedBusinessFragment, "saved_business");
        } else if (item.getItemId() == R.id.nav_my_posts) {
          showFragment(myPostsFragment, "my_posts");
        } else if (item.getItemId() == R.id.nav_my_listings) {
          showFragment(myListingsFragment, "my_listings");
        } else if (item.getItemId() == R.id.nav_my_created_groups) {
          showFragment(myCreatedGroupsFragment, "my_created_groups");
        } else if (item.getItemId() == R.id.nav_my_groups) {
          showFragment(myGroupsFragment, "my_groups");
        } else if (item.getItemId() == R.id.nav_my_obituaries) {
          showFragment(myObituariesFragment, "my_obituaries");
        }
        break;
      case R.id.nav_settings:
        navigateTo(".ui.settings.SettingsActivity", false, false, null, "left2right");
        break;
      case R.id.nav_my_business:
        navigateTo(".ui.business.MyBusinessActivity", false, false, null, "left2right");
        break;
      case R.id.nav_messages:
        navigateTo(".ui.messages.MessagesActivity", false, false, null, "left2right");
        break;
    }

    return true;
  }

  /**
   * Briefly disables the tapped view through AppUtils, closes the top menu, and opens the profile
   * screen with the user's nicename as the only extra.
   */
  private void openProfile(UserInfo userInfo, View view) {
    AppUtils.disableTemporarily(view);

    topMenuTransformLayout.finishTransform();

    Map<String, Object> extra = new HashMap<>();
    extra.put("user_nicename", userInfo.getUserNicename());
    navigateTo(".ui.profile.ProfileActivity", false, false, extra, "left2right");
  }

  /**
   * Method to execute when user click the close menu
   */
  private void onCloseMenuClick(View view) {
    AppUtils.disableTemporarily(view);
    topMenuTransformLayout.finishTransform();
  }

  /**
   * Method to execute when user click the Fab Top Menu
   */
  private void onTopMenuFabClick(View view) {
    AppUtils.disableTemporarily(view);
    topMenuTransformLayout.startTransform();
    extraMenuContainer.setVisibility(View.GONE);
  }

  /**
   * Method to execute when user click the top Menu
   */
  private void onTopMenuClick(View view) {
    AppUtils.disableTemporarily(view);
    topMenuTransformLayout.finishTransform();
  }

  /**
   * Method to execute when user click the extra Menu overlay
   */
  private void onExtraMenuOverlayClick(View view) {
    AppUtils.disableTemporarily(view);
    extraMenuContainer.setVisibility(View.GONE);
    updateFabVisibility(currentFragment);
  }

  /**
   * The stored new_version value is the earliest time, in epoch milliseconds, when the notice may
   * show again; 0 means it was never set. Example: a notice shown at time T stores T plus 1800000.
   * Calls before T plus 30 minutes skip both the notice and saveIpAddress.
   */
  private void checkForUpdate(Boolean needUpdate) {
    MMKV kv = MMKV.defaultMMKV();

    long newVersionTime = kv.decodeLong("new_version", 0);

    // Check whether the reminder delay has passed
    if (newVersionTime == 0 || System.currentTimeMillis() > newVersionTime) {
      if (needUpdate) {
        showSuccessMessage(getString(R.string.there_is_a_new_version));

        // Remind again in 30 minutes
        kv.encode("new_version", System.currentTimeMillis() + 1800000);
      }

      // saveIpAddress runs whenever the delay has passed, whether or not an update is needed.
      saveIpAddress();
    }
  }

  // Notification Area

  public void showSuccessMessage(final String text) {
    // Hides the loading indicator even when nothing is shown. Empty or null text, or a null
    // builder, shows no notice. The colors come from the theme's success attributes.
    hideLoading();

    if (!TextUtils.isEmpty(text)) {
      if (notifier != null) {
        notifier.message(text)
          .messageColor(AppUtils.resolveThemeColor(R.attr.success_color, context))
          .backgroundColor(AppUtils.resolveThemeColor(R.attr.success_bg_color, context))
          .show();
      }
    }
  }

  public void showErrorMessage(final String text) {
    // Like showSuccessMessage, this hides loading first and returns early on empty or null text.
    // The colors come from the theme's danger attributes.
    hideLoading();

    if (TextUtils.isEmpty(text)) {
      return;
    }

    if (notifier != null) {
      String errorMessage = text;

      // Any text containing Unable to resolve is replaced with the localized no-connection
      // message, a connection hint and a tap-to-continue line. All other text is shown as given.
      if (errorMessage.contains("Unable to resolve")) {
        errorMessage = getString(R.string.there_is_no_internet_connection) + " " + getString(R.string.make_sure_your_internet_is_smooth) + "\n\n" + getString(R.string.touch_the_screen_anywhere_to_continue);
      }

      notifier.message(errorMessage)
        .messageColor(AppUtils.resolveThemeColor(R.attr.danger_color, context))
        .backgroundColor(AppUtils.resolveThemeColor(R.attr.danger_bg_color, context))
        .show();
    }
  }

  /**
   * Chooses the create screen from currentFragment. The group fragments open group creation,
   * obituary fragments open obituary creation, and everything else opens post creation with
   * category extras. Example: on the for-sale fragment it sends post_type message with the
   * for-sale permalink. On the home feed, a user with a business village id gets the post-type
   * sheet instead.
   */
  public void createPost(View view) {
    AppUtils.disableTemporarily(view);

    // Create a Group
    if (currentFragment == myCreatedGroupsFragment ||
      currentFragment == groupsFragment ||
      currentFragment == myGroupsFragment) {
      navigateTo(".ui.groups.CreateGroupActivity", false, false, null, "no");
      // Create announcement
    } else if (currentFragment instanceof ObituaryFragment) {
      navigateTo(".ui.obituary.CreateObituaryActivity", false, false, null, "no");
    } else {
      Map<String, Object> extra = new HashMap<>();
      extra.put("post_type", "message");
      // On the news fragment, a user with a non-empty business village id chooses personal or
      // business in the sheet, and onPostTypeSelected re-adds the news category. Other users post
      // straight into news.
      if (currentFragment == newsFragment) {
        if (MyApplication.getInstance().userSettings.getBusinessVillageId().length() > 0) {
          showPostTypePicker();
          return;
        } else {
          extra.put("main_category_permalink", "news");
          extra.put("main_category", getString(R.string.title_news));
        }
      } else if (currentFragment == searchingForFragment) {
        extra.put("main_category_permalink", "searching-for");
        extra.put("main_category", getString(R.string.title_searching_for));
      } else if (currentFragment == forSaleFragment) {
        extra.put("main_category_permalink", "for-sale");
        extra.put("main_category", getString(R.string.title_for_sale));
      } else if (currentFragment == businessPromotionFragment) {
        // Promotion and product posts are always sent as message-business, with no picker,
        // overwriting the default post_type set above.
        extra.put("post_type", "message-business");
        extra.put("main_category_permalink", "promotion");
        extra.put("main_category", getString(R.string.title_business_promotion));
      } else if (currentFragment == businessProductsFragment) {
        extra.put("post_type", "message-business");
        extra.put("main_category_permalink", "product");
        extra.put("main_category", getString(R.string.title_business_products));
      } else {
        // If the user is a business owner AND
        // the content of the notes on the screen is not dedicated to business news,
        // then the person concerned is asked to select whether the post will be posted on a personal or business account.
        if (MyApplication.getInstance().userSettings.getBusinessVillageId().length() > 0) {
          showPostTypePicker();
          return;
        } else {
          extra.put("post_type", "message");
        }
      }

      navigateTo(".ui.posts.CreatePostActivity", false, false, extra, "no");
    }
  }

  @SuppressLint("DetachAndAttachSameFragment")
  public void refreshFragment(String tag) {
    FragmentManager fragmentManager = getSupportFragmentManager();
    Fragment fragment = fragmentManager.findFragmentByTag(tag);

    if (fragment == null) {
      return;
    }

    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.detach(fragment).commitNow();
    // A committed transaction cannot be reused, so re-attach in a new one
    fragmentManager.beginTransaction().attach(fragment).commitNow();
  }

  /**
   * Writes a fixed log line and then starts the activity. The log line is written even when intent
   * is null; in that case no activity is started.
   */
  public static void startActivityWithLogging(Activity activity, Intent intent) {
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
    if (intent == null) {
      return;
    }
    activity.startActivity(intent);
  }

  /**
   * Returns the general search text with surrounding spaces trimmed; an all-space entry gives an
   * empty string.
   */
  public String getSearchText() {
    return searchInput.getText().toString().trim();
  }

  /**
   * Returns the trimmed business search text, the key read by the business screen's search.
   */
  public String getBusinessSearchText() {
    return businessSearchInput.getText().toString().trim();
  }

  /**
   * Returns the trimmed product price search text.
   */
  public String getProductSearchText() {
    return productSearchInput.getText().toString().trim();
  }

  /**
   * Returns the trimmed property search text.
   */
  public String getPropertySearchText() {
    return propertySearchInput.getText().toString().trim();
  }

  /**
   * Returns the fragment last chosen by showFragment, or home before any switch.
   */
  public Fragment getCurrentFragment() {
    return currentFragment;
  }
}
