package app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import br.gov.tordetra.lannotix.R;

/**
 * Builds the app's plain system notifications (a title and a text) on the app's channel.
 */
public class NotificationsHelper {
    private final Context context;

    public NotificationsHelper(Context context) {
        this.context = context;
    }

    public NotificationCompat.Builder buildNotification(String title, String message) {
        return new NotificationCompat.Builder(context, NotificationHandler.channelId)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle(title)
                .setContentText(message);
    }

    public NotificationManager getNotificationManager() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(NotificationHandler.channelId,
                    NotificationHandler.channelName, NotificationManager.IMPORTANCE_HIGH));
        }
        return notificationManager;
    }
}
