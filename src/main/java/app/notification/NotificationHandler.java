/*
 * Turns an incoming push payload (an Android Bundle, a Firebase RemoteMessage data map, or a
 * JSONObject) into an Intent for one of three activities, chosen by the payload's type value, and
 * decides how that Intent is used. handleBundleMessage and handleRemoteMessage are the entry
 * points. Each validates the payload, builds the Intent and keeps it in notificationIntent. In the
 * foreground it also registers two local broadcast receivers, saves the payload once, and then
 * dispatches by type. A later SUCCESS broadcast makes the action receiver pass the stored Intent
 * to startNotificationActivity, which for authorization-like types checks the server status before
 * launching. In the background the Intent is fired through a PendingIntent instead.
 */
package app.notification;

import com.google.common.base.Predicate;

import com.google.common.collect.Iterables;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import actions.ActionType;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.models.Notification;
import br.gov.tordetra.lannotix.models.NotificationStatus;
import br.gov.tordetra.lannotix.ui.activities.notification.AuthorizationActivity;
import br.gov.tordetra.lannotix.ui.activities.notification.AuthorizationThirdPartActivity;
import br.gov.tordetra.lannotix.ui.activities.notification.ShowMessageNotificatonActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.RemoteMessage;

import util.Logger;
import util.StringLookup;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import errors.ErrorHandler;

import app.security.CertificateManager;

import app.task.ApiResult;
import app.task.NotificationStatusTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds state for one message at a time: the receivers and the Intent set while handling a message
 * are read later when a broadcast arrives. The instance must therefore stay alive between handling
 * and that broadcast.
 */
public class NotificationHandler {
    /**
     * Set only by registerReceivers. Both receivers unregister the pair on their first broadcast,
     * so they act as a one-shot pair.
     */
    private BroadcastReceiver actionReceiver = null;
    private BroadcastReceiver cancelReceiver = null;
    /**
     * The Intent from the most recent handle call, stored even when it is null. Each new message
     * overwrites it, and the action receiver reads whatever value it holds when SUCCESS arrives.
     */
    private Intent notificationIntent = null;
    /**
     * Assigned from the application's static session manager right before each processNotification
     * call. It is not used anywhere else in this class.
     */
    CertificateManager sessionManager;

    /**
     * The same channel id is used to create the channel on Android O and later and to build the
     * compat notification, so both must keep using this one constant.
     */
    public static final String channelId = StringLookup.get("", "");
    public static final String channelName = StringLookup.get("", "");

    /**
     * Extra/data key whose value selects the flow. Validation, intent building, saving and
     * dispatch all compare its value with equals against the four type constants below.
     */
    public static final String typeKey = StringLookup.get("", "");
    /**
     * First of the four accepted type values, together with thirdPartyType, otherType and
     * showMessageType. Any other value fails validation.
     */
    public static final String authorizationType = StringLookup.get("", "");
    public static final String idKey = StringLookup.get("", "");
    public static final String certificateIdKey = StringLookup.get("", "");
    public static final String applicationNameKey = StringLookup.get("", "");
    public static final String computerIdKey = StringLookup.get("", "");
    public static final String thirdPartyType = StringLookup.get("", "");
    public static final String otherType = StringLookup.get("", "");
    /**
     * Carried only for the third-party and other types, next to applicationNameKey and otpKey.
     */
    public static final String thirdPartyKey = StringLookup.get("", "");
    public static final String miscKey = StringLookup.get("", "");
    public static final String showMessageType = StringLookup.get("", "");
    /**
     * firstDataKey and secondDataKey are copied and saved only for the show-message type.
     */
    public static final String firstDataKey = StringLookup.get("", "");
    public static final String messageKey = StringLookup.get("", "");
    /**
     * Prefix for numbered message chunks, read in order as prefix+"0", prefix+"1" and so on,
     * whenever messageKey is absent.
     */
    public static final String messagePrefix = StringLookup.get("", "");
    public static final String secondDataKey = StringLookup.get("", "");
    public static final String otpKey = StringLookup.get("", "");


    /**
     * These static getters take the handler explicitly. The anonymous receivers pass
     * NotificationHandler.this, so they read the field values current at broadcast time, not at
     * registration.
     */
    static Intent getNotificationIntent(
            NotificationHandler notificationHandler) {
        return notificationHandler.notificationIntent;
    }

    static BroadcastReceiver getActionReceiver(NotificationHandler notificationHandler) {
        return notificationHandler.actionReceiver;
    }

    static BroadcastReceiver getCancelReceiver(NotificationHandler notificationHandler) {
        return notificationHandler.cancelReceiver;
    }

    /**
     * Only delegates to playRingtone. The authorization path calls this method, while the
     * show-message path calls playRingtone directly, with the same effect.
     */
    static void playAlert(Context context) {
        playRingtone(context);
    }

    private static void playRingtone(
            Context context) {
        // Every failure is caught and printed, so the sound never stops the vibration and activity
        // launch that follow. For example, if getRingtone returns null, r.play() throws and this
        // catch absorbs it.
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh pair of receivers on every call, replacing both fields, and registers them
     * with LocalBroadcastManager. Local broadcasts stay inside this app's process.
     */
    private void registerReceivers(final Context context) {
        actionReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The action comes from a Serializable extra cast to ActionType. The broadcast
                // sender must put an ActionType under this looked-up key.
                ActionType action = (ActionType) intent
                        .getSerializableExtra(StringLookup.get("", ""));

                // Both receivers are unregistered before the action is examined. Whichever
                // broadcast arrives first ends listening, and the other receiver of the pair never
                // fires.
                LocalBroadcastManager.getInstance(context).unregisterReceiver(
                        getCancelReceiver(NotificationHandler.this));
                LocalBroadcastManager.getInstance(context).unregisterReceiver(
                        getActionReceiver(NotificationHandler.this));
                // Only SUCCESS does any work: it runs the status check and launch on the Intent
                // stored when the message was handled. Every other value just ends the
                // registration.
                switch (action) {
                    case SUCCESS:
                        startNotificationActivity(context, getNotificationIntent(NotificationHandler.this));
                        break;
                }
            }
        };
        cancelReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                ActionType action = (ActionType) intent
                        .getSerializableExtra(StringLookup.get("", ""));

                LocalBroadcastManager.getInstance(context).unregisterReceiver(
                        getCancelReceiver(NotificationHandler.this));
                LocalBroadcastManager.getInstance(context).unregisterReceiver(
                        getActionReceiver(NotificationHandler.this));
                // CANCELLED does nothing beyond the unregistering above. The user simply never
                // sees the activity.
                switch (action) {
                    case CANCELLED:
                        break;
                }
            }
        };
        // The two receivers listen on two separately looked-up action strings. Senders must use
        // exactly those actions for the success and cancel paths.
        LocalBroadcastManager.getInstance(context).registerReceiver(
                actionReceiver,
                new IntentFilter(StringLookup.get("", "")));
        LocalBroadcastManager.getInstance(context).registerReceiver(
                cancelReceiver,
                new IntentFilter(StringLookup.get("", "")));
    }

    /**
     * Posts a high-priority system notification whose tap opens the given intent. The text falls
     * back to the data map when the message has no notification block.
     */
    @SuppressWarnings("deprecation")
    public void showNotification(final Context context, final RemoteMessage remoteMessage, Intent intent) {
        // Notification channels exist only from Android O. Creating the channel on every call is
        // harmless, because the platform keeps an existing channel with the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        // CLEAR_TOP makes a tap reuse an existing instance of the target activity and drop the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Using the current millis cast to int as the request code gives each posted notification
        // its own PendingIntent instead of overwriting an earlier one. ONE_SHOT lets each
        // PendingIntent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // getNotification() is null for data-only messages. In that case the title is null and the
        // text is assembled from the data map by getMessageFromMap.
        RemoteMessage.Notification notification = remoteMessage.getNotification();

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle(notification != null ? notification.getTitle() : null)
                .setContentText(notification != null ? notification.getBody() : getMessageFromMap(remoteMessage))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        /**
         * Define uma identificação para a notificação que sera mostrada sendo única para cada notificação
         */
        int sequenceId = (int) System.currentTimeMillis();

        // Posting with an id that is already showing replaces that notification. Two messages
        // handled in the same millisecond therefore appear as one.
        notificationManager.notify(sequenceId, notificationBuilder.build());
    }

    // Transforma o bundle em uma mensagem
    public String getMessageFromBundle(Bundle bundle) {
        // Bundle version of the message assembly, with the same rules as getMessageFromMap.
        String message;
        // A single full message under messageKey wins, even if its value is null. Otherwise chunks
        // are joined in order until the first missing index. Example: prefix0="Hel", prefix1="lo",
        // prefix3="x" gives "Hello", because prefix2 is missing and stops the loop before prefix3.
        // With no chunks at all the result is "".
        if (bundle.containsKey(messageKey)) {
            message = bundle.getString(messageKey);
        } else {
            StringBuilder messageBuilder = new StringBuilder("");
            int counter = 0;
            while (bundle.containsKey(messagePrefix + String.valueOf(counter))) {
                messageBuilder.append(bundle.getString(messagePrefix + String.valueOf(counter)));
                counter++;
            }
            message = messageBuilder.toString();
        }
        return message;
    }

    // Transforma o map em uma mensagem
    public String getMessageFromMap(RemoteMessage remoteMessage) {
        String message;
        // Same rules as getMessageFromBundle, applied to the RemoteMessage data map.
        Map<String, String> data = remoteMessage.getData();
        if (data.containsKey(messageKey)) {
            message = data.get(messageKey);
        } else {
            StringBuilder messageBuilder = new StringBuilder("");
            int counter = 0;
            // Stops at the first missing index, so chunk numbering must be contiguous from 0 for
            // all chunks to be read.
            while (data.containsKey(messagePrefix + String.valueOf(counter))) {
                messageBuilder.append(data.get(messagePrefix + String.valueOf(counter)));
                counter++;
            }
            message = messageBuilder.toString();
        }
        return message;
    }

    // Transforma o json em mensagem
    public String getMessageFromJson(JSONObject json) {
        // getString throws JSONException when messageKey is missing or JSON null, which sends the
        // flow into the chunk fallback below.
        String messagem = "";
        try {
            messagem = json.getString(messageKey);
        } catch (JSONException e) {
            StringBuilder messageBuilder = new StringBuilder("");
            int counter = 0;
            // isNull is true both for a missing key and for an explicit JSON null, so either one
            // ends the chunk sequence.
            while (!json.isNull(messagePrefix + String.valueOf(counter))) {
                try {
                    messageBuilder.append(json.getString(messagePrefix + String.valueOf(counter)));
                } catch (JSONException e2) {
                    // A chunk that getString cannot read ends the assembly, keeping whatever was
                    // appended before it.
                    break;
                }
                counter++;
            }
            messagem = messageBuilder.toString();
        }
        return messagem;
    }

    public void handleBundleMessage(Context context, Bundle bundle,
                                    boolean appForegrounded) {
        // Entry point for Bundle payloads. Invalid bundles, a null Intent, duplicates and unknown
        // types are all logged and reported to Crashlytics instead of thrown.
        Logger.log(StringLookup.get("", ""));
        if (isValidBundle(bundle)) {
            /**
             * <p>
             * Recupera a intent criada de acordo com o bundle utilizado
             *
             * @return Se valido a intent criada, se deu algum erro vai ser nulo
             *
             */
            Intent intent = createIntentFromBundle(context, bundle);
            // Stored before the null check, so a failed build also clears any Intent left over
            // from an earlier message.
            notificationIntent = intent;
            if (intent == null) {
                Throwable ex = new Exception(StringLookup.get("", ""));
                Logger.log(StringLookup.get("", "") + ex.getMessage());
                FirebaseCrashlytics.getInstance().recordException(ex);
                return;
            }
            // Type and id are read back from the Intent extras. createIntentFromBundle copies both
            // unchanged from the bundle.
            String type = notificationIntent.getExtras().getString(typeKey);
            String id = notificationIntent.getExtras().getString(idKey);
            if (appForegrounded) {
                // In the foreground the receivers are registered for every valid message, before
                // the duplicate check. A message already handled still replaces the receiver pair.
                registerReceivers(context);
                // Duplicate guard on the (type, id) pair. An already handled message is only
                // logged and reported, never dispatched again.
                if (!Notification.thereIsNotificationHandled(type, id)) {
                    // Saved before dispatch. saveBundleNotification has its own existence check,
                    // so saving the same id twice stores it once.
                    saveBundleNotification(bundle);
                    // The three authorization-like types go to the session manager with a
                    // looked-up argument. The show-message type instead opens its activity
                    // directly through startNotificationActivity, which for that type skips the
                    // server check.
                    if (type.equals(authorizationType)) {
                        sessionManager = LannoTix.getSessionManager();
                        sessionManager.processNotification(StringLookup.get("", ""));
                        return;
                    } else if (type.equals(thirdPartyType)) {
                        sessionManager = LannoTix.getSessionManager();
                        sessionManager.processNotification(StringLookup.get("", ""));
                        return;
                    } else if (type.equals(showMessageType)) {
                        startNotificationActivity(context, notificationIntent);
                        return;
                    } else if (type.equals(otherType)) {
                        sessionManager = LannoTix.getSessionManager();
                        sessionManager.processNotification(StringLookup.get("", ""));
                        return;
                    } else {
                        Throwable ex = new Exception(StringLookup.get("", ""));
                        Logger.log(StringLookup.get("", "") + ex.getMessage());
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                } else {
                    Throwable ex = new Exception(StringLookup.get("", ""));
                    Logger.log(StringLookup.get("", "")
                            + ex.getMessage());
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            } else {
                // App não iniciado
                if (type.equals(authorizationType)
                        || type.equals(thirdPartyType)
                        || type.equals(showMessageType)
                        || type.equals(otherType)) {
                    int pendingIntentFlags;
                    // From Android 12 (S) a PendingIntent must declare mutability, so
                    // FLAG_IMMUTABLE is added only there. UPDATE_CURRENT is used on every version.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        pendingIntentFlags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
                    } else {
                        pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
                    }

                    // The fixed request code combined with UPDATE_CURRENT makes every send reuse
                    // one PendingIntent slot, with its extras replaced by the current
                    // notificationIntent.
                    final PendingIntent pendingIntent = PendingIntent.getActivity(context, 19760911, notificationIntent, pendingIntentFlags);

                    try {
                        // send() starts the activity as the PendingIntent's creator would. A
                        // CanceledException is logged and reported, not rethrown.
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException ex) {
                        Logger.log(StringLookup.get("", "") + ex.getMessage());
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }

                    return;
                } else {
                    Throwable ex = new Exception(StringLookup.get("", ""));
                    Logger.log(StringLookup.get("", "")
                            + ex.getMessage());
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }

            }
        } else {
            Throwable ex = new Exception(StringLookup.get("", ""));
            Logger.log(StringLookup.get("", "") + ex.getMessage());
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    public void handleRemoteMessage(Context context, RemoteMessage remoteMessage,
                                    boolean appForegrounded) {
        // Entry point for Firebase messages. It mirrors handleBundleMessage, except that the
        // show-message type posts a system notification via showNotification instead of opening
        // its activity.
        Logger.log(StringLookup.get("", ""));
        if (isValidMessage(remoteMessage)) {
            /**
             * <p>
             * Recupera a intent criada de acordo com o map utilizado
             *
             * @return Se valido a intent criada, se deu algum erro vai ser nulo
             *
             */
            Intent intent = createIntentFromMap(context, remoteMessage);
            // As in the Bundle path, the field is overwritten before the null check, so a null
            // result also clears the previous Intent.
            notificationIntent = intent;
            if (intent == null) {
                Throwable ex = new Exception(StringLookup.get("", ""));
                Logger.log(StringLookup.get("", "") + ex.getMessage());
                FirebaseCrashlytics.getInstance().recordException(ex);
                return;
            }
            String type = notificationIntent.getExtras().getString(typeKey);
            String id = notificationIntent.getExtras().getString(idKey);
            if (appForegrounded) {
                // Registered before the duplicate check on every valid foreground message, as in
                // the Bundle path.
                registerReceivers(context);
                if (!Notification.thereIsNotificationHandled(type, id)) {
                    // Persists the data map once per (type, id) before dispatch. The stored JSON
                    // keeps the fields createIntentFromJson reads later.
                    saveMessageNotification(remoteMessage);
                    if (type.equals(authorizationType)) {
                        sessionManager = LannoTix.getSessionManager();
                        sessionManager.processNotification(StringLookup.get("", ""));
                        return;
                    } else if (type.equals(thirdPartyType)) {
                        sessionManager = LannoTix.getSessionManager();
                        sessionManager.processNotification(StringLookup.get("", ""));
                        return;
                    } else if (type.equals(showMessageType)) {
                        Logger.log(StringLookup.get("", ""));
                        showNotification(context, remoteMessage, notificationIntent);
                        return;
                    } else if (type.equals(otherType)) {
                        sessionManager = LannoTix.getSessionManager();
                        sessionManager.processNotification(StringLookup.get("", ""));
                        return;
                    } else {
                        Throwable ex = new Exception(StringLookup.get("", ""));
                        Logger.log(StringLookup.get("", "") + ex.getMessage());
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                } else {
                    Throwable ex = new Exception(StringLookup.get("", ""));
                    Logger.log(StringLookup.get("", "")
                            + ex.getMessage());
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            } else {
                // App não iniciado
                if (type.equals(authorizationType)
                        || type.equals(thirdPartyType)
                        || type.equals(otherType)) {
                    int pendingIntentFlags;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // Same version-dependent flags as the Bundle path: FLAG_IMMUTABLE only
                        // from Android 12 (S).
                        pendingIntentFlags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
                    } else {
                        pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
                    }

                    // Same fixed request code as the Bundle path, so both paths share one
                    // PendingIntent slot and the later call overwrites the extras.
                    final PendingIntent pendingIntent = PendingIntent.getActivity(context, 19760911, notificationIntent, pendingIntentFlags);

                    try {
                        pendingIntent.send();
                    } catch (PendingIntent.CanceledException ex) {
                        Logger.log(StringLookup.get("", "") + ex.getMessage());
                        FirebaseCrashlytics.getInstance().recordException(ex);
                    }
                } else if (type.equals(showMessageType)) {
                    Logger.log(StringLookup.get("", ""));
                    // Background show-message messages are posted as a notification, and nothing
                    // is saved on this path.
                    showNotification(context, remoteMessage, notificationIntent);
                } else {
                    Throwable ex = new Exception(StringLookup.get("", ""));
                    Logger.log(StringLookup.get("", "")
                            + ex.getMessage());
                    FirebaseCrashlytics.getInstance().recordException(ex);
                }
            }
        } else {
            Throwable ex = new Exception(StringLookup.get("", ""));
            Logger.log(StringLookup.get("", "") + ex.getMessage());
            FirebaseCrashlytics.getInstance().recordException(ex);
        }


    }

    /**
     * <p>
     * Cria e retorna a intent de acordo com os valores do bundle
     * recebido
     *
     * @param context Contexto do sistema
     * @param bundle Bundle que foi usado para recuperar os valores
     * @return A intent utilizada para recuperar o tipo de notificação e mostrar a view
     *
     */
    public Intent createIntentFromBundle(Context context, Bundle bundle) {
        // Validates again, so a direct call with an invalid bundle returns null rather than
        // failing on a missing type.
        if (isValidBundle(bundle)) {
            String type = bundle.getString(typeKey);
            String id = bundle.getString(idKey);

            // Authorization goes to AuthorizationActivity with the certificate, computer,
            // application name and otp extras. Third-party and other types both go to
            // AuthorizationThirdPartActivity with identical extras, so the type extra is the only
            // thing that distinguishes them.
            if (type.equals(authorizationType)) {
                Intent intent = new Intent(context, AuthorizationActivity.class);
                intent.putExtra(typeKey, type);
                intent.putExtra(idKey, id);
                intent.putExtra(certificateIdKey, bundle.getString(certificateIdKey));
                intent.putExtra(computerIdKey, bundle.getString(computerIdKey));
                intent.putExtra(applicationNameKey, bundle.getString(applicationNameKey));
                intent.putExtra(otpKey, bundle.getString(otpKey));
                // Starting an activity from a non-Activity Context requires
                // FLAG_ACTIVITY_NEW_TASK. These Intents are started from receivers and services.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return intent;
            } else if (type.equals(thirdPartyType)) {
                Intent intent = new Intent(context, AuthorizationThirdPartActivity.class);
                intent.putExtra(typeKey, type);
                intent.putExtra(idKey, id);
                intent.putExtra(applicationNameKey, bundle.getString(applicationNameKey));
                intent.putExtra(thirdPartyKey, bundle.getString(thirdPartyKey));
                intent.putExtra(otpKey, bundle.getString(otpKey));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return intent;
            } else if (type.equals(otherType)) {
                Intent intent = new Intent(context, AuthorizationThirdPartActivity.class);
                intent.putExtra(typeKey, type);
                intent.putExtra(idKey, id);
                intent.putExtra(applicationNameKey, bundle.getString(applicationNameKey));
                intent.putExtra(thirdPartyKey, bundle.getString(thirdPartyKey));
                intent.putExtra(otpKey, bundle.getString(otpKey));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return intent;
            } else if (type.equals(showMessageType)) {
                Intent intent = new Intent(context, ShowMessageNotificatonActivity.class);
                intent.putExtra(typeKey, type);
                intent.putExtra(idKey, id);
                intent.putExtra(firstDataKey, bundle.getString(firstDataKey));
                intent.putExtra(secondDataKey, bundle.getString(secondDataKey));
                // The message extra is always assembled from the bundle, whole or from chunks, so
                // the activity receives a single string.
                intent.putExtra(messageKey, this.getMessageFromBundle(bundle));
                // Only the Bundle version of the show-message Intent adds CLEAR_TASK, which clears
                // the existing task before the activity starts. The map and JSON versions use
                // NEW_TASK alone.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                return intent;
            } else {
                return null;
            }

        }

        return null;
    }

    /**
     * <p>
     * Cria e retorna a intent de acordo com os valores do map
     * recebido
     *
     * @param context Contexto do sistema
     * @param remoteMessage Map que foi usado para recuperar os valores
     * @return A intent utilizada para recuperar o tipo de notificação e mostrar a view
     *
     */
    public Intent createIntentFromMap(Context context, RemoteMessage remoteMessage) {
        // Same routing as createIntentFromBundle, with values read from the RemoteMessage data
        // map. Absent keys become null extras instead of failing.
        if (isValidMessage(remoteMessage)) {
            Map<String, String> map = remoteMessage.getData();

            String type = map.get(typeKey);
            String id = map.get(idKey);
            if (type.equals(authorizationType)) {
                Intent intent = new Intent(context, AuthorizationActivity.class);
                // A boolean true under a looked-up key is added only for the authorization type,
                // and only in the map and JSON builders, not the Bundle one.
                intent.putExtra(StringLookup.get("", ""), true);
                intent.putExtra(typeKey, type);
                intent.putExtra(idKey, id);
                intent.putExtra(certificateIdKey, map.get(certificateIdKey));
                intent.putExtra(computerIdKey, map.get(computerIdKey));
                intent.putExtra(applicationNameKey, map.get(applicationNameKey));
                intent.putExtra(otpKey, map.get(otpKey));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return intent;
            } else if (type.equals(thirdPartyType)) {
                Intent intent = new Intent(context, AuthorizationThirdPartActivity.class);
                intent.putExtra(typeKey, type);
                intent.putExtra(idKey, id);
                intent.putExtra(applicationNameKey, map.get(applicationNameKey));
                intent.putExtra(thirdPartyKey, map.get(thirdPartyKey));
                intent.putExtra(otpKey, map.get(otpKey));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return intent;
            } else if (type.equals(otherType)) {
                Intent intent = new Intent(context, AuthorizationThirdPartActivity.class);
                intent.putExtra(typeKey, type);
                intent.putExtra(idKey, id);
                intent.putExtra(applicationNameKey, map.get(applicationNameKey));
                intent.putExtra(thirdPartyKey, map.get(thirdPartyKey));
                intent.putExtra(otpKey, map.get(otpKey));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return intent;
            } else if (type.equals(showMessageType)) {
                Intent intent = new Intent(context, ShowMessageNotificatonActivity.class);
                intent.putExtra(typeKey, type);
                intent.putExtra(idKey, id);
                intent.putExtra(firstDataKey, map.get(firstDataKey));
                intent.putExtra(secondDataKey, map.get(secondDataKey));
                intent.putExtra(messageKey, this.getMessageFromMap(remoteMessage));
                // Unlike the Bundle builder, this one does not clear the task before starting the
                // show-message activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return intent;
            } else {
                return null;
            }
        }

        return null;
    }

    /**
     * Rebuilds an Intent from saved or received JSON without calling any validator. Any exception,
     * including a missing field, turns into a null return.
     */
    public Intent createIntentFromJson(Context context, JSONObject json) {
        try {
            // The type is read under a key looked up inline here, not under typeKey. The JSON
            // written by the save methods also stores the type under an inline looked-up key.
            String type = json.getString(StringLookup.get("", ""));
            String id = json.getString(idKey);
            if (type.equals(authorizationType)) {
                Intent intent = new Intent(context, AuthorizationActivity.class);
                intent.putExtra(StringLookup.get("", ""), true);
                intent.putExtra(typeKey, type);
                intent.putExtra(idKey, id);
                // getString throws when a key is absent, so every listed field must exist. For
                // example, an authorization JSON without the otp field produces null instead of an
                // Intent.
                intent.putExtra(certificateIdKey, json.getString(certificateIdKey));
                intent.putExtra(computerIdKey, json.getString(computerIdKey));
                intent.putExtra(applicationNameKey, json.getString(applicationNameKey));
                intent.putExtra(otpKey, json.getString(otpKey));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return intent;
            } else if (type.equals(thirdPartyType)) {
                Intent intent = new Intent(context, AuthorizationThirdPartActivity.class);
                intent.putExtra(typeKey, type);
                intent.putExtra(idKey, id);
                intent.putExtra(applicationNameKey, json.getString(applicationNameKey));
                intent.putExtra(thirdPartyKey, json.getString(thirdPartyKey));
                intent.putExtra(otpKey, json.getString(otpKey));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return intent;
            } else if (type.equals(otherType)) {
                Intent intent = new Intent(context, AuthorizationThirdPartActivity.class);
                intent.putExtra(typeKey, type);
                intent.putExtra(idKey, id);
                intent.putExtra(applicationNameKey, json.getString(applicationNameKey));
                intent.putExtra(thirdPartyKey, json.getString(thirdPartyKey));
                intent.putExtra(otpKey, json.getString(otpKey));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return intent;
            } else if (type.equals(showMessageType)) {
                Intent intent = new Intent(context, ShowMessageNotificatonActivity.class);
                intent.putExtra(typeKey, type);
                intent.putExtra(idKey, id);
                intent.putExtra(firstDataKey, json.getString(firstDataKey));
                intent.putExtra(secondDataKey, json.getString(secondDataKey));
                // Only the message is lenient: getMessageFromJson falls back to chunks and returns
                // "" instead of throwing.
                intent.putExtra(messageKey, this.getMessageFromJson(json));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return intent;
            } else {
                return null;
            }
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * <p>
     * Verifica se o bundle recebido é válido ou não
     *
     * @param bundle Bundle recebido
     * @return O resultado da validação do bundle
     *
     */
    public boolean isValidBundle(Bundle bundle) {
        // A null bundle or a missing type is invalid. Of the four known types, only authorization
        // has field requirements; the other three pass with no further checks.
        if (bundle == null)
            return false;
        if (bundle.containsKey(typeKey)) {
            String type = bundle.getString(typeKey);
            if (type.equals(authorizationType)) {
                // Both the certificate id and the computer id must be present, non-null and
                // non-empty. Example: a computer id of "" makes an authorization bundle invalid.
                return bundle.containsKey(certificateIdKey) && bundle.getString(certificateIdKey) != null && !bundle.getString(certificateIdKey).isEmpty()
                        && bundle.containsKey(computerIdKey) && bundle.getString(computerIdKey) != null && !bundle.getString(computerIdKey).isEmpty();
            } else if (type.equals(thirdPartyType)) {
                return true;
            } else if (type.equals(otherType)) {
                return true;
            } else if (type.equals(showMessageType)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    /**
     * Same rules as isValidBundle, applied to the RemoteMessage data map.
     */
    public boolean isValidMessage(RemoteMessage remoteMessage) {
        if (remoteMessage == null)
            return false;
        Map<String, String> map = remoteMessage.getData();
        if (map.containsKey(typeKey)) {
            String type = map.get(typeKey);
            if (type.equals(authorizationType)) {
                // The same non-empty requirement on the certificate and computer ids as the Bundle
                // check.
                return map.containsKey(certificateIdKey) && map.get(certificateIdKey) != null && !map.get(certificateIdKey).isEmpty()
                        && map.containsKey(computerIdKey) && map.get(computerIdKey) != null && !map.get(computerIdKey).isEmpty();
            } else if (type.equals(thirdPartyType)) {
                return true;
            } else if (type.equals(otherType)) {
                return true;
            } else if (type.equals(showMessageType)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * <p>
     * Salva a notificação caso ela ainda não tenha sido salva
     *
     * @param bundle Bundle recebido do firebase
     *
     */
    public void saveBundleNotification(Bundle bundle) {
        // Stores the payload once as a Notification whose message is a JSON string. The JSON holds
        // the type, the id, the type-specific fields and the save time.
        if (isValidBundle(bundle)) {
            String type = bundle.getString(typeKey);
            String id = bundle.getString(idKey);
            // Existence check on (type, id). A payload that was already stored returns without
            // writing anything.
            if (Notification.thereIsNotification(type, id))
                return;
            JSONObject notificationJson = new JSONObject();
            Calendar cal = Calendar.getInstance();
            // The timestamp uses a looked-up pattern and the device's default locale and time
            // zone, taken when the save runs.
            DateFormat dateformat = new SimpleDateFormat(StringLookup.get("", ""));
            if (type.equals(authorizationType)) {
                String certificateId = bundle.getString(certificateIdKey);
                String computerId = bundle.getString(computerIdKey);
                String applicationName = bundle.getString(applicationNameKey);
                String otp = bundle.getString(otpKey);
                try {
                    Notification notification = new Notification();
                    // The type is written under an inline looked-up key, followed by id,
                    // certificate, computer, application name and otp. These are the same fields
                    // createIntentFromJson reads for this type.
                    notificationJson.put(StringLookup.get("", ""), authorizationType);
                    notificationJson.put(idKey, id);
                    notificationJson.put(certificateIdKey, certificateId);
                    notificationJson.put(computerIdKey, computerId);
                    notificationJson.put(applicationNameKey, applicationName);
                    notificationJson.put(otpKey, otp);
                    notificationJson.put(StringLookup.get("", ""), dateformat.format(cal.getTime()));
                    notification.setMessage(notificationJson.toString());
                    notification.save();
                    Logger.log(StringLookup.get("", ""));
                } catch (Exception ex) {
                    // Failures are only logged, so a failed save does not stop the dispatch that
                    // follows in the handler.
                    Logger.log(StringLookup.get("", "") + ex.getMessage());
                }
            } else if (type.equals(thirdPartyType)) {
                String applicationName = bundle.getString(applicationNameKey);
                // The value stored under thirdPartyKey is kept in a variable named secondData, but
                // it is written back under thirdPartyKey, not secondDataKey.
                String secondData = bundle.getString(thirdPartyKey);
                String otp = bundle.getString(otpKey);
                try {
                    Notification notification = new Notification();
                    notificationJson.put(StringLookup.get("", ""), thirdPartyType);
                    notificationJson.put(idKey, id);
                    notificationJson.put(applicationNameKey, applicationName);
                    notificationJson.put(thirdPartyKey, secondData);
                    notificationJson.put(otpKey, otp);
                    notificationJson.put(StringLookup.get("", ""), dateformat.format(cal.getTime()));
                    notification.setMessage(notificationJson.toString());
                    notification.save();
                    Logger.log(StringLookup.get("", ""));
                } catch (Exception ex) {
                    Logger.log(StringLookup.get("", "") + ex.getMessage());
                }
            } else if (type.equals(otherType)) {
                String applicationName = bundle.getString(applicationNameKey);
                String secondData = bundle.getString(thirdPartyKey);
                String otp = bundle.getString(otpKey);
                try {
                    Notification notification = new Notification();
                    notificationJson.put(StringLookup.get("", ""), otherType);
                    notificationJson.put(idKey, id);
                    notificationJson.put(applicationNameKey, applicationName);
                    notificationJson.put(thirdPartyKey, secondData);
                    notificationJson.put(otpKey, otp);
                    notificationJson.put(StringLookup.get("", ""), dateformat.format(cal.getTime()));
                    notification.setMessage(notificationJson.toString());
                    notification.save();
                    Logger.log(StringLookup.get("", ""));
                } catch (Exception ex) {
                    Logger.log(StringLookup.get("", "") + ex.getMessage());
                }
            } else if (type.equals(showMessageType)) {
                String firstData = bundle.getString(firstDataKey);
                String secondData = bundle.getString(secondDataKey);
                // The message is stored already assembled, so the saved JSON holds messageKey and
                // never the numbered chunks.
                String messagem = this.getMessageFromBundle(bundle);
                try {
                    Notification notification = new Notification();
                    notificationJson.put(StringLookup.get("", ""), showMessageType);
                    notificationJson.put(idKey, id);
                    notificationJson.put(firstDataKey, firstData);
                    notificationJson.put(secondDataKey, secondData);
                    notificationJson.put(messageKey, messagem);
                    notificationJson.put(StringLookup.get("", ""), dateformat.format(cal.getTime()));
                    notification.setMessage(notificationJson.toString());
                    notification.save();
                    Logger.log(StringLookup.get("", ""));
                } catch (Exception ex) {
                    Logger.log(StringLookup.get("", "") + ex.getMessage());
                }
            }
        }
    }

    /**
     * <p>
     * Salva a notificação caso ela ainda não tenha sido salva
     *
     * @param remoteMessage Mensagem recebida do firebase
     *
     */
    public void saveMessageNotification(RemoteMessage remoteMessage) {
        // Map counterpart of saveBundleNotification, with the same JSON shape and the same
        // once-only rule per (type, id).
        if (isValidMessage(remoteMessage)) {
            Map<String, String> map = remoteMessage.getData();
            String type = map.get(typeKey);
            String id = map.get(idKey);
            // The existence check runs before any JSON is built, so duplicates cost no formatting
            // work.
            if (Notification.thereIsNotification(type, id))
                return;
            JSONObject notificationJson = new JSONObject();
            Calendar cal = Calendar.getInstance();
            // The time pattern is looked up, and the default locale and zone apply, as in the
            // Bundle version.
            DateFormat dateformat = new SimpleDateFormat(StringLookup.get("", ""));
            if (type.equals(authorizationType)) {
                String certificateId = map.get(certificateIdKey);
                String computerId = map.get(computerIdKey);
                String applicationName = map.get(applicationNameKey);
                String otp = map.get(otpKey);
                try {
                    Notification notification = new Notification();
                    notificationJson.put(StringLookup.get("", ""), authorizationType);
                    notificationJson.put(idKey, id);
                    notificationJson.put(certificateIdKey, certificateId);
                    notificationJson.put(computerIdKey, computerId);
                    notificationJson.put(applicationNameKey, applicationName);
                    notificationJson.put(otpKey, otp);
                    notificationJson.put(StringLookup.get("", ""), dateformat.format(cal.getTime()));
                    notification.setMessage(notificationJson.toString());
                    notification.save();
                    Logger.log(StringLookup.get("", ""));
                } catch (Exception ex) {
                    // Save errors are swallowed after logging, as in the Bundle version.
                    Logger.log(StringLookup.get("", "") + ex.getMessage());
                }
            } else if (type.equals(thirdPartyType)) {
                String applicationName = map.get(applicationNameKey);
                String secondData = map.get(thirdPartyKey);
                String otp = map.get(otpKey);
                try {
                    Notification notification = new Notification();
                    notificationJson.put(StringLookup.get("", ""), thirdPartyType);
                    notificationJson.put(idKey, id);
                    notificationJson.put(applicationNameKey, applicationName);
                    notificationJson.put(thirdPartyKey, secondData);
                    notificationJson.put(otpKey, otp);
                    notificationJson.put(StringLookup.get("", ""), dateformat.format(cal.getTime()));
                    notification.setMessage(notificationJson.toString());
                    notification.save();
                    Logger.log(StringLookup.get("", ""));
                } catch (Exception ex) {
                    Logger.log(StringLookup.get("", "") + ex.getMessage());
                }
            } else if (type.equals(otherType)) {
                String applicationName = map.get(applicationNameKey);
                String secondData = map.get(thirdPartyKey);
                String otp = map.get(otpKey);
                try {
                    Notification notification = new Notification();
                    notificationJson.put(StringLookup.get("", ""), otherType);
                    notificationJson.put(idKey, id);
                    notificationJson.put(applicationNameKey, applicationName);
                    notificationJson.put(thirdPartyKey, secondData);
                    notificationJson.put(otpKey, otp);
                    notificationJson.put(StringLookup.get("", ""), dateformat.format(cal.getTime()));
                    notification.setMessage(notificationJson.toString());
                    notification.save();
                    Logger.log(StringLookup.get("", ""));
                } catch (Exception ex) {
                    Logger.log(StringLookup.get("", "") + ex.getMessage());
                }
            } else if (type.equals(showMessageType)) {
                String firstData = map.get(firstDataKey);
                String secondData = map.get(secondDataKey);
                // The message is assembled from the map, whole or from chunks, before saving, so
                // the stored JSON always has a single messageKey entry.
                String messagem = this.getMessageFromMap(remoteMessage);
                try {
                    Notification notification = new Notification();
                    notificationJson.put(StringLookup.get("", ""), showMessageType);
                    notificationJson.put(idKey, id);
                    notificationJson.put(firstDataKey, firstData);
                    notificationJson.put(secondDataKey, secondData);
                    notificationJson.put(messageKey, messagem);
                    notificationJson.put(StringLookup.get("", ""), dateformat.format(cal.getTime()));
                    notification.setMessage(notificationJson.toString());
                    notification.save();
                    Logger.log(StringLookup.get("", ""));
                } catch (Exception ex) {
                    Logger.log(StringLookup.get("", "") + ex.getMessage());
                }
            }
        }
    }

    /**
     * <p>
     * Verifica se a notificação existe no servidor, caso exista e esteja aguardando ele abre a view,
     * se não ele mostra uma mensagem de erro
     *
     * @param context Contexto do sistema
     * @param notificationIntent Intent utilizada para recuperar o tipo de notificação e abrir a view
     *
     */
    public void startNotificationActivity(final Context context, final Intent notificationIntent) {
        // Reads id and type from the Intent extras, so the Intent must come from one of the
        // builders above. Types outside the four known values do nothing.
        String id = notificationIntent.getExtras().getString(idKey);
        String type = notificationIntent.getExtras().getString(typeKey);
        if (type.equals(authorizationType)
                || type.equals(thirdPartyType)
                || type.equals(otherType)) {
            // The request maps the type to a one-element list holding the id parsed as a Long. A
            // non-numeric or null id makes Long.valueOf throw before the task starts.
            List<Long> ids = new ArrayList<>();
            Map<String, List<Long>> data = new HashMap<>();
            ids.add(Long.valueOf(id));
            data.put(type, ids);
            // The task runs with the request map, and onPostExecute passes its ApiResult to
            // handleResult. An unsuccessful result shows nothing at all.
            new NotificationStatusTask(context) {
                @Override
                protected void onPostExecute(ApiResult result) {
                    handleResult(result);
                }

                protected void handleResult(ApiResult result) {
                    if (result.isSuccess()) {
                        List<NotificationStatus> list = (List<NotificationStatus>) result.getData();
                        NotificationStatus notification = null;
                        try {
                            // Searches the returned statuses for the requested id. The raw
                            // Predicate's apply casts each element and delegates to matches, which
                            // compares with equals against the requested Long.
                            notification = (NotificationStatus) Iterables.find(list, new Predicate() {
                                public boolean matches(NotificationStatus sn) {
                                    return sn.getId().equals(ids.get(0));
                                }

                                @Override
                                public boolean apply(Object o) {
                                    return matches((NotificationStatus) o);
                                }
                            });
                        }catch (NoSuchElementException ex){
                            String message = context.getString(R.string.error_access_denied_token);
                            ErrorHandler.show(context, message);
                            return;
                        }
                        // The activity opens only when the status is not expired and is
                        // AGUARDANDO, after a 500 ms vibration and the ringtone. Any other state
                        // shows the alert message instead.
                        if (!notification.isExpirado() && notification.getStatus() == NotificationStatus.Status.AGUARDANDO) {
                            context.getSystemService(Vibrator.class).vibrate(500);
                            playAlert(context);
                            context.startActivity(notificationIntent);
                        } else {
                            String message = context.getString(R.string.label_alert_system_token);
                            ErrorHandler.show(context, message);
                        }
                    }
                }
            }.execute(data);
        } else if (type.equals(showMessageType)) {
            context.getSystemService(Vibrator.class).vibrate(500);
            playRingtone(context);
            context.startActivity(notificationIntent);
        }
    }
}
