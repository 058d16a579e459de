/*
 * Shows a splash screen, waits 2.1 seconds, then runs a HookDetector check and routes on its
 * result. A non-empty message or a detection shows an error whose retry action closes the app.
 * Otherwise, when certificates are stored, extras carrying a looked-up key go to
 * NotificationHandler and anything else opens GeralActivity in a cleared task; with no
 * certificates, AskInstallCertificateActivity opens instead. The delay is scheduled in onStart and
 * cancelled in onStop together with the detector, so leaving before it fires stops navigation, and
 * each return to the foreground restarts both the wait and the check.
 */
package br.gov.tordetra.lannotix.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.ui.activities.easyemission.AskInstallCertificateActivity;

import com.orm.SugarRecord;

import util.Logger;
import util.StringLookup;

import app.notification.NotificationHandler;

import app.detect.HookDetector;

public class SplashActivity extends BaseLannoTixActivity {

    private HookDetector sessionChecker;
    /**
     * Bound to the main looper, so the delayed task and the navigation it starts run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable navigationTask;
    private static final long SPLASH_DELAY_MS = 2100L;

    private void scheduleNavigation() {
        // Kept in a field so onStop can remove this exact runnable.
        navigationTask = () -> navigateIfActive();
        handler.postDelayed(navigationTask, SPLASH_DELAY_MS);
    }

    private void openWithExtras(Bundle bundle) {
        Logger.log(StringLookup.get("", ""));
        NotificationHandler notificationHandler = new NotificationHandler();
        notificationHandler.handleBundleMessage(this, bundle, true);
    }

    private boolean hasCertificates() {
        long qtdeCertificados = SugarRecord.count(Certificate.class);
        return qtdeCertificados > 0;
    }

    private void navigateIfActive() {
        // The delayed task can still fire while the activity is finishing or destroyed, and then
        // the check is skipped.
        if (!isFinishing() && !isDestroyed()) {
            startHookCheck();
        }
    }

    /**
     * Expects a non-null message; an empty one means no error. A message takes precedence over the
     * detected flag.
     */
    private void onHookCheckResult(boolean detected, String message) {
        if (!message.isEmpty()) {
            setRetryAction(this::finish);
            showError(message);
        } else if (detected) {
            setRetryAction(this::finish);
            showError(StringLookup.get("", ""));
        } else if (hasCertificates()) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.containsKey(StringLookup.get("", ""))) {
                openWithExtras(bundle);
            } else {
                Intent intent = new Intent(this, GeralActivity.class);
                // Clearing the task removes the splash from the back stack so Back does not return
                // to it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(this, AskInstallCertificateActivity.class);
            intent.putExtra(StringLookup.get("", ""), true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    private void setupEdgeToEdge() {
        ViewCompat.setOnApplyWindowInsetsListener(getWindow().getDecorView(), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setBackgroundColor(ContextCompat.getColor(SplashActivity.this, R.color.appBackgroundColor));

                // Pad the bottom by the inset height
                v.setPadding(0, 0, 0, bars.bottom);
                // Returning the insets unconsumed lets child views still receive them.
                return insets;
            }
        });
    }

    private HookDetector.ResultListener createResultListener() {
        return (detected, message) -> onHookCheckResult(detected, message);
    }

    private void startHookCheck() {
        Logger.log(StringLookup.get("", ""));
        // Stops any earlier detector first so that only one reports a result.
        if (sessionChecker != null) {
            sessionChecker.stop();
        }
        sessionChecker = new HookDetector(createResultListener());
        sessionChecker.start(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        EdgeToEdge.enable(this);
        setupEdgeToEdge();
    }

    @Override
    protected void onStart() {
        super.onStart();
        scheduleNavigation();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (handler != null && navigationTask != null) {
            handler.removeCallbacks(navigationTask);
        }

        // Stop the checker if running
        if (sessionChecker != null) {
            sessionChecker.stop();
            // Cleared so a later startHookCheck starts from a fresh detector.
            sessionChecker = null;
        }
    }
}
