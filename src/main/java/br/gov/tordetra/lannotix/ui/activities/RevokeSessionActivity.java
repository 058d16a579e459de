/*
 * Shows a signing session next to the certificate it uses and asks the user to confirm with a
 * password or a fingerprint. The certificate and session arrive as serialized extras, and onCreate
 * binds the views and wires the buttons before populateScreen fills them in. Fingerprint mode
 * replaces the password fields when the device supports it and the certificate has it enabled.
 * Either way the result goes back to the caller as RESULT_OK carrying a secret string and a
 * boolean: the typed password with false, or a token decrypted from preferences with true.
 * Cancelling just finishes the screen without setting a result.
 */
package br.gov.tordetra.lannotix.ui.activities;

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
import androidx.appcompat.app.AppCompatActivity;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.ws.dto.SessoesAssinaturaDTO;

import com.google.android.material.textfield.TextInputLayout;
import com.orm.SugarRecord;

import util.StringLookup;

import app.dialog.CertificateRecovery;

import helpers.FingerprintHelper;
import helpers.PasswordTextWatcher;

import java.util.List;

import app.security.CertKeyManager;

import prefs.Preferences;

import app.detect.DateUtils;

public class RevokeSessionActivity extends AppCompatActivity implements FingerprintHelper.FingerprintCallback {

    private TextView applicationName;
    private TextView deviceName;
    private TextView authorizationDate;
    private TextView expirationDate;
    private View certificateCard;
    private TextInputLayout passwordLayout;
    private EditText passwordInput;
    private LinearLayout passwordContainer;
    private TextView resendEmailLink;
    private Button confirmButton;
    private Button fingerprintButton;
    private Button cancelButton;
    /**
     * Created in startFingerprintAuth, which populateScreen runs at the end of onCreate, so it is
     * set before any click can reach fingerprintButton.
     */
    private FingerprintHelper fingerprintAuth;

    private Certificate certificate;
    private SessoesAssinaturaDTO session;

    /**
     * Leaves the password fields as laid out unless both checks pass.
     */
    private void startFingerprintAuth() {
        fingerprintAuth = new FingerprintHelper(this, this);
        // The null test comes first so that an unset Boolean flag counts as false instead of
        // failing on unboxing.
        if (fingerprintAuth.isAvailable() && certificate.fingerprint != null && certificate.fingerprint) {
            passwordContainer.setVisibility(View.GONE);
            passwordLayout.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
            fingerprintButton.setVisibility(View.VISIBLE);
            // Falls back to the password input when fingerprint is not used
            fingerprintAuth.startListening(new Runnable() {
                @Override
                public void run() {
                    passwordContainer.setVisibility(View.VISIBLE);
                    passwordLayout.setVisibility(View.VISIBLE);
                    confirmButton.setVisibility(View.VISIBLE);
                    fingerprintButton.setVisibility(View.GONE);

                    passwordInput.requestFocus();
                    // Posting defers the keyboard request until the view has handled the
                    // visibility and focus changes made just above.
                    passwordInput.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = getSystemService(InputMethodManager.class);
                            imm.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }
            });
        }
    }

    private void closeScreen() {
        finish();
    }

    /**
     * Only returns when validatePassword accepts the input; on failure the screen stays open with
     * the error shown.
     */
    private void submitPassword() {
        if (!validatePassword())
            return;

        Intent resultIntent = new Intent();
        resultIntent.putExtra(StringLookup.get("", ""), passwordInput.getText().toString());
        // False marks the returned string as a typed password, unlike the true sent by
        // onFingerprintSuccess.
        resultIntent.putExtra(StringLookup.get("", ""), false);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void showCertificateInfo(final Certificate certificate) {
        TextView certificateName = (TextView) findViewById(R.id.certificado_nome);
        TextView certificateExpiration = (TextView) findViewById(R.id.certificado_expiracao);
        TextView certificateStatus = (TextView) findViewById(R.id.certificado_status);
        ImageView fingerprint = (ImageView) findViewById(R.id.certificate_status_fingerpront);
        ImageView warningExpiration = (ImageView) findViewById(R.id.certificate_status_warning_expiration);
        ImageView warningExpired = (ImageView) findViewById(R.id.certificate_status_warning_expired);
        ImageView warningEmail = (ImageView) findViewById(R.id.certificate_status_warning_email);
        ImageView warningPin = (ImageView) findViewById(R.id.certificate_status_warning_pin);
        ImageView warningMissingEmail = (ImageView) findViewById(R.id.certificate_warning_missing_email);

        certificateName.setText(certificate.name);
        // Any of these three states forces the gray border, whatever the ni length.
        if (certificate.isExpired() || certificate.isPinCheckRequired() || !certificate.isEmailDefined()) {
            certificateCard.setBackgroundResource(R.drawable.bg_border_gray_card);
        } else {
            // With no blocking state the border color follows the ni length: 11 characters gives
            // green, 14 gives blue, and any other length falls back to gray.
            if (certificate.ni.length() == 11) {
                certificateCard.setBackgroundResource(R.drawable.bg_border_green_card);
            } else if (certificate.ni.length() == 14) {
                certificateCard.setBackgroundResource(R.drawable.bg_border_blue_card);
            } else {
                certificateCard.setBackgroundResource(R.drawable.bg_border_gray_card);
            }
        }

        // The status line starts hidden and becomes visible only when one of the checks below
        // matches.
        certificateStatus.setVisibility(View.INVISIBLE);

        if (certificate.isEmailDefined()) {
            warningMissingEmail.setVisibility(View.GONE);
        } else {
            warningMissingEmail.setVisibility(View.VISIBLE);
            certificateStatus.setText(R.string.certificado_sem_email);
            certificateStatus.setVisibility(View.VISIBLE);
        }

        // Each matching check overwrites the status text, so the last match wins: a certificate
        // that is both expired and needs a PIN check shows only the PIN message.
        if (certificate.periodOfExpired()) {
            warningExpiration.setVisibility(View.VISIBLE);
            certificateStatus.setText(R.string.certificado_a_vencer);
            certificateStatus.setVisibility(View.VISIBLE);
        } else {
            warningExpiration.setVisibility(View.GONE);
        }

        if (certificate.isExpired()) {
            warningExpired.setVisibility(View.VISIBLE);
            certificateStatus.setText(R.string.certificado_vencido);
            certificateStatus.setVisibility(View.VISIBLE);
        } else {
            warningExpired.setVisibility(View.GONE);
        }

        if (certificate.isPinCheckRequired()) {
            warningPin.setVisibility(View.VISIBLE);
            certificateStatus.setText(R.string.certificado_pin_check_required);
            certificateStatus.setVisibility(View.VISIBLE);
        } else {
            warningPin.setVisibility(View.GONE);
        }

        // Uses hasEmail, a separate check from isEmailDefined used above for the missing-email
        // warning.
        if (certificate.hasEmail()) {
            warningEmail.setVisibility(View.VISIBLE);
        } else {
            warningEmail.setVisibility(View.GONE);
        }

        if (certificate.fingerprint != null && certificate.fingerprint) {
            fingerprint.setVisibility(View.VISIBLE);
        } else {
            fingerprint.setVisibility(View.GONE);
        }

        // Both branches print the same expiration date and differ only in the label placed before
        // it.
        if (certificate.isExpired()) {
            certificateExpiration.setText(getResources().getString(R.string.certificado_expirado) + " "
                    + DateUtils.formatInDefaultZone(certificate.expiration));
        } else {
            certificateExpiration.setText(getResources().getString(R.string.certificado_expira_em) + " "
                    + DateUtils.formatInDefaultZone(certificate.expiration));
        }
    }

    private void showSessionInfo(SessoesAssinaturaDTO session) {
        applicationName.setText(session.getNomeAplicacao());
        deviceName.setText(session.getNomeDispositivo());
        authorizationDate.setText(session.getDataAutorizacao());
        expirationDate.setText(session.getDataExpiracao());
    }

    /**
     * Certificate info is drawn before the fingerprint check, which may then hide the password
     * fields.
     */
    private void populateScreen() {
        showSessionInfo(session);
        showCertificateInfo(certificate);
        startFingerprintAuth();
        // The link is only ever made visible here and never hidden, so without an email it keeps
        // its layout visibility.
        if (certificate.hasEmail()) {
            resendEmailLink.setVisibility(View.VISIBLE);
        }
    }

    private void showRecoveryDialog() {
        // Looks up certificates by the current certificate's installation and opens the recovery
        // dialog with the first match.
        List<Certificate> certificates = SugarRecord.findWithQuery(Certificate.class, StringLookup.get("", ""), certificate.installation);
        new CertificateRecovery(RevokeSessionActivity.this, certificates.get(0));
    }

    /**
     * Both checks apply only while the password layout is visible, so in fingerprint mode
     * validation always passes.
     */
    private boolean validatePassword() {
        if (passwordLayout.getVisibility() == View.VISIBLE && passwordInput.getText().toString().trim().isEmpty()) {
            passwordLayout.setError(getString(R.string.certificado_informe_senha));
            passwordInput.requestFocus();
            return false;
        }

        // The length check counts the untrimmed text: "   abc   " is not empty after trimming and
        // has length 9, so it passes.
        if (passwordLayout.getVisibility() == View.VISIBLE && !(passwordInput.getText().length() >= 8)) {
            passwordLayout.setError(getString(R.string.certificado_senha_curta));
            passwordInput.requestFocus();
            return false;
        }

        // Disabling the error clears any message left by an earlier failed check.
        passwordLayout.setErrorEnabled(false);

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_authorize_certificate);
        EdgeToEdge.enable(this);

        Bundle data = getIntent().getExtras();

        applicationName = (TextView) findViewById(R.id.sessao_aplicacao);
        deviceName = (TextView) findViewById(R.id.sessao_dispositivo);
        authorizationDate = (TextView) findViewById(R.id.sessao_autorizacao);
        expirationDate = (TextView) findViewById(R.id.sessao_expiracao);
        certificateCard = findViewById(R.id.card_view);
        passwordLayout = (TextInputLayout) findViewById(R.id.inputLayoutPassword);
        passwordInput = (EditText) findViewById(R.id.certificado_senha);
        passwordContainer = (LinearLayout) findViewById(R.id.container_password);
        resendEmailLink = (TextView) findViewById(R.id.certificate_resend_email);
        cancelButton = (Button) findViewById(R.id.certificado_botao_cancelar);
        fingerprintButton = (Button) findViewById(R.id.certificado_navegador);
        confirmButton = (Button) findViewById(R.id.certificado_continuar);

        // Both objects are read from the extras before populateScreen uses them, so the caller
        // must supply both.
        certificate = (Certificate) data.getSerializable(StringLookup.get("", ""));
        session = (SessoesAssinaturaDTO) data.getSerializable(StringLookup.get("", ""));

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPassword();
            }
        });

        fingerprintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fingerprintAuth.startAuthentication();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeScreen();
            }
        });

        resendEmailLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecoveryDialog();
            }
        });

        // The callback re-runs validatePassword, so the error is updated as the user types instead
        // of only on submit.
        passwordInput.addTextChangedListener(new PasswordTextWatcher(this, new Runnable() {
            @Override
            public void run() {
                validatePassword();
            }
        }));

        populateScreen();
    }

    @Override
    public void onPause() {
        super.onPause();
        InputMethodManager imm = getSystemService(InputMethodManager.class);
        // HIDE_IMPLICIT_ONLY hides the keyboard only when it was not opened explicitly by the
        // user.
        imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onFingerprintSuccess() {
        // The encrypted token and the decryption key are both looked up by the certificate's
        // installation.
        Preferences preferences = Preferences.getInstance(RevokeSessionActivity.this);
        String encryptedToken = preferences.getEncryptedToken(certificate.installation);
        CertKeyManager keyManager = new CertKeyManager(RevokeSessionActivity.this);
        String accessToken = keyManager.decryptData(certificate.installation, encryptedToken);

        Intent resultIntent = new Intent();
        resultIntent.putExtra(StringLookup.get("", ""), accessToken);
        // True tells the caller that the returned string is a decrypted token, not a password.
        resultIntent.putExtra(StringLookup.get("", ""), true);
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
