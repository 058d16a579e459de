/*
 * Shows a certificate's status and asks the user to confirm a device login removal by PIN or
 * fingerprint, then returns the credential to the calling activity. The certificate, the install
 * and an index arrive as serializable extras, and onCreate fills the status views from them. If
 * fingerprint reading is available and the certificate has fingerprint enabled, the PIN inputs
 * stay hidden until the helper's fallback restores them. Submit returns the typed PIN with a false
 * flag, while onFingerprintSuccess decrypts the access token stored for the installation and
 * returns it with a true flag, both with RESULT_OK.
 */
package br.gov.tordetra.lannotix.ui.activities;

import helpers.FingerprintHelper;
import helpers.PasswordTextWatcher;

import app.security.CertKeyManager;

import prefs.Preferences;

import app.dialog.CertificateRecovery;

import app.detect.DateUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.models.Install;

import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

import static strings.StringDecoder.str_Export;

public class DeviceRemoveActivity extends BaseLannoTixActivity implements FingerprintHelper.FingerprintCallback {

    private Certificate certificate;
    private Install install;
    private TextView nameText;
    private TextView statusText;
    private TextView expirationText;
    private TextView emailLink;
    private ImageView expiredBadge;
    private ImageView expiredIcon;
    private ImageView emailIcon;
    private ImageView fingerprintIcon;
    private ImageView pinIcon;
    private ImageView emailWarningIcon;
    private TextView deviceNameText;

    private EditText pinInput;
    private Button submitButton;
    private Button cancelButton;
    private TextInputLayout pinInputLayout;
    private LinearLayout inputContainer;
    private Button fingerprintButton;
    /**
     * Created in startFingerprint, which onCreate calls before any button can be tapped.
     */
    private FingerprintHelper fingerprintHelper;

    private int attemptCount = 0;
    private int installIndex;

    private View statusBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_remove);

        EdgeToEdge.enable(this);

        Bundle extras = getIntent().getExtras();
        this.statusBackground = (View) findViewById(R.id.status_background);
        this.nameText  = (TextView) findViewById(R.id.name_text);
        this.statusText  = (TextView) findViewById(R.id.status_text);
        this.expirationText  = (TextView) findViewById(R.id.validation_text);
        this.fingerprintIcon    = (ImageView) findViewById(R.id.fingerprint_icon);
        this.expiredIcon   = (ImageView) findViewById(R.id.expired_icon);
        this.expiredBadge   = (ImageView) findViewById(R.id.expired_badge);
        this.emailIcon     = (ImageView) findViewById(R.id.email_icon);
        this.pinIcon       = (ImageView) findViewById(R.id.pin_icon);
        this.emailWarningIcon       = (ImageView) findViewById(R.id.email_warning_icon);
        this.deviceNameText  = (TextView) findViewById(R.id.device_name);
        this.submitButton    = (Button) findViewById(R.id.confirm_button);
        this.fingerprintButton    = (Button) findViewById(R.id.fingerprint_button);
        this.cancelButton    = (Button) findViewById(R.id.cancel_button);
        this.pinInput  = (EditText) findViewById(R.id.pin_input);
        this.pinInputLayout  = (TextInputLayout) findViewById(R.id.pin_input_layout);
        this.inputContainer    = (LinearLayout) findViewById(R.id.input_container);
        this.emailLink    = (TextView) findViewById(R.id.email_link);

        // The caller must supply the certificate, the install and the install index as extras.
        this.certificate = (Certificate) extras.getSerializable(str_Export("", ""));
        this.install = (Install) extras.getSerializable(str_Export("", ""));
        this.installIndex = extras.getInt(str_Export("", ""));

        // The install's device name fills the device label through the devices_list_device_log_in
        // format string.
        String installText = String.format(getString(R.string.devices_list_device_log_in), this.install.device.name);
        this.deviceNameText.setText(installText);

        showCertificateStatus(this.certificate);

        this.fingerprintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the fingerprint button cancels the helper's listening.
                DeviceRemoveActivity.this.fingerprintHelper.cancel();
            }
        });

        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceRemoveActivity.this.submit();
            }
        });

        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceRemoveActivity.this.finish();
            }
        });

        this.emailLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRecoveryDialog();
            }
        });

        // The recovery link is made visible only when the certificate has an email; otherwise it
        // keeps its layout visibility.
        if (this.certificate.hasEmail()) {
            this.emailLink.setVisibility(View.VISIBLE);
        }

        startFingerprint();

        // The PIN is revalidated and its error updated each time PasswordTextWatcher runs the
        // Runnable.
        this.pinInput.addTextChangedListener(new PasswordTextWatcher(this, new Runnable() {
            @Override
            public void run() {
                validatePin();
            }
        }));
    }

    /**
     * Cria o objeto de leitura do fingerprint e o inicia
     */
    private void startFingerprint() {
        this.fingerprintHelper = new FingerprintHelper(this, this);

        // Without fingerprint support, or when the certificate's fingerprint flag is null or
        // false, the PIN inputs keep their layout visibility and the helper never starts
        // listening.
        if (this.fingerprintHelper.isAvailable()) {
            if (certificate.fingerprint != null && certificate.fingerprint) {
                inputContainer.setVisibility(View.GONE);
                pinInputLayout.setVisibility((View.GONE));
                submitButton.setVisibility(View.GONE);
                fingerprintButton.setVisibility(View.VISIBLE);

                // The Runnable given to startListening brings back the PIN field and submit
                // button, hides the fingerprint button and focuses the PIN.
                this.fingerprintHelper.startListening(new Runnable() {
                    @Override
                    public void run() {
                        DeviceRemoveActivity.this.inputContainer.setVisibility(View.VISIBLE);
                        DeviceRemoveActivity.this.pinInputLayout.setVisibility((View.VISIBLE));
                        DeviceRemoveActivity.this.submitButton.setVisibility(View.VISIBLE);
                        DeviceRemoveActivity.this.fingerprintButton.setVisibility(View.GONE);

                        DeviceRemoveActivity.this.pinInput.requestFocus();
                        // The keyboard request is posted to the input's message queue, so it runs
                        // after the visibility and focus changes above.
                        DeviceRemoveActivity.this.pinInput.post(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager imm = getSystemService(InputMethodManager.class);
                                imm.showSoftInput(pinInput, InputMethodManager.SHOW_IMPLICIT);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Valida a senha e a retorna para a activity chamadora
     */
    private void submit() {
        if (!validatePin()) {
            return;
        }

        Intent intent = new Intent();
        // The PIN goes back with a false flag, which marks the result as a PIN and not a
        // fingerprint access token.
        intent.putExtra(str_Export("", ""), this.pinInput.getText().toString());
        intent.putExtra(str_Export("", ""), false);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Exibe as informações sobre o certificado selecionado, como nome, validade, etc
     */
    private void showCertificateStatus(Certificate certificate) {
        // The error background is used when the certificate is expired, needs a PIN check or has
        // no email defined. Otherwise the length of ni decides: 11 characters gives the CPF
        // background, 14 the CNPJ one, and any other length the error background.
        if (certificate.isExpired() || certificate.isPinCheckRequired() || !certificate.isEmailDefined()) {
            statusBackground.setBackgroundResource(R.drawable.certificate_error_background);
        } else {
            if (certificate.ni.length() == 11) statusBackground.setBackgroundResource(R.drawable.certificate_cpf_background);
            else if (certificate.ni.length() == 14) statusBackground.setBackgroundResource(R.drawable.certificate_cnpj_background);
            else statusBackground.setBackgroundResource(R.drawable.certificate_error_background);
        }

        nameText.setText(certificate.name);
        statusText.setVisibility(View.INVISIBLE);

        // Each later check that applies overwrites statusText, so the last one wins, in the order
        // missing email, expiring, expired, PIN check needed. For example, an expired certificate
        // that also needs a PIN check shows pin_check_necessary.
        if(certificate.isEmailDefined()) {
            emailWarningIcon.setVisibility(View.GONE);
        } else {
            emailWarningIcon.setVisibility(View.VISIBLE);
            statusText.setText(R.string.cert_missing_email);
            statusText.setVisibility(View.VISIBLE);
        }

        if (certificate.periodOfExpired()) {
            expiredIcon.setVisibility(View.VISIBLE);
            statusText.setText(R.string.warning_certificate_expiring);
            statusText.setVisibility(View.VISIBLE);
        } else {
            expiredIcon.setVisibility(View.GONE);
        }

        if (certificate.isExpired()) {
            expiredBadge.setVisibility(View.VISIBLE);
            statusText.setText(R.string.warning_certificate_expired);
            statusText.setVisibility(View.VISIBLE);
        } else {
            expiredBadge.setVisibility(View.GONE);
        }

        if (certificate.isPinCheckRequired()) {
            pinIcon.setVisibility(View.VISIBLE);
            statusText.setText(R.string.pin_check_necessary);
            statusText.setVisibility(View.VISIBLE);
        } else {
            pinIcon.setVisibility(View.GONE);
        }

        if (certificate.hasEmail()) {
            emailIcon.setVisibility(View.VISIBLE);
        } else {
            emailIcon.setVisibility(View.GONE);
        }

        if (certificate.fingerprint != null && certificate.fingerprint) {
            fingerprintIcon.setVisibility(View.VISIBLE);
        } else {
            fingerprintIcon.setVisibility(View.GONE);
        }

        // The prefix depends on expiry, and the date is formatted by
        // DateUtils.formatInDefaultZone.
        if (certificate.isExpired()) {
            this.expirationText.setText(getResources().getString(R.string.expired_on) + " " + DateUtils.formatInDefaultZone(certificate.expiration));
        } else {
            this.expirationText.setText(getResources().getString(R.string.valid_until) + " " + DateUtils.formatInDefaultZone(certificate.expiration));
        }
    }

    /**
     * Verifica se a senha está em um formato válido antes de servir como parâmetro
     */
    private boolean validatePin() {
        // Same rules as in CheckPinActivity: only a visible field is checked, empty text gets
        // pin_required and under 8 untrimmed characters gets pin_invalid. A hidden field passes.
        if (this.pinInputLayout.getVisibility() == View.VISIBLE && this.pinInput.getText().toString().trim().isEmpty()) {
            this.pinInputLayout.setError(getString(R.string.pin_required));
            this.pinInput.requestFocus();
            return false;
        } else if (pinInputLayout.getVisibility() == View.VISIBLE && this.pinInput.getText().length() < 8) {
            this.pinInputLayout.setError(getString(R.string.pin_invalid));
            this.pinInput.requestFocus();
            return false;
        } else {
            this.pinInputLayout.setErrorEnabled(false);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        InputMethodManager inputManager =
                getSystemService(InputMethodManager.class);
        // Hides the soft keyboard for the PIN field whenever the activity is paused.
        inputManager.hideSoftInputFromWindow(this.pinInput.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Pega a senha de acesso via fingerprint e a retorna para a activity chamadora.
     */
    @Override
    public void onFingerprintSuccess() {
        Preferences prefs = Preferences.getInstance(this);
        // Reads the token that CheckPinActivity's fingerprint registration stored for this
        // installation and decrypts it with CertKeyManager for the same installation.
        String encryptedToken = prefs.getEncryptedToken(certificate.installation);
        CertKeyManager keyManager = new CertKeyManager(this);

        String accessToken = keyManager.decryptData( certificate.installation,encryptedToken);

        Intent intent = new Intent();
        // Returns the access token with a true flag so the caller can tell it apart from a typed
        // PIN.
        intent.putExtra(str_Export("", ""), accessToken);
        intent.putExtra(str_Export("", ""), true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Exibe a dialog de recuperação do certificado
     */
    public void showRecoveryDialog() {
        String query = str_Export("", "");
        // Runs a stored query with this certificate's installation as the argument and opens
        // recovery for the first result, so get(0) needs at least one matching certificate.
        List certificates = com.orm.SugarRecord.findWithQuery(Certificate.class, query, this.certificate.installation);
        new CertificateRecovery(this, (Certificate)certificates.get(0));
    }
}
