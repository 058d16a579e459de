/*
 * Turns the extras of a received broadcast into a Firebase RemoteMessage and routes it by its data
 * keys. One key makes CertificateHelper.updateCharade store a charade value. Another makes
 * NotificationHandler save the message as a notification. Any other message is ignored.
 */
package br.gov.tordetra.lannotix.notifications;

import app.api.CertificateHelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Set;

import util.StringLookup;

import app.notification.NotificationHandler;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			BaseBundle extras = intent.getExtras();
			RemoteMessage.Builder builder = new RemoteMessage.Builder(StringLookup.resolve("", ""));

			// Every extra is turned into a string. A missing bundle or a null value throws
			// NullPointerException, which the catch below only logs, dropping the message.
			for (String key : extras.keySet()) {
				Object value = extras.get(key);
				builder.addData(key, value.toString());
			}

			RemoteMessage msg = builder.build();
			Map<String, String> map = msg.getData();
			Set<String> keys = map.keySet();

			if (keys.contains(StringLookup.resolve("", ""))) {
				String charade = map.get(StringLookup.resolve("", ""));
				CertificateHelper.updateCharade(context, map.get(StringLookup.resolve("", "")), charade);
			} else if (keys.contains(StringLookup.resolve("", ""))) {
				NotificationHandler notificationHandler = new NotificationHandler();
				notificationHandler.saveMessageNotification(msg);
			}
		} catch (NullPointerException e) {
			Log.d(StringLookup.resolve("", ""), e.getMessage());
		}
	}
}
