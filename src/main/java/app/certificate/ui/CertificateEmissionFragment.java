/*
 * Lets the user enter a reference number, access code and password, and turns them into an issued
 * mobile certificate that is handed to the hosting EmissionListener. submit checks the three
 * fields, then startEmission branches on whether LannoTix.getDevice() is set. Without a device, it
 * hashes the stored public key, requests a session credential, builds a registration from the push
 * token, root check and key, and runs DeviceRegistrationTask. With a device, it calls
 * requestWithCallback and a SUCCESS local broadcast later hashes password plus access code,
 * requests a credential and runs PreEmissionTask. Both branches end in buildEmission and
 * onCertificateReady.
 */
package app.certificate.ui;

import br.gov.tordetra.lannotix.R;

import app.task.ApiResult;
import app.task.DeviceRegistrationTask;
import app.task.PreEmissionTask;

import app.detect.StringUtils;

import app.security.CertKeyManager;
import app.security.CertificateManager;
import app.security.CredentialResult;

import app.certificate.LannoTixFragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.scottyab.rootbeer.RootBeer;
import actions.ActionType;
import prefs.Preferences;
import strings.StringDecoder;
import helpers.FieldErrorWatcher;
import helpers.PasswordTextWatcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.models.Device;
import br.gov.tordetra.lannotix.models.DeviceRegistrationWithCredentialData;
import br.gov.tordetra.lannotix.models.PreEmissaoCertificado;
import br.gov.tordetra.lannotix.models.PreEmissionData;
import br.gov.tordetra.lannotix.models.TermoDigital;
import br.gov.tordetra.lannotix.ws.dto.CadastroDispositivoComCertificadoDTO;
import br.gov.tordetra.lannotix.ws.dto.CertificadoMobileDTO;
import br.gov.tordetra.lannotix.ws.dto.DispositivoDTO;
import br.gov.tordetra.lannotix.ws.dto.PreEmissaoDTO;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.security.NoSuchAlgorithmException;

/**
 * The UI fields are only assigned in onCreateView, so every method that reads them, including the
 * broadcast receiver, assumes the view has been created.
 */
public class CertificateEmissionFragment extends LannoTixFragment {

    private TextInputEditText accessCodeInput;
    private TextInputEditText referenceNumberInput;
    private TextInputEditText passwordInput;

    private TextInputLayout accessCodeLayout;
    private TextInputLayout referenceNumberLayout;
    private TextInputLayout passwordLayout;

    private Button confirmButton;
    private Button helpButton;

    /**
     * Holds the most recently built emission; it is overwritten by both the registration path and
     * the pre-emission path just before the listener is notified.
     */
    private Certificate.Emission emission;

    /**
     * Stays null until onResume registers a receiver; the null check there is what keeps repeated
     * resumes from registering a second one.
     */
    private BroadcastReceiver receiver = null;

    /**
     * Resolved in onCreateView, first from the context and then from the activity, and called by
     * both success paths.
     */
    private EmissionListener listener;

    // the pre-emission task holds its listener weakly: the fragment keeps it until the answer comes
    private PreEmissionTask.PreEmissionListener preEmissionListener;

    public interface EmissionListener {
        /**
         * Receives the emission built from the typed inputs together with the certificate and
         * digital term returned by whichever server call completed.
         */
        void onCertificateReady(Certificate.Emission emission, CertificadoMobileDTO certificate, TermoDigital term);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration done in onResume so the local broadcast manager stops
        // delivering intents to this fragment.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (receiver == null) registerReceiver();
    }

    protected void registerReceiver() {
        // Define a broadcast receiver to handle responses that this fragment subscribes
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action arrives as a serializable extra; a missing extra falls through to the
                // generic operation error below.
                ActionType action = (ActionType) intent.getSerializableExtra(StringDecoder.decode("", ""));
                if (action != null) {
                    switch (action) {
                        case SUCCESS:
                            // Field values are read when the broadcast arrives, not when submit
                            // ran, so edits made in between are what get sent.
                            final String accessCode = accessCodeInput.getText().toString();
                            final Long referenceNumber = Long.valueOf(referenceNumberInput.getText().toString());
                            final String password = passwordInput.getText().toString();

                            // The credential request is asynchronous; handleCredential runs from
                            // its callback with the inputs captured here.
                            verifyWithPrefix((success, credential, result) -> handleCredential(accessCode, referenceNumber, password, success, credential, result), accessCode, password);

                            break;
                        case CANCELLED:
                            showCancelled();
                            break;
                        // Any action other than SUCCESS or CANCELLED is treated as a failure.
                        default:
                            showErrorDialog(context.getResources().getString(R.string.operation_error));
                    }
                } else {
                    showErrorDialog(context.getResources().getString(R.string.operation_error));
                }
            }

            // On failure, the error text comes from the CredentialResult; on success, its PIN is
            // forwarded, with a null result giving an empty PIN.
            private void handleCredential(String accessCode, Long referenceNumber, String password, Boolean success, String credential, CredentialResult result) {
                if (!success) {
                    showErrorDialog(result.getErrorMessage());
                    return;
                }
                String pin = result != null ? result.getPin() : "";
                startPreEmission(credential, accessCode, referenceNumber, password, pin);
            }
        };
        // The same filter action string is used for every receiver this fragment registers, so
        // only intents with that action reach onReceive.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter(StringDecoder.decode("", "")));
    }

    /**
     * Checks run in the order reference number, access code, password, and stop at the first
     * failure, so only that field gets the error and the focus.
     */
    public void submit() {
        if (!validateReferenceNumber()) {
            return;
        }

        if (!validateAccessCode()) {
            return;
        }

        if (!validatePassword()) {
            return;
        }

        startEmission();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    // View maker function.
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
        final View view = layoutInflater.inflate(R.layout.fragment_certificate_emission, parent, false);
        // Dialog setup needs the inflated view before any of the progress or error helpers are
        // used.
        initDialogs(view);

        confirmButton = (Button) view.findViewById(R.id.btn_emission_confirm);
        helpButton = (Button) view.findViewById(R.id.btnUnblockPin);
        accessCodeInput = (TextInputEditText) view.findViewById(R.id.accessCode);
        referenceNumberInput = (TextInputEditText) view.findViewById(R.id.referenceNumber);
        passwordInput = (TextInputEditText) view.findViewById(R.id.password);
        accessCodeLayout = (TextInputLayout) view.findViewById(R.id.accessCodeLayout);
        referenceNumberLayout = (TextInputLayout) view.findViewById(R.id.referenceNumberLayout);
        passwordLayout = (TextInputLayout) view.findViewById(R.id.passwordLayout);


        // A context that implements the interface wins; the activity is only checked when the
        // context does not.
        if (getContext() != null && getContext() instanceof EmissionListener) {
            listener = (EmissionListener) getContext();
        } else if (getActivity() != null && getActivity() instanceof EmissionListener) {
            listener = (EmissionListener) getActivity();
        }

        // Each watcher re-runs its field's validation as the text changes, so an error clears once
        // the input becomes valid.
        referenceNumberInput.addTextChangedListener(new PasswordTextWatcher(getContext(), new Runnable() {
            @Override
            public void run() {
                validateReferenceNumber();
            }
        }));

        accessCodeInput.addTextChangedListener(new PasswordTextWatcher(getContext(), new Runnable() {
            @Override
            public void run() {
                validateAccessCode();
            }
        }));

        passwordInput.addTextChangedListener(new PasswordTextWatcher(getContext(), new Runnable() {
            @Override
            public void run() {
                validatePassword();
            }
        }));

        // A second watcher is added to the reference number and access code fields; the password
        // field gets none.
        referenceNumberInput.addTextChangedListener(new FieldErrorWatcher(getContext(), referenceNumberInput));

        accessCodeInput.addTextChangedListener(new FieldErrorWatcher(getContext(), accessCodeInput));

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CertificateEmissionFragment.this.submit();
            }
        });

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CertificateEmissionFragment.this.openWebsite();
            }
        });

        return view;
    }


    private void openWebsite() {
        // Both the intent action and the URI are decoded at runtime before the browser activity is
        // started.
        Intent browserIntent = new Intent(StringDecoder.decode("", ""), Uri.parse(StringDecoder.decode("", "")));
        startActivity(browserIntent);
    }

    /**
     * Creates the device registration structure. If Mobile Device is already registered, no data structure is built.
     * @return the data structure for device registration or null
     */
    private DeviceRegistrationWithCredentialData buildRegistration(String cred, CredentialResult result) {
        // Returns null in two cases: a device is already registered, or the stored push token is
        // null or empty, in which case an error dialog is also shown.
        if (LannoTix.getDevice() == null) {
            String pushId = Preferences.getInstance(requireContext()).getPushToken();
            Boolean rooted = new RootBeer(requireContext()).isRooted();
            String base64Key = new CertKeyManager(requireContext()).getEncodedPublicKey();
            if (StringUtils.isNullOrEmpty(pushId)) {
                String err = getString(R.string.empty_push_id);
                showErrorDialog(err);
                return null;
            }
            // A null CredentialResult yields an empty PIN rather than failing.
            String pin = result != null ? result.getPin() : "";
            return new DeviceRegistrationWithCredentialData(base64Key, pushId, cred, pin, rooted);
        }
        return null;
    }

    // Starts the pre-emission of certificate, calling the PreEmissionTask task.
    private void startPreEmission(String cred, String accessCode, Long referenceNumber, String password, String pin) {
        // Wraps the inputs and credential into the request model, with the PIN carried alongside
        // it.
        PreEmissionData ped = new PreEmissionData(new PreEmissaoCertificado(accessCode, password, referenceNumber, cred), pin);
        // The assignment keeps a strong reference in the field and replaces any listener from an
        // earlier attempt.
        PreEmissionTask task = new PreEmissionTask(getContext(), preEmissionListener = createPreEmissionCallback(accessCode, referenceNumber, password));
        task.execute(ped);
    }

    /**
     * Register a new LannoTix with combination (accessCode, referenceNumber, password).
     *
     */
    private void registerDevice(DeviceRegistrationWithCredentialData reg) {
        // Start registration
        showLoading();
        // Push ID and root flag come from the registration object, while access code, reference
        // number and password are read again from the fields and copied onto it.
        final String pushId = reg.getPushId();
        final boolean rooted = reg.getRooted();
        final String accessCode = accessCodeInput.getText().toString();
        final Long referenceNumber = Long.valueOf(referenceNumberInput.getText().toString());
        final String passWord = passwordInput.getText().toString();

        reg.setAccessCode(accessCode);
        reg.setReferenceNumber(referenceNumber);
        reg.setPassword(passWord);

        new DeviceRegistrationTask(requireContext()) {
            protected void deliverResult(ApiResult apiResult) {
                // On success, the preferences are updated and the local Device is created before
                // the listener is called, so the listener sees the device as registered.
                if (apiResult.isSuccess()) {
                    dismissAll();

                    // The result data is expected to be a CadastroDispositivoComCertificadoDTO
                    // holding both the registration and the certificate.
                    DispositivoDTO device = ((CadastroDispositivoComCertificadoDTO) apiResult.getData()).getCadastroDispositivo().dispositivo;

                    Long idDisp = device.idDisp;
                    String deviceName = device.nome;
                    Long atestadoAte = device.atestadoAte;
                    // The public key stored with the device is read again from the key manager,
                    // not taken from the registration object.
                    String publicKey = new CertKeyManager(requireContext()).getEncodedPublicKey();

                    CertificadoMobileDTO certificate = ((CadastroDispositivoComCertificadoDTO) apiResult.getData()).certificado;
                    TermoDigital term = ((CadastroDispositivoComCertificadoDTO) apiResult.getData()).termoDigital;
                    Preferences.getInstance(requireContext()).setExpiration(atestadoAte);
                    Preferences.getInstance(requireContext()).setRegistered(true);
                    Preferences.getInstance(requireContext()).setCertificateIssued(Boolean.TRUE);
                    createDevice(idDisp, deviceName, publicKey, pushId, rooted, atestadoAte);
                    emission = buildEmission(accessCode, referenceNumber, passWord, certificate);
                    listener.onCertificateReady(emission, certificate, term);
                } else {
                    showResultError(apiResult);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress(getString(R.string.message_device_registering));
            }

            @Override
            protected void onPostExecute(ApiResult apiResult) {
                // Completion is routed through deliverResult, which owns all success and error
                // handling.
                deliverResult(apiResult);
            }
        }.execute(reg);
    }

    /**
     * Entered only when no device is registered; a failed credential request or a null
     * registration each show an error dialog instead of registering.
     */
    private void checkAndRegister() {
        loadAccessState((success, cred, accessResult) -> {
                if (success) {
                    final DeviceRegistrationWithCredentialData reg = buildRegistration(cred, accessResult);
                    if (reg != null) {
                        registerDevice(reg);
                    } else {
                        String err = getString(R.string.registration_error);
                        showErrorDialog(err);
                    }
                } else {
                    showErrorDialog(accessResult.getErrorMessage());
                }
        });
    }

    /**
     * Digest input is the encoded public key itself; the credential comes back through
     * session.requestSessionJwt's callback.
     */
    private void loadAccessState(CertificateManager.CredentialCallback callback) {
        try {
            CertKeyManager keyManager = new CertKeyManager(requireContext());
            String publicKey = keyManager.getEncodedPublicKey();
            String digest = keyManager.computeDigest(publicKey, false);
            session.requestSessionJwt(digest, (success, state, result) -> {
                if (callback != null) {
                    callback.onResult(success, state, result);
                }
            });
        } catch (NoSuchAlgorithmException e) {
            if (callback != null) {
                callback.onResult(false, null, CredentialResult.ERROR);
            }
        }
    }

    // Digest input is the password followed by the access code.
    private void verifyWithPrefix(CertificateManager.CredentialCallback callback, String accessCode, String password) {
        // For password "abcd1234" and access code "XY7Q9K2M", the hashed string is
        // "abcd1234XY7Q9K2M".
        try {
            CertKeyManager keyManager = new CertKeyManager(requireContext());
            String digest = keyManager.computeDigest(password + accessCode, false);
            // A null callback is allowed; the result is then dropped.
            session.requestSessionJwt(digest, (success, state, result) -> {
                if (callback != null) {
                    callback.onResult(success, state, result);
                }
            });
        } catch (NoSuchAlgorithmException e) {
            if (callback != null) {
                callback.onResult(false, null, CredentialResult.ERROR);
            }
        }
    }

    //region UI Validations

    // Access code validation function.
    private boolean validateAccessCode() {
        // The input is trimmed before checking, so an entry made only of spaces counts as empty.
        if ("".equals(accessCodeInput.getText().toString().trim())) {
            accessCodeLayout.setError(getString(R.string.error_user_access_code_required));
            accessCodeInput.requestFocus();
            return false;
        }

        // The trimmed length must be at least 8: "  ABCD123  " trims to 7 characters and is
        // rejected, while "ABCD1234" passes.
        if (accessCodeInput.getText().toString().trim().length() < 8) {
            accessCodeLayout.setError(getString(R.string.error_access_code_min_length));
            accessCodeInput.requestFocus();
            return false;
        }

        // Disabling the error, not just clearing the text, also removes the space the layout keeps
        // for the message.
        accessCodeLayout.setErrorEnabled(false);
        return true;
    }

    // Certificate password validation function.
    private boolean validatePassword() {
        if ("".equals(passwordInput.getText().toString().trim())) {
            passwordLayout.setError(getString(R.string.error_user_password_required));
            passwordInput.requestFocus();
            return false;
        }

        // Length is taken from the untrimmed text and must be 8 to 12 inclusive: 7 characters
        // fails, 8 or 12 passes, 13 fails.
        if (passwordInput.getText().toString().length() < 8 || passwordInput.getText().toString().length() > 12) {
            passwordLayout.setError(getString(R.string.error_pin_digit_required));
            passwordInput.requestFocus();
            return false;
        }

        passwordLayout.setErrorEnabled(false);
        return true;
    }

    // Reference number validation function.
    private boolean validateReferenceNumber() {
        // Only emptiness is checked here; the value is parsed with Long.valueOf where it is later
        // used.
        if ("".equals(referenceNumberInput.getText().toString().trim())) {
            referenceNumberLayout.setError(getString(R.string.error_reference_number_required));
            referenceNumberInput.requestFocus();
            return false;
        }

        referenceNumberLayout.setErrorEnabled(false);
        return true;
    }

    //endregion

    private PreEmissionTask.PreEmissionListener createPreEmissionCallback(String accessCode, Long referenceNumber, String password) {
        // The callback captures the inputs so the emission can be built from the same values that
        // were sent.
        return new PreEmissionTask.PreEmissionListener() {
            @Override
            public void onTaskCancelled() {

            }

            @Override
            public void onTaskStarted() {
                showProgress(getString(R.string.message_issuing_certificate));
            }

            @Override
            public void onTaskResult(ApiResult apiResult) {
                if (apiResult.isSuccess()) {
                    dismissAll();

                    // On the pre-emission path, the result data is expected to be a PreEmissaoDTO
                    // carrying the certificate and digital term.
                    CertificadoMobileDTO certificate = ((PreEmissaoDTO) apiResult.getData()).certificado;
                    TermoDigital term = ((PreEmissaoDTO) apiResult.getData()).termoDigital;
                    emission = buildEmission(accessCode, referenceNumber, password, certificate);
                    listener.onCertificateReady(emission, certificate, term);
                } else {
                    showResultError(apiResult);
                }
            }
        };
    }

    // Certificate generation function. If there is no LannoTix registered, a new one is requested.
    private void startEmission() {
        // A missing local device sends the flow through registration, which also returns the
        // certificate; otherwise the broadcast-driven pre-emission path is started.
        if (LannoTix.getDevice() == null) {
            checkAndRegister();
        } else {
            // The request action is decoded at runtime; its answer is expected through the
            // receiver registered in onResume.
            requestWithCallback(StringDecoder.decode("", ""));

        }
    }

    public void createDevice(Long idDisp, String deviceName, String publicKey, String pushId, boolean rooted, Long atestadoAte) {
        // Delegates to Device.create with the registration values in the same order.
        Device.create(idDisp, deviceName, publicKey, pushId, rooted, atestadoAte);
    }


    /**
     * The certificate name and NI come from the certificate when it is present and stay null when
     * it is null; the other values are the user's inputs.
     */
    public Certificate.Emission buildEmission(String accessCode, Long referenceNumber, String password, CertificadoMobileDTO certificate) {
        String certificateName = null;
        String certificateNi = null;

        if (certificate != null) {
            certificateName = certificate.getName();
            certificateNi = certificate.getNi();
        }

        return Certificate.createEmission(certificateName, accessCode, referenceNumber, password, "", certificateNi);
    }

}
