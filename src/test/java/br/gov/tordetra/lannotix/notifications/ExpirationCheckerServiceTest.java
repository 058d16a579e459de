/*
 * Follows the daily expiry check from its alarm to the service run. It reads the alarm that the
 * app's start scheduled and checks its daily interval, its 13:00 trigger and its target service.
 * It then runs ExpirationCheckerService with the intent the alarm holds. The stored certificate
 * expires in 10 days, inside the 30-day window, yet handling the intent throws SQLiteException and
 * no notification is posted.
 */
package br.gov.tordetra.lannotix.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.sqlite.SQLiteException;

import br.gov.tordetra.lannotix.Fresh;
import br.gov.tordetra.lannotix.models.Certificate;

import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ExpirationCheckerServiceTest {

    @Before
    public void freshInstall() {
        Fresh.install();
    }

    @Test
    public void theDailyCheckLooksForCertificatesExpiringWithin30DaysAndTheHiddenQueryFails() {
        Application app = RuntimeEnvironment.getApplication();
        Certificate certificate = Certificate.create("Ana");
        // Ten days ahead: 10 × 86,400,000 = 864,000,000 ms from now.
        certificate.expiration = new Date(System.currentTimeMillis() + 10L * 24 * 60 * 60 * 1000);
        certificate.save();

        // the app's start set the alarm: every day at 13:00
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        // Calendar uses the JVM's default time zone, so hour and minute are compared as local
        // time.
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(13, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, at.get(Calendar.MINUTE));
        // The intent saved in the alarm's PendingIntent, so the service below runs what the alarm
        // would deliver.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ExpirationCheckerService.class.getName(), fired.getComponent().getClassName());

        // the alarm fires: the query's property names are hidden, Sugar's query fails and no one is told
        IntentServiceController<ExpirationCheckerService> service =
                Robolectric.buildIntentService(ExpirationCheckerService.class, fired).create();
        // handleIntent calls onHandleIntent on the test thread, so the exception reaches
        // assertThrows directly.
        assertThrows(SQLiteException.class, service::handleIntent);
        // The failure happens before any notification is posted.
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }
}
