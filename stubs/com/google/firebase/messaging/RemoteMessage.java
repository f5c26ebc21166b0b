/* Plain stand-in for Firebase Cloud Messaging (a hosted Google service: no token; a push reaches the app only when a test hands it one). */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final Notification notification;

    /** A message as a test hands it to the service; title null means a data-only message. */
    public RemoteMessage(Map<String, String> data, String title, String body) {
        this.data = data == null ? new HashMap<>() : data;
        this.notification = title == null ? null : new Notification(title, body);
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        /** getBody. */
        public String a() {
            return body;
        }

        /** getTitle. */
        public String c() {
            return title;
        }
    }
}
