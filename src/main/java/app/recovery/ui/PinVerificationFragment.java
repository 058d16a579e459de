/*
 * Checks the 4-character verification code the user enters and, on success, saves the new recovery
 * e-mail on the certificate. The host first stores the e-mail and request id through
 * setEmailAndRequestId. submitPin validates the code and calls requestWithCallback, and a SUCCESS
 * action reaching the receiver registered in onResume runs submitCode. submitCode sends the code
 * together with an HMAC of it, computed from the value CertKeyManager.readCharade returns for the
 * certificate, through EmailVerificationTask. Failures set retry actions that either end the flow
 * through the listener or only dismiss dialogs.
 */
package app.recovery.ui;

import app.task.EmailVerificationTask;
import app.task.ApiResult;
import app.certificate.LannoTixFragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.ws.dto.EmailVerificationCodeDTO;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import com.orm.SugarRecord;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import helpers.PasswordTextWatcher;
import util.StringLookup;
import actions.ActionType;
import app.security.CertKeyManager;
import app.security.Encryptor;

public class PinVerificationFragment extends LannoTixFragment {

    /**
     * onPinFlowDone is called from the finish button and from the retry action after a failed
     * verification. onEmailVerified is called from the Runnable given to runOnSuccess.
     */
    public interface PinVerificationListener {

        /**
         * Called when the PIN flow ends.
         */
        void onPinFlowDone();

        /**
         * Returns the id of the certificate.
         */
        long getCertificateId();

        /**
         * Called when the message that the e-mail is verified is closed.
         */
        void onEmailVerified();
    }

    public PinVerificationListener listener;

    private TextInputEditText pinInput;
    private TextInputLayout pinLayout;
    private TextView statusView;
    /**
     * Filled by setEmailAndRequestId and copied unchanged into the DTO by submitCode. They stay
     * null if that setter was never called.
     */
    private String email;
    private String requestId;

    /**
     * Recreated in each onResume and unregistered in onPause.
     */
    private BroadcastReceiver resultReceiver;

    // Shows the keyboard when the field gains focus.
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                InputMethodManager imm = getActivity().getSystemService(
                        InputMethodManager.class
                );
                // Uses SHOW_IMPLICIT, unlike the e-mail screen's SHOW_FORCED.
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    };

    public static PinVerificationFragment newInstance(PinVerificationListener listener) {
        PinVerificationFragment fragment = new PinVerificationFragment();
        fragment.listener = listener;

        return fragment;
    }

    /**
     * Only stores the values and touches no views, so it may be called before this fragment's view
     * exists.
     */
    public void setEmailAndRequestId(String email, String requestId) {
        this.email = email;
        this.requestId = requestId;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(resultReceiver);
        hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver();
    }

    /**
     * Prepares the dto and runs the async request to verify the code.
     */
    public void submitCode() {
        Encryptor encryptor = new Encryptor();
        CertKeyManager certKeyManager = new CertKeyManager(getContext());
        final Certificate certificate = SugarRecord.findById(Certificate.class, listener.getCertificateId());
        // The HMAC secret is read per certificate, and the trimmed code is sent both as plain text
        // and as its HMAC.
        String charade = certKeyManager.readCharade(certificate);

        String code = pinInput.getText().toString().trim();
        String signature = encryptor.computeHmac(code, charade);

        final EmailVerificationCodeDTO dto = new EmailVerificationCodeDTO();
        dto.idSolicitacao = requestId;
        dto.email = email;
        dto.codigoVerificacao = code;
        dto.hmacCodigoVerificacao = signature;

        EmailVerificationTask task = new EmailVerificationTask(getContext()) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                PinVerificationFragment.this.showProgress(PinVerificationFragment.this.getString(2131821027));
            }

            @Override
            protected void onPostExecute(ApiResult result) {
                super.onPostExecute(result);

                if (result.isSuccess()) {
                    showSuccess(getString(2131820767));
                    // The certificate loaded before the request is updated only on success, so its
                    // recovery e-mail becomes the e-mail that was just verified.
                    certificate.emailRecuperacao = dto.email;
                    certificate.save();
                } else {
                    // Each failure first sets the retry action to end the flow. A 401 then
                    // replaces it with one that only dismisses dialogs and keeps this screen.
                    setRetryAction(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPinFlowDone();
                        }
                    });

                    if (result.getStatusCode() == 401) {
                        setRetryAction(new Runnable() {
                            @Override
                            public void run() {
                                dismissAll();
                            }
                        });

                        showErrorDialog(getString(2131820558));
                    } else if (result.getStatusCode() == 412) {
                        // For 412 the error message comes from the result itself.
                        showErrorDialog(result.getErrorMessage(getActivity()));
                    } else {
                        // Other statuses only dismiss the progress dialog and show no message.
                        dismissProgress();
                    }
                }
            }
        };

        // The certificate id and the DTO are passed as task parameters.
        task.execute(listener.getCertificateId(), dto);
    }

    protected void registerReceiver() {
        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ActionType actionType = (ActionType) intent.getSerializableExtra(StringLookup.get("", ""));
                String error;

                // Same action handling as the e-mail screen, but with its own error string for
                // unknown actions.
                switch (actionType) {
                    case CANCELLED: // receiving the cancellation event
                        showCancelled();
                        break;

                    case SUCCESS: // receiving the authentication event
                        submitCode();
                        break;

                    default:
                        error = context.getResources().getString(2131820817);
                        PinVerificationFragment.this.showErrorDialog(error);
                        break;
                }
            }
        };

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                resultReceiver, new IntentFilter(StringLookup.get("", ""))
        );
    }

    /**
     * Validates the PIN and sends the request.
     */
    public void submitPin() {
        if (!validatePin()) return;

        hideKeyboard();
        // The keyboard is hidden before the request. The actual submission happens later, in
        // submitCode, once the receiver gets a SUCCESS action.
        requestWithCallback(StringLookup.get("", ""));
    }

    /**
     * Validates the PIN.
     */
    public boolean validatePin() {
        String pin = pinInput.getText().toString();

        // Exactly 4 characters, counted untrimmed, with no check on their content. For example,
        // "1234" passes while "123" and "12345" fail.
        if (pin.length() != 4) {
            pinLayout.setError(getString(2131820991));
            pinInput.requestFocus();
            return false;
        }

        pinLayout.setErrorEnabled(false);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        final View v = layoutInflater.inflate(2131427421, viewGroup, false);

        initDialogs(v);

        // Registered right after initDialogs, so the success action is set before any request can
        // run.
        runOnSuccess(new Runnable() {
            @Override
            public void run() {
                listener.onEmailVerified();
            }
        });

        statusView = v.findViewById(2131230926);

        Button verifyButton = v.findViewById(2131230861);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitPin();
            }
        });

        Button finishButton = v.findViewById(2131230859);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // Leaves without verifying; the listener decides what ending the flow means.
                listener.onPinFlowDone();
            }
        });

        pinInput = v.findViewById(2131230998);

        pinLayout = v.findViewById(2131230918);

        pinInput.addTextChangedListener(new PasswordTextWatcher(getActivity(), new Runnable() {
            @Override
            public void run() {
                validatePin();
            }
        }));

        pinInput.setOnFocusChangeListener(focusListener);

        return v;
    }

    private void hideKeyboard() {
        InputMethodManager imm = getActivity().getSystemService(
                InputMethodManager.class
        );

        // Uses pinInput's window token, so pinInput must already be bound by onCreateView.
        imm.hideSoftInputFromWindow(pinInput.getWindowToken(), 0);
    }
}
