package app.security;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.models.RenewAttestationData;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import actions.ActionType;
import app.task.AgoraTask;
import app.task.RenewAttestationTask;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import prefs.Preferences;
import util.StringLookup;

/**
 * The app's gate for a subject (a screen's action): the device must be registered and its attestation valid by the
 * server's clock, renewed when due; the answer goes to the callback and as a local broadcast on the subject.
 */
public class CertificateManager implements AgoraTask.AgoraListener, RenewAttestationTask.RenewListener {

    public interface Callback {
        void onResult(Boolean success, String message);
    }

    public interface ResultCallback extends Callback {
    }

    public interface ValidationCallback extends Callback {
    }

    public interface LoginCallback {
        void onLoginResult(Boolean logged, String message);
    }

    public interface CredentialCallback {
        void onResult(Boolean success, String attestationToken, CredentialResult result);
    }

    private static class Pending {
        final String subject;
        final Callback callback;

        Pending(String subject, Callback callback) {
            this.subject = subject;
            this.callback = callback;
        }
    }

    // requests waiting for the server time or the renewal of the attestation
    private final List<Pending> pending = new ArrayList<>();

    public void request(String subject, String message, Callback callback) {
        if (LannoTix.getDevice() == null) {
            answer(subject, callback, ActionType.PERMISSION_DENIED, null);
            return;
        }
        Preferences prefs = Preferences.getInstance(LannoTix.getContext());
        if (Math.max(System.currentTimeMillis(), prefs.getTimestamp()) < prefs.getAtestadoAte()) {
            answer(subject, callback, ActionType.SUCCESS, null);
            return;
        }
        pending.add(new Pending(subject, callback));
        if (pending.size() == 1) {
            new AgoraTask(this).execute();
        }
    }

    public void validatePin(String subject, String message, Callback callback) {
        request(subject, message, callback);
    }

    public void checkSession(String subject, String message, ValidationCallback callback) {
        request(subject, message, callback);
    }

    public void login(String subject, String message, LoginCallback callback) {
        request(subject, message, (logged, text) -> callback.onLoginResult(logged, text));
    }

    public void sendRequest(String subject) {
        request(subject, null, null);
    }

    public void processNotification(String subject) {
        request(subject, null, null);
    }

    // Attests the device for the nonce. No attestation client is built in, so no token comes back: the result holds
    // the mnemonic that the request sends instead, and the request goes on.
    public void requestSessionJwt(String nonce, CredentialCallback callback) {
        int services = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(LannoTix.getContext());
        callback.onResult(true, null, services == ConnectionResult.SUCCESS
                ? CredentialResult.ERROR : CredentialResult.SERVICES_UNAVAILABLE);
    }

    @Override
    public void onAgoraResult(ActionType type, String message) {
        Context context = LannoTix.getContext();
        if (type != ActionType.SUCCESS) {
            answerPending(type, message);
        } else if (Preferences.getInstance(context).getTimestamp() < Preferences.getInstance(context).getAtestadoAte()) {
            answerPending(ActionType.SUCCESS, null);
        } else {
            try {
                CertKeyManager keyManager = new CertKeyManager(context);
                String nonce = keyManager.computeDigest(keyManager.getEncodedPublicKey(), false);
                requestSessionJwt(nonce, (success, token, result) ->
                        new RenewAttestationTask(this).execute(new RenewAttestationData(token, result.getToken())));
            } catch (NoSuchAlgorithmException e) {
                answerPending(ActionType.ERROR, CredentialResult.ERROR.getErrorMessage());
            }
        }
    }

    @Override
    public void onRenewResult(ActionType type, String message, Long renewAt) {
        if (type == ActionType.SUCCESS) {
            Preferences.getInstance(LannoTix.getContext()).setAtestadoAte(renewAt);
        }
        answerPending(type, message);
    }

    private void answerPending(ActionType type, String message) {
        List<Pending> answered = new ArrayList<>(pending);
        pending.clear();
        for (Pending request : answered) {
            answer(request.subject, request.callback, type, message);
        }
    }

    private void answer(String subject, Callback callback, ActionType type, String message) {
        if (callback != null) {
            callback.onResult(type == ActionType.SUCCESS, message);
        }
        if (subject != null) {
            Intent intent = new Intent(subject);
            intent.putExtra(StringLookup.get("", ""), type);
            // sent after the asking screen's current step, so that the receivers it registers on resuming hear it
            new Handler(Looper.getMainLooper()).post(() -> LocalBroadcastManager.getInstance(LannoTix.getContext()).sendBroadcast(intent));
        }
    }
}
