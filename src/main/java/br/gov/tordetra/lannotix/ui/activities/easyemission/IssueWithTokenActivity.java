package br.gov.tordetra.lannotix.ui.activities.easyemission;

import app.task.IssuanceTask;
import app.task.PinChallengeTask;
import app.task.ApiResult;

import app.detect.StringUtils;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.ui.activities.BaseLannoTixActivity;
import br.gov.tordetra.lannotix.ui.activities.GeralActivity;
import br.gov.tordetra.lannotix.ws.dto.AccessTokenDTO;
import br.gov.tordetra.lannotix.ws.dto.CertificadoMobileDTO;
import br.gov.tordetra.lannotix.ws.dto.IssuanceWithTokenDTO;
import br.gov.tordetra.lannotix.ws.dto.PinChallengeDTO;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import actions.ActionType;
import app.security.CertKeyManager;
import app.security.Encryptor;
import prefs.Preferences;
import util.Logger;
import util.StringLookup;
import helpers.FieldErrorWatcher;
import helpers.PasswordTextWatcher;

public class IssueWithTokenActivity extends BaseLannoTixActivity
        implements IssuanceTask.IssuanceListener, PinChallengeTask.PinChallengeListener {

    private boolean warningShown = false;
    private boolean nameFixed = false;
    private boolean fingerprintEnabled = false;
    private Switch fingerprintSwitch;
    private LinearLayout fingerprintContainer;
    private CertificadoMobileDTO certificateDto;
    private String name;
    private String pin;
    private String token;
    private String confirmation;
    private Long referenceNumber;
    private String certificateAlias;
    private boolean installFlow;
    private br.gov.tordetra.lannotix.models.Error error;
    private int errorCode;

    private TextInputEditText nameInput, pinInput, confirmInput;
    private TextInputLayout nameLayout, pinLayout, confirmLayout;
    private Button cancelButton, issueButton;
    private TextView headerText, descriptionText;

    private IssuanceTask issuanceTask;
    private BroadcastReceiver issuanceReceiver;
    private PinChallengeTask challengeTask;
    private CertKeyManager keyManager;
    private BroadcastReceiver pinReceiver;
    public Certificate certificate;

    /**
     * Starts the issuance task with the reference number, name, PIN and access token.
     */
    private void requestIssuance() {
        Logger.log(StringLookup.lookup("", "") + referenceNumber
                + StringLookup.lookup("", "") + name
                + StringLookup.lookup("", "") + "****"
                + StringLookup.lookup("", "") + "****");

        IssuanceWithTokenDTO dto = new IssuanceWithTokenDTO(
                referenceNumber, name, pin, token);
        issuanceTask = new IssuanceTask(this);
        issuanceTask.execute(dto);
    }

    /**
     * Reads all values passed through the Intent extras:
     * certificate alias, access token, reference number, certificate data
     * and the installation flow flag.
     */
    private void readExtras() {
        Bundle params = getIntent().getExtras();
        if (params != null) {
            certificateAlias =
                    params.getString(StringLookup.lookup("", ""));
            token =
                    params.getString(StringLookup.lookup("", ""));
            referenceNumber =
                    params.getLong(StringLookup.lookup("", ""));
            certificateDto =
                    (CertificadoMobileDTO) params.getSerializable(StringLookup.lookup("", ""));
            installFlow =
                    params.getBoolean(StringLookup.lookup("", ""));
        }
    }

    /**
     * Opens the personal data collection screen (EnterPersonalDataActivity)
     * in a new, cleared task.
     */
    private void openPersonalDataScreen() {
        Intent intent = new Intent(this,
                EnterPersonalDataActivity.class);
        intent.putExtra(StringLookup.lookup("", ""),
                installFlow);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Navigates to the home screen or back to the AskInstallCertificate screen
     * depending on the installation flow.
     */
    private void goHome() {
        Intent intent;
        if (installFlow) {
            intent = new Intent(this, AskInstallCertificateActivity.class);
        } else {
            intent = new Intent(this, GeralActivity.class);
            intent.putExtra(StringLookup.lookup("", ""),
                    1003);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Redirects to the personal data collection screen when the last
     * status code is 404, or 403 with one of two specific error codes.
     */
    private void handleIssuanceError() {
        setRetryAction(new Runnable() {
            @Override
            public void run() {
                switch (errorCode) {
                    case 403:
                        if (error != null) {
                            String code = error.code;
                            if (code.equals(StringLookup.lookup("", ""))
                                    || code.equals(StringLookup.lookup("", ""))) {
                                openPersonalDataScreen();
                            }
                        }
                        break;
                    case 404:
                        openPersonalDataScreen();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Binds UI components and configures listeners:
     * click events (cancel/issue), the fingerprint switch with a one-time
     * warning when it is turned off, text change listeners that re-validate
     * the fields, and the initial form population.
     */
    private void bindViews() {
        cancelButton = (Button)
                findViewById(R.id.btn_token_cancel);
        issueButton = (Button)
                findViewById(R.id.btn_token_issue);
        nameInput = (TextInputEditText)
                findViewById(R.id.et_token_name);
        pinInput = (TextInputEditText)
                findViewById(R.id.et_token_pin);
        confirmInput = (TextInputEditText)
                findViewById(R.id.et_token_confirm);
        nameLayout = (TextInputLayout)
                findViewById(R.id.til_token_name);
        pinLayout = (TextInputLayout)
                findViewById(R.id.til_token_pin);
        confirmLayout = (TextInputLayout)
                findViewById(R.id.til_token_confirm);
        headerText = (TextView)
                findViewById(R.id.tv_header);
        descriptionText = (TextView)
                findViewById(R.id.tv_description);
        fingerprintSwitch = (Switch)
                findViewById(R.id.token_fingerprint_switch);
        fingerprintContainer = (LinearLayout)
                findViewById(R.id.token_fingerprint_container);

        populateForm(certificateDto);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });
        issueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });
        fingerprintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fingerprintEnabled = isChecked;
                if (!warningShown && !isChecked) {
                    warningShown = true;
                    String title = getString(R.string.j002_disable_fingerprint_warning_title);
                    String subtitle = getString(R.string.j002_disable_fingerprint_warning_subtitle);
                    showInfo(title, subtitle);
                }
            }
        });
        nameInput.addTextChangedListener(new PasswordTextWatcher(this,
                new Runnable() {
                    @Override
                    public void run() {
                        String value = nameInput.getText().toString();
                        validateName(value);
                    }
                }));
        nameInput.addTextChangedListener(new FieldErrorWatcher(this, nameInput));
        pinInput.addTextChangedListener(new PasswordTextWatcher(this,
                new Runnable() {
                    @Override
                    public void run() {
                        String pinValue = pinInput.getText().toString();
                        if (validatePin(pinValue)) {
                            validateConfirmMatch(pinInput.getText().toString(),
                                    confirmInput.getText().toString());
                        }
                    }
                }));
        confirmInput.addTextChangedListener(new PasswordTextWatcher(this,
                new Runnable() {
                    @Override
                    public void run() {
                        String value = confirmInput.getText().toString();
                        if (validateConfirmPin(value)) {
                            validateConfirmMatch(pinInput.getText().toString(),
                                    confirmInput.getText().toString());
                        }
                    }
                }));
        pinInput.requestFocus();
    }

    /**
     * Validates the confirmation PIN: checks if it is not empty,
     * not null, and has a minimum of 8 characters.
     * Shows error messages on the layout when invalid.
     */
    private boolean validateConfirmPin(String confirmPin) {
        if (confirmPin == null || confirmPin.isEmpty()) {
            confirmLayout.setError(getString(R.string.j002_pin_mandatory));
            confirmInput.requestFocus();
            return false;
        } else if (confirmPin.length() < 8) {
            confirmLayout.setError(getString(R.string.j002_pin_correct_format));
            confirmInput.requestFocus();
            return false;

        } else {
            confirmLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Checks if the PIN and the confirmation PIN match.
     * If they don't match, displays an error on the confirmation field.
     */
    private boolean validateConfirmMatch(String pinValue, String confirmPin) {
        if (pinValue != null && confirmPin != null
                && !pinValue.isEmpty() && !confirmPin.isEmpty() && !pinValue.equals(confirmPin)) {
            confirmLayout.setError(getString(R.string.j002_confirm_differ_pin));
            return false;
        } else {
            confirmLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Runs all validations on the complete form (name, PIN and confirmation).
     * Hides the keyboard first. Returns true only if all fields are valid.
     */
    private boolean validateForm(String name, String pin, String confirm) {
        hideKeyboard();
        if (!validateName(name)) {
            return false;
        }
        if (!validatePin(pin)) {
            return false;
        }
        if (!validateConfirmPin(confirm)) {
            return false;
        }
        if (!validateConfirmMatch(pin, confirm)) {
            return false;
        }
        return true;
    }

    /**
     * Validates the name field: checks if it is not empty.
     * Re-enables the field for editing when invalid.
     */
    private boolean validateName(String name) {
        if ("".equals(name)) {
            nameLayout.setError(getString(R.string.error_empty));
            nameInput.setEnabled(true);
            nameInput.requestFocus();
            return false;
        } else {
            nameLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Validates the PIN field: checks if it is not null,
     * not empty and has a minimum of 8 characters.
     */
    private boolean validatePin(String pin) {
        if (pin == null || pin.isEmpty()) {
            pinLayout.setError(getString(R.string.j002_pin_mandatory));
            pinInput.requestFocus();
            return false;
        }
        if (pin.length() < 8) {
            pinLayout.setError(getString(R.string.j002_pin_correct_format));
            pinInput.requestFocus();
            return false;
        } else {
            pinLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Starts the PIN challenge: reads the charade of the certificate via
     * CertKeyManager, encrypts the PIN with it and runs the PinChallengeTask.
     */
    private void startPinChallenge() {
        keyManager =
                new CertKeyManager(this);
        Encryptor encryptor = new Encryptor();
        String charade = keyManager.readCharade(certificate);
        String pinEncrypted = encryptor.encrypt(pin, charade);

        PinChallengeDTO dto = new PinChallengeDTO(
                certificate.installation,
                pinEncrypted, pin);
        challengeTask = new PinChallengeTask(this);
        challengeTask.execute(dto);
    }

    /**
     * Starts authentication for the fingerprint registration
     * (only when fingerprint was enabled in the form).
     */
    private void goToFingerprintSetup() {
        authenticate(StringLookup.lookup("", ""));
    }

    /**
     * Finalizes the issuance flow: sets a flag in preferences
     * and redirects to GeralActivity, opening a specific page
     * outside of the installation flow.
     */
    private void completeIssuance() {

        Preferences.getInstance(this).setCertificateIssued(Boolean.TRUE);
        if (installFlow) {
            Intent intent = new Intent(this, GeralActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, GeralActivity.class);
            intent.putExtra(StringLookup.lookup("", ""),
                    1003);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Main submission method: retrieves values from the text fields,
     * runs form validation. If valid, starts authentication.
     * If invalid, clears error codes and shows an informational message.
     */
    private void submitForm() {
        name = nameInput.getText().toString();
        pin = pinInput.getText().toString();
        confirmation = confirmInput.getText().toString();

        if (validateForm(name, pin, confirmation)) {
            authenticate(StringLookup.lookup("", ""));
        } else {
            errorCode = 0;
            error = null;
            showError(getString(R.string.error_form));
        }
    }

    /**
     * Checks if the device supports fingerprint authentication:
     * before API 28 the fingerprint hardware must be detected; from API 28 on
     * the screen lock must be secure and the permission granted.
     * In both cases the system feature must be present.
     */
    public boolean isFingerprintAvailable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            FingerprintManager fingerprintService =
                    this.getSystemService(FingerprintManager.class);
            if (fingerprintService == null || !fingerprintService.isHardwareDetected()) {
                return false;
            }
        } else {
            KeyguardManager keyguardManager =
                    getSystemService(KeyguardManager.class);
            if (!keyguardManager.isKeyguardSecure()) {
                return false;
            }
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, StringLookup.lookup("",
                    "")) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return getPackageManager().hasSystemFeature(StringLookup.lookup("", ""));
    }

    /**
     * Callback for PIN challenge responses. On success the access token is
     * encrypted with the device key, saved to preferences and the certificate
     * is marked as having fingerprint. On errors the error message is logged
     * and handled. The issuance is completed in every case.
     */
    @Override
    public void onTokenResult(ApiResult result) {
        dismissAll();
        if (result != null) {
            errorCode = result.getStatusCode();
            if (result.isSuccess()) {
                Preferences prefs = Preferences.getInstance(this);
                String token = ((AccessTokenDTO) result.getData()).accessToken;
                token = keyManager.encryptForCertificate(certificate.installation, token);
                prefs.setEncryptedToken(certificate.installation, token);
                certificate.fingerprint = Boolean.TRUE;
                certificate.save();
                completeIssuance();
            } else {
                errorCode = 0;
                error = null;
                Logger.log(StringLookup.lookup("", "") + result.getErrorMessage(this));
                showApiResult(result);
                completeIssuance();
            }
        } else {
            errorCode = 0;
            error = null;
            showError(getString(R.string.error_wait));
            completeIssuance();
        }
    }

    /**
     * Populates the form. If the DTO contains a name, the name field is fixed
     * (disabled) with it. Otherwise, when an alias and a reference number are
     * known, a name is built from them and fixed; else the field stays editable.
     * Adjusts texts, the button label and IME options accordingly.
     */
    public void populateForm(CertificadoMobileDTO dto) {
        if (dto != null && dto.getName() != null) {
            nameFixed = true;
            nameInput.setEnabled(false);
            name = dto.getName();
            nameInput.setText(name);
            pinInput.requestFocus();
            pinInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            headerText.setText(getString(R.string.j002_enter_key));
            descriptionText.setText(getString(R.string.j002_enter_desc_key));
            issueButton.setText(getString(R.string.emit_of_name));
        } else {
            nameFixed = false;
            if (!StringUtils.isNullOrEmpty(certificateAlias) && referenceNumber != null) {
                name = StringUtils.firstToken(certificateAlias)
                        + StringLookup.lookup("", "")
                        + Long.toString(referenceNumber);
                nameInput.setText(name);
                nameInput.setEnabled(false);
            } else {
                nameInput.setEnabled(true);
            }
            pinInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            headerText.setText(getString(R.string.j002_enter_key));
            descriptionText.setText(getString(R.string.j002_enter_desc_key));
            issueButton.setText(getString(R.string.emit_of));
        }
    }

    /**
     * Registers the local broadcast receivers that react to the authentication
     * result: one starts the issuance, the other starts the PIN challenge.
     */
    protected void registerReceivers() {
        issuanceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ActionType action = (ActionType) intent
                        .getSerializableExtra(StringLookup.lookup("", ""));
                switch (action) {
                    case CANCELLED:
                        showPermissionError();
                        break;
                    case SUCCESS:
                        requestIssuance();
                        break;
                    default:
                        errorCode = 0;
                        error = null;
                        String msg = context.getResources().getString(R.string.error_cancel);
                        showError(msg);
                        break;
                }
            }
        };
        pinReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ActionType action = (ActionType) intent
                        .getSerializableExtra(StringLookup.lookup("", ""));
                switch (action) {
                    case CANCELLED:
                        showPermissionError();
                        break;
                    case SUCCESS:
                        startPinChallenge();
                        break;
                    default:
                        errorCode = 0;
                        error = null;
                        String msg = context.getResources().getString(R.string.error_wait);
                        showError(msg);
                        completeIssuance();
                        break;
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(
                issuanceReceiver,
                new IntentFilter(StringLookup.lookup("", "")));
        LocalBroadcastManager.getInstance(this).registerReceiver(
                pinReceiver,
                new IntentFilter(StringLookup.lookup("", "")));
    }

    /**
     * Callback for issuance responses. On success the certificate is saved
     * and, if fingerprint was enabled, the fingerprint setup starts; otherwise
     * the issuance completes directly. Errors are handled by showApiResult.
     */
    @Override
    public void onIssuanceResult(ApiResult result) {
        dismissAll();
        if (result != null) {
            errorCode = result.getStatusCode();
            error = result.getError();
            if (result.isSuccess()) {
                certificate = (Certificate) result.getData();
                certificate.save();
                if (fingerprintEnabled) {
                    goToFingerprintSetup();
                } else {
                    completeIssuance();
                }
            } else {
                showApiResult(result);
            }
        } else {
            errorCode = 0;
            error = null;
            showError(getString(R.string.error_cancel));
        }
    }

    /**
     * Shows the cancellation message and completes the issuance.
     */
    @Override
    public void onIssuanceCancelled() {
        errorCode = 0;
        error = null;
        showError(getString(R.string.j002_emit_cancelled));
        completeIssuance();
    }

    /**
     * Shows the message for the start of the second phase.
     */
    @Override
    public void onTaskStarted() {
        showLoadingMessage(getString(R.string.j380_begin_token_second));
    }

    /**
     * Shows the message for the start of the issuance.
     */
    @Override
    public void onIssuanceStarted() {
        showLoadingMessage(getString(R.string.j380_begin_token));
    }

    /**
     * Clears the error state and shows an informational message.
     */
    @Override
    public void onTaskCancelled() {
        errorCode = 0;
        error = null;
        showError(getString(R.string.issuance_cancelled));
    }

    @Override
    protected void onCreate(Bundle savedInstanceData) {
        super.onCreate(savedInstanceData);
        setContentView(R.layout.j002);
        EdgeToEdge.enable(this);
        readExtras();
        bindViews();
        handleIssuanceError();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(issuanceReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pinReceiver);
        hideKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateFingerprintSwitch();
        registerReceivers();
    }

    /**
     * Updates the fingerprint switch on screen.
     * If the device supports fingerprint, shows the container and checks the switch,
     * unless the user has turned it off.
     */
    public void updateFingerprintSwitch() {
        if (isFingerprintAvailable()) {
            if (!warningShown) {
                fingerprintSwitch.setChecked(true);
            }
            fingerprintContainer.setVisibility(View.VISIBLE);
        }
    }
}
