/*
 * An IntentService that retries sending the locally stored push token to the server.
 * onHandleIntent takes the token from Preferences and the session manager from LannoTix, logs in,
 * and then runs a PushRegistrationTask. On success it marks the token registered and cancels the
 * notification that NotificationsService posted. On a login failure, a failed result or a cancel,
 * it reschedules its own intent with AlarmManager 60 seconds later. When the session manager or
 * the token is missing, nothing is scheduled, so retries stop there.
 */
package br.gov.tordetra.lannotix.notifications;

import app.task.ApiResult;
import app.task.PushRegistrationTask;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import br.gov.tordetra.lannotix.LannoTix;

import util.StringLookup;

import prefs.Preferences;

import app.security.CertificateManager;

public class TokenUpdaterService extends IntentService {

	private CertificateManager sessionManager;
	private PushRegistrationTask.PushRegistrationCallback tokenCallback;
	private PushRegistrationTask tokenTask;

	public TokenUpdaterService() {
		super(StringLookup.get("", ""));
	}

	static PushRegistrationTask getTokenTask(TokenUpdaterService service) {
		return service.tokenTask;
	}
	static PushRegistrationTask.PushRegistrationCallback getTokenCallback(TokenUpdaterService service) {
		return service.tokenCallback;
	}
	static void setTokenTask(TokenUpdaterService service, PushRegistrationTask task) {
		service.tokenTask = task;
	}
	static void retryWithIntent(TokenUpdaterService service, Intent intent) {
		service.scheduleAlarm(intent);
	}

	/**
	 * Request code 0 together with FLAG_UPDATE_CURRENT means repeated failures replace a single
	 * pending alarm instead of stacking several. From Android 12 (API S) onward, a PendingIntent
	 * must declare its mutability, so FLAG_IMMUTABLE is added there. For example, a failure at
	 * time t sets an RTC_WAKEUP alarm for t + 60000 ms, which delivers the same intent back to
	 * onHandleIntent.
	 */
	private void scheduleAlarm(Intent intent) {
		// schedule task
		AlarmManager am = getSystemService(AlarmManager.class);
		int flags;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		} else {
			flags = PendingIntent.FLAG_UPDATE_CURRENT;
		}
		PendingIntent pi = PendingIntent.getService(getApplicationContext(), 0, intent, flags);
		// fires the service in 60s
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, pi);

	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		// envia ao servidor o token armazenado localmente; em caso de falha, reagenda

		final Preferences prefs = Preferences.getInstance(this);
		sessionManager = LannoTix.getSessionManager();
		final String token = prefs.getPushToken();
		// Both values are required. Without either one the method returns with no alarm, so the
		// retry loop ends.
		if (sessionManager != null && token != null) {

			final TokenUpdaterService service = this;
			tokenCallback = new PushRegistrationTask.PushRegistrationCallback() {

				@Override
				public void onStart() {

				}

				@Override
				public void onResult(ApiResult result) {

					if (result.isSuccess()) {
							Preferences.getInstance(service).setPushTokenRegistered(true);

							NotificationManager mNotificationManager =
									getSystemService(NotificationManager.class);
							// This ID has to match the one NotificationsService uses when it shows
							// the token-update notification.
							mNotificationManager.cancel(524561);

					} else {
						retryWithIntent(TokenUpdaterService.this, intent);
					}

				}

				@Override
				public void onCancel() {

					retryWithIntent(TokenUpdaterService.this, intent);
				}
			};

			sessionManager.login(null, "", new CertificateManager.LoginCallback() {
				@Override
				public void onLoginResult(final Boolean logged, final String message) {
					if (logged) {
						setTokenTask(TokenUpdaterService.this, new PushRegistrationTask(getTokenCallback(TokenUpdaterService.this)));
						getTokenTask(TokenUpdaterService.this).execute(token);
					} else {
						retryWithIntent(TokenUpdaterService.this, intent);
					}

				}
			});

		}

	}

}
