/*
 * Checks the language choice on the pre-login screen. Picking a country in the CountryCodePicker
 * switches the app language and relabels both this screen and the login screen opened from its
 * Start button. After each change the main looper is idled so posted work runs before the asserts.
 * The choice lives in MyApplication's language field and the default Locale, so tearDown restores
 * both for later tests in the same JVM.
 */
package com.apps.tetanggamu.ui.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.util.LanguageHelper;

import com.apps.tetanggamu.MainActivity;
import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.apps.tetanggamu.Ui;
import com.hbb20.CountryCodePicker;

import java.time.Duration;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PreLoginTest {
    /**
     * Captured when the test instance is created, before the test changes anything, so tearDown
     * can put it back.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        MyApplication.getInstance().language = "";
        Locale.setDefault(locale);
    }

    @Test
    public void picksIndonesianThenEnglishAndGoesOnToLogIn() throws Exception {
        // from the launcher: the home screen sends a new user to pre-login
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<PreLoginActivity> screen = Robolectric.buildActivity(PreLoginActivity.class, Ui.nextScreen(home)).setup();
        // Advances the main looper clock by a second so delayed posts on it run before the country
        // is changed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((CountryCodePicker) screen.get().findViewById(R.id.ccp)).setCountryForNameCode("ID");
        shadowOf(Looper.getMainLooper()).idle();
        // The app field holds "in" while LanguageHelper reports "id" for the same Indonesian
        // choice, so both are asserted separately.
        assertEquals("in", MyApplication.getInstance().language);
        assertEquals("id", LanguageHelper.getLanguage());

        // Reads the activity from the controller again after idling, so the checks that follow see
        // the screen as it stands after the language change.
        PreLoginActivity recreated = screen.get();
        assertEquals("ID", ((CountryCodePicker) recreated.findViewById(R.id.ccp)).getSelectedCountryNameCode());
        assertEquals("Mulai", ((TextView) recreated.findViewById(R.id.start)).getText().toString());
        assertEquals("Masuk", ((TextView) login(recreated).findViewById(R.id.btnForm)).getText().toString());

        ((CountryCodePicker) recreated.findViewById(R.id.ccp)).setCountryForNameCode("US");
        shadowOf(Looper.getMainLooper()).idle();
        recreated = screen.get();
        assertEquals("en", LanguageHelper.getLanguage());
        assertEquals("Start", ((TextView) recreated.findViewById(R.id.start)).getText().toString());
        assertEquals("Log in", ((TextView) login(recreated).findViewById(R.id.btnForm)).getText().toString());
    }

    /** Taps Start: the login screen opens. */
    private static LoginActivity login(PreLoginActivity preLogin) throws Exception {
        preLogin.findViewById(R.id.start).performClick();
        Intent next = Ui.nextScreen(preLogin);
        // Stops the test here if Start opens anything other than LoginActivity, before that screen
        // is built from the same intent.
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }
}
