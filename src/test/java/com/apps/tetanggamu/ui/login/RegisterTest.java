/*
 * Checks that the register screen, opened from the login screen's register button, validates its
 * fields before sending anything. It also checks that the server refuses an email address already
 * in use. A first submit with a username holding a space and punctuation stops at the username
 * error with no dialog. A second submit with valid fields reaches the server, gets the
 * duplicate-email dialog and opens no next screen.
 */
package com.apps.tetanggamu.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.apps.tetanggamu.R;
import com.apps.tetanggamu.TestServer;
import com.apps.tetanggamu.Ui;
import com.apps.tetanggamu.Users;
import com.apps.tetanggamu.Views;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Before
    public void setUp() throws Exception {
        TestServer.ensureRunning();
    }

    @Test
    public void checksTheFieldsAndRefusesAnEmailAlreadyRegistered() throws Exception {
        // Users.signUp registers an account first, so its email is already taken when the form
        // reuses it.
        String taken = Users.signUp("ganda", Users.VILLAGE).getUserEmail();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnRegister).performClick();
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class, Ui.nextScreen(login)).setup().get();
        EditText username = r.findViewById(R.id.et_username);
        EditText password = r.findViewById(R.id.et_password);

        username.setText("warga 1!");
        ((EditText) r.findViewById(R.id.et_email)).setText(taken);
        password.setText("abc");
        r.findViewById(R.id.btnForm).performClick();
        assertEquals(r.getString(R.string.validator_alnum), ((TextInputLayout) r.findViewById(R.id.usernameLayout)).getError().toString());
        assertNull(Views.dialog());

        // Only the username and password change; the email stays the taken one, so the server, not
        // the form, rejects this submit.
        username.setText("warga" + System.nanoTime() % 100000);
        password.setText("rahasia1");
        r.findViewById(R.id.btnForm).performClick();
        Ui.waitFor(() -> Views.dialog() != null && Views.withText(Views.dialog(), "This email address is already registered") != null);
        assertNull(shadowOf(r).getNextStartedActivity());
    }
}
