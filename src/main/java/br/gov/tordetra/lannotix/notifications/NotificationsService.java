package br.gov.tordetra.lannotix.notifications;

import E1.ApiResult;
import E1.PushRegistrationTask;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.models.Device;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.S_2;

import d0.k_2;

import java.util.Map;

import q1.Logger;
import q1.StringLookup;

import app.notification.NotificationHandler;
import app.notification.NotificationsHelper;

import s1.Preferences;

import app.security.CertificateManager;

public class NotificationsService extends FirebaseMessagingService {
    private CertificateManager lannoTixClient;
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
    private S_2 lastMessage = null;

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

    private void startTokenUpdater() {
        showTokenNotification();
        startService(new Intent(NotificationsService.this, TokenUpdaterService.class));
    }
    private void showTokenNotification() {
        String reminderTitle = getString(R.string.push_token_update);
        String reminderMessage = getString(R.string.push_wait_message);

        int pushNotificationID = 524561;
        NotificationsHelper notificationsHelper = new NotificationsHelper(this);
        k_2.e_2 nb = notificationsHelper.buildNotification(reminderTitle, reminderMessage);

        notificationsHelper.getNotificationManager().notify(pushNotificationID, nb.b());
    }

    private void registerPushToken(final Context context, String pushToken) {
        if (pushToken != null) {
            Preferences prefs = Preferences.getInstance(context);
            lannoTixClient = LannoTix.getSessionManager();
            Device device = LannoTix.getDevice();

            if (device != null && lannoTixClient != null) {
                prefs.setPushToken(pushToken);
                device.pushId = pushToken;
                device.save();

                tokenCallback = new PushRegistrationTask.PushRegistrationCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(ApiResult result) {
                        if (result.isSuccess()) {
                            Preferences.getInstance(context).setPushTokenRegistered(true);
                            NotificationManager mNotificationManager =
                                    (NotificationManager) getSystemService(StringLookup.get("", ""));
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

                lannoTixClient.login(null, "", new CertificateManager.LoginCallback() {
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
    public void p(S_2 message) {
        super.p(message);

        Logger.log(StringLookup.get("", ""));
        try {
            // Registra no log os dados da mensagem recebida
            Logger.log(StringLookup.get("", ""));
            Logger.log(StringLookup.get("", "") + message.c());
            Logger.log(StringLookup.get("", "") + message.d());

            S_2.c_2 messagePayLoad = message.h();

            Logger.log(StringLookup.get("", "") + messagePayLoad.c());
            Logger.log(StringLookup.get("", "") + messagePayLoad.a());
            Map<String, String> objMap = message.b();
            for (String name: objMap.keySet()) {
                Logger.log(name + StringLookup.get("", "") + objMap.get(name));
            }

        } catch (Exception e) {
            Logger.log(StringLookup.get("", ""));
        }

        // Repassa a mensagem ao tratador de notificações
        Logger.log(StringLookup.get("", ""));
        try {
            Logger.log(StringLookup.get("", ""));

            NotificationHandler handler = new NotificationHandler();
            handler.handleRemoteMessage(getApplicationContext(), message, false);
        } catch (Exception e) {
            Logger.log(StringLookup.get("", "")+e.getMessage());
        }

    }

    @Override
    public void r(String s) {
        super.r(s);
        if (s != null) {
            Preferences prefs = Preferences.getInstance(this);

            prefs.setPushToken(s);
            prefs.setPushTokenRegistered(false);


            Logger.log(StringLookup.get("", ""));

            if (!s.isEmpty()) {
                registerPushToken(this, s);
            }
        }
    }

}
