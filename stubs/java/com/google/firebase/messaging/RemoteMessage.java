// Stand-in for Firebase's RemoteMessage (Firebase is not served here): sender, data map and an
// optional notification body.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    /**
     * This stub's Notification holds only a body, while Firebase's also carries a title and other
     * fields.
     */
    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(String from, Map<String, String> data, String notificationBody) {
        this.from = from;
        this.data = data;
        this.notification = notificationBody == null ? null : new Notification(notificationBody);
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }
}
