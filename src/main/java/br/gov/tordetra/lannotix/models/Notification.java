package br.gov.tordetra.lannotix.models;

import android.content.Context;
import android.os.Bundle;

import app.notification.NotificationHandler;

import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.ws.dto.AuthDriverNotificationDTO;

import com.orm.SugarRecord;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push notification kept on the device: its JSON message and whether the user has answered it.
 */
public class Notification extends SugarRecord {

    private String message;

    private boolean handled = false;

    public void setMessage(String message) {
        this.message = message;
    }

    public JSONObject getJSONMessage() {
        try {
            return new JSONObject(message);
        } catch (JSONException e) {
            return null;
        }
    }

    // The stored notifications whose message holds this type and this id.
    private static List<Notification> findByTypeAndId(String type, String id) {
        return SugarRecord.find(Notification.class, "message like ? and message like ?",
                "%:" + JSONObject.quote(type) + "%",
                "%" + JSONObject.quote(NotificationHandler.idKey) + ":" + JSONObject.quote(id) + "%");
    }

    public static boolean thereIsNotification(String type, String id) {
        return !findByTypeAndId(type, id).isEmpty();
    }

    public static boolean thereIsNotificationHandled(String type, String id) {
        for (Notification notification : findByTypeAndId(type, id)) {
            if (notification.handled) {
                return true;
            }
        }
        return false;
    }

    public static void setAsHandled(String type, String id) {
        for (Notification notification : findByTypeAndId(type, id)) {
            notification.handled = true;
            notification.save();
        }
    }

    public static boolean hasUnhandledNotifications() {
        return SugarRecord.count(Notification.class, "handled = ?", new String[]{"0"}) > 0;
    }

    // Stores the pending driver signature requests the server lists, as their push messages would be stored.
    public static void updateNotifications(List<AuthDriverNotificationDTO> requests) {
        NotificationHandler handler = new NotificationHandler();
        for (AuthDriverNotificationDTO request : requests) {
            Bundle bundle = new Bundle();
            bundle.putString(NotificationHandler.typeKey, NotificationHandler.authorizationType);
            bundle.putString(NotificationHandler.idKey, request.getIdSolicitacao());
            bundle.putString(NotificationHandler.certificateIdKey, request.getIdCertificado());
            bundle.putString(NotificationHandler.computerIdKey, request.getIdMaquina());
            bundle.putString(NotificationHandler.applicationNameKey, request.getNomeAplicativo());
            bundle.putString(NotificationHandler.otpKey, request.getOtp());
            handler.saveBundleNotification(bundle);
        }
    }

    // The text the notification list shows for each notification type.
    public static class Label {

        public static String getMessage(String type) {
            Context context = LannoTix.getContext();
            if (NotificationHandler.authorizationType.equals(type)) {
                return context.getString(R.string.notification_label_signature);
            } else if (NotificationHandler.showMessageType.equals(type)) {
                return context.getString(R.string.notification_label_message);
            }
            return context.getString(R.string.notification_label_app);
        }
    }
}
