/*
 * Collects a holder name and a PIN of at least eight characters, validates them as the user types,
 * and drives certificate emission through an EmissionHost taken from the activity or else the
 * parent fragment. Confirming runs the validators, shows progress and calls requestWithCallback. A
 * local broadcast receiver, registered in onResume and unregistered in onPause, reacts to an
 * action type by starting an asynchronous emission task, reporting cancellation or showing an
 * error. A successful task unregisters the receiver and hands the host the fingerprint choice and
 * the issued certificate. showEmission switches between first emission and re-emission under an
 * existing name, and the term PDF can be written to the download path and opened in a viewer.
 */
package app.certificate.ui;

import actions.ActionType;
import app.certificate.LannoTixFragment;
import app.dialog.CertificateRecovery;
import app.detect.FileUtils;
import app.task.CertificateEmissionTask;
import app.task.ApiResult;
import strings.StringDecoder;
import errors.ErrorHandler;
import helpers.FieldErrorWatcher;
import helpers.PasswordTextWatcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.models.TermoDigital;
import br.gov.tordetra.lannotix.ws.dto.CertificadoMobileDTO;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CertificatePinFragment extends LannoTixFragment {
    /**
     * Callbacks this fragment relies on: getEmission supplies the data to emit (null leads to
     * onNoEmission), saveCertificate receives the issued certificate, setFingerprintEnabled
     * receives the switch state, and cancel backs the cancel button.
     */
    public interface EmissionHost {
        Certificate.Emission getEmission();

        void saveCertificate(Certificate certificate);

        void onNoEmission();

        void cancel();

        void setFingerprintEnabled(boolean fingerprintEnabled);
    }

    private Button cancelButton;
    private Button confirmButton;
    private TextInputEditText nameField, pinField, confirmPinField;
    private TextInputLayout nameLayout, pinLayout, confirmPinLayout;
    private TextView titleView, subtitleView, termLink;
    private Switch fingerprintSwitch;
    private LinearLayout termSection;
    private LinearLayout fingerprintSection;
    private LinearLayout recoveryLayout;
    private TextView recoveryEmailLink;

    private TermoDigital termoDigital;
    private EmissionHost host;

    /**
     * Set by showEmission when the emission already carries a name; submit then validates only the
     * PIN, and submitEmission keeps the existing name instead of copying the field.
     */
    private boolean nameLocked = false;
    private BroadcastReceiver emissionReceiver = null;
    /**
     * Ensures the disable-fingerprint warning appears only the first time the switch is turned off
     * during this fragment's life.
     */
    private boolean fingerprintPrompted = false;

    /**
     * Filled by setRecoveryInfo and passed unchanged to the recovery dialog.
     */
    private Long recoveryId;
    private String recoveryEmail;

    /**
     * Touches the recovery views, so it must run after onCreateView; a null dto hides the section
     * without clearing previously stored values. For a dto with a name and email but id 0L, the id
     * and email are stored yet the section stays hidden.
     */
    public void setRecoveryInfo(CertificadoMobileDTO dto) {
        if (dto == null) {
            recoveryLayout.setVisibility(View.GONE);
            recoveryEmailLink.setVisibility(View.GONE);
            return;
        }
        recoveryEmail = dto.getRecoveryEmail();
        recoveryId = dto.getId();
        // Exibe apenas se nome, id e email estiverem presentes
        boolean show = dto.getName() != null && !dto.getName().isEmpty()
                && recoveryEmail != null && !recoveryEmail.isEmpty()
                && recoveryId != null && recoveryId != 0L;
        if (show) {
            recoveryLayout.setVisibility(View.VISIBLE);
            recoveryEmailLink.setVisibility(View.VISIBLE);
        } else {
            recoveryLayout.setVisibility(View.GONE);
            recoveryEmailLink.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.certificate_emission, container, false);
        initDialogs(view);

        cancelButton = view.findViewById(R.id.cancelButton);
        confirmButton = view.findViewById(R.id.okButton);
        nameField = view.findViewById(R.id.name);
        pinField = view.findViewById(R.id.pin);
        confirmPinField = view.findViewById(R.id.confirm_pin);
        nameLayout = view.findViewById(R.id.name_layout);
        pinLayout = view.findViewById(R.id.pin_layout);
        confirmPinLayout = view.findViewById(R.id.confirm_pin_layout);
        titleView = view.findViewById(R.id.title);
        subtitleView = view.findViewById(R.id.subtitle);
        termLink = view.findViewById(R.id.fingerprint);
        termSection = view.findViewById(R.id.pinSection);
        fingerprintSwitch = view.findViewById(R.id.enable_fingerprint);
        fingerprintSection = view.findViewById(R.id.fingerprint_section);
        recoveryLayout = view.findViewById(R.id.recovery_layout);
        recoveryEmailLink = view.findViewById(R.id.recovery_email_link);

        // The activity takes precedence when both it and the parent fragment implement
        // EmissionHost.
        if (getActivity() != null && getActivity() instanceof EmissionHost) {
            host = (EmissionHost) getActivity();
        } else if (getParentFragment() != null && getParentFragment() instanceof EmissionHost) {
            host = (EmissionHost) getParentFragment();
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.cancel();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        termLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // When the permission is denied it is requested with STORAGE_REQUEST and this
                // click ends without saving or opening anything.
                if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), StringDecoder.decode("", "")) == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{StringDecoder.decode("", "")},
                            PermissionRequestCodes.STORAGE_REQUEST);
                } else {
                    // savePdf must run first because openPdf points the viewer at the same file
                    // path.
                    savePdf();
                    openPdf();
                }
            }
        });

        // Switching off a second time, or back on, shows nothing; the switch value is read only
        // once emission succeeds.
        fingerprintSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!fingerprintPrompted && !isChecked) {
                fingerprintPrompted = true;
                showDialog(getString(R.string.confirm), getString(R.string.warning_disable_fingerprint));
            }
        });

        nameField.addTextChangedListener(new PasswordTextWatcher(getActivity(), new Runnable() {
            @Override
            public void run() {
                validateName();
            }
        }));

        nameField.addTextChangedListener(new FieldErrorWatcher(getActivity(), nameField));

        // The match check runs only when the PIN itself is valid; editing the PIN re-checks the
        // match because the mismatch error lives on the confirmation layout.
        pinField.addTextChangedListener(new PasswordTextWatcher(getActivity(), new Runnable() {
            @Override
            public void run() {
                if (validatePin())
                    validatePinsMatch();
            }
        }));

        // validatePinsMatch clears the confirmation layout's error when the PINs agree, so calling
        // it after a failed validateConfirmPin would erase the empty or length error just set.
        confirmPinField.addTextChangedListener(new PasswordTextWatcher(getActivity(), new Runnable() {
            @Override
            public void run() {
                if (validateConfirmPin())
                    validatePinsMatch();
            }
        }));

        // Listener para o link de recuperação
        recoveryEmailLink.setOnClickListener(v -> showRecoveryDialog());

        return view;
    }

    /**
     * Uses the email and id stored by setRecoveryInfo; both are still null if it was never called
     * with a dto.
     */
    public void showRecoveryDialog() {
        new CertificateRecovery(getActivity(), recoveryEmail, recoveryId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver object is created on each resume and replaces the field, so onPause
        // always unregisters the most recent one.
        registerEmissionReceiver();
        showFingerprintSection();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(emissionReceiver);
        hideKeyboard();
    }

    protected void registerEmissionReceiver() {
        emissionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // SUCCESS starts the actual emission with the current field values; any other type
                // besides CANCELLED shows a generic error.
                ActionType actionType = (ActionType) intent.getSerializableExtra(StringDecoder.decode("", ""));
                switch (actionType) {
                    case SUCCESS:
                        submitEmission();
                        break;
                    case CANCELLED:
                        showCancelled();
                        break;
                    default:
                        showErrorDialog(context.getResources().getString(R.string.error_unknown));
                }
            }
        };

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(emissionReceiver,
                new IntentFilter(StringDecoder.decode("", "")));
    }

    /**
     * The switch is turned on only when the section goes from hidden to visible, so a later user
     * choice survives further resumes; without an enrolled fingerprint the section is left as it
     * is.
     */
    public void showFingerprintSection() {
        if (isFingerprintEnrolled()) {
            if (fingerprintSection.getVisibility() != View.VISIBLE)
                fingerprintSwitch.setChecked(true);
            fingerprintSection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The name is copied only when it is not locked, the PIN always; a null emission skips the
     * task and calls onNoEmission.
     */
    public void submitEmission() {
        Certificate.Emission emission = host.getEmission();

        if (!nameLocked && emission != null) {
            emission.name = nameField.getText().toString();
            Log.i(StringDecoder.decode("", ""), emission.name);
        }

        if (emission != null) {
            emission.pin = pinField.getText().toString();

            // onPreExecute shows progress; on success the receiver is unregistered so further
            // broadcasts cannot start a second emission, and the fingerprint choice reaches the
            // host before the certificate.
            new CertificateEmissionTask(getActivity()) {
                @Override
                protected void onPostExecute(ApiResult result) {
                    if (result.isSuccess()) {
                        dismissAll();

                        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(emissionReceiver);

                        host.setFingerprintEnabled(fingerprintSwitch.isChecked());

                        Certificate certificate = (Certificate) result.getData();
                        host.saveCertificate(certificate);
                    } else {
                        showResultError(result);
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProgress(getString(R.string.emitting_certificate));
                }
            }.execute(emission);
        } else {
            host.onNoEmission();
        }
    }

    /**
     * Validators short-circuit, so the first failing one keeps its error and focus: with an empty
     * name, the PIN fields are not checked at all. In locked mode the confirmation field is hidden
     * and skipped.
     */
    public void submit() {
        hideKeyboard();

        if (nameLocked) {
            if (!validatePin()) {
                return;
            }
        } else {
            if (!validateName()
                    || !validatePin()
                    || !validateConfirmPin()
                    || !validatePinsMatch()) {
                return;
            }
        }

        // Progress is shown before the request so the user sees activity while the term is being
        // signed.
        showProgress(getResources().getString(R.string.signing_term));
        requestWithCallback(StringDecoder.decode("", ""));
    }

    private boolean validateName() {
        if ("".equals(nameField.getText().toString())) {
            nameLayout.setError(getString(R.string.error_name_required));
            nameField.requestFocus();
            return false;
        }

        nameLayout.setErrorEnabled(false);
        return true;
    }

    private boolean validatePin() {
        if ("".equals(pinField.getText().toString())) {
            pinLayout.setError(getString(R.string.error_field_required));
            pinField.requestFocus();
            return false;
        }

        // Length counts untrimmed characters: "1234567" fails, "12345678" passes, and eight spaces
        // also pass here even though the match check trims.
        if (pinField.getText().length() < 8) {
            pinLayout.setError(getString(R.string.error_invalid_pin));
            pinField.requestFocus();
            return false;
        }

        pinLayout.setErrorEnabled(false);
        return true;
    }

    private boolean validateConfirmPin() {
        if ("".equals(confirmPinField.getText().toString())) {
            confirmPinLayout.setError(getString(R.string.error_field_required));
            confirmPinField.requestFocus();
            return false;
        }

        if (confirmPinField.getText().length() < 8) {
            confirmPinLayout.setError(getString(R.string.error_invalid_pin));
            confirmPinField.requestFocus();
            return false;
        }

        confirmPinLayout.setErrorEnabled(false);
        return true;
    }

    /**
     * Both values are trimmed, so " abc12345" matches "abc12345"; if either is empty the check
     * passes and clears the confirmation error, leaving emptiness to the other validators.
     */
    private boolean validatePinsMatch() {
        String pin = pinField.getText().toString().trim();
        String confirmPin = confirmPinField.getText().toString().trim();

        if (!pin.isEmpty() && !confirmPin.isEmpty()) {
            if (!pin.equals(confirmPin.trim())) {
                confirmPinLayout.setError(getString(R.string.error_pin_not_match));
                return false;
            }
        }

        confirmPinLayout.setErrorEnabled(false);
        return true;
    }

    /**
     * Showing the section relabels the confirm button to sign; hiding it leaves the current label
     * untouched.
     */
    public void setTermSectionVisible(boolean visible) {
        if (visible) {
            termSection.setVisibility(View.VISIBLE);
            confirmButton.setText(getString(R.string.sign));
        } else {
            termSection.setVisibility(View.GONE);
        }
    }

    /**
     * Expects a non-null emission; a present name switches to re-emission with the name disabled
     * and only the PIN requested.
     */
    public void showEmission(Certificate.Emission emission) {
        if (emission.name != null) {
            nameField.setText(emission.name);
            nameField.setEnabled(false);
            pinField.requestFocus();
            nameLocked = true;
            confirmButton.setText(StringDecoder.decode("", ""));
            confirmPinField.setVisibility(View.GONE);
            confirmPinLayout.setVisibility(View.GONE);
            // With the confirmation field hidden, the PIN is the last input, so the keyboard
            // action becomes done instead of next.
            pinField.setImeOptions(EditorInfo.IME_ACTION_DONE);
            titleView.setText(getString(R.string.emission));
            subtitleView.setText(getString(R.string.certificate_already_exists));
            confirmButton.setText(getString(R.string.emit));
        } else {
            pinField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            nameLocked = false;
            nameField.setEnabled(true);
            titleView.setText(getString(R.string.first_certificate_emission));
            subtitleView.setText(getString(R.string.emission_description));
            confirmButton.setText(getString(R.string.generate));
        }
    }

    /**
     * Returns false when there is no fingerprint service or no hardware, so the section is never
     * shown on such devices.
     */
    public boolean isFingerprintEnrolled() {
        FingerprintManager fingerprintManager =
                getActivity().getSystemService(FingerprintManager.class);

        if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
            return fingerprintManager.hasEnrolledFingerprints();
        } else {
            return false;
        }
    }

    public void setTermoDigital(TermoDigital termoDigital) {
        this.termoDigital = termoDigital;
    }

    /**
     * Requires setTermoDigital first; the base64 PDF is decoded and written to a path derived from
     * the emission's reference number, replacing any earlier file there, and a write failure only
     * shows an error.
     */
    public void savePdf() {
        File file = new File(FileUtils.getDownloadPath(host.getEmission().referenceNumber));
        try (FileOutputStream fos = new FileOutputStream(file)) {
            byte[] bytes = Base64.decode(termoDigital.pdf, Base64.DEFAULT);
            fos.write(bytes);
        } catch (IOException e) {
            ErrorHandler.show(getActivity(), StringDecoder.decode("", ""));
        }
    }

    /**
     * The file is shared through the FileProvider authority from resources, with a read grant so
     * the external viewer can open it.
     */
    public void openPdf() {
        Intent intent = new Intent();
        intent.setAction(StringDecoder.decode("", ""));
        Uri uri = FileProvider.getUriForFile(getActivity(),
                getString(R.string.authority_files),
                new File(FileUtils.getDownloadPath(host.getEmission().referenceNumber)));
        intent.setDataAndType(uri, StringDecoder.decode("", ""));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

    /**
     * Uses the PIN field's window token, which belongs to this fragment's window whichever field
     * has focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = getActivity().getSystemService(InputMethodManager.class);
        imm.hideSoftInputFromWindow(pinField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
