/*
 * Drives MainActivity's post lists against the test server: posts are made through the app's own
 * API client as signed-up users, then lists are opened from the bottom navigation, the extra menu,
 * the top menu or the search field and scrolled until a wanted post appears with no unwanted one
 * before it. Further tests check like counts after rows are rebound, deletion, empty and error
 * states, and races, using an OkHttp interceptor that holds every server answer until a latch is
 * released. Texts carry a nanoTime suffix so posts left on the shared server by other tests never
 * match.
 */
package app.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps.tetanggamu.MainActivity;
import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.apps.tetanggamu.TestServer;
import com.apps.tetanggamu.Ui;
import com.apps.tetanggamu.Users;
import com.apps.tetanggamu.Views;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.skydoves.powerspinner.PowerSpinnerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import model.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The post lists of MainActivity, reached from its bottom navigation, extra menu, top menu and search field. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    @Before
    public void setUp() throws Exception {
        // Every test needs the test server up before it signs up.
        TestServer.ensureRunning();
    }

    /** Posts as the logged-in user, in their village (main category ids of assets/json/categories.json). */
    private static String post(String mainCategory, String category, String text) throws Exception {
        // The village id comes from the settings of the logged-in user, so whoever signed up or
        // was switched to last decides who may see the post.
        return post(MyApplication.getInstance().userSettings.getVillageId(), mainCategory, category, text);
    }

    /** Posts as the logged-in user, visible to this village ("0": to anyone). */
    private static String post(String village, String mainCategory, String category, String text) throws Exception {
        MyApplication app = MyApplication.getInstance();
        Users.call(cb -> app.apiClient.saveUserPost("", "message", mainCategory, category, village,
                text, text, "", "15000", false, "", "", "", "", "", cb));
        // The text is returned so callers can look for it in the list.
        return text;
    }

    private static String unique(String text) {
        return text + " " + System.nanoTime();
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps an item of the bottom navigation (nav_view) or of a NavigationView menu. */
    private static void tap(MainActivity main, int menuView, int item) {
        View v = main.findViewById(menuView);
        Menu menu = v instanceof NavigationView ? ((NavigationView) v).getMenu() : ((BottomNavigationView) v).getMenu();
        menu.performIdentifierAction(item, 0);
        // Running the main looper's queued work finishes the fragment change before the caller
        // looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void extraMenu(MainActivity main, int item) {
        // The extra item of the bottom bar only opens the extra menu panel; the wanted item is
        // then tapped in that panel.
        tap(main, R.id.nav_view, R.id.navigation_extra);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_extra_menu).getVisibility());
        tap(main, R.id.navigation_extra_menu, item);
    }

    private static View screen(MainActivity main) {
        return main.getCurrentFragment().requireView();
    }

    /** The view under root showing this text, or null. */
    private static View find(View root, String text) {
        // Matching is by substring, depth-first, and the first match wins, so a unique text found
        // anywhere in a row finds that row.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Scrolls down the current list until a row shows text, failing if a row shows not (a post made later, which
     * would come first) before it.
     */
    private static void shows(MainActivity main, String text, String not) throws InterruptedException {
        Ui.waitFor(() -> {
            RecyclerView list = screen(main).findViewById(R.id.recycler_view);
            // Checked on every pass, before the scroll, so the unwanted text fails the test if it
            // shows up at any point before the wanted one.
            assertNull(not == null ? null : find(list, not));
            if (find(list, text) != null) return true;
            // Scrolls half the list's height per pass, which is how later pages are reached.
            list.scrollBy(0, list.getHeight() / 2);
            return false;
        });
    }

    @Test
    public void homeFeedShowsPostsPagesOnScrollAndRefreshesOnPull() throws Exception {
        Users.signUp("home", Users.VILLAGE);
        // Made before the ten posts below, so at least ten newer posts come ahead of it.
        String oldest = post("1", "0", unique("Kerja bakti"));
        for (int i = 0; i < 10; i++) post("1", "0", unique("Kabar " + i));
        MainActivity main = start();
        shows(main, "Kabar 9", null);
        // page 1 holds the ten newer posts: the oldest comes with page 2, on scrolling
        shows(main, oldest, null);

        String fresh = post("1", "0", unique("Ronda malam"));
        // The post made after the list loaded is expected once the pull is done.
        Ui.pull(screen(main).findViewById(R.id.swipe_container));
        shows(main, fresh, null);
    }

    @Test
    public void likingAPostThatTookTheRowOfALikedOneCountsFromItsOwnLikes() throws Exception {
        // Posts, oldest first: nine Info posts, the plain Lomba post, the liked Bazar post, then
        // Arisan; newest first in the feed, Arisan should sit directly above Bazar and Lomba
        // directly below it.
        Users.signUp("penulis", Users.VILLAGE);
        for (int i = 0; i < 9; i++) post("1", "0", unique("Info " + i));
        String plain = post("1", "0", unique("Lomba"));
        String liked = ((JSONObject) Users.call(cb -> MyApplication.getInstance().apiClient.saveUserPost("", "message", "1", "0",
                Users.VILLAGE, "Bazar", "Bazar", "", "", false, "", "", "", "", "", cb)).getParsedData()).getString("id");
        // The author likes Bazar, so its count is 1 while the plain post's is 0.
        Users.call(cb -> MyApplication.getInstance().apiClient.saveUserPostLike(liked, cb));
        String first = post("1", "0", unique("Arisan"));
        Users.signUp("pembaca", Users.VILLAGE);
        MainActivity main = start();
        RecyclerView list = screen(main).findViewById(R.id.recycler_view);
        int row = Ui.waitFor(() -> {
            int bazar = rowOf(list, "Bazar");
            // Waits until Bazar is on a row below the top with its one like shown; position 0
            // would leave no post above to hide.
            return bazar > 0 && "1".equals(likes(list, bazar)) ? bazar : null;
        });

        // hiding the post above moves the liked one up, then the last page's arrival binds every row afresh
        list.getLayoutManager().findViewByPosition(row - 1).findViewById(R.id.btn_bottom_sheet).performClick();
        Ui.waitFor(() -> find(main.getWindow().getDecorView(), main.getString(R.string.action_hide_post))).performClick();
        Ui.waitFor(() -> rowOf(list, first) < 0);
        PostListFragment feed = (PostListFragment) main.getCurrentFragment();
        // Keeps scrolling to the bottom until the fragment reports the last page came and nothing
        // is loading.
        Ui.waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            Views.withText(list, "");
            return feed.reachedEnd && !feed.isLoading();
        });
        list.scrollToPosition(0);
        // After the hide, Lomba has moved up into the row Bazar held.
        Ui.waitFor(() -> rowOf(list, plain) == row);
        list.getLayoutManager().findViewByPosition(row).findViewById(R.id.tv_like).performClick();
        // The plain post counts from its own zero, so one like shows 1, not the 2 a count carried
        // over from Bazar would give.
        assertEquals("1", likes(list, row));
    }

    /** The position of the laid-out row that shows this text, or -1. */
    private static int rowOf(RecyclerView list, String text) {
        Views.withText(list, "");
        for (int i = 0; i < list.getChildCount(); i++) {
            // Gives the adapter position of the matching laid-out row, not its child index.
            if (find(list.getChildAt(i), text) != null) return list.getChildAdapterPosition(list.getChildAt(i));
        }
        return -1;
    }

    /** The like count that this row of the list shows, once laid out; "" while it shows none. */
    private static String likes(RecyclerView list, int position) {
        Views.withText(list, "");
        View row = list.getLayoutManager().findViewByPosition(position);
        // Null while the row is not laid out, which the caller's comparison treats as not yet.
        if (row == null) return null;
        TextView likes = row.findViewById(R.id.tv_likes);
        return likes.getVisibility() == View.VISIBLE ? likes.getText().toString() : "";
    }

    @Test
    public void neighbourhoodFeedKeepsToTheVillageAndNewsTabToNews() throws Exception {
        // The second user signs up in another village and posts there; Users.use then switches
        // back to the first user.
        UserInfo me = Users.signUp("tetangga", Users.VILLAGE);
        String here = post("1", "0", unique("Posyandu Cihapit"));
        String sale = post("3", "31", unique("Kulkas bekas"));
        Users.signUp("seberang", "3273102");
        String elsewhere = post("1", "0", unique("Pasar Citarum"));
        Users.use(me);
        MainActivity main = start();
        // the home feed leaves out posts for another village
        shows(main, here, elsewhere);

        tap(main, R.id.nav_view, R.id.navigation_neighborhood);
        // The neighbourhood tab leaves out the other village's post too.
        shows(main, here, elsewhere);

        tap(main, R.id.nav_view, R.id.navigation_news);
        // The news tab leaves out the post of main category 3.
        shows(main, here, sale);
    }

    @Test
    public void forSaleFiltersByCategoryAndVillageAndSearchingForLists() throws Exception {
        UserInfo me = Users.signUp("pembeli", Users.VILLAGE);
        String wanted = post("2", "0", unique("Dicari tukang"));
        String bike = post("3", "32", unique("Motor Cihapit"));
        String fridge = post("3", "31", unique("Kulkas Cihapit"));
        Users.signUp("penjual", "3273102");
        // Posted for village "0", so it is visible beyond the poster's village.
        String farBike = post("0", "3", "32", unique("Motor Citarum"));
        Users.use(me);
        MainActivity main = start();

        extraMenu(main, R.id.navigation_for_sale);
        shows(main, fridge, null);
        ((PowerSpinnerView) screen(main).findViewById(R.id.sv_category)).selectItemByIndex(2);
        // Spinner index 2 keeps the bike's category and drops the fridge's.
        shows(main, bike, fridge);
        // The far-away bike still shows while the audience spinner is untouched.
        shows(main, farBike, null);
        ((PowerSpinnerView) screen(main).findViewById(R.id.sv_audience)).selectItemByIndex(1);
        // Audience index 1 keeps to the user's village, so the far bike must not come before the
        // near one.
        shows(main, bike, farBike);

        extraMenu(main, R.id.navigation_searching_for);
        // The searching-for list holds the main category 2 post and not the fridge post.
        shows(main, wanted, fridge);
    }

    @Test
    public void businessPromotionsAndProductsList() throws Exception {
        Users.signUp("usaha", Users.VILLAGE);
        String promo = post("4", "0", unique("Diskon bakso"));
        String product = post("5", "0", unique("Keripik pedas"));
        // Made after the product post, so on the products list it would come first if promotions
        // leaked in.
        String promo2 = post("4", "0", unique("Gratis ongkir"));
        MainActivity main = start();

        extraMenu(main, R.id.navigation_business_promotion);
        shows(main, promo, product);

        extraMenu(main, R.id.navigation_business_products);
        shows(main, product, promo2);
    }

    @Test
    public void searchFieldListsMatchingPosts() throws Exception {
        Users.signUp("cari", Users.VILLAGE);
        // The word alone is unique, so only the matching post contains it.
        String word = "layangan" + System.nanoTime();
        String match = post("1", "0", "Lomba " + word);
        String other = post("1", "0", unique("Lomba balap karung"));
        MainActivity main = start();

        EditText search = main.findViewById(R.id.et_search);
        search.setText(word);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(main.getCurrentFragment() instanceof SearchResultsFragment);
        shows(main, match, other);
        // search results light no bottom item; a tab chosen then lights alone
        Menu bottom = ((BottomNavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertEquals(Collections.emptyList(), checked(bottom));
        main.findViewById(R.id.navigation_news).performClick();
        assertEquals(Collections.singletonList(R.id.navigation_news), checked(bottom));
    }

    private static List<Integer> checked(Menu menu) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).isChecked()) ids.add(menu.getItem(i).getItemId());
        return ids;
    }

    @Test
    public void topMenuListsMyPostsMyListingsBookmarksAndSavedListings() throws Exception {
        MyApplication app = MyApplication.getInstance();
        UserInfo me = Users.signUp("saya", Users.VILLAGE);
        String myNews = post("1", "0", unique("Kabar saya"));
        String mySale = post("3", "31", unique("Meja saya"));
        Users.signUp("lain", Users.VILLAGE);
        String theirSale = post("3", "31", unique("Sepeda tetangga"));
        String theirNews = post("1", "0", unique("Kabar tetangga"));
        String theirOther = post("1", "0", unique("Kabar lain"));
        // their own list, newest first: the ids of theirNews and theirSale
        JSONArray items = ((JSONObject) Users.call(cb -> app.apiClient.getUserPosts("", 1, "", "", "", false,
                false, false, true, "", "", "", "", cb)).getParsedData()).getJSONArray("items");
        Users.use(me);
        for (int i = 1; i < 3; i++) {
            // Index 0, the newest, is theirOther and stays unbookmarked.
            String id = items.getJSONObject(i).getString("id");
            // Runs as the first user, switched back to above.
            Users.call(cb -> app.apiClient.saveUserPostBookmark(id, "", cb));
        }
        MainActivity main = start();

        tap(main, R.id.navigation_top_menu, R.id.nav_my_posts);
        // My posts leaves out the other user's listing.
        shows(main, myNews, theirSale);
        tap(main, R.id.navigation_top_menu, R.id.nav_my_listings);
        shows(main, mySale, theirSale);
        tap(main, R.id.navigation_top_menu, R.id.nav_bookmarks);
        // Bookmarks leaves out the other user's unbookmarked post.
        shows(main, theirSale, theirOther);
        tap(main, R.id.navigation_top_menu, R.id.nav_saved_listings);
        // Saved listings keeps the bookmarked listing and leaves out the bookmarked news post.
        shows(main, theirSale, theirNews);
    }

    @Test
    public void twoOfMyPostsDeletedOneBeforeTheOtherIsAnsweredBothLeaveTheList() throws Exception {
        Users.signUp("penghapus", Users.VILLAGE);
        String older = post("1", "0", unique("Kabar lama"));
        String newer = post("1", "0", unique("Kabar baru"));
        MainActivity main = start();
        tap(main, R.id.navigation_top_menu, R.id.nav_my_posts);
        shows(main, older, null);
        RecyclerView list = screen(main).findViewById(R.id.recycler_view);
        for (int row = 0; row < 2; row++) {
            // Both confirms are tapped one after the other with no waiting, so the second delete
            // goes out before the first is answered.
            list.getLayoutManager().findViewByPosition(row).findViewById(R.id.tv_delete).performClick();
            Views.tap(Views.dialog(), main.getString(R.string.yes));
        }
        // Both rows must be gone, not only the one answered first.
        Ui.waitFor(() -> rowOf(list, older) < 0 && rowOf(list, newer) < 0);
    }

    @Test
    public void emptyListSaysSoAndServerErrorIsShown() throws Exception {
        Users.signUp("kosong", Users.VILLAGE);
        MainActivity main = start();
        tap(main, R.id.navigation_top_menu, R.id.nav_bookmarks);
        // A new user has no bookmarks, so the empty message shows.
        assertEquals(main.getString(R.string.no_posts_found), notFound(main));

        // the account is gone on the server while the app still holds its session
        Users.call(cb -> MyApplication.getInstance().apiClient.deleteAccount(cb));
        tap(main, R.id.navigation_top_menu, R.id.nav_my_posts);
        // The failed load shows the reload hint instead of the empty message, and a dialog asks to
        // log in again.
        assertEquals(main.getString(R.string.swipe_down_to_reload_content), notFound(main));
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Please log in again"));
    }

    /** From now on the server's answers are held back until the latch is released. */
    private static CountDownLatch holdAnswers(MyApplication app) {
        CountDownLatch release = new CountDownLatch(1);
        // Only calls made through the replaced client are held; the interceptor blocks OkHttp's
        // worker thread, not the main thread.
        app.httpClient = app.httpClient.newBuilder().addInterceptor(chain -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                // An interceptor may throw only IOException, so the interruption is wrapped.
                throw new IOException(e);
            }
            return chain.proceed(chain.request());
        }).build();
        return release;
    }

    /** Releases the held answers and waits until they all wait on the main thread, without running them. */
    private static void answer(MyApplication app, CountDownLatch held) throws InterruptedException {
        held.countDown();
        while (app.httpClient.dispatcher().runningCallsCount() > 0) Thread.sleep(10);
    }

    @Test
    public void emptyListAnsweredAsTheAppClosesIsLeftAlone() throws Exception {
        Users.signUp("pergi", Users.VILLAGE);
        MyApplication app = MyApplication.getInstance();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        CountDownLatch held = holdAnswers(app);
        // The bookmarks request is held, so its empty answer cannot be handled before the activity
        // is torn down.
        tap(main.get(), R.id.navigation_top_menu, R.id.nav_bookmarks);
        answer(app, held);
        main.pause().stop().destroy();
        // The queued answer runs now, after destroy; the test passes as long as handling it throws
        // nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pullWhileAPageIsOnItsWayListsEachPostOnce() throws Exception {
        Users.signUp("tarik", Users.VILLAGE);
        post("1", "0", unique("Siskamling"));
        MyApplication app = MyApplication.getInstance();
        MainActivity main = start();
        CountDownLatch held = holdAnswers(app);
        tap(main, R.id.navigation_top_menu, R.id.nav_my_posts);
        // The pull asks for the first page again while the first request is still held, so two
        // answers for the same page arrive together.
        Ui.pull(screen(main).findViewById(R.id.swipe_container));
        answer(app, held);
        shadowOf(Looper.getMainLooper()).idle();
        // One post was made, so a duplicate would show as 2.
        assertEquals(1, ((PostListFragment) main.getCurrentFragment()).postAdapter.getItemCount());
    }

    private static String notFound(MainActivity main) throws InterruptedException {
        return Ui.waitFor(() -> {
            TextView t = screen(main).findViewById(R.id.tv_not_found);
            // Null while the not-found view is hidden, so the wait continues.
            return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
        });
    }
}
