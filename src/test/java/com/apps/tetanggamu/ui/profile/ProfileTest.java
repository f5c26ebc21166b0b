/*
 * Robolectric tests of the profile screen for another user. setUp gives budi one post titled Kerja
 * bakti with 11 comments and 12 photos, then ten newer posts, and signs up ani last. The tests
 * therefore view budi's profile while ani is the active user, which is why ani's own post never
 * counts toward budi's totals. open builds ProfileActivity from budi's nicename and returns once
 * the title shows budi's display name. The tests then page posts and comments, open the photo
 * grid, run the block, mute and report actions, and check that an unknown nicename closes the
 * screen.
 */
package com.apps.tetanggamu.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.apps.tetanggamu.TestServer;
import com.apps.tetanggamu.Ui;
import com.apps.tetanggamu.Users;
import com.apps.tetanggamu.Views;

import app.config.AppConfig;
import app.util.AppUtils;
import model.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * The user whose profile every test opens. Its nicename goes into the intent, and its id is
     * looked for in the blocked and muted lists.
     */
    private UserInfo budi;
    /**
     * Id of the Kerja bakti post. Comments and photos are attached to it, and the feed is searched
     * for it after blocking.
     */
    private String postId;

    @Before
    public void setUp() throws Exception {
        TestServer.ensureRunning();
        MyApplication app = MyApplication.getInstance();
        budi = Users.signUp("budi", Users.VILLAGE);
        JSONObject post = (JSONObject) Users.call(cb -> app.apiClient.saveUserPost("", "message", "", "", Users.VILLAGE, "Kerja bakti",
                "Minggu pagi", "", "", false, "", "", "", "", "", cb)).getParsedData();
        postId = post.getString("id");
        // Eleven comments, one more than the ten the screen shows at first, so the more-comments
        // button has exactly one left to load.
        for (int i = 0; i < 11; i++) {
            String text = "Saya ikut " + i;
            Users.call(cb -> app.apiClient.saveUserPostComment(postId, "", "", text, "", "", cb));
        }
        // Twelve photos, more than the five thumbnails the profile shows, so the full set is only
        // reached through btn_more_photos.
        for (int i = 0; i < 12; i++) {
            String link = AppConfig.baseUrl + "files/p" + i + ".jpg";
            Users.call(cb -> app.apiClient.saveUserPhoto("post", "h", link, "", "", "", "", postId, cb));
        }
        // ten newer posts: "Kerja bakti" comes with the profile's second page of posts
        for (int i = 0; i < 10; i++) {
            String title = "Kabar " + i;
            Users.call(cb -> app.apiClient.saveUserPost("", "message", "1", "", "0", title, "Isi", "", "", false, "", "", "", "", "", cb));
        }
        // Signed up after budi's content exists. showsSomeonesProfile relies on this: a post made
        // after this line is ani's, not budi's.
        Users.signUp("ani", Users.VILLAGE);
    }

    /**
     * show_report decides whether the report dialog opens by itself (see
     * reportNeedsAReasonTextAndOpensFromShowReport). Returning only after the title equals budi's
     * display name means the profile has loaded before the tests count list items.
     */
    private ProfileActivity open(boolean showReport) throws InterruptedException {
        Intent intent = new Intent().putExtra("user_nicename", budi.getUserNicename()).putExtra("show_report", showReport);
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        Ui.waitFor(() -> budi.getDisplayName().equals(((TextView) a.findViewById(R.id.textView_title)).getText().toString()));
        return a;
    }

    @Test
    public void showsSomeonesProfileWithPostsCommentsAndPhotos() throws Exception {
        MyApplication app = MyApplication.getInstance();
        // Ani's post must stay off budi's profile. Budi has 11 posts, ten on the first page and
        // Kerja bakti alone on the second, so the counts are 10 and then 11.
        Users.call(cb -> app.apiClient.saveUserPost("", "message", "1", "", "0", "Kabar Ani", "Isi", "", "", false, "", "", "", "", "", cb));
        ProfileActivity a = open(false);
        RecyclerView posts = a.findViewById(R.id.posts);
        assertEquals(10, posts.getAdapter().getItemCount());
        a.findViewById(R.id.btn_more_posts).performClick(); // the second page (budi's own) is added below the first
        Ui.waitFor(() -> posts.getAdapter().getItemCount() == 11 && Views.withText(posts, "Kerja bakti") != null);
        RecyclerView comments = a.findViewById(R.id.comments);
        assertEquals(10, comments.getAdapter().getItemCount());
        a.findViewById(R.id.btn_more_comments).performClick();
        Ui.waitFor(() -> comments.getAdapter().getItemCount() == 11);
        // With all 11 comments shown, the more-comments button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.btn_more_comments).getVisibility());
        // Five thumbnails are shown of the twelve photos.
        assertEquals(5, ((LinearLayout) a.findViewById(R.id.ll_photos)).getChildCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnActions).getVisibility());

        a.findViewById(R.id.btn_more_photos).performClick();
        Intent next = Ui.nextScreen(a);
        assertEquals(ProfilePhotosActivity.class.getName(), next.getComponent().getClassName());
        ProfilePhotosActivity photos = Robolectric.buildActivity(ProfilePhotosActivity.class, next).setup().get();
        RecyclerView grid = photos.findViewById(R.id.rv_photos);
        // At least the twelve photos from setUp must reach the grid.
        Ui.waitFor(() -> grid.getAdapter().getItemCount() >= 12);
    }

    /**
     * Each action follows the same steps: open btnActions, tap the menu entry, confirm with yes,
     * then wait for userSettings to reflect the change. Blocking must also store refresh_post as
     * true and drop postId from the neighborhood feed. Unblock and unmute must leave their lists
     * empty, which holds because budi is the only user added.
     */
    @Test
    public void blocksMutesAndReportsAUser() throws Exception {
        MyApplication app = MyApplication.getInstance();
        ProfileActivity a = open(false);
        View root = a.getWindow().getDecorView();

        a.findViewById(R.id.btnActions).performClick();
        Views.tap(root, a.getString(R.string.action_block));
        Views.tap(Views.dialog(), a.getString(R.string.yes));
        Ui.waitFor(() -> AppUtils.toList(app.userSettings.getBlockedUsers()).contains(budi.getId()));
        assertEquals("true", AppUtils.getStoredValue("refresh_post"));
        JSONArray feed = ((JSONObject) Users.call(cb -> app.apiClient.getUserPosts("", 1, "neighborhood-feed", "", "", false, false, false, false,
                Users.VILLAGE, "", "", "", cb)).getParsedData()).getJSONArray("items");
        // No item in the first page of the feed may be budi's Kerja bakti post.
        for (int i = 0; i < feed.length(); i++) assertFalse(feed.getJSONObject(i).getString("id").equals(postId));

        a.findViewById(R.id.btnActions).performClick();
        Views.tap(root, a.getString(R.string.action_unblock));
        Views.tap(Views.dialog(), a.getString(R.string.yes));
        Ui.waitFor(() -> AppUtils.toList(app.userSettings.getBlockedUsers()).isEmpty());

        a.findViewById(R.id.btnActions).performClick();
        Views.tap(root, a.getString(R.string.action_mute));
        Views.tap(Views.dialog(), a.getString(R.string.yes));
        Ui.waitFor(() -> AppUtils.toList(app.userSettings.getMutedUsers()).contains(budi.getId()));
        a.findViewById(R.id.btnActions).performClick();
        Views.tap(root, a.getString(R.string.action_unmute));
        Views.tap(Views.dialog(), a.getString(R.string.yes));
        Ui.waitFor(() -> AppUtils.toList(app.userSettings.getMutedUsers()).isEmpty());

        a.findViewById(R.id.btnActions).performClick();
        Views.tap(root, a.getString(R.string.action_report_user));
        View report = Views.dialog();
        ((EditText) report.findViewById(R.id.et_reason_detail)).setText("Spam terus");
        report.findViewById(R.id.btn_report).performClick();
        // With a reason typed, the send succeeds and the dialog then showing must contain the
        // thank-you text.
        Ui.waitFor(() -> Views.dialog() != null && Views.withText(Views.dialog(), "Thank you, your report has been sent") != null);
    }

    /**
     * With show_report true, the report dialog appears without any tap on btnActions. A send with
     * no reason must leave the very same dialog on screen. The 300 ms sleep gives a send that went
     * through time to close or replace it.
     */
    @Test
    public void reportNeedsAReasonTextAndOpensFromShowReport() throws Exception {
        ProfileActivity a = open(true);
        View report = Ui.waitFor(Views::dialog);
        assertNotNull(report.findViewById(R.id.et_reason_detail));
        report.findViewById(R.id.btn_report).performClick();
        Thread.sleep(300);
        assertTrue(Views.dialog() == report);
    }

    @Test
    public void anUnknownUserClosesTheScreen() throws Exception {
        // The nanoTime suffix makes a nicename that no account has, so the screen must finish
        // itself.
        Intent intent = new Intent().putExtra("user_nicename", "nobody-" + System.nanoTime());
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        Ui.waitFor(a::isFinishing);
    }
}
