/*
 * Drives the posts screens under Robolectric against the TestServer. Tests sign up one or two
 * users, seed posts and comments through ApiClient, and then act through MainActivity's feed,
 * UserPostActivity and CreatePostActivity. They check the screens, dialogs, toasts and started
 * intents, as well as what the server returns afterwards. The view helpers walk the decor view
 * tree: rowIn and contains locate a feed row by its text inside any RecyclerView, and find and
 * findLast search for an exact TextView text from either end. row and textAt force a layout so
 * that a given adapter position has a bound holder. The tests rely on each Users.signUp making the
 * new user the one that later calls and screens act as, so a post written by one user can then be
 * read by another.
 */
package com.apps.tetanggamu.ui.posts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.tetanggamu.MainActivity;
import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.apps.tetanggamu.TestServer;
import com.apps.tetanggamu.Ui;
import com.apps.tetanggamu.Users;
import com.apps.tetanggamu.Views;
import com.apps.tetanggamu.ui.messages.MessageActivity;
import com.skydoves.powerspinner.PowerSpinnerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import app.network.ApiClient;
import model.UserInfo;

@RunWith(RobolectricTestRunner.class)
public class PostsTest {
    /**
     * The app's own ApiClient instance, taken from MyApplication once the server is up.
     */
    private ApiClient api;

    @Before
    public void setUp() throws Exception {
        TestServer.ensureRunning();
        api = MyApplication.getInstance().apiClient;
    }

    /** A news post by the signed-in user, as the server gives it (the JSON a feed row hands on). */
    private JSONObject newPost(String title) throws Exception {
        // Returns the server's parsed reply for the new post. Tests read its id, post_title and
        // encrypted_id.
        return (JSONObject) Users.call(cb -> api.saveUserPost("", "message", "1", "", "0", title,
                "Ada yang kehilangan kucing oranye di dekat pasar?", "", "", false, "", "", "", "", "", cb)).getParsedData();
    }

    /** My posts on the server. */
    private JSONArray myPosts() throws Exception {
        // Returns only the items array of the first page. Tests treat index 0 as the post just
        // saved or edited, and the length as this user's post count.
        JSONObject d = (JSONObject) Users.call(cb -> api.getUserPosts("", 1, "", "", "", false, false, false, true, "", "", "", "", cb)).getParsedData();
        return d.getJSONArray("items");
    }

    /** The home feed's row showing this post, after MainActivity loaded it. */
    public static View feedRow(Activity home, String text, int id) throws InterruptedException {
        // Searches the whole window on each poll, since the feed's RecyclerView can sit anywhere
        // in the view tree, and returns the view with the given id from the matching row.
        return Ui.waitFor(() -> rowIn(home.getWindow().getDecorView(), text, id));
    }

    /**
     * Walks the view tree depth first. On reaching a RecyclerView it lays the list out and checks
     * its rows instead of recursing further into it. In any other ViewGroup it stops at the first
     * child subtree that yields a view.
     */
    private static View rowIn(View v, String text, int id) {
        if (v instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) v;
            // laid out tall, so that every row of the page is bound
            list.measure(1080, 6000);
            // A 6000-pixel-high layout binds far more rows than a 1920-pixel one would, so rows
            // further down the loaded page can be matched without scrolling.
            list.layout(0, 0, 1080, 6000);
            for (int i = 0; i < list.getChildCount(); i++) {
                View r = list.getChildAt(i);
                // A row matches on an exact TextView text or on any TextView that contains the
                // text. The first matching row ends the search, and its view with the given id is
                // returned, which is null if that row has no such id.
                if (find(r, text) != null || contains(r, text)) return r.findViewById(id);
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = rowIn(((ViewGroup) v).getChildAt(i), text, id);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Substring match over every TextView under v, depth first; it returns true on the first hit.
     */
    private static boolean contains(View v, String text) {
        if (v instanceof TextView) return ((TextView) v).getText().toString().contains(text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (contains(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Opens the post from its home-feed row, as a user does. */
    private static UserPostActivity open(JSONObject post) throws InterruptedException {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        feedRow(home, post.optString("post_title"), R.id.tv_description).performClick();
        return Robolectric.buildActivity(UserPostActivity.class, Ui.nextScreen(home)).setup().get();
    }

    /**
     * Measures and lays out the list at 1080 by 1920 on each poll so that the holder for that
     * adapter position gets bound. In these tests position 0 is the post itself and the comments
     * follow from position 1.
     */
    private static View row(Activity a, int position, int id) throws InterruptedException {
        RecyclerView list = a.findViewById(R.id.recycler_view);
        return Ui.waitFor(() -> {
            list.measure(1080, 1920);
            list.layout(0, 0, 1080, 1920);
            RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
            return h == null ? null : h.itemView.findViewById(id);
        });
    }

    /**
     * Uses the same layout as row() but does not wait. It gives "" when the position has no holder
     * yet, so it can sit inside a waitFor predicate that compares text.
     */
    private static String textAt(Activity a, int position) {
        RecyclerView list = a.findViewById(R.id.recycler_view);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        return h == null ? "" : ((TextView) h.itemView.findViewById(R.id.tv_comments)).getText().toString();
    }

    /**
     * Returns the first TextView whose whole text equals text, in child order and depth first, or
     * null when there is none.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Uses the same exact match as find, but children are tried from last to first, so the match
     * added last under a parent is found before an earlier one with the same text.
     */
    private static View findLast(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View f = findLast(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Clicks the exact-text view in the latest dialog; if the text is absent, find returns null
     * and the click throws a NullPointerException. The constant-true waitFor then passes through
     * that helper once before the caller goes on.
     */
    private static void clickInDialog(String text) throws InterruptedException {
        Dialog d = ShadowDialog.getLatestDialog();
        find(d.getWindow().getDecorView(), text).performClick();
        Ui.waitFor(() -> true);
    }

    /**
     * Yields the text once the latest dialog shows it exactly, and null otherwise, so the wait
     * holds until the message appears.
     */
    private static String dialogShows(String text) throws InterruptedException {
        return Ui.waitFor(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null ? text : null);
    }

    /**
     * Creates a post through the FAB form with a photo. It checks the saved record, and that the
     * same file is listed first among the user's photos.
     */
    @Test
    public void createsAPostWithAPhotoFromTheFab() throws Exception {
        UserInfo me = Users.signUp("penulis", Users.VILLAGE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.fab_bottom).performClick();
        CreatePostActivity a = Robolectric.buildActivity(CreatePostActivity.class, Ui.nextScreen(home)).setup().get();
        ((PowerSpinnerView) a.findViewById(R.id.sv_category)).selectItemByIndex(1);
        ((EditText) a.findViewById(R.id.et_title)).setText("Kucing hilang di Cihapit");
        ((EditText) a.findViewById(R.id.et_description)).setText("Kucing oranye hilang sejak kemarin sore dekat pasar.");
        ((PowerSpinnerView) a.findViewById(R.id.sv_visible_to)).selectItemByIndex(1);
        // The photo button is found by its visible text. Ui.pick then supplies an image, and
        // rl_photo1 becoming visible shows that the image was accepted.
        Views.tap(a.getWindow().getDecorView(), "Add photo");
        Ui.pick(a);
        View photo = a.findViewById(R.id.rl_photo1);
        Ui.waitFor(() -> photo.getVisibility() == View.VISIBLE);
        a.findViewById(R.id.btnForm).performClick();
        // After a successful save the form starts MainActivity.
        assertEquals(MainActivity.class.getName(), Ui.nextScreen(a).getComponent().getClassName());
        JSONObject saved = myPosts().getJSONObject(0);
        assertEquals("Kucing hilang di Cihapit", saved.getString("post_title"));
        // Category index 1 of the spinner for an ordinary post must be stored under the news
        // permalink.
        assertEquals("news", saved.getString("main_category_permalink"));
        assertTrue(saved.getString("files").contains("/files/post/"));
        JSONObject photos = (JSONObject) Users.call(cb -> api.getUserPhotos(me.getUserNicename(), 1, cb)).getParsedData();
        // The user's photo list must start with the post's files path, so the uploaded picture is
        // recorded there too.
        assertEquals(saved.getString("files"), photos.getJSONArray("items").getJSONObject(0).getString("permalink"));
    }

    /**
     * Gives the signed-in user a business, then checks that the FAB's business choice leads to a
     * message-business post saved with that business id and village.
     */
    @Test
    public void postsAsABusinessFromTheFab() throws Exception {
        UserInfo owner = Users.signUp("pemilik", Users.VILLAGE);
        JSONObject biz = (JSONObject) Users.call(cb -> api.saveBusiness("", "Warung Kopi Cihapit", "Jl. Cihapit 3", "", "Jawa Barat",
                "Kota Bandung", "Bandung Wetan", Users.VILLAGE, "40114", "Cihapit", "Indonesia", "+62-812-0000-9999", "", "", "1", "11",
                "-6.9", "107.6", "Kopi dan roti bakar setiap pagi", "", "publish", cb)).getParsedData();
        // The business fields are set on the local UserInfo and handed to Users.use before
        // MainActivity is built, so the screen starts with this business on the user.
        owner.setBusinessId(biz.getString("business_id"));
        owner.setBusinessVillageId(Users.VILLAGE);
        owner.setBusinessVillage("Cihapit");
        Users.use(owner);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.fab_bottom).performClick();
        // the sheet lies over the screen, above the bottom navigation's own "business" item
        View business = Ui.waitFor(() -> findLast(home.getWindow().getDecorView(), home.getString(R.string.title_business)));
        while (!business.hasOnClickListeners()) business = (View) business.getParent();
        business.performClick();
        Intent open = Ui.nextScreen(home);
        assertEquals("message-business", open.getStringExtra("post_type"));
        CreatePostActivity a = Robolectric.buildActivity(CreatePostActivity.class, open).setup().get();
        ((PowerSpinnerView) a.findViewById(R.id.sv_category)).selectItemByIndex(1);
        ((PowerSpinnerView) a.findViewById(R.id.sv_visible_to)).selectItemByIndex(2);
        ((EditText) a.findViewById(R.id.et_title)).setText("Diskon kopi susu");
        ((EditText) a.findViewById(R.id.et_description)).setText("Setiap Senin kopi susu setengah harga untuk warga.");
        a.findViewById(R.id.btnForm).performClick();
        assertEquals(MainActivity.class.getName(), Ui.nextScreen(a).getComponent().getClassName());
        JSONObject saved = myPosts().getJSONObject(0);
        assertEquals(biz.getInt("business_id"), saved.getInt("business_id"));
        // With the business post type, the same category index 1 must map to promotion rather than
        // news.
        assertEquals("promotion", saved.getString("main_category_permalink"));
        assertEquals(Integer.parseInt(Users.VILLAGE), saved.getInt("village_id"));
    }

    @Test
    public void checksTheFieldsAndRemovesAPhoto() throws Exception {
        Users.signUp("penulis", Users.VILLAGE);
        // An intent carrying post_type message is built by hand, and the form is created straight
        // from it without going through MainActivity.
        Intent fab = new Intent().putExtra("post_type", "message");
        CreatePostActivity a = Robolectric.buildActivity(CreatePostActivity.class, fab).setup().get();
        ((EditText) a.findViewById(R.id.et_title)).setText("Pendek");
        // Only a short title is set, so the category, visibility and title checks must each show
        // an error.
        a.findViewById(R.id.btnForm).performClick();
        Ui.waitFor(() -> true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_category_error).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_visible_to_error).getVisibility());
        assertEquals(a.getString(R.string.validator_empty), ((TextView) a.findViewById(R.id.tv_category_error)).getText().toString());
        // isShown is false while the checkbox or any of its parents is hidden, and here it must be
        // hidden for this post type.
        assertFalse(a.findViewById(R.id.cb_product_sold).isShown());
        assertNotNull(((com.google.android.material.textfield.TextInputLayout) a.findViewById(R.id.tl_title)).getError());
        // No next activity shows that the save did not go ahead.
        assertEquals(null, shadowOf(a).getNextStartedActivity());

        Views.tap(a.getWindow().getDecorView(), "Add photo");
        Ui.pick(a);
        View photo = a.findViewById(R.id.rl_photo1);
        Ui.waitFor(() -> photo.getVisibility() == View.VISIBLE);
        ((ViewGroup) photo).getChildAt(1).performClick();
        clickInDialog(a.getString(R.string.yes));
        assertEquals(View.GONE, photo.getVisibility());
    }

    @Test
    public void editsMyPostFromItsPage() throws Exception {
        Users.signUp("penulis", Users.VILLAGE);
        UserPostActivity page = open(newPost("Kerja bakti hari Minggu"));
        // The post made by newPost must describe itself as news visible to anyone.
        assertEquals("News to anyone", ((TextView) row(page, 0, R.id.tv_post_info)).getText().toString());
        row(page, 0, R.id.tv_edit).performClick();
        Intent edit = Ui.nextScreen(page);
        // The edit intent from tv_edit opens the same form, titled News and prefilled with the
        // post's title.
        CreatePostActivity a = Robolectric.buildActivity(CreatePostActivity.class, edit).setup().get();
        assertEquals("News", ((Toolbar) a.findViewById(R.id.tb_toolbar)).getTitle().toString());
        assertEquals("Kerja bakti hari Minggu", ((EditText) a.findViewById(R.id.et_title)).getText().toString());
        ((EditText) a.findViewById(R.id.et_title)).setText("Kerja bakti hari Sabtu");
        a.findViewById(R.id.btnForm).performClick();
        assertEquals(MainActivity.class.getName(), Ui.nextScreen(a).getComponent().getClassName());
        assertEquals("Kerja bakti hari Sabtu", myPosts().getJSONObject(0).getString("post_title"));
        // A count of one shows that the save replaced the post rather than adding a second one.
        assertEquals(1, myPosts().length());
    }

    @Test
    public void opensAPostWithItsCommentsAndReplies() throws Exception {
        Users.signUp("penulis", Users.VILLAGE);
        JSONObject post = newPost("Lampu jalan mati");
        // The first comment has no parent. The second passes the first comment's id as its parent,
        // so it is a reply and must show at position 2, right under the first comment.
        JSONObject first = (JSONObject) Users.call(cb -> api.saveUserPostComment(post.optString("id"), "", "", "Sudah dilaporkan ke RT", "", "", cb)).getParsedData();
        Users.call(cb -> api.saveUserPostComment(post.optString("id"), "", first.optString("id"), "Terima kasih infonya", "", "", cb));
        UserPostActivity a = open(post);
        assertEquals("Sudah dilaporkan ke RT", ((TextView) row(a, 1, R.id.tv_comments)).getText().toString());
        assertEquals("Terima kasih infonya", ((TextView) row(a, 2, R.id.tv_comments)).getText().toString());
    }

    @Test
    public void likesAndUnlikesAPost() throws Exception {
        Users.signUp("penulis", Users.VILLAGE);
        UserPostActivity a = open(newPost("Pasar murah di balai RW"));
        row(a, 0, R.id.tv_like).performClick();
        // The server count is polled. An exception from the call counts as not yet, and the
        // polling goes on.
        Ui.waitFor(() -> {
            try {
                return myPosts().getJSONObject(0).getInt("likes") == 1;
            } catch (Exception e) {
                return false;
            }
        });
        View like = row(a, 0, R.id.tv_like);
        // The second tap is made only after the like view is enabled again.
        Ui.waitFor(like::isEnabled);
        like.performClick();
        Ui.waitFor(() -> {
            try {
                return myPosts().getJSONObject(0).getInt("likes") == 0;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void commentsRepliesEditsAndDeletesAComment() throws Exception {
        Users.signUp("penulis", Users.VILLAGE);
        JSONObject post = newPost("Jadwal posyandu bulan ini");
        UserPostActivity a = open(post);
        EditText input = a.findViewById(R.id.et_comment);
        input.setText("Oke");
        a.findViewById(R.id.ib_send).performClick();
        // "Oke" has three characters, fewer than the minimum of five given to validator_min. So a
        // dialog with that message must appear, and the input must keep its text.
        dialogShows(a.getString(R.string.validator_min, 5));
        assertEquals("Oke", input.getText().toString());

        input.setText("Jam berapa mulainya?");
        a.findViewById(R.id.ib_photo_pick).performClick();
        Ui.pick(a);
        Ui.waitFor(() -> a.findViewById(R.id.rl_photo1).getVisibility() == View.VISIBLE);
        // A comment with both text and a photo. Once it is posted, the input is cleared and the
        // photo holder is hidden.
        a.findViewById(R.id.ib_send).performClick();
        TextView first = (TextView) row(a, 1, R.id.tv_comments);
        Ui.waitFor(() -> first.getText().toString().equals("Jam berapa mulainya?"));
        assertEquals("", input.getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.rl_photo1).getVisibility());

        // The reply must land at position 2, right under its parent at position 1.
        row(a, 1, R.id.tv_reply).performClick();
        input.setText("Jam delapan pagi");
        a.findViewById(R.id.ib_send).performClick();
        Ui.waitFor(() -> textAt(a, 2).equals("Jam delapan pagi"));

        // Editing copies the comment's text back into the input. Sending then updates the same row
        // instead of adding a new one.
        row(a, 2, R.id.tv_edit).performClick();
        assertEquals("Jam delapan pagi", input.getText().toString());
        input.setText("Jam sembilan pagi");
        a.findViewById(R.id.ib_send).performClick();
        Ui.waitFor(() -> textAt(a, 2).equals("Jam sembilan pagi"));

        // After the delete is confirmed, the top comment must still carry the uploaded photo's
        // path. Once the server has caught up, it must have no replies left in childs.
        row(a, 2, R.id.tv_delete).performClick();
        clickInDialog(a.getString(R.string.yes));
        JSONObject page = (JSONObject) Users.call(cb -> api.getUserPostComments(1, post.optString("id"), "", cb)).getParsedData();
        JSONObject top = page.getJSONArray("items").getJSONObject(0);
        assertTrue(top.getString("photos").contains("/files/comment/"));
        Ui.waitFor(() -> {
            try {
                return ((JSONObject) Users.call(cb -> api.getUserPostComments(1, post.optString("id"), "", cb)).getParsedData())
                        .getJSONArray("items").getJSONObject(0).getJSONArray("childs").length() == 0;
            } catch (Exception e) {
                return false;
            }
        });
    }

    /**
     * A second user, not the author, bookmarks and then unbookmarks the post, messages its author,
     * and shares it from the post page.
     */
    @Test
    public void bookmarksReportsAndMessagesAnotherUsersPost() throws Exception {
        UserInfo author = Users.signUp("penulis", Users.VILLAGE);
        JSONObject post = newPost("Sepeda anak ditemukan");
        Users.signUp("pembaca", Users.VILLAGE);
        UserPostActivity a = open(post);
        a.findViewById(R.id.btnActions).performClick();
        Ui.waitFor(() -> find(a.getWindow().getDecorView(), a.getString(R.string.action_add_bookmark))).performClick();
        Ui.waitFor(() -> a.getString(R.string.bookmark_added).equals(ShadowToast.getTextOfLatestToast()));
        Users.call(cb -> api.getUserPostBookmark(post.optString("id"), "news", cb));

        a.findViewById(R.id.btnActions).performClick();
        Ui.waitFor(() -> find(a.getWindow().getDecorView(), a.getString(R.string.action_remove_bookmark))).performClick();
        Ui.waitFor(() -> a.getString(R.string.bookmark_removed).equals(ShadowToast.getTextOfLatestToast()));

        a.findViewById(R.id.btnActions).performClick();
        Ui.waitFor(() -> find(a.getWindow().getDecorView(), a.getString(R.string.action_private_message))).performClick();
        Intent message = Ui.nextScreen(a);
        assertEquals(MessageActivity.class.getName(), message.getComponent().getClassName());
        // The extra is compared in string form. It must be the post author's id, not the reader's.
        assertEquals(author.getId(), String.valueOf(message.getExtras().get("to_user_id")));

        row(a, 0, R.id.tv_share).performClick();
        // Sharing starts a chooser whose wrapped intent carries text containing share/ followed by
        // the post's encrypted_id.
        Intent share = Ui.waitFor(() -> shadowOf(a).getNextStartedActivity());
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("share/" + post.getString("encrypted_id") + "/"));
    }

    /**
     * A second user reports the post from the menu on its feed row, and then reports its comment
     * on the post page.
     */
    @Test
    public void reportsAPostAndAComment() throws Exception {
        Users.signUp("penulis", Users.VILLAGE);
        JSONObject post = newPost("Jual beli akun");
        Users.call(cb -> api.saveUserPostComment(post.optString("id"), "", "", "Hubungi saya segera", "", "", cb));
        Users.signUp("pembaca", Users.VILLAGE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        feedRow(home, post.optString("post_title"), R.id.btn_bottom_sheet).performClick();
        Ui.waitFor(() -> find(home.getWindow().getDecorView(), home.getString(R.string.action_report_post))).performClick();
        // Choosing report from the feed opens the post page with the report dialog already
        // showing.
        UserPostActivity a = Robolectric.buildActivity(UserPostActivity.class, Ui.nextScreen(home)).setup().get();
        Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(report.isShowing());
        // Sending with no detail leaves the dialog open. Once a detail is filled in, the thank-you
        // message must appear.
        report.findViewById(R.id.btn_report).performClick();
        assertTrue(report.isShowing());
        EditText detail = report.findViewById(R.id.et_reason_detail);
        detail.setText("Penipuan");
        report.findViewById(R.id.btn_report).performClick();
        dialogShows("Thank you, your report has been sent");

        // Position 1 is the comment seeded above, and it is reported the same way.
        row(a, 1, R.id.tv_report).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        ((EditText) second.findViewById(R.id.et_reason_detail)).setText("Spam");
        second.findViewById(R.id.btn_report).performClick();
        dialogShows("Thank you, your report has been sent");
    }

    @Test
    public void hidesAPostOrBlocksTheAuthorOfARowWithoutASlug() throws Exception {
        Users.signUp("penulis", Users.VILLAGE);
        // board is the title of a row that the feed is expected to show this reader next to the
        // posts; the row is not created here.
        String t = "Jalan rusak " + System.nanoTime(), board = "Harga komoditas hari ini";
        newPost("Lampu mati " + System.nanoTime());
        String id = newPost(t).getString("id");
        newPost("Air keruh " + System.nanoTime());
        Users.signUp("pembaca", "3273201");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView feed = home.findViewById(R.id.recycler_view);
        // For each row, the bottom sheet is opened and hide is chosen. The wait after the click
        // holds until that row is gone from the feed.
        for (String row : new String[]{t, board}) {
            feedRow(home, row, R.id.btn_bottom_sheet).performClick();
            View hide = Ui.waitFor(() -> find(home.getWindow().getDecorView(), home.getString(R.string.action_hide_post)));
            // the price board's row is not offered for report
            assertEquals(row.equals(t), find(home.getWindow().getDecorView(), home.getString(R.string.action_report_post)) != null);
            hide.performClick();
            Ui.waitFor(() -> rowIn(feed, row, R.id.btn_bottom_sheet) == null);
        }
        UserInfo me = MyApplication.getInstance().userSettings;
        // Both lists are compared in string form. The hidden posts must hold only the id of post
        // t, and the blocked users must read [1], so hiding the board row is not stored as a
        // hidden post.
        Ui.waitFor(() -> String.valueOf(me.getHiddenPosts()).equals("[" + id + "]") && String.valueOf(me.getBlockedUsers()).equals("[1]"));
    }

    /**
     * Deleting from the post page must, after the yes confirmation, return to MainActivity and
     * leave this user with no posts.
     */
    @Test
    public void deletesMyPostFromItsPage() throws Exception {
        Users.signUp("penulis", Users.VILLAGE);
        UserPostActivity a = open(newPost("Barang tertinggal di masjid"));
        row(a, 0, R.id.tv_delete).performClick();
        clickInDialog(a.getString(R.string.yes));
        assertEquals(MainActivity.class.getName(), Ui.nextScreen(a).getComponent().getClassName());
        assertEquals(0, myPosts().length());
    }
}
