/*
 * Walks the forgot-password screen, reached from the login screen's forgot button, through three
 * inputs: a malformed address, an unknown one and a registered one. The malformed address fails
 * local validation with no dialog. The two server answers are read from the dialog text. The field
 * keeps its text after a refusal and is emptied after success.
 */
package com.apps.tetanggamu.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.apps.tetanggamu.R;
import com.google.android.material.textfield.TextInputLayout;
import com.apps.tetanggamu.TestServer;
import com.apps.tetanggamu.Ui;
import com.apps.tetanggamu.Users;
import com.apps.tetanggamu.Views;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    @Before
    public void setUp() throws Exception {
        TestServer.ensureRunning();
    }

    /**
     * Polls until a dialog is showing that contains the given text; Views.dialog() is checked for
     * null before it is searched.
     */
    private static void waitForMessage(String text) throws InterruptedException {
        Ui.waitFor(() -> Views.dialog() != null && Views.withText(Views.dialog(), text) != null);
    }

    @Test
    public void sendsTheResetLinkToARegisteredEmailOnly() throws Exception {
        String email = Users.signUp("lupa", Users.VILLAGE).getUserEmail();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnForgot).performClick();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, Ui.nextScreen(login)).setup().get();
        EditText field = forgot.findViewById(R.id.et_email);

        field.setText("bukan-email");
        forgot.findViewById(R.id.btnForm).performClick();
        // The validator's message sits on the TextInputLayout and no dialog appears, so the
        // request never reached the server.
        assertEquals(forgot.getString(R.string.validator_email), ((TextInputLayout) forgot.findViewById(R.id.emailLayout)).getError().toString());
        assertNull(Views.dialog());

        // The nanosecond clock gives an address that no earlier run can have registered.
        field.setText("nobody" + System.nanoTime() + "@example.id");
        forgot.findViewById(R.id.btnForm).performClick();
        waitForMessage("This email address is not registered");
        assertEquals(false, field.getText().toString().isEmpty());

        field.setText(email);
        forgot.findViewById(R.id.btnForm).performClick();
        waitForMessage("We have sent a link to reset your password to " + email);
        assertEquals("", field.getText().toString());
    }
}
