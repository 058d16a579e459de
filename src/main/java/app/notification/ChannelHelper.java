package app.notification;

import android.app.NotificationChannel;

/**
 * Creates the notification channel the app's notifications are posted on (Android 8 and later).
 */
public class ChannelHelper {

    public static NotificationChannel createChannel(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
