/*
 * Tests login for an account with two-step verification turned on. The correct password leads to
 * the code screen without storing a user, a wrong six-digit code shows an error, and the current
 * code logs in. Codes are computed locally with Backend.totp from the key that getTwofa returned.
 * The feature was enabled by sending saveTwofa a current code with "Y".
 */
package com.apps.tetanggamu.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import app.util.AppUtils;

import com.apps.tetanggamu.MainActivity;
import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.apps.tetanggamu.TestServer;
import com.apps.tetanggamu.Ui;
import com.apps.tetanggamu.Users;
import com.apps.tetanggamu.Views;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import model.UserInfo;
import server.Backend;

@RunWith(RobolectricTestRunner.class)
public class TwoStepVerificationTest {

    @Before
    public void setUp() throws Exception {
        TestServer.ensureRunning();
    }

    /**
     * Derives the code from the key and the current Unix time in whole seconds, so every call
     * computes the code for the moment it runs.
     */
    private static String code(String key) {
        return Backend.totp(key, System.currentTimeMillis() / 1000);
    }

    @Test
    public void loginAsksForTheCodeAndLetsInOnlyWithTheRightOne() throws Exception {
        MyApplication app = MyApplication.getInstance();
        UserInfo user = Users.signUp("dualangkah", Users.VILLAGE);
        String key = ((JSONObject) Users.call(cb -> app.apiClient.getTwofa(cb)).getParsedData()).getString("twofa_key");
        Users.call(cb -> app.apiClient.saveTwofa(code(key), "Y", cb));
        // Resetting the app state and clearing the stored user makes the login below start logged
        // out, so the null checks on userSettings test the verification step.
        AppUtils.resetAppState();
        app.userSettings = null;

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText(user.getUserEmail());
        ((EditText) login.findViewById(R.id.et_password)).setText("rahasia1");
        login.findViewById(R.id.btnForm).performClick();
        Intent next = Ui.nextScreen(login);
        assertEquals(TwoStepVerificationActivity.class.getName(), next.getComponent().getClassName());
        assertNull(app.userSettings);

        TwoStepVerificationActivity verify = Robolectric.buildActivity(TwoStepVerificationActivity.class, next).setup().get();
        EditText otp = verify.findViewById(R.id.code);
        // Picks a six-digit code other than the one computed now: "000000", unless that is the
        // current code, in which case "111111".
        otp.setText(code(key).equals("000000") ? "111111" : "000000");
        // No button is pressed; setting the text is what submits the code, as both this entry and
        // the later correct one show.
        Ui.waitFor(() -> Views.dialog() != null && Views.withText(Views.dialog(), "Invalid authentication code") != null);
        assertNull(shadowOf(verify).getNextStartedActivity());
        assertNull(app.userSettings);

        otp.setText(code(key));
        assertEquals(MainActivity.class.getName(), Ui.nextScreen(verify).getComponent().getClassName());
        assertEquals(user.getId(), app.userSettings.getId());
    }
}
