/*
 * Receives Firebase Cloud Messaging pushes and token refreshes for the app. Each incoming message
 * is logged field by field and then passed to NotificationHandler. Each new token is saved in
 * Preferences and marked unregistered, and a non-empty token is sent to the server by a login
 * followed by a PushRegistrationTask. On a login failure, a failed result or a cancelled task, a
 * notification is shown and TokenUpdaterService is started to retry. A successful registration
 * sets the registered flag and cancels that notification by the same ID. The callback and the task
 * are kept in fields, which the anonymous callbacks reach through the static helpers.
 */
package br.gov.tordetra.lannotix.notifications;

import app.task.ApiResult;
import app.task.PushRegistrationTask;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.models.Device;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import androidx.core.app.NotificationCompat;

import java.util.Map;

import util.Logger;
import util.StringLookup;

import app.notification.NotificationHandler;
import app.notification.NotificationsHelper;

import prefs.Preferences;

import app.security.CertificateManager;

public class NotificationsService extends FirebaseMessagingService {
    /**
     * Refreshed from LannoTix on each registration attempt rather than at construction, so it
     * reflects the session manager current at that moment.
     */
    private CertificateManager sessionManager;
    /**
     * Rebuilt on every registerPushToken call and read back through getTokenCallback once login
     * succeeds, so the task always gets the latest callback.
     */
    private PushRegistrationTask.PushRegistrationCallback tokenCallback;
    private PushRegistrationTask tokenTask;

    public static final String KEY_FIRST = StringLookup.get("", "");
    public static final String KEY_SECOND = StringLookup.get("", "");
    public static final String KEY_THIRD = StringLookup.get("", "");
    public static final String KEY_FOURTH = StringLookup.get("", "");
    public static final String KEY_FIFTH = StringLookup.get("", "");
    public static final String KEY_SIXTH = StringLookup.get("", "");
    public static final String KEY_SEVENTH = StringLookup.get("", "");
    public static final String KEY_EIGHTH = StringLookup.get("", "");
    public static final String KEY_NINTH = StringLookup.get("", "");
    public static final String KEY_TENTH = StringLookup.get("", "");
    public static final String KEY_ELEVENTH = StringLookup.get("", "");


    private BroadcastReceiver firstReceiver = null;
    private BroadcastReceiver secondReceiver = null;
    private RemoteMessage lastMessage = null;

    /**
     * These static helpers give the anonymous login and registration callbacks a way to read and
     * replace this service's fields and to trigger the retry path.
     */
    static PushRegistrationTask getTokenTask(NotificationsService service) {
        return service.tokenTask;
    }
    static PushRegistrationTask.PushRegistrationCallback getTokenCallback(NotificationsService service) {
        return service.tokenCallback;

    }
    static void setTokenTask(NotificationsService service, PushRegistrationTask task) {
        service.tokenTask = task;
    }
    static void retryTokenUpdate(NotificationsService service) {
        service.startTokenUpdater();
    }

    /**
     * The notification is posted before the updater starts. This keeps it visible for the whole
     * retry, and only a successful registration cancels it. TokenUpdaterService reads the token
     * from Preferences, which registerPushToken has already written.
     */
    private void startTokenUpdater() {
        showTokenNotification();
        startService(new Intent(NotificationsService.this, TokenUpdaterService.class));
    }
    private void showTokenNotification() {
        String reminderTitle = getString(R.string.push_token_update);
        String reminderMessage = getString(R.string.push_wait_message);

        // Both services cancel this same ID on success. If it is changed here but not in those
        // cancel calls, the notification never goes away.
        int pushNotificationID = 524561;
        NotificationsHelper notificationsHelper = new NotificationsHelper(this);
        NotificationCompat.Builder nb = notificationsHelper.buildNotification(reminderTitle, reminderMessage);

        notificationsHelper.getNotificationManager().notify(pushNotificationID, nb.build());
    }

    /**
     * Does nothing for a null token, or when either the device or the session manager is missing.
     * In those cases no retry is scheduled, and the registered flag stays false as onNewToken left
     * it.
     */
    private void registerPushToken(final Context context, String pushToken) {
        if (pushToken != null) {
            Preferences prefs = Preferences.getInstance(context);
            sessionManager = LannoTix.getSessionManager();
            Device device = LannoTix.getDevice();

            if (device != null && sessionManager != null) {
                // The token is stored locally before any network call, so a later retry by
                // TokenUpdaterService can read it from Preferences even if this attempt fails.
                prefs.setPushToken(pushToken);
                device.pushId = pushToken;
                device.save();

                tokenCallback = new PushRegistrationTask.PushRegistrationCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onResult(ApiResult result) {
                        // Only success sets the registered flag and removes the notification. A
                        // failed result goes back through retryTokenUpdate, which shows the
                        // notification again and starts the updater service.
                        if (result.isSuccess()) {
                            Preferences.getInstance(context).setPushTokenRegistered(true);
                            NotificationManager mNotificationManager =
                                    getSystemService(NotificationManager.class);
                            mNotificationManager.cancel(524561);
                        }  else {
                            retryTokenUpdate(NotificationsService.this);
                        }
                    }

                    @Override
                    public void onCancel() {
                        retryTokenUpdate(NotificationsService.this);
                    }
                };

                // Registration runs only after login reports success. A failed login takes the
                // same retry path as a failed registration, and each successful login creates a
                // fresh PushRegistrationTask for the captured token.
                sessionManager.login(null, "", new CertificateManager.LoginCallback() {
                    @Override
                    public void onLoginResult(final Boolean logged, final String message) {
                        if (logged) {
                            setTokenTask(NotificationsService.this, new PushRegistrationTask(getTokenCallback(NotificationsService.this)));
                            getTokenTask(NotificationsService.this).execute(pushToken);
                        } else {
                            retryTokenUpdate(NotificationsService.this);
                        }
                    }
                });

            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        Logger.log(StringLookup.get("", ""));
        // If reading any field throws, for example when getNotification returns null for a
        // data-only message, logging stops early. The catch block lets the message still reach the
        // handler below.
        try {
            // Registra no log os dados da mensagem recebida
            Logger.log(StringLookup.get("", ""));
            Logger.log(StringLookup.get("", "") + message.getFrom());
            Logger.log(StringLookup.get("", "") + message.getMessageId());

            RemoteMessage.Notification messagePayLoad = message.getNotification();

            Logger.log(StringLookup.get("", "") + messagePayLoad.getTitle());
            Logger.log(StringLookup.get("", "") + messagePayLoad.getBody());
            Map<String, String> data = message.getData();
            for (String name: data.keySet()) {
                Logger.log(name + StringLookup.get("", "") + data.get(name));
            }

        } catch (Exception e) {
            Logger.log(StringLookup.get("", ""));
        }

        // Repassa a mensagem ao tratador de notificações
        Logger.log(StringLookup.get("", ""));
        // The handler gets the application context rather than the service. Any exception it
        // throws is only logged with its message, and the message is not processed again.
        try {
            Logger.log(StringLookup.get("", ""));

            NotificationHandler handler = new NotificationHandler();
            handler.handleRemoteMessage(getApplicationContext(), message, false);
        } catch (Exception e) {
            Logger.log(StringLookup.get("", "")+e.getMessage());
        }

    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // A null token is ignored entirely. An empty token is still saved and marked unregistered,
        // but it is never sent to the server.
        if (token != null) {
            Preferences prefs = Preferences.getInstance(this);

            prefs.setPushToken(token);
            // The flag is reset so that a fresh token counts as unregistered until the server
            // confirms it, in either this service or TokenUpdaterService.
            prefs.setPushTokenRegistered(false);


            Logger.log(StringLookup.get("", ""));

            if (!token.isEmpty()) {
                registerPushToken(this, token);
            }
        }
    }

}
