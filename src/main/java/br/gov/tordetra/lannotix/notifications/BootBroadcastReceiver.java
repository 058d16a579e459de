/*
 * Runs a hook check when a broadcast with the expected action arrives, and wipes stored
 * credentials if the detector reports a hook. onReceive filters on the action, calls goAsync so
 * the receiver outlives its return, and passes the PendingResult on. The detector's callback runs
 * onHookCheckResult. On detection it clears the key store, the Certificate and Device tables and
 * the preferences. It then stops the detector and finishes the PendingResult in every case.
 */
package br.gov.tordetra.lannotix.notifications;

import app.detect.HookDetector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.security.CertKeyManager;
import prefs.Preferences;

import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.models.Device;

import com.orm.SugarRecord;

import util.StringLookup;

public class BootBroadcastReceiver extends BroadcastReceiver {
	private static final String TAG = StringLookup.resolve("", "");
	private HookDetector hookDetector;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(StringLookup.resolve("", ""), StringLookup.resolve("", ""));
		if (intent == null || !StringLookup.resolve("", "").equals(intent.getAction())) {
			return;
		}
		// goAsync must be called inside onReceive. The PendingResult it returns is finished once,
		// in the finally block of onHookCheckResult, even when the cleanup throws.
		startHookCheck(context, goAsync());
	}

	private void startHookCheck(Context context, PendingResult pendingResult) {
		HookDetector.ResultListener listener = (detected, message) -> {
			onHookCheckResult(context, pendingResult, detected, message);
		};
		// The detector is kept in a field so the result callback can stop it afterwards.
		this.hookDetector = new HookDetector(listener);
		hookDetector.start(context);
	}

	private void onHookCheckResult(Context context, PendingResult pendingResult, boolean detected, String message) {
		Log.d(TAG, StringLookup.resolve("", "") + detected);
		try {
			if (detected) {
				CertKeyManager certKeyManager = new CertKeyManager(context);
				certKeyManager.clearKeyStore();
				SugarRecord.deleteAll(Certificate.class);
				SugarRecord.deleteAll(Device.class);
				Preferences.getInstance(context).clear();
			} else {
				Log.d(TAG, StringLookup.resolve("", ""));
			}
			if (hookDetector != null) {
				Log.d(TAG, StringLookup.resolve("", ""));
				hookDetector.stop();
				Log.d(TAG, StringLookup.resolve("", ""));
			} else {
				Log.d(TAG, StringLookup.resolve("", ""));
			}
		} catch (Throwable e) {
			Log.e(TAG, StringLookup.resolve("", ""), e);
		} finally {
			// Finaliza o processo do broadcast
			Log.d(TAG, StringLookup.resolve("", ""));
			pendingResult.finish();
			Log.d(TAG, StringLookup.resolve("", ""));
		}
	}
}
