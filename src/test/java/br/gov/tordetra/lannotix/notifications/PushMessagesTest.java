package br.gov.tordetra.lannotix.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import br.gov.tordetra.lannotix.Fresh;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Device;
import br.gov.tordetra.lannotix.models.Notification;
import br.gov.tordetra.lannotix.ui.activities.notification.ShowMessageNotificatonActivity;

import com.google.firebase.messaging.RemoteMessage;
import com.orm.SugarRecord;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.notification.NotificationHandler;

import prefs.Preferences;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void freshInstall() {
        Fresh.install();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    private void runTasks() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
    }

    // the daily expiry check's alarm (13:00) may come first, so the retry is looked up by its service
    private ShadowAlarmManager.ScheduledAlarm tokenUpdaterAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(TokenUpdaterService.class.getName())) {
                return alarm;
            }
        }
        throw new AssertionError("no retry scheduled");
    }

    @Test
    public void aPushMessageStopsAtTheHandlersCheckAndLeavesNoListenerBehind() {
        Device.create(7L, "phone", "key", "push", false, null);
        Preferences.getInstance(app).setAtestadoAte(System.currentTimeMillis() + 60000);
        NotificationsService service = Robolectric.setupService(NotificationsService.class);
        // all keys are hidden: a message holds one entry, an empty type (authorization, no first key) or another
        for (String value : new String[]{"", "7"}) {
            Bundle data = new Bundle();
            data.putString("", value);
            service.onMessageReceived(new RemoteMessage(data));
        }
        runTasks();

        assertEquals(0, SugarRecord.count(Notification.class));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());

        // a screen's session answer that follows is not taken for the dropped message's
        LannoTix.getSessionManager().request("", "", null);
        runTasks();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void twoDataOnlyMessagesShowTwoNotificationsThatOpenTheirOwnMessage() {
        // a show-message push as the handler shows it: the data alone, no notification part
        NotificationHandler handler = new NotificationHandler();
        for (String message : new String[]{"first", "second"}) {
            Bundle data = new Bundle();
            data.putString("", message);
            Intent open = new Intent(app, ShowMessageNotificatonActivity.class).putExtra("", message);
            handler.showNotification(app, new RemoteMessage(data), open);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }

        List<android.app.Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(2, shown.size());
        for (android.app.Notification notification : shown) {
            assertEquals(String.valueOf(shadowOf(notification).getContentText()),
                    shadowOf(notification.contentIntent).getSavedIntent().getStringExtra(""));
        }
    }

    @Test
    public void aNewPushTokenThatTheServerDoesNotTakeIsRetriedEveryMinute() {
        Device.create(7L, "phone", "key", "push", false, null);
        Preferences.getInstance(app).setAtestadoAte(System.currentTimeMillis() + 60000);
        NotificationsService service = Robolectric.setupService(NotificationsService.class);

        service.onNewToken("token");
        runTasks();

        assertEquals("token", Preferences.getInstance(app).getPushToken());
        assertEquals("token", SugarRecord.findById(Device.class, 7L).pushId);
        android.app.Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(524561);
        assertEquals(app.getString(R.string.push_token_update), shadowOf(shown).getContentTitle());
        Intent updater = shadowOf(app).getNextStartedService();
        assertEquals(TokenUpdaterService.class.getName(), updater.getComponent().getClassName());

        long now = System.currentTimeMillis();
        Robolectric.buildIntentService(TokenUpdaterService.class, updater).create().handleIntent();
        runTasks();

        ShadowAlarmManager.ScheduledAlarm alarm = tokenUpdaterAlarm();
        assertTrue(alarm.triggerAtTime >= now + 60000);
        assertFalse(Preferences.getInstance(app).isPushTokenRegistered());
    }

    @Test
    public void theTokenUpdaterRefusedByTheSessionGateRetriesInAMinute() {
        Preferences.getInstance(app).setPushToken("token");
        long now = System.currentTimeMillis();

        Robolectric.buildIntentService(TokenUpdaterService.class, new Intent(app, TokenUpdaterService.class))
                .create().handleIntent();

        ShadowAlarmManager.ScheduledAlarm alarm = tokenUpdaterAlarm();
        assertTrue(alarm.triggerAtTime >= now + 60000);
        assertEquals(0, background.runAll()); // no registration was sent
    }

    @Test
    public void aPushDeliveredAsABroadcastStopsAtTheHiddenSender() {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("", "");
        app.sendBroadcast(push);

        // the receiver rebuilds the message for a hidden (empty) sender address, which the builder refuses
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class,
                () -> shadowOf(Looper.getMainLooper()).idle());
        assertEquals(RemoteMessage.Builder.class.getName(), refused.getStackTrace()[0].getClassName());
        assertEquals(NotificationBroadcastReceiver.class.getName(), refused.getStackTrace()[1].getClassName());
        assertEquals(0, SugarRecord.count(Notification.class));
    }
}
