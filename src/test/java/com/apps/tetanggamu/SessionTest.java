/*
 * Each test sets up the account state through ApiClient or the Users helper against the local test
 * server, starts MainActivity, and checks the screen it opens next or what it left stored.
 */
package com.apps.tetanggamu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.apps.tetanggamu.ui.login.PreLoginActivity;
import com.apps.tetanggamu.ui.settings.HomeAddressActivity;
import com.tencent.mmkv.MMKV;

import model.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What MainActivity runs on start: where it sends who is not set up, the version check with its profile sync, and the forced logout. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Before
    public void setUp() throws Exception {
        TestServer.ensureRunning();
    }

    /**
     * Builds a fresh MainActivity and waits for the class name of the first screen it starts.
     */
    private static String startsNext() throws InterruptedException {
        return Ui.nextScreen(Robolectric.buildActivity(MainActivity.class).setup().get()).getComponent().getClassName();
    }

    @Test
    public void sendsWhoIsLoggedOutToTheStartAndWhoHasNoVillageToTheAddress() throws Exception {
        // Before any account is made in this test, the start screen opens.
        assertEquals(PreLoginActivity.class.getName(), startsNext());
        MyApplication app = MyApplication.getInstance();
        String login = "baru" + System.nanoTime() % 100000000;
        // Registering logs the user in but saves no address, which sends them to the home address
        // screen; the nanoTime remainder adds at most eight digits to the login.
        Users.call(cb -> app.apiClient.register(login, login + "@example.id", "rahasia1", cb));
        assertEquals(HomeAddressActivity.class.getName(), startsNext());
    }

    @Test
    public void syncsTheProfileTellsOfANewVersionAndKeepsTheCallersAddress() throws Exception {
        MyApplication app = MyApplication.getInstance();
        UserInfo user = Users.signUp("sinkron", Users.VILLAGE);
        String name = user.getDisplayName();
        // The session is cached with a stale name and no village, for the sync to correct.
        user.setDisplayName("Nama Lama");
        user.setVillage("");
        Users.use(user);
        // Version 0.9 makes the version check answer with the new-version dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";

        Robolectric.buildActivity(MainActivity.class).setup();
        Ui.waitFor(() -> Views.dialog() != null && Views.withText(Views.dialog(), app.getString(R.string.there_is_a_new_version)) != null);
        // Waits until the check has stored an "ip" value, which for the local test server is the
        // loopback address.
        Ui.waitFor(() -> MMKV.defaultMMKV().decodeString("ip", null));
        assertEquals("127.0.0.1", MMKV.defaultMMKV().decodeString("ip", null));
        // The server's name replaces the stale one, and the cached village reads "Cihapit" again
        // though it was emptied.
        assertEquals(name, app.userSettings.getDisplayName());
        assertEquals("Cihapit", app.apiClient.getCachedUser().getVillage());
    }

    @Test
    public void logsOutAUserTheServerNoLongerKnows() throws Exception {
        MyApplication app = MyApplication.getInstance();
        Users.signUp("hilang", Users.VILLAGE);
        // The account is deleted on the server while the app still holds its session.
        Users.call(cb -> app.apiClient.deleteAccount(cb));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(PreLoginActivity.class.getName(), Ui.nextScreen(main).getComponent().getClassName());
        // The forced logout drops userSettings and leaves no session to restore.
        assertNull(app.userSettings);
        assertFalse(app.apiClient.restoreSession());
    }
}
