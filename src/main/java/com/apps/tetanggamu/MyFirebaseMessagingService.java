/*
 * Receives push messages and shows them as system notifications, and keeps the push token stored
 * and mirrored in MyApplication. onMessageReceived first drops a message when its from_user_id
 * sender is on the current user's blocked or muted list, then passes messages that carry a
 * notification payload to showNotification. showNotification copies the data map into the intent
 * that opens MainActivity, can download a picture for a large image, creates the notification
 * channel on Android 8 and later, and posts the notification.
 */
package com.apps.tetanggamu;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.safedk.android.internal.partials.FirebaseCloudMessagingNetworkBridge;

import app.config.AppConfig;

import app.util.AppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Map;

import model.UserInfo;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Counts the notifications this service object has posted and is shown as the notification
     * number; it starts again at 0 whenever the system creates a new service instance.
     */
    private int notificationCount = 0;

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // Null or empty tokens are ignored, so a stored token is never overwritten with nothing.
        if (!TextUtils.isEmpty(token)) {
            AppUtils.putStoredValue(AppConfig.registrationIdKey, token);
            MyApplication.getInstance().pushToken = token;
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String, String> data = remoteMessage.getData();

        // When no user settings are loaded, no filtering happens and every message with a
        // notification payload is shown.
        UserInfo userSettings = MyApplication.getInstance().userSettings;
        // The check runs only when the blocked list is an ArrayList; other list types skip it.
        if (userSettings != null && userSettings.getBlockedUsers() != null && userSettings.getBlockedUsers() instanceof ArrayList) {
            String fromUserId = "";

            // Scans for the sender id; if the key is missing, fromUserId stays empty and the empty
            // string is what gets looked up in the list.
            for (Map.Entry<String, String> kvp : data.entrySet()) {
                if (kvp.getKey().equals("from_user_id")) {
                    fromUserId = kvp.getValue();
                }
            }

            if (AppUtils.toList(userSettings.getBlockedUsers()).contains(fromUserId)) {
                return;
            }
        }

        // Same sender lookup and drop as above, applied to the muted list.
        if (userSettings != null && userSettings.getMutedUsers() != null && userSettings.getMutedUsers() instanceof ArrayList) {
            String fromUserId = "";

            for (Map.Entry<String, String> kvp : data.entrySet()) {
                if (kvp.getKey().equals("from_user_id")) {
                    fromUserId = kvp.getValue();
                }
            }

            if (AppUtils.toList(userSettings.getMutedUsers()).contains(fromUserId)) {
                return;
            }
        }

        // Data-only messages, with no notification payload, produce nothing here.
        if (notification != null) {
            showNotification(notification, data);
        }
    }

    private void showNotification(RemoteMessage.Notification notification, Map<String, String> data) {
        String channelName = getString(R.string.notification_channel_name);
        String channelDescription = getString(R.string.notification_channel_desc);

        Bundle bundle = new Bundle();

        // Every data pair becomes a string extra, so MainActivity can read the message's fields
        // when it starts.
        for (Map.Entry<String, String> kvp : data.entrySet()) {
            bundle.putString(kvp.getKey(), kvp.getValue());
        }

        Intent i = new Intent(this, MainActivity.class);
        i.putExtras(bundle);

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // whose extras are replaced by the latest message's data. FLAG_IMMUTABLE is required from
        // Android 12 on.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_id))
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getBody())
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setColor(AppUtils.resolveThemeColor(R.attr.text_color, MyApplication.getInstance()))
                .setLights(Color.RED, 1000, 300)
                .setNumber(++notificationCount)
                .setSmallIcon(R.drawable.ic_glyph_regular_bell);

        try {
            // The picture is downloaded synchronously on the messaging thread. Any IOException,
            // including one from a malformed URL, is swallowed and the notification is posted
            // without the big image.
            String picture = data.get("picture");

            if (picture != null && !"".equals(picture)) {
                URL url = new URL(picture);
                URLConnection connection = url.openConnection();
                try (InputStream in = FirebaseCloudMessagingNetworkBridge.urlConnectionGetInputStream(connection)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(notification.getBody()));
                } finally {
                    // Runs even when reading or decoding throws, so the HTTP connection is
                    // released either way.
                    if (connection instanceof HttpURLConnection) {
                        ((HttpURLConnection) connection).disconnect();
                    }
                }
            }
        } catch (IOException e) {
            // Ignore
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android 8; creating one again with an existing id does not
        // reset settings the user has changed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.notification_channel_id), channelName, importance);
            notificationChannel.setDescription(channelDescription);
            notificationChannel.setShowBadge(true);
            notificationChannel.canShowBadge();
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500});
            notificationManager.createNotificationChannel(notificationChannel);
        }

        // The fixed id 0 means each new notification replaces the one before it instead of
        // stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
