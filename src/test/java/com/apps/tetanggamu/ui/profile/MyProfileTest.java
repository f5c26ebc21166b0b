/*
 * Robolectric tests of the user's own profile screen, run against the test server with a fresh
 * user named sari signed up in setUp. Each test reaches MyProfileActivity from the home screen's
 * top menu, fills form fields and presses the save button. It then checks the result twice: once
 * on the screen or in userSettings, and once in the profile that apiClient.getProfile returns from
 * the server. The first test also adds family and pet rows through dialogs and picks an avatar and
 * a cover photo. The second shows that a blank first name stops the save.
 */
package com.apps.tetanggamu.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.apps.tetanggamu.MainActivity;
import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.apps.tetanggamu.TestServer;
import com.apps.tetanggamu.Ui;
import com.apps.tetanggamu.Users;
import com.apps.tetanggamu.Views;
import com.google.android.material.navigation.NavigationView;
import com.skydoves.powerspinner.PowerSpinnerView;

import app.config.AppConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {
    @Before
    public void setUp() throws Exception {
        // Runs before signUp, and every check against stored data in these tests goes through
        // app.apiClient to this server.
        TestServer.ensureRunning();
        Users.signUp("sari", Users.VILLAGE);
    }

    /**
     * Opens the screen the way a user does. It triggers the nav_profile item of the top menu on a
     * freshly built MainActivity and asserts that the launched intent targets MyProfileActivity.
     * It then builds that activity from the same intent, so any extras carry over. The 500 ms
     * sleep gives work started during setup time to finish before the caller edits fields.
     */
    private MyProfileActivity openFromTopMenu() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.navigation_top_menu)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        Intent next = Ui.nextScreen(main);
        assertEquals(MyProfileActivity.class.getName(), next.getComponent().getClassName());
        MyProfileActivity a = Robolectric.buildActivity(MyProfileActivity.class, next).setup().get();
        Thread.sleep(500);
        return a;
    }

    /**
     * Adds one row through an add dialog. It taps the view labelled adder, types text into the
     * dialog's field name, selects the first entry of the dialog's spinner and confirms with the
     * positive button.
     */
    private static void addRow(MyProfileActivity a, String adder, int name, int spinner, String text) {
        Views.tap(a.getWindow().getDecorView(), adder);
        // The newest dialog is the one the tap just opened.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(name)).setText(text);
        ((PowerSpinnerView) d.findViewById(spinner)).selectItemByIndex(0);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that UI work posted by the confirm runs before the next tap or
        // assertion reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The order of steps matters: Dodi is added first, then an edit is cancelled, then Rina is
     * added. The saved families array must hold Dodi at index 0 and Rina at index 1, so a
     * cancelled edit must neither drop nor overwrite a row.
     */
    @Test
    public void editsProfileFamilyPetsAndAvatar() throws Exception {
        MyApplication app = MyApplication.getInstance();
        MyProfileActivity a = openFromTopMenu();
        ((EditText) a.findViewById(R.id.firstname)).setText("Sari");
        ((EditText) a.findViewById(R.id.lastname)).setText("Wulandari");
        ((EditText) a.findViewById(R.id.where_grow_up)).setText("Garut");
        ((EditText) a.findViewById(R.id.about_me)).setText("Suka berkebun");
        a.findViewById(R.id.radio_female).performClick();
        addRow(a, "Add family member", R.id.name, R.id.relationship, "Dodi");
        // an edit given up, then a member added: a new row, not the edited one overwritten
        Views.tap(a.getWindow().getDecorView(), a.getString(R.string.action_edit));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        addRow(a, "Add family member", R.id.name, R.id.relationship, "Rina");
        addRow(a, "Add pet", R.id.name, R.id.pet_type, "Belang");
        a.findViewById(R.id.btnForm).performClick();
        // The display name is first and last name joined by a space. The test waits on
        // userSettings, because the save completes later, and only then reads the TextView.
        Ui.waitFor(() -> "Sari Wulandari".equals(app.userSettings.getDisplayName()));
        assertEquals("Sari Wulandari", ((TextView) a.findViewById(R.id.display_name)).getText().toString());

        // Read straight from the server, so these checks cover what was stored, not what the
        // screen shows. The radio_female choice must arrive as the string female.
        JSONObject saved = (JSONObject) Users.call(cb -> app.apiClient.getProfile(cb)).getParsedData();
        assertEquals("Garut", saved.getString("grow_up_in"));
        assertEquals("female", saved.getString("gender"));
        assertEquals("Dodi", saved.getJSONArray("families").getJSONObject(0).getString("fullname"));
        assertEquals("Rina", saved.getJSONArray("families").getJSONObject(1).getString("fullname"));
        assertEquals("Belang", saved.getJSONArray("pets").getJSONObject(0).getString("pet_name"));

        // the avatar and the cover photo, picked as a user picks them
        a.findViewById(R.id.my_avatar).performClick();
        // After each tap, Ui.pick supplies the image. The stored URL must then lie under
        // AppConfig.baseUrl plus files/avatar/ for the avatar, and files/profile-bg/ for the
        // cover.
        Ui.pick(a);
        Ui.waitFor(() -> app.userSettings.getAvatar().startsWith(AppConfig.baseUrl + "files/avatar/"));
        Views.tap(a.getWindow().getDecorView(), "Change cover photo");
        Ui.pick(a);
        Ui.waitFor(() -> app.userSettings.getBgPhoto().startsWith(AppConfig.baseUrl + "files/profile-bg/"));
    }

    /**
     * A first name of only two spaces counts as empty. The field gets an error, grow_up_in is
     * absent or empty on the server even though Garut was typed, and the save button stays
     * visible.
     */
    @Test
    public void anEmptyFirstNameIsNotSaved() throws Exception {
        MyProfileActivity a = openFromTopMenu();
        ((EditText) a.findViewById(R.id.firstname)).setText("  ");
        ((EditText) a.findViewById(R.id.where_grow_up)).setText("Garut");
        a.findViewById(R.id.btnForm).performClick();
        // Idling is enough here, with no waiting: the error must already be set once the queued
        // main-thread work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((EditText) a.findViewById(R.id.firstname)).getError() != null);
        JSONObject saved = (JSONObject) Users.call(cb -> MyApplication.getInstance().apiClient.getProfile(cb)).getParsedData();
        assertTrue(!saved.has("grow_up_in") || saved.getString("grow_up_in").isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnForm).getVisibility());
    }
}
