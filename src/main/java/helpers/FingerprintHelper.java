package helpers;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import androidx.fragment.app.FragmentActivity;

import br.gov.tordetra.lannotix.ui.dialogs.FingerprintDialog;

/**
 * Fingerprint check in place of a certificate's PIN: listens on the sensor while FingerprintDialog is shown, tells
 * the callback on success, and runs the caller's fallback (the PIN entry) when the user asks for the PIN.
 */
public class FingerprintHelper {

    public interface FingerprintCallback {
        void onFingerprintSuccess();
    }

    private final FragmentActivity activity;
    private final FingerprintCallback callback;
    private final FingerprintManager fingerprintManager;
    private CancellationSignal cancellationSignal;
    private FingerprintDialog dialog;
    private Runnable fallback;

    public FingerprintHelper(FragmentActivity activity, FingerprintCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.fingerprintManager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public boolean isAvailable() {
        return fingerprintManager != null && fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints();
    }

    public void setFallback(Runnable fallback) {
        this.fallback = fallback;
    }

    public void startListening(Runnable fallback) {
        setFallback(fallback);
        startAuthentication();
    }

    public void startAuthentication() {
        stopListening();
        cancellationSignal = new CancellationSignal();
        fingerprintManager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                stopListening();
                callback.onFingerprintSuccess();
            }
        }, null);
        final FingerprintDialog shown = FingerprintDialog.newInstance();
        shown.setOnAskInformPin(this::cancel);
        // a dialog closed by its own cancel button (or by a pause) stops the listening it was shown for
        shown.setOnPauseRunnable(() -> {
            if (dialog == shown) {
                stopListening();
            }
        });
        dialog = shown;
        shown.show(activity.getSupportFragmentManager(), null);
    }

    /**
     * Stops listening and turns to the PIN.
     */
    public void cancel() {
        stopListening();
        if (fallback != null) {
            fallback.run();
        }
    }

    private void stopListening() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
        if (dialog != null) {
            FingerprintDialog shown = dialog;
            dialog = null;
            shown.dismissAllowingStateLoss();
        }
    }
}
