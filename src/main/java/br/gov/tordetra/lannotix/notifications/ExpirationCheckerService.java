package br.gov.tordetra.lannotix.notifications;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

import util.StringLookup;

public class ExpirationCheckerService extends IntentService {

    public ExpirationCheckerService() {
        super(StringLookup.resolve("", ""));
    }

    public static void scheduleDailyCheck(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 13);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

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

    }

}
