/*
 * Tests the Google and Facebook buttons on the login screen. With no account set, a tap leads
 * nowhere and leaves no logged-in user. Once an account is set, the same tap opens MainActivity
 * with that email and display name. Accounts are set through GoogleSignIn.setAccount and
 * d0_2.setAccount. setUp clears the stored user, and tearDown passes nulls to both so one test's
 * account doesn't carry into the next.
 */
package com.apps.tetanggamu.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.apps.tetanggamu.MainActivity;
import com.apps.tetanggamu.MyApplication;
import com.apps.tetanggamu.R;
import com.apps.tetanggamu.TestServer;
import com.apps.tetanggamu.Ui;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import c4.d0_2;

@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {

    @Before
    public void setUp() throws Exception {
        TestServer.ensureRunning();
        // Clears any user left by an earlier test, so the null checks on userSettings reflect only
        // this test's taps.
        MyApplication.getInstance().userSettings = null;
    }

    @After
    public void tearDown() {
        GoogleSignIn.setAccount(null, null, null, null);
        d0_2.setAccount(null, null, null, null);
    }

    // Taps the Google button and hands the sign-in screen's answer back, as Android does
    private static void signInWithGoogle(Activity login) {
        login.findViewById(R.id.btnLoginGoogle).performClick();
        Intent hub = shadowOf(login).getNextStartedActivity();
        assertEquals(SignInHubActivity.class.getName(), hub.getComponent().getClassName());
        Activity answer = Robolectric.buildActivity(SignInHubActivity.class, hub).setup().get();
        // Delivers the result code and data of the built activity to the login screen, matched to
        // the request by the intent it started.
        shadowOf(login).receiveResult(hub, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
    }

    @Test
    public void googleSignInLogsInOnlyWithAnAccount() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signInWithGoogle(login);
        // Idles the main looper so any posted follow-up to the empty answer has run before
        // checking that nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(MyApplication.getInstance().userSettings);

        // A fresh address per run, so each run signs in as an email no earlier run used.
        String email = "g" + System.nanoTime() + "@example.id";
        GoogleSignIn.setAccount(email, "g-" + System.nanoTime(), "Siti Aminah", "google-token");
        signInWithGoogle(login);
        assertEquals(MainActivity.class.getName(), Ui.nextScreen(login).getComponent().getClassName());
        assertEquals(email, MyApplication.getInstance().userSettings.getUserEmail());
        assertEquals("Siti Aminah", MyApplication.getInstance().userSettings.getDisplayName());
    }

    @Test
    public void facebookSignInLogsInOnlyWithAnAccount() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Unlike Google, this path has no separate result screen here: the tap alone decides,
        // depending on whether an account was set through d0_2.
        login.findViewById(R.id.btnLoginFacebook).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(MyApplication.getInstance().userSettings);

        String email = "f" + System.nanoTime() + "@example.id";
        d0_2.setAccount(email, "f-" + System.nanoTime(), "Budi Santoso", "fb-token");
        login.findViewById(R.id.btnLoginFacebook).performClick();
        assertEquals(MainActivity.class.getName(), Ui.nextScreen(login).getComponent().getClassName());
        assertEquals(email, MyApplication.getInstance().userSettings.getUserEmail());
        assertEquals("Budi Santoso", MyApplication.getInstance().userSettings.getDisplayName());
    }
}
