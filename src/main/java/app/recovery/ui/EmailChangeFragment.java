/*
 * Collects a new recovery e-mail plus either a PIN or a fingerprint, then submits the change for
 * the certificate whose id the listener supplies. The PIN path validates both fields and calls
 * requestWithCallback, and the fingerprint path validates the e-mail and calls the same method
 * from onFingerprintSuccess. The receiver registered in onResume handles the resulting broadcast:
 * a SUCCESS action runs submitEmailChange. That method builds a PIN or access-token DTO, depending
 * on whether the fingerprint button is visible, and runs EditEmailTask. On success it passes the
 * e-mail and the server's request id to listener.onEmailChanged.
 */
package app.recovery.ui;

import app.task.ApiResult;
import app.task.EditEmailTask;
import app.dialog.CertificateRecovery;
import app.certificate.LannoTixFragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.ws.dto.EditEmailDTO;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import com.orm.SugarRecord;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import helpers.FieldErrorWatcher;
import helpers.FingerprintHelper;
import helpers.PasswordTextWatcher;
import util.StringLookup;
import prefs.Preferences;
import actions.ActionType;
import app.security.CertKeyManager;

public class EmailChangeFragment extends LannoTixFragment
                    implements FingerprintHelper.FingerprintCallback {

    /**
     * Each call to getCertificateId leads to a fresh database lookup in this fragment, so all
     * lookups see the same record only while the returned id stays the same.
     */
    public interface EmailChangeListener {
        /**
         * Called after the e-mail is successfully changed.
         *
         * @param email The e-mail used.
         * @param requestId The request identifier.
         */
        void onEmailChanged(String email, String requestId);

        /**
         * Returns the id of the certificate.
         */
        long getCertificateId();

        /**
         * Called on back.
         */
        void onEmailFlowBack();
    }

    /**
     * Set by newInstance. View setup, fingerprint setup and submission all dereference it, so it
     * must be assigned before onCreateView.
     */
    public EmailChangeListener listener;

    private TextInputEditText emailInput;
    private TextInputLayout emailLayout;
    private TextInputEditText pinInput;
    private TextInputLayout pinLayout;
    private LinearLayout fingerprintContainer;
    private TextView recoveryLink;
    private Button fingerprintButton;
    private Button submitButton;

    /**
     * A new receiver is built in each onResume and unregistered in onPause, so it only gets
     * broadcasts while the fragment is resumed.
     */
    private BroadcastReceiver resultReceiver;
    /**
     * Created in setupFingerprint during onCreateView. It calls back into onFingerprintSuccess,
     * and its fallback brings back the PIN form.
     */
    private FingerprintHelper fingerprintHelper;

    // Shows the keyboard when the field gains focus.
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                InputMethodManager imm = getActivity().getSystemService(
                        InputMethodManager.class
                );
                // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, which is why
                // hideKeyboard runs on pause, on back and before each request.
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }
        }
    };

    /**
     * Nothing else assigns the listener, so instances must come from this factory rather than the
     * bare constructor.
     */
    public static EmailChangeFragment newInstance(EmailChangeListener listener) {
        EmailChangeFragment fragment = new EmailChangeFragment();
        fragment.listener = listener;

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        final View v = layoutInflater.inflate(2131427422, viewGroup, false);

        initDialogs(v);

        // After a retry, focus goes back to the PIN field, and focusListener (attached below)
        // raises the keyboard for it.
        setRetryAction(new Runnable() {
            @Override
            public void run() {
                EmailChangeFragment.this.pinInput.requestFocus();
            }
        });

        Button backButton = v.findViewById(2131230866);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // The keyboard is hidden first, while this fragment's view and window token are
                // still available, and then the host ends the flow.
                listener.onEmailFlowBack();
            }
        });

        submitButton = v.findViewById(2131230855);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubmitClicked();
            }
        });

        emailInput = v.findViewById(2131231001);
        emailLayout = v.findViewById(2131230983);

        pinLayout = v.findViewById(2131231265);
        pinInput = v.findViewById(2131231004);

        fingerprintContainer = v.findViewById(2131231034);

        recoveryLink = v.findViewById(2131231035);
        recoveryLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRecoveryDialog();
            }
        });

        emailInput.setOnFocusChangeListener(focusListener);
        pinInput.setOnFocusChangeListener(focusListener);

        // On each change the e-mail is re-validated. That sets or clears the error on emailLayout
        // and, on failure, moves focus back to this field.
        emailInput.addTextChangedListener(new PasswordTextWatcher(getActivity(), new Runnable() {
            @Override
            public void run() {
                validateEmail();
            }
        }));

        pinInput.addTextChangedListener(new PasswordTextWatcher(getActivity(), new Runnable() {
            @Override
            public void run() {
                validatePin();
            }
        }));

        // This second watcher on the same field stays attached together with the one above, so
        // both react to every edit.
        emailInput.addTextChangedListener(new FieldErrorWatcher(getActivity(), emailInput));

        fingerprintButton = v.findViewById(2131230856);
        fingerprintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFingerprintClicked();
            }
        });

        // The recovery link is only ever made visible here; otherwise it keeps the visibility
        // given by the layout.
        if (hasStoredEmail()) {
            this.recoveryLink.setVisibility(View.VISIBLE);
        }

        final Certificate cert = SugarRecord.findById(Certificate.class, listener.getCertificateId());
        final String recoverEmail = cert.emailRecuperacao;

        // fill in the e-mail field with the certificate e-mail
        if (recoverEmail != null && !recoverEmail.isEmpty()) {
            // setText fires the text watchers attached above, so a prefilled e-mail is validated
            // at once.
            emailInput.setText(recoverEmail);
        }

        // Runs last because it toggles views that must already be looked up above.
        setupFingerprint();

        return v;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes the registration done in onResume.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(resultReceiver);
        hideKeyboard();
    }

    @Override
    public void onFingerprintSuccess() {
        // The fingerprint path ends in the same requestWithCallback call as the PIN path, so both
        // continue through the broadcast receiver.
        requestWithCallback(StringLookup.get("", ""));
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver();
    }

    protected void registerReceiver() {
        // CANCELLED shows the cancelled state and SUCCESS submits the change. Every other action
        // value shows a generic error dialog.
        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ActionType actionType = (ActionType) intent.getSerializableExtra(StringLookup.get("", ""));
                String error;

                switch (actionType) {
                    case CANCELLED: // receiving the cancellation event
                        showCancelled();
                        break;

                    case SUCCESS: // receiving the authentication event
                        submitEmailChange();
                        break;

                    default:
                        error = context.getResources().getString(2131820803);
                        EmailChangeFragment.this.showErrorDialog(error);
                        break;
                }
            }
        };

        // The filter action comes from StringLookup. LocalBroadcastManager delivers only
        // broadcasts sent through it inside this app.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                resultReceiver, new IntentFilter(StringLookup.get("", ""))
        );
    }

    /**
     * Prepares the dto and runs the async request to change the e-mail.
     */
    public void submitEmailChange() {
        EditEmailDTO dto;

        // Sends an accessToken instead of a pin if the fingerprint is active.
        if (fingerprintButton.getVisibility() == View.VISIBLE) {
            // The token is stored encrypted per installation. Preferences returns the ciphertext
            // for cert.installation, and CertKeyManager decrypts it for that same installation.
            CertKeyManager certKeyManager = new CertKeyManager(getContext());
            Certificate cert = SugarRecord.findById(Certificate.class, listener.getCertificateId());
            Preferences prefs = Preferences.getInstance(getContext());
            String encryptedToken = prefs.getEncryptedToken(cert.installation);
            String token = certKeyManager.decryptData(cert.installation, encryptedToken);

            EditEmailDTO.EditEmailAccessTokenDTO tokenDto =
                    new EditEmailDTO.EditEmailAccessTokenDTO();
            dto = tokenDto;
            // Trimmed the same way as in validateEmail, so the value sent is the one that passed
            // validation.
            dto.email = emailInput.getText().toString().trim();
            tokenDto.accessToken = token;
        } else {
            EditEmailDTO.EditEmailPinDTO pinDto = new EditEmailDTO.EditEmailPinDTO();
            dto = pinDto;
            dto.email = emailInput.getText().toString().trim();
            // The PIN DTO carries the PIN in place of an access token.
            pinDto.pin = pinInput.getText().toString().trim();
        }

        // onPreExecute shows the progress dialog, and onPostExecute handles the outcome. The
        // certificate id and the DTO are passed as task parameters.
        new EditEmailTask(getContext()) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                EmailChangeFragment.this.showProgress(EmailChangeFragment.this.getString(2131821032));
            }

            @Override
            protected void onPostExecute(ApiResult result) {
                super.onPostExecute(result);

                if (result.isSuccess()) {
                    dismissAll();
                    String email = emailInput.getText().toString().trim();
                    // The cast relies on EditEmailTask placing an EditEmailResponseDTO in the
                    // result data when it succeeds.
                    EditEmailDTO.EditEmailResponseDTO response =
                            (EditEmailDTO.EditEmailResponseDTO) result.getData();
                    String requestId = response.id;

                    listener.onEmailChanged(email, requestId);
                } else {
                    // For 401 a fixed message is shown, and for 412 the error carried by the
                    // result is shown. Any other status first dismisses the progress dialog and
                    // then shows the result error.
                    if (result.getStatusCode() == 401) {
                        showErrorDialog(getString(2131820557));
                    } else if (result.getStatusCode() == 412) {
                        showResultError(result);
                    } else {
                        dismissProgress();
                        showResultError(result);
                    }
                }
            }
        }.execute(listener.getCertificateId(), dto);
    }

    /**
     * Validates the e-mail and the PIN and sends the request.
     */
    public void onSubmitClicked() {
        // Stops at the first failing field, so the e-mail error and its focus take priority over
        // the PIN.
        if (!validateEmail()) return;
        if (!validatePin()) return;

        hideKeyboard();
        requestWithCallback(StringLookup.get("", ""));
    }

    /**
     * Validates the e-mail and starts the fingerprint authentication.
     */
    public void onFingerprintClicked() {
        // Only the e-mail is checked because the fingerprint stands in for the PIN, whose field is
        // hidden in this mode.
        if (!validateEmail()) return;

        hideKeyboard();
        this.fingerprintHelper.startAuthentication();
    }

    /**
     * Validates the e-mail.
     */
    public boolean validateEmail() {
        String email = emailInput.getText().toString().trim();

        if (!email.isEmpty() &&
                Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailLayout.setErrorEnabled(false);
            return true;
        }

        emailLayout.setError(getString(2131820997));
        emailInput.requestFocus();

        return false;
    }

    /**
     * Validates the PIN.
     */
    public boolean validatePin() {
        String pin = pinInput.getText().toString();

        // Needs at least 8 characters, counted before trimming, with no upper limit or character
        // check. For example, "12345678" passes and "1234567" fails.
        if (pin.length() < 8) {
            pinLayout.setError(getString(2131820987));
            pinInput.requestFocus();
            return false;
        }

        pinLayout.setErrorEnabled(false);
        return true;
    }

    private void setupFingerprint() {
        this.fingerprintHelper = new FingerprintHelper(getActivity(), this);

        Certificate cert = SugarRecord.findById(Certificate.class, listener.getCertificateId());

        if (this.fingerprintHelper.isAvailable()) {
            // Fingerprint mode needs both device support and a fingerprint flag set to true. A
            // null flag counts as off and leaves the PIN form as the layout defines it.
            if (cert.fingerprint != null && cert.fingerprint) {
                // shows the fingerprint button and hides the PIN
                pinLayout.setVisibility(View.GONE);
                fingerprintContainer.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                fingerprintButton.setVisibility(View.VISIBLE);

                // The fallback undoes the swap above. After it runs, submitEmailChange finds the
                // fingerprint button gone and sends the PIN instead of a token.
                this.fingerprintHelper.setFallback(new Runnable() {
                    @Override
                    public void run() {
                        // shows the PIN again
                        pinLayout.setVisibility(View.VISIBLE);
                        submitButton.setVisibility(View.VISIBLE);
                        fingerprintButton.setVisibility(View.GONE);
                        fingerprintContainer.setVisibility(View.VISIBLE);

                        pinInput.requestFocus();
                        // Posting defers the keyboard request until the visibility changes just
                        // made have been processed.
                        pinInput.post(new Runnable() {
                            @Override
                            public void run() {
                                // Opens the keyboard
                                InputMethodManager imm = getActivity().getSystemService(
                                        InputMethodManager.class
                                );
                                imm.showSoftInput(pinInput, InputMethodManager.SHOW_IMPLICIT);

                            }
                        });
                    }
                });
            }
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = getActivity().getSystemService(
                InputMethodManager.class
        );

        // requireView throws IllegalStateException when the fragment has no view.
        imm.hideSoftInputFromWindow(requireView().getWindowToken(), 0);
    }

    // Shows the certificate recovery dialog.
    private void showRecoveryDialog() {
        Certificate cert = SugarRecord.findById(Certificate.class, listener.getCertificateId());
        // The dialog is built from the activity and the certificate, and this fragment keeps no
        // reference to it.
        new CertificateRecovery(getActivity(), cert);
    }

    // Checks whether the certificate has a recovery e-mail
    private boolean hasStoredEmail() {
        Certificate cert = SugarRecord.findById(Certificate.class, listener.getCertificateId());
        return cert.hasEmail();
    }
}
