/*
 * Schedules and runs a daily check for certificates that are close to expiring. scheduleDailyCheck
 * registers a repeating wake-up alarm that starts this IntentService. onHandleIntent runs on the
 * service's worker thread and posts notifications for the certificates returned by
 * Certificate.listExpireNext30Days.
 */
package br.gov.tordetra.lannotix.notifications;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;

import app.notification.NotificationsHelper;
import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Certificate;
import util.StringLookup;

public class ExpirationCheckerService extends IntentService {

    public ExpirationCheckerService() {
        super(StringLookup.resolve("", ""));
    }

    public static void scheduleDailyCheck(Context context) {
        // The first trigger is today at 13:00:00 local time. If that moment has already passed,
        // AlarmManager fires the alarm promptly and then repeats it daily.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 13);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // FLAG_IMMUTABLE is added from Android 12 (API 31), where a PendingIntent must declare its
        // mutability. Request code 0 with FLAG_UPDATE_CURRENT makes each call reuse the same
        // PendingIntent, so setRepeating replaces the earlier alarm rather than adding one.
        final int FLAG_IMMUTABLE_MUTABLE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;

        PendingIntent pendingIntent = PendingIntent.getService(
                context,
                0,
                new Intent(context, ExpirationCheckerService.class),
                FLAG_IMMUTABLE_MUTABLE
        );

        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY,
                pendingIntent
        );
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // tells the user of each certificate that expires within 30 days, one notification each
        NotificationsHelper notificationsHelper = new NotificationsHelper(this);
        for (Certificate certificate : Certificate.listExpireNext30Days()) {
            NotificationCompat.Builder nb = notificationsHelper.buildNotification(getString(R.string.warning_certificate_expiring),
                    getString(R.string.certificate_expiring_message, certificate.name));
            // The certificate id doubles as the notification id, so a later run replaces each
            // certificate's notification rather than adding a duplicate.
            notificationsHelper.getNotificationManager().notify(certificate.getId().intValue(), nb.build());
        }
    }

}
