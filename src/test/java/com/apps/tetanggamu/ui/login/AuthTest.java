/*
 * Drives the register and login screens end to end against the test server. A new account is
 * registered through the form, then logged into twice: first with a wrong password, then with the
 * right one. Each step is judged by the next started activity and by MyApplication's userSettings,
 * so that field is cleared between the two phases.
 */
package com.apps.tetanggamu.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.apps.tetanggamu.MainActivity;
import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.apps.tetanggamu.TestServer;
import com.apps.tetanggamu.Ui;
import com.apps.tetanggamu.Views;
import com.apps.tetanggamu.ui.settings.HomeAddressActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {

    @Before
    public void setUp() throws Exception {
        TestServer.ensureRunning();
    }

    /**
     * Sets a form field by view id; the cast fails with ClassCastException if the view is not an
     * EditText.
     */
    private static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void registersThenLogsInWithTheSameEmailAndPassword() throws Exception {
        // Takes the last six digits of the nanosecond clock so repeated runs against one running
        // server don't reuse a name, e.g. 123456789012 % 1000000 gives warga789012.
        String user = "warga" + System.nanoTime() % 1000000;
        String email = user + "@example.id";

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill(register, R.id.et_username, user);
        fill(register, R.id.et_email, email);
        fill(register, R.id.et_password, "rahasia1");
        ((Button) register.findViewById(R.id.btnForm)).performClick();
        assertEquals(HomeAddressActivity.class.getName(), Ui.nextScreen(register).getComponent().getClassName());
        assertEquals(email, MyApplication.getInstance().userSettings.getUserEmail());

        // Clearing the stored user means the later userSettings check can only pass if the login
        // itself filled it, not state left by registration.
        MyApplication.getInstance().userSettings = null;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        fill(login, R.id.et_email, email);
        fill(login, R.id.et_password, "salah123");
        ((Button) login.findViewById(R.id.btnForm)).performClick();
        // A wrong password only raises this dialog, and the null check that follows confirms no
        // screen was started.
        Ui.waitFor(() -> Views.dialog() != null && Views.withText(Views.dialog(), "Wrong password") != null);
        assertNull(shadowOf(login).getNextStartedActivity());

        fill(login, R.id.et_password, "rahasia1");
        ((Button) login.findViewById(R.id.btnForm)).performClick();
        assertEquals(MainActivity.class.getName(), Ui.nextScreen(login).getComponent().getClassName());
        assertEquals(user, MyApplication.getInstance().userSettings.getUserNicename());
    }
}
