/*
 * Robolectric tests of the settings screens, each reached as a user reaches it. settings() goes
 * through the home screen's top menu, and open goes one row deeper and asserts the class of the
 * screen it builds. Each test signs up its own user, changes choices on one screen, and checks
 * them on screen, in userSettings and, where shown, on the server. Theme, dark mode and language
 * are checked again after the application's onCreate runs a second time. Logout and account
 * deletion share loggedOut. open is package-visible, and HomeAddressTest uses it too.
 */
package com.apps.tetanggamu.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.tetanggamu.MainActivity;
import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.apps.tetanggamu.TestServer;
import com.apps.tetanggamu.Ui;
import com.apps.tetanggamu.Users;
import com.apps.tetanggamu.Views;
import com.apps.tetanggamu.ui.login.PreLoginActivity;
import com.apps.tetanggamu.ui.posts.PostsTest;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;
import com.skydoves.powerspinner.PowerSpinnerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.util.AppUtils;
import app.util.LanguageHelper;
import model.ApiResponse;
import model.UserInfo;
import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        TestServer.ensureRunning();
    }

    /** Settings as the user opens it: the home screen's top menu. */
    private static SettingsActivity settings() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.navigation_top_menu)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        Intent next = Ui.nextScreen(main);
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
    }

    /** Taps a row of Settings and builds the screen it opens. */
    static <T extends Activity> T open(int row, Class<T> screen) throws Exception {
        SettingsActivity s = settings();
        s.findViewById(row).performClick();
        Intent next = Ui.nextScreen(s);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static void shows(String text) throws InterruptedException {
        Ui.waitFor(() -> Views.dialog() != null && Views.withText(Views.dialog(), text) != null);
    }

    /** After a logout: the pre-login screen opens (after its short delay) and a restart finds nobody logged in. */
    private static void loggedOut(Activity from) throws InterruptedException {
        // userSettings becomes null once the logout has cleared the user, and the pre-login check
        // only runs after that.
        Ui.waitFor(() -> MyApplication.getInstance().userSettings == null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(PreLoginActivity.class.getName(), Ui.nextScreen(from).getComponent().getClassName());
        // restoreSession returning false shows that no saved session remains for a later start.
        assertFalse(MyApplication.getInstance().apiClient.restoreSession());
    }

    /**
     * Theme index 2 and dark mode each lead to MainActivity. After each change SettingsActivity is
     * built again, so the next control is read from a fresh screen.
     */
    @Test
    public void themeDarkModeAndLanguageAreKeptAcrossARestart() throws Exception {
        Users.signUp("tema", Users.VILLAGE);
        SettingsActivity s = settings();
        ((PowerSpinnerView) s.findViewById(R.id.sv_themes)).selectItemByIndex(2);
        assertEquals(MainActivity.class.getName(), Ui.nextScreen(s).getComponent().getClassName());
        s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((PowerSpinnerView) s.findViewById(R.id.sv_language)).selectItemByIndex(1);
        s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((SwitchCompat) s.findViewById(R.id.sw_dark_mode)).setChecked(true);
        assertEquals(MainActivity.class.getName(), Ui.nextScreen(s).getComponent().getClassName());

        // The application's onCreate is run again, as at a restart, before any of the checks
        // below.
        MyApplication.getInstance().onCreate();
        s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((SwitchCompat) s.findViewById(R.id.sw_dark_mode)).isChecked());
        // With dark mode on, the theme row is hidden, yet its stored index 2 stays selected and
        // bg_color resolves to bg_dark.
        assertEquals(View.GONE, s.findViewById(R.id.ll_themes).getVisibility());
        assertEquals(ContextCompat.getColor(s, R.color.bg_dark), AppUtils.resolveThemeColor(R.attr.bg_color, s));
        assertEquals(2, ((PowerSpinnerView) s.findViewById(R.id.sv_themes)).getSelectedIndex());
        assertEquals(1, ((PowerSpinnerView) s.findViewById(R.id.sv_language)).getSelectedIndex());
        assertEquals("id", LanguageHelper.getLanguage());
        // Both in and id are accepted, because Java's Locale has long reported Indonesian under
        // the legacy code in.
        assertTrue(s.getResources().getConfiguration().getLocales().get(0).getLanguage().matches("in|id"));
        assertEquals("Pengaturan", ((Toolbar) s.findViewById(R.id.tb_toolbar)).getTitle().toString());

        // a feed row's time and a country picker's names read in Indonesian too
        String title = "Kabar " + System.nanoTime();
        Users.call(cb -> MyApplication.getInstance().apiClient.saveUserPost("", "message", "1", "", "0", title,
                "Jalan desa sudah diperbaiki.", "", "", false, "", "", "", "", "", cb));
        Thread.sleep(1500);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        String meta = ((TextView) PostsTest.feedRow(home, title, R.id.tv_village)).getText().toString();
        // The regex accepts either Indonesian wording a post made a moment ago may get, and the
        // failure message shows the actual text.
        assertTrue(meta, meta.matches("(?s).*(detik yang lalu|Baru saja)"));
        AccountActivity a = open(R.id.tv_account, AccountActivity.class);
        ((CountryCodePicker) a.findViewById(R.id.ccp)).setCountryForNameCode("DE");
        // With the language set to Indonesian, the country picker names DE in Indonesian.
        assertEquals("Jerman", ((CountryCodePicker) a.findViewById(R.id.ccp)).getSelectedCountryName());
    }

    @Test
    public void accountSavesEmailPhoneAndPasswordAndSendsTheVerificationLink() throws Exception {
        MyApplication app = MyApplication.getInstance();
        UserInfo other = Users.signUp("lain", Users.VILLAGE);
        Users.signUp("akun", Users.VILLAGE);
        // This phone is set only in local settings. Once opening the screen brings back the
        // server's copy, the phone is empty.
        app.userSettings.setUserPhone("+1-5550100");
        AccountActivity a = open(R.id.tv_account, AccountActivity.class);
        // check_last_version on open brings the server's copy of the user back
        Ui.waitFor(() -> app.userSettings.getUserPhone().isEmpty());

        EditText email = a.findViewById(R.id.email);
        ((CountryCodePicker) a.findViewById(R.id.ccp)).setCountryForNameCode("ID");
        ((EditText) a.findViewById(R.id.phone)).setText("081234567890");
        ((EditText) a.findViewById(R.id.password)).setText("rahasia2");
        email.setText("bukan-email");
        a.findViewById(R.id.btnForm).performClick();
        // An email with no valid format is caught on the screen: the layout shows an error and no
        // dialog opens.
        assertNotNull(((TextInputLayout) a.findViewById(R.id.emailLayout)).getError());
        assertNull(Views.dialog());

        // Another user's address passes the local check, so the rejection comes back as a server
        // message.
        email.setText(other.getUserEmail());
        a.findViewById(R.id.btnForm).performClick();
        shows("This email address is already registered");

        String mail = "baru" + System.nanoTime() + "@example.id";
        email.setText(mail);
        a.findViewById(R.id.btnForm).performClick();
        shows("Your account has been saved");
        assertEquals(mail, app.userSettings.getUserEmail());
        // The phone is stored as the picker's +62, a hyphen and the number as typed, with its
        // leading zero kept.
        assertEquals("+62-081234567890", app.userSettings.getUserPhone());
        // A login with the new email and password shows that both reached the server. Users.call
        // raises an AssertionError if the server refuses.
        Users.call(cb -> app.apiClient.login(mail, "rahasia2", cb));

        TextView info = a.findViewById(R.id.tv_email_info);
        ((Spanned) info.getText()).getSpans(0, info.length(), ClickableSpan.class)[0].onClick(info);
        shows("A verification link has been sent to " + mail);
    }

    @Test
    public void privacyChoicesAreSavedAndShownAgain() throws Exception {
        Users.signUp("privasi", Users.VILLAGE);
        PrivacyActivity p = open(R.id.tv_privacy, PrivacyActivity.class);
        // A new user starts on radio1_negative. The positive choice is labelled with the saved
        // address Jl. Cihapit 1 RT 2.
        assertTrue(((RadioButton) p.findViewById(R.id.radio1_negative)).isChecked());
        assertEquals("Jl. Cihapit 1 RT 2", ((RadioButton) p.findViewById(R.id.radio1_positive)).getText().toString());
        p.findViewById(R.id.radio1_positive).performClick();
        p.findViewById(R.id.radio2_negative).performClick();
        p.findViewById(R.id.btnForm).performClick();
        shows("Your privacy settings have been saved");
        // The two choices are stored as the strings Y and N, not as booleans.
        assertEquals("Y", MyApplication.getInstance().userSettings.getFullAddress());
        assertEquals("N", MyApplication.getInstance().userSettings.getAnyoneSeeProfile());

        // Rebuilt directly, so the checked buttons can only come from the stored settings.
        p = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        assertTrue(((RadioButton) p.findViewById(R.id.radio1_positive)).isChecked());
        assertTrue(((RadioButton) p.findViewById(R.id.radio2_negative)).isChecked());
    }

    /**
     * Returns the child index of the first row whose tv_description contains text, or -1 if none
     * does. Only children currently attached to the RecyclerView are searched, so comparing two
     * indices gives their order on screen.
     */
    private static int row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView d = list.getChildAt(i).findViewById(R.id.tv_description);
            if (d != null && d.getText().toString().contains(text)) return i;
        }
        return -1;
    }

    /**
     * Posts text with no title in the current user's village and returns the new post's id.
     */
    private static String post(String text) throws Exception {
        MyApplication app = MyApplication.getInstance();
        ApiResponse r = Users.call(cb -> app.apiClient.saveUserPost("", "message", "1", "0", app.userSettings.getVillageId(), "", text, "", "", false, "", "", "", "", "", cb));
        return ((JSONObject) r.getParsedData()).getString("id");
    }

    /**
     * busy is posted first and newer second, then busy gets a comment. Sorted by date created,
     * newer must come above busy. After switching to last_activity, busy must come first because
     * its comment is the latest activity.
     */
    @Test
    public void homeFeedFollowsTheChosenSortOrder() throws Exception {
        MyApplication app = MyApplication.getInstance();
        Users.signUp("urutan", "3171101");
        String busy = "Lomba " + System.nanoTime(), newer = "Ronda " + System.nanoTime();
        String id = post(busy);
        post(newer);
        // The 1.1 s pause puts the comment in a later second than both posts.
        Thread.sleep(1100);
        Users.call(cb -> app.apiClient.saveUserPostComment(id, "", "", "Ikut!", "", "", cb));

        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = Ui.waitFor(() -> (RecyclerView) home.get().findViewById(R.id.recycler_view));
        Ui.waitFor(() -> row(list, busy) >= 0 && row(list, newer) >= 0);
        assertTrue(row(list, newer) < row(list, busy));

        // Home is paused and stopped while the setting changes, then resumed. The same list view
        // is checked afterwards, so the resumed screen must reorder it.
        home.pause().stop();
        NewsfeedPreferencesActivity n = open(R.id.tv_newsfeed_preferences, NewsfeedPreferencesActivity.class);
        assertTrue(((RadioButton) n.findViewById(R.id.radio_date_created)).isChecked());
        n.findViewById(R.id.radio_last_activity).performClick();
        n.findViewById(R.id.btnForm).performClick();
        shows("Your news feed preferences have been saved");
        assertEquals("last_activity", app.userSettings.getSortNewsfeed());

        home.restart().start().resume();
        Ui.waitFor(() -> row(list, busy) >= 0 && row(list, newer) >= 0 && row(list, busy) < row(list, newer));
    }

    @Test
    public void twoStepVerificationTurnsOnWithTheRightCodeAndOffAgain() throws Exception {
        MyApplication app = MyApplication.getInstance();
        Users.signUp("duafaktor", Users.VILLAGE);
        TwoFAActivity t = open(R.id.tv_twofa, TwoFAActivity.class);
        TextView key = t.findViewById(R.id.tv_key);
        Ui.waitFor(() -> key.getText().length() > 0);
        EditText code = t.findViewById(R.id.code);
        // right is the current code for the key shown. The wrong code is 000000, or 111111 when
        // 000000 is the right one, so the two never match at this moment.
        String right = Backend.totp(key.getText().toString(), System.currentTimeMillis() / 1000);
        code.setText(right.equals("000000") ? "111111" : "000000");
        t.findViewById(R.id.btnForm).performClick();
        shows("Invalid authentication code");
        // The code is computed again, not taken from right, so that it fits the time of this
        // submit.
        code.setText(Backend.totp(key.getText().toString(), System.currentTimeMillis() / 1000));
        t.findViewById(R.id.btnForm).performClick();
        shows("Two-step verification is on");

        // Opened again, the screen takes the server's flag and offers to turn it off
        Robolectric.buildActivity(TwoFAActivity.class).setup();
        Ui.waitFor(() -> "Y".equals(app.userSettings.getTwofaEnabled()));
        t = Robolectric.buildActivity(TwoFAActivity.class).setup().get();
        assertEquals(t.getString(R.string.action_disabletwofa), ((TextView) t.findViewById(R.id.btnForm)).getText().toString());
        // turning it off takes the right code too
        EditText off = t.findViewById(R.id.code);
        off.setText(right.equals("000000") ? "111111" : "000000");
        t.findViewById(R.id.btnForm).performClick();
        shows("Invalid authentication code");
        off.setText(Backend.totp(key.getText().toString(), System.currentTimeMillis() / 1000));
        t.findViewById(R.id.btnForm).performClick();
        Ui.waitFor(() -> "N".equals(app.userSettings.getTwofaEnabled()));
        // The server itself must also report twofa_enabled as N.
        ApiResponse r = Users.call(cb -> app.apiClient.getTwofa(cb));
        assertEquals("N", ((JSONObject) r.getParsedData()).getString("twofa_enabled"));
    }

    @Test
    public void logOutAfterConfirmingGoesBackToTheStart() throws Exception {
        Users.signUp("keluar", Users.VILLAGE);
        SettingsActivity s = settings();
        s.findViewById(R.id.tv_logout).performClick();
        Views.tap(Views.dialog(), s.getString(R.string.yes));
        loggedOut(s);
    }

    @Test
    public void deletedAccountIsLoggedOutAndCannotLogInAgain() throws Exception {
        MyApplication app = MyApplication.getInstance();
        UserInfo u = Users.signUp("hapus", Users.VILLAGE);
        AccountActivity a = open(R.id.tv_account, AccountActivity.class);
        a.findViewById(R.id.btnDelete).performClick();
        Views.tap(Views.dialog(), a.getString(R.string.yes));
        loggedOut(a);

        // Users.call throws an AssertionError carrying the server's message. If the login were
        // accepted, fail() would throw an AssertionError with no message, and the assertEquals
        // below would fail on it.
        try {
            Users.call(cb -> app.apiClient.login(u.getUserEmail(), "rahasia1", cb));
            fail();
        } catch (AssertionError e) {
            assertEquals("This email address is not registered", e.getMessage());
        }
    }
}
