/*
 * This class asks the user to confirm sending a recovery email for a certificate, then runs a
 * two-stage flow. The constructor registers a local broadcast receiver, then builds and
 * immediately shows an alert dialog. Pressing the positive button shows a spinner and sends a
 * request through the session manager taken from LannoTix. The receiver unregisters itself on the
 * first matching broadcast. Depending on the ActionType that broadcast carries, it either starts
 * RecoveryEmailTask for the certificate id or closes the spinner with a toast. Cancelling the
 * dialog or pressing its negative button unregisters the receiver instead.
 */
package app.dialog;

import app.task.ApiResult;
import app.task.RecoveryEmailTask;
import app.security.CertificateManager;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Html;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Certificate;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import util.StringLookup;
import actions.ActionType;

public class CertificateRecovery {
    private String email;
    /**
     * Passed as the single element of the argument array given to RecoveryEmailTask.
     */
    private Long certificateId;
    private Activity activity;
    private ProgressDialog progressDialog;
    /**
     * Kept in a field so the dialog listeners and the receiver itself can unregister this same
     * instance.
     */
    private BroadcastReceiver receiver;

    private CertificateManager certificateManager;
    final AlertDialog.Builder dialogBuilder;


    public CertificateRecovery(Activity activity, Certificate certificate) {
        // Delegates to the three-argument constructor, using the certificate's emailRecuperacao
        // field and its id.
        this(activity, certificate.emailRecuperacao, certificate.getId());
    }

    private void initProgressDialog() {
        this.progressDialog = new ProgressDialog(this.activity);
        this.progressDialog.setTitle(activity.getResources().getString(R.string.download_certificate));
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setMessage(activity.getResources().getString(R.string.please_wait));
        // The spinner is indeterminate because no percentage is reported; it only signals waiting
        // until dismissProgress runs.
        this.progressDialog.setIndeterminate(true);
    }

    private void dismissProgress() {
        this.progressDialog.dismiss();
    }

    private void executeRecoveryTask() {
        new RecoveryEmailTask(activity) {
            @Override
            protected void onPostExecute(ApiResult result) {
                super.onPostExecute(result);
                // The spinner shown at the positive-button click is closed here whatever the
                // outcome, before any toast appears.
                dismissProgress();
                // Success is checked first, so a task counts as cancelled only when its result is
                // not a success.
                if (result.isSuccess()) {
                    Toast.makeText(activity, activity.getString(R.string.recovery_mail_sent), Toast.LENGTH_LONG).show();
                } else if (isCancelled()) {
                    showCancelToast();
                } else {
                    showRecoveryErrorToast();
                }
            }
        }.execute(new Long[]{certificateId});
    }

    private void registerReceiver() {
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ActionType type = (ActionType) intent.getSerializableExtra(StringLookup.get("", ""));
                // The receiver unregisters on the first broadcast it gets, so each confirmation
                // handles exactly one answer.
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
                switch (type) {
                    case PERMISSION_DENIED:
                        dismissProgress();
                        showAccessDeniedToast();
                        break;
                    case SUCCESS:
                        // This is the only branch that keeps the spinner showing; onPostExecute of
                        // the task dismisses it later.
                        executeRecoveryTask();
                        break;
                    // Any ActionType other than PERMISSION_DENIED or SUCCESS is treated as a
                    // recovery failure.
                    default:
                        dismissProgress();
                        showRecoveryErrorToast();
                        break;
                }
            }
        };
        LocalBroadcastManager.getInstance(activity).registerReceiver(this.receiver, new IntentFilter(StringLookup.get("", "")));
    }

    private void showRecoveryErrorToast() {
        String errorMsg = activity.getResources().getString(R.string.error_recovering_certificate);
        Toast.makeText(activity, errorMsg, Toast.LENGTH_LONG).show();
    }

    private void displayProgress() {
        this.progressDialog.show();
    }

    private void showCancelToast() {
        String cancelledMsg = activity.getResources().getString(R.string.cancelled_certificate_download);
        Toast.makeText(activity, cancelledMsg, Toast.LENGTH_LONG).show();
    }

    private void showAccessDeniedToast() {
        String deniedMsg = activity.getResources().getString(R.string.title_permission_error);
        Toast.makeText(activity, deniedMsg, Toast.LENGTH_LONG).show();
    }

    /**
     * Sends the request whose answer arrives at the receiver, as long as the receiver is still
     * registered.
     */
    public void notifyCertificateManager() {
        this.certificateManager.sendRequest(StringLookup.get("", ""));
    }

    public CertificateRecovery(Activity activity, String email, Long certificateId) {
        this.activity = activity;
        this.email = email;
        this.certificateId = certificateId;
        // The progress dialog must exist before the positive-button listener can call
        // displayProgress.
        initProgressDialog();
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
                        break;
                    case DialogInterface.BUTTON_POSITIVE:
                        displayProgress();
                        notifyCertificateManager();
                        break;
                    default:
                        break;
                }
            }
        };

        // The receiver is registered before the dialog appears, so it is already listening when
        // the positive button sends the request.
        this.registerReceiver();
        this.certificateManager = LannoTix.getSessionManager();

        String message = activity.getResources().getString(R.string.recovery_mail_alert_msg);
        // The address is wrapped between two looked-up strings and put into the format placeholder
        // of the resource text. setMessage then renders the result as HTML.
        String formattedMessage = String.format(message, new StringBuilder(StringLookup.get("", "")).append(email).append(StringLookup.get("", "")).toString());

        this.dialogBuilder = new AlertDialog.Builder(activity);
        this.dialogBuilder.setMessage(Html.fromHtml(formattedMessage, 0));
        this.dialogBuilder.setPositiveButton(StringLookup.get("", ""), listener).setNegativeButton(StringLookup.get("", ""), listener);
        this.dialogBuilder.setOnCancelListener((new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
            }
        }));
        // The dialog is created and shown here, so constructing the object is enough to display
        // the prompt.
        this.dialogBuilder.setTitle(activity.getResources().getString(R.string.recovery_mail_alert_title)).create().show();
    }
}
