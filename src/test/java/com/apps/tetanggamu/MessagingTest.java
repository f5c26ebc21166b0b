/*
 * Checks the push-message service under Robolectric against the local test server, with a user
 * signed up before each test. One test feeds the service pushes from a blocked, a muted and an
 * ordinary sender and follows the one resulting notification through MainActivity to the message
 * screen. The other hands the service a new token and reads it back from the encrypted body of the
 * version check that MainActivity sends on start.
 */
package com.apps.tetanggamu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.apps.tetanggamu.ui.messages.MessageActivity;
import com.google.firebase.messaging.RemoteMessage;

import app.config.AppConfig;
import app.util.AppUtils;
import data.Message;
import com.google.gson.Gson;
import model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    /**
     * The signed-up user, the same object the app holds as its userSettings, so the blocked and
     * muted lists set on it are the ones the app sees.
     */
    private UserInfo me;

    @Before
    public void setUp() throws Exception {
        TestServer.ensureRunning();
        me = Users.signUp("rina", Users.VILLAGE);
    }

    /** A message with a notification part, in the keys that Firebase delivers it under. */
    private static RemoteMessage push(String from) {
        // Every push carries the same message id and texts, so the pushes below differ only in who
        // sent them.
        return new RemoteMessage.Builder("app")
                .addData("message_id", "7")
                .addData("to_status", "unread")
                .addData("from_user_id", from)
                .addData("from_display_name", "Pak RT")
                .addData("subject", "Kerja bakti")
                .addData("message", "Minggu jam 7")
                .addData("gcm.n.e", "1")
                .addData("gcm.n.title", "Pak RT")
                .addData("gcm.n.body", "Kerja bakti")
                .build();
    }

    @Test
    public void aPushShowsANotificationThatOpensTheMessage() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        ArrayList<String> ids = new ArrayList<>();
        ids.add("41");
        // Sender 41 is blocked and sender 42 muted, so neither of their pushes may notify.
        me.setBlockedUsers(ids);
        ArrayList<String> muted = new ArrayList<>();
        muted.add("42");
        me.setMutedUsers(muted);
        service.onMessageReceived(push("41"));
        service.onMessageReceived(push("42"));
        assertEquals(0, shadowOf(nm).size());

        service.onMessageReceived(push("43"));
        // Sender 43 is neither, so its push gives the first and only notification, titled and
        // worded from the gcm.n fields.
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("Pak RT", shadowOf(n).getContentTitle().toString());
        assertEquals("Kerja bakti", shadowOf(n).getContentText().toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // The tap goes to MainActivity, not straight to the message screen.
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class, tap).setup();
        Intent next = Ui.nextScreen(opened.get());
        assertEquals(MessageActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity passes the message on as JSON in the "message" extra; its sender id comes
        // from the push's from_user_id.
        Message m = new Gson().fromJson(next.getStringExtra("message"), Message.class);
        assertEquals("Kerja bakti", m.getSubject());
        assertEquals("43", m.getSenderId());
        opened.recreate(); // turned, say: the message is not opened again
        // Idling lets any start the recreated screen would make happen before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(opened.get()).getNextStartedActivity());
    }

    @Test
    public void aNewTokenIsStoredAndSentWithTheVersionCheck() throws Exception {
        MyApplication app = MyApplication.getInstance();
        List<String> sent = new ArrayList<>();
        // An interceptor added to the app's client copies out each version-check request body,
        // whose "data" field holds AES-encrypted JSON. The lambda wraps JSONException because an
        // interceptor may only throw IOException, and every request still goes on to the server.
        app.httpClient = app.httpClient.newBuilder().addInterceptor(chain -> {
            Request r = chain.request();
            if (r.url().encodedPath().contains("check_last_version")) {
                Buffer b = new Buffer();
                r.body().writeTo(b);
                try {
                    sent.add(AppUtils.decryptAes(new JSONObject(b.readUtf8()).getString("data")));
                } catch (org.json.JSONException e) {
                    throw new AssertionError(e);
                }
            }
            return chain.proceed(r);
        }).build();
        // The time makes the token differ from run to run, so a value left from an earlier run
        // cannot pass.
        String token = "tok" + System.nanoTime();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken(token);
        assertEquals(token, AppUtils.getStoredValue(AppConfig.registrationIdKey));

        Robolectric.buildActivity(MainActivity.class).setup();
        // Starting MainActivity sends the version check; the first captured body carries the
        // stored token as "regid" and contains the user's id.
        Ui.waitFor(() -> !sent.isEmpty());
        assertEquals(token, new JSONObject(sent.get(0)).getString("regid"));
        assertTrue(sent.get(0).contains(me.getId()));
    }
}
