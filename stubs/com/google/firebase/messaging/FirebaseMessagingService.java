/* Plain stand-in for Firebase Cloud Messaging (a hosted Google service: no token; a push reaches the app only when a test hands it one). */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    /** onNewToken. */
    public void s(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
