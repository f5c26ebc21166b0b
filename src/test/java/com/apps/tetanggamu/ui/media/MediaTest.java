/*
 * Exercises the screens that show media and web pages. These are the photo viewer opened from a
 * post's image slider, the video player given a URL that ends in a playback error, and the YouTube
 * screen reached from a feed row whose text holds a YouTube link. The commodity-price and help
 * pages are covered too. Lists and pagers that must be clicked are measured and laid out by hand
 * so their child views exist. setUp signs up a user so each screen has an account to run as.
 */
package com.apps.tetanggamu.ui.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.viewpager.widget.ViewPager;

import com.apps.tetanggamu.MainActivity;
import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.apps.tetanggamu.TestServer;
import com.apps.tetanggamu.Ui;
import com.apps.tetanggamu.Users;
import com.apps.tetanggamu.ui.page.PageActivity;
import com.apps.tetanggamu.ui.posts.PostsTest;
import com.apps.tetanggamu.ui.posts.UserPostActivity;
import com.apps.tetanggamu.ui.settings.HelpActivity;
import com.apps.tetanggamu.ui.settings.SettingsActivity;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.smarteist.autoimageslider.SliderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    @Before
    public void setUp() throws Exception {
        TestServer.ensureRunning();
        Users.signUp("penonton", Users.VILLAGE);
    }

    @Test
    public void viewsAPostsPhotosFullScreenFromItsSlider() throws Exception {
        String a = AppConfig.baseUrl + "files/post/0/a.jpg", b = AppConfig.baseUrl + "files/post/0/b.jpg";
        // A post as JSON in the form the activity reads from its "post" extra, with two file URLs
        // joined by a comma; the photo viewer later shows two pages from that list.
        String post = "{\"id\":\"1\",\"encryptedId\":\"x\",\"mainCategoryPermalink\":\"news\",\"postTitle\":\"Foto banjir\","
                + "\"postDescription\":\"Banjir di Jalan Cihapit\",\"files\":\"" + a + "," + b + "\",\"userId\":\"0\","
                + "\"displayName\":\"Warga\",\"userNicename\":\"warga\",\"postType\":\"message\",\"mainCategory\":\"\",\"category\":\"\","
                + "\"productSold\":\"N\",\"eventStartDate\":\"\",\"eventEndDate\":\"\",\"groupName\":\"\",\"businessName\":\"\",\"avatar\":\"\",\"village\":\"Cihapit\",\"commentClosed\":\"Y\",\"userLikes\":[]}";
        UserPostActivity page = Robolectric.buildActivity(UserPostActivity.class, new Intent().putExtra("post", post)).setup().get();
        androidx.recyclerview.widget.RecyclerView list = page.findViewById(R.id.recycler_view);
        // Polls, measuring and laying out the list at 1080×1920 each time, until its first row
        // exists and holds the photo slider; a RecyclerView adds no rows until it is laid out.
        SliderView slider = Ui.waitFor(() -> {
            list.measure(1080, 1920);
            list.layout(0, 0, 1080, 1920);
            View row = list.getChildAt(0);
            return row == null ? null : (SliderView) row.findViewById(R.id.sv_photos);
        });
        // The slider's first child is taken as its ViewPager and given a size too, so its first
        // page exists to be clicked.
        ViewPager pager = (ViewPager) slider.getChildAt(0);
        pager.measure(1080, 600);
        pager.layout(0, 0, 1080, 600);
        pager.getChildAt(0).performClick();
        Intent open = Ui.nextScreen(page);
        assertEquals(PhotoActivity.class.getName(), open.getComponent().getClassName());

        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, open).setup().get();
        SliderView pages = photos.findViewById(R.id.sv_photos);
        assertEquals(View.VISIBLE, pages.getVisibility());
        // Two adapter pages match the two files in the post, the viewer starts at the first, and
        // the single-image preview stays hidden.
        assertEquals(2, ((ViewPager) pages.getChildAt(0)).getAdapter().getCount());
        assertEquals(0, pages.getCurrentPagePosition());
        assertEquals(View.GONE, photos.findViewById(R.id.image_preview).getVisibility());
    }

    @Test
    public void playsAVideoAndShowsAPlaybackError() throws Exception {
        Intent intent = new Intent().putExtra("video_url", AppConfig.baseUrl + "files/post/0/none.mp4");
        VideoActivity a = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        StyledPlayerView view = a.findViewById(R.id.video_preview);
        Player player = view.getPlayer();
        assertNotNull(player);
        assertEquals(AppConfig.baseUrl + "files/post/0/none.mp4", player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(player.getPlayWhenReady());
        // Right after setup the player is either past idle or has already failed; both are
        // accepted because the failure can arrive at once.
        assertTrue(player.getPlaybackState() != Player.STATE_IDLE || player.getPlayerError() != null);
        assertEquals(View.GONE, view.findViewById(R.id.exo_fullscreen_button).getVisibility());
        // Tries up to 200 rounds, each advancing the main looper 50 ms and sleeping 20 ms of real
        // time, so about 4 s of real waiting at most: the sleep lets other threads work and the
        // idling runs what they post to the main looper.
        for (int i = 0; i < 200 && player.getPlayerError() == null; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertNotNull(player.getPlayerError());
        assertFalse(view.getKeepScreenOn());
    }

    @Test
    public void cuesAYoutubeVideo() throws Exception {
        String title = "Kerja bakti " + System.nanoTime();
        // Posts a message whose description holds a YouTube watch link between other words, so the
        // feed has to pick the id out of the text.
        Users.call(cb -> MyApplication.getInstance().apiClient.saveUserPost("", "message", "1", "", "0", title,
                "Videonya: https://www.youtube.com/watch?v=dQw4w9WgXcQ bersama anak", "", "", false, "", "", "", "", "", cb));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        PostsTest.feedRow(home, title, R.id.iv_play_button).performClick();
        Intent open = Ui.nextScreen(home);
        // The id is the link's v parameter, handed over as the youtube_id extra.
        assertEquals("dQw4w9WgXcQ", open.getStringExtra("youtube_id"));
        YoutubeActivity a = Robolectric.buildActivity(YoutubeActivity.class, open).setup().get();
        View player = a.findViewById(R.id.video_preview);
        // the system reports the network, on which the player view starts its web player
        android.net.ConnectivityManager cm = a.getSystemService(android.net.ConnectivityManager.class);
        // Nothing in the test calls the registered callbacks, so each one is called by hand with a
        // new ShadowNetwork instance.
        for (android.net.ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
            cb.onAvailable(org.robolectric.shadows.ShadowNetwork.newInstance(1));
        }
        WebView web = Ui.waitFor(() -> findWeb(player));
        // Takes the object the player registered under the name "YouTubePlayerBridge" and calls
        // its sendReady by reflection, in place of the page's script; the last loaded URL then
        // shows the video id.
        Object bridge = shadowOf(web).getJavascriptInterface("YouTubePlayerBridge");
        bridge.getClass().getMethod("sendReady").invoke(bridge);
        Ui.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("dQw4w9WgXcQ"));
    }

    /**
     * Depth-first search for the first WebView under a view, the view itself included; it returns
     * null while there is none, so Ui.waitFor keeps polling.
     */
    private static WebView findWeb(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = findWeb(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    @Test
    public void opensTheCommodityPriceAndHelpPages() throws Exception {
        // Signs up again, passing its own value as the second argument instead of Users.VILLAGE;
        // the test then expects the feed to hold a row reading "Harga komoditas hari ini".
        Users.signUp("pasar", "3273201");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        PostsTest.feedRow(home, "Harga komoditas hari ini", R.id.tv_description).performClick();
        Intent row = Ui.nextScreen(home);
        assertEquals(PageActivity.class.getName(), row.getComponent().getClassName());
        PageActivity page = Robolectric.buildActivity(PageActivity.class, row).setup().get();
        String loaded = shadowOf((WebView) page.findViewById(R.id.wv_content)).getLastLoadedUrl();
        // Only the start of the URL up to the dark= parameter is checked; the parameter's value is
        // not.
        assertTrue(loaded.startsWith(AppConfig.baseUrl + "commodity-price-content/?dark="));

        // Started with no extras, the page screen finishes itself during setup.
        PageActivity empty = Robolectric.buildActivity(PageActivity.class, new Intent()).setup().get();
        assertTrue(empty.isFinishing());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.tv_help).performClick();
        Intent open = Ui.nextScreen(settings);
        assertEquals(HelpActivity.class.getName(), open.getComponent().getClassName());
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, open).setup().get();
        assertTrue(shadowOf((WebView) help.findViewById(R.id.wv_help)).getLastLoadedUrl().startsWith(AppConfig.domain + "help-content/"));
    }
}
