/*
 * DialogManager builds four alert dialogs once for an activity and then reuses them. The loading
 * dialog has spinning icons, an optional progress bar and a cancel button. The result dialog shows
 * errors and has close, dismiss and settings buttons. The warning and info dialogs show a text
 * with one button. Most show methods call dismissAll first, which closes the other dialogs and
 * stops their animations. Setter methods replace the default button handlers from initViews, and a
 * replaced handler stays until set again. showApiResult maps an ApiResult onto the result dialog.
 */
package app.dialog;

import app.task.ApiResult;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.gov.tordetra.lannotix.R;

import util.StringLookup;

public class DialogManager {
    private Activity activity;

    private AlertDialog loadingDialog;
    private AlertDialog resultDialog;
    private AlertDialog messageDialog;
    private AlertDialog infoDialog;

    private Button closeButton;
    private Button settingsButton;
    private Button okButton;
    private Button confirmButton;
    private Button cancelButton;
    private Button dismissButton;

    private TextView titleText;
    private TextView messageText;
    private TextView detailText;
    private TextView infoTitleText;
    private TextView progressText;
    private TextView warningText;

    private ProgressBar progressBar;

    private ImageView shakeIcon;
    private ImageView spinOuter;
    private ImageView spinInner;

    /**
     * The cancel button sets this flag. While it is true, updateProgress drops updates so the
     * canceling message stays visible. Only resetProgress clears it.
     */
    private boolean progressCancelled = false;

    public DialogManager(Activity activity) {
        this.activity = activity;
        initViews();
    }

    private void startSpinAnimations() {
        // Rotates from 360 to 0 degrees around the view centre, so the ring turns
        // counter-clockwise. It repeats until clearSpinAnimations runs.
        Animation spinOuterAnimation = new RotateAnimation(360.0F, 0.0F, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
        spinOuterAnimation.setInterpolator(new LinearInterpolator());
        spinOuterAnimation.setRepeatCount(Animation.INFINITE);
        spinOuterAnimation.setDuration(1800L);

        Animation spinInnerAnimation = new RotateAnimation(360.0F, 0.0F, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
        spinInnerAnimation.setInterpolator(new LinearInterpolator());
        spinInnerAnimation.setRepeatCount(Animation.INFINITE);
        // The outer ring takes 1.8 s per turn and the inner ring 14.4 s, eight times slower, so
        // the two rings visibly move at different speeds.
        spinInnerAnimation.setDuration(14400L);

        spinOuter.startAnimation(spinOuterAnimation);
        spinInner.startAnimation(spinInnerAnimation);
    }

    private void startShakeAnimation() {
        // Swings the icon between -5 and +5 degrees, reversing on each repeat. Each leg takes 50
        // ms, and 5 repeats give 6 legs, about 300 ms in total.
        Animation shakeAnimation = new RotateAnimation(-5.0F, 5.0F, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);

        shakeAnimation.setInterpolator(new LinearInterpolator());
        shakeAnimation.setRepeatCount(5);
        shakeAnimation.setDuration(50);
        shakeAnimation.setRepeatMode(Animation.REVERSE);

        shakeIcon.startAnimation(shakeAnimation);
    }

    private void clearSpinAnimations() {
        // Setting the animation to null detaches it, so the icons stop once dialogs are dismissed.
        spinOuter.setAnimation(null);
        spinInner.setAnimation(null);
    }

    private void clearShakeAnimation() {
        shakeIcon.setAnimation(null);
    }

    /**
     * Replaces the default dismiss handler from initViews. The dialog closes before the action
     * runs, and this handler stays until it is set again.
     */
    private void setDismissAction(final Runnable action) {
        this.dismissButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                resultDialog.dismiss();
                action.run();
            }
        });
    }

    private void setSettingsAction() {
        this.settingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Chooses between two ways of opening settings by comparing two looked-up strings.
                // In the first branch the package name is appended to the URI so the intent
                // targets this app. If no activity handles that intent, a second URI and action
                // pair is started instead.
                if (StringLookup.get("", "").equals(StringLookup.get("", ""))) {
                    String packageName = activity.getPackageName();
                    Uri uri = Uri.parse(StringLookup.get("", "").concat(packageName));
                    Intent intent = new Intent(StringLookup.get("", ""), uri);
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        uri = Uri.parse(StringLookup.get("", "").concat(packageName));
                        intent = new Intent(StringLookup.get("", ""), uri);
                        activity.startActivity(intent);
                    }
                } else {
                    Uri uri = Uri.parse(StringLookup.get("", ""));
                    Intent intent = new Intent(StringLookup.get("", ""), uri);
                    activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Each dialog is built only here, so text and listeners set by one call are still present the
     * next time it is shown.
     */
    private void initViews() {
        // Loading Dialog
        View loadingDialogContent = LayoutInflater.from(activity).inflate(R.layout.dialog_loading, null);
        loadingDialog = new AlertDialog.Builder(activity)
                .setView(loadingDialogContent)
                .create();
        loadingDialog.setCanceledOnTouchOutside(false);

        // Result Dialog
        View resultDialogContent = LayoutInflater.from(activity).inflate(R.layout.dialog_loading_result, null);
        resultDialog = new AlertDialog.Builder(activity)
                .setView(resultDialogContent)
                .create();
        resultDialog.setCanceledOnTouchOutside(false);
        // The back key and outside taps cannot close the result and warning dialogs, so the user
        // must use their buttons. The loading dialog's cancelable setting is left to the loading
        // methods.
        resultDialog.setCancelable(false);

        // Message Dialog
        View warningDialogContent = LayoutInflater.from(activity).inflate(R.layout.dialog_loading_warning, null);
        messageDialog = new AlertDialog.Builder(activity)
                .setView(warningDialogContent)
                .create();
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setCancelable(false);

        // Info Dialog
        View infoDialogContent = LayoutInflater.from(activity).inflate(R.layout.dialog_loading_info, null);
        infoDialog = new AlertDialog.Builder(activity)
                .setView(infoDialogContent)
                .create();
        // The info dialog stays cancelable by the back key, so it can also close without its
        // button.
        infoDialog.setCanceledOnTouchOutside(false);


        // Setting View references in Result Dialog
        closeButton = resultDialogContent.findViewById(R.id.continue_button);
        settingsButton = resultDialogContent.findViewById(R.id.settings_button);
        dismissButton = resultDialogContent.findViewById(R.id.dismiss_button);

        // Setting View references in Warning Dialog
        okButton = warningDialogContent.findViewById(R.id.ok_action_button);

        // Setting View references in Info Dialog
        confirmButton = infoDialogContent.findViewById(R.id.info_action_button);

        // Setting View references in Result Dialog
        titleText = resultDialogContent.findViewById(R.id.dialog_title);

        // Setting remaining View references
        messageText = loadingDialogContent.findViewById(R.id.text_loading);
        progressText = loadingDialogContent.findViewById(R.id.text_percentage);
        warningText = warningDialogContent.findViewById(R.id.dialog_warning_text);
        detailText = infoDialogContent.findViewById(R.id.dialog_detail_text);
        infoTitleText = infoDialogContent.findViewById(R.id.dialog_info_title);
        cancelButton = loadingDialogContent.findViewById(R.id.cancel_button);
        progressBar = loadingDialogContent.findViewById(R.id.progressBar);
        spinOuter = loadingDialogContent.findViewById(R.id.ic_circle_outer);
        spinInner = loadingDialogContent.findViewById(R.id.ic_circle_inner);
        shakeIcon = resultDialogContent.findViewById(R.id.ic_circle_result);

        // Default handlers only close their dialog. setRetryAction, setDismissAction and
        // setOkAction replace them.
        this.closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                resultDialog.dismiss();
            }
        });

        this.dismissButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                resultDialog.dismiss();
            }
        });

        this.okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                messageDialog.dismiss();
            }
        });

        this.confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                infoDialog.dismiss();
            }
        });
    }

    public void showApiResult(ApiResult result) {
        // Status 406 is checked before anything else. Such a result opens the permission dialog
        // even if it also reports a connection error or an error body.
        final Integer invalidCertificate = 406;

        if (Integer.valueOf(result.getStatusCode()).equals(invalidCertificate)) {
            showPermissionError();
        } else if (result.isConnectionError()) {
            String ioError = activity.getResources().getString(R.string.connection_error);
            showError(ioError);
        } else if (result.hasError()) {
            String message = result.getError().message;
            // A non-empty message from the error body is shown as is. If it is null or empty, the
            // text comes from result.getErrorMessage(activity).
            if (message != null && !message.isEmpty()) {
                showError(message);
            } else {
                String error = result.getErrorMessage(activity);
                showError(error);
            }
        } else {
            // A result with no 406, no connection error and no error still ends on the failure
            // dialog, showing the ran_test string.
            String notCompleted = activity.getString(R.string.ran_test);
            showError(notCompleted);
        }
    }


    public void showError(String title) {
        // An empty title falls back to the general error string.
        if (!"".equals(title)) {
            this.titleText.setText(title);
        } else {
            this.titleText.setText(activity.getString(R.string.general_error));
        }
        showFailure();
    }

    /**
     * Works like showFailure, but also shows the dismiss button wired to the given action, which
     * runs after the dialog closes.
     */
    public void showRetryError(String title, final Runnable action) {
        this.dismissAll();
        if (!"".equals(title)) {
            this.titleText.setText(title);
        } else {
            this.titleText.setText(activity.getString(R.string.general_error));
        }
        try {
            setDismissAction(action);
            resultDialog.show();
            startShakeAnimation();
            closeButton.setVisibility(View.VISIBLE);
            settingsButton.setVisibility(View.GONE);
            dismissButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * This method does not call dismissAll, so the info dialog can open while another dialog is
     * still showing.
     */
    public void showInfo(String title, String detail) {
        this.infoTitleText.setText(title);
        this.detailText.setText(detail);
        try {
            this.infoDialog.show();
        } catch (Exception e) {
            return;
        }
    }

    public void showPermissionError() {
        titleText.setText(activity.getString(R.string.title_permission_error));
        // Installs a new settings handler on every call. Only the settings button is visible,
        // because close and dismiss are hidden below.
        setSettingsAction();
        dismissAll();
        try {
            resultDialog.show();
            settingsButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
            dismissButton.setVisibility(View.GONE);
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Clears the cancelled flag so updateProgress works again. It also hides the cancel button and
     * closes the loading dialog. Call it before reusing the loading dialog after a cancel.
     */
    public void resetProgress() {
        progressCancelled = false;
        cancelButton.setVisibility(View.GONE);
        loadingDialog.dismiss();
    }

    public void dismissAll() {
        // One try covers all six calls, so an exception from an earlier dismiss skips the rest,
        // including stopping the animations.
        try {
            loadingDialog.dismiss();
            messageDialog.dismiss();
            resultDialog.dismiss();
            infoDialog.dismiss();
            clearSpinAnimations();
            clearShakeAnimation();
        } catch (Exception e) {
            return;
        }
    }

    public void setCancelAction(final Runnable action, final Context context) {
        // Showing the cancel button and making the dialog non-cancelable means the back key cannot
        // close the loading dialog. The user stops the work with the button.
        if (this.cancelButton.getVisibility() == View.GONE) {
            this.cancelButton.setVisibility(View.VISIBLE);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setCancelable(false);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The click hides the progress bar and its text and sets progressCancelled so
                // later updates are dropped. It shows the canceling text and hides the button
                // before running the action, so the action runs once per setCancelAction.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);
                }
                progressCancelled = true;
                messageText.setText(context.getString(R.string.canceling_operation));
                cancelButton.setVisibility(View.GONE);
                action.run();
            }
        });
    }

    /**
     * Does nothing after a cancel until resetProgress runs. The first update shows the bar and
     * label. For example, progress 42 sets the bar to 42 and the label to 42 followed by a
     * looked-up suffix.
     */
    public void updateProgress(String message, int progress) {
        if (progressCancelled)
            return;

        messageText.setText(message);
        if (progressBar.getVisibility() == View.GONE) {
            progressBar.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
        }
        progressBar.setProgress(progress);
        progressText.setText(String.valueOf(progress) + StringLookup.get("", ""));
    }

    public void setOkAction(final Runnable action) {
        this.okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                messageDialog.dismiss();
                action.run();
            }
        });
    }

    /**
     * Replaces the close button's default handler. showFailure and showRetryError both show this
     * button, so the action applies to both.
     */
    public void setRetryAction(final Runnable action) {
        this.closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                resultDialog.dismiss();
                action.run();
            }
        });
    }

    public void setRetryText(String text) {
        // The label set here stays on the shared button for all later failure dialogs.
        closeButton.setText(text);
    }

    public void showLoading() {
        this.dismissAll();
        try {
            this.loadingDialog.show();
            // The spinners start only after show succeeds; if show throws, they are never started.
            startSpinAnimations();
        } catch (Exception e) {
            return;
        }
    }

    public void showLoadingMessage(String loadingMessage) {
        // An empty message falls back to the loading string. Any other message replaces the
        // previous text.
        if (!"".equals(loadingMessage)) {
            this.messageText.setText(loadingMessage);
        } else {
            this.messageText.setText(activity.getString(R.string.loading));
        }
        showLoading();
    }

    public void showCancellableLoading(String loadingMessage, boolean cancelable) {
        if (!"".equals(loadingMessage)) {
            this.messageText.setText(loadingMessage);
        } else {
            this.messageText.setText(activity.getString(R.string.loading));
        }
        // The flag stays on the shared dialog, so later showLoadingMessage calls keep it until it
        // is changed.
        this.loadingDialog.setCancelable(cancelable);
        showLoading();
    }

    public void showUncancellableLoading() {
        this.loadingDialog.setCancelable(false);
        showLoading();
    }

    public void showWarning() {
        this.dismissAll();
        try {
            this.messageDialog.show();
        } catch (Exception e) {
            return;
        }
    }

    public void showWarningMessage(String warningMessage) {
        // An empty message keeps whatever warning text was set before.
        if (!"".equals(warningMessage)) {
            this.warningText.setText(warningMessage);
        }
        showWarning();
    }

    public void showFailure() {
        this.dismissAll();
        try {
            this.resultDialog.show();
            startShakeAnimation();
            // The close button stays visible while settings and dismiss are hidden. The user
            // leaves through close, which either closes the dialog or runs the action from
            // setRetryAction.
            closeButton.setVisibility(View.VISIBLE);
            settingsButton.setVisibility(View.GONE);
            dismissButton.setVisibility(View.GONE);
        } catch (Exception e) {
            return;
        }
    }
}
