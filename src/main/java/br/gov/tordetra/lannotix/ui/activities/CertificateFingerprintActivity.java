/*
 * Offers to enable fingerprint use for one stored certificate. It shows the certificate card,
 * takes the PIN, and on confirmation runs an authentication step followed by a token request.
 * onCreate loads the certificate by the id in the intent and wires up the buttons. The enable
 * button validates the PIN and calls authenticate, whose outcome arrives as a local broadcast; the
 * receiver is registered in onResume and removed in onPause. A SUCCESS broadcast leads to
 * sendFingerprint, which sends the plain PIN, the encrypted PIN and the installation to
 * TokenRequestTask. On success the token is re-encrypted and stored, the certificate is marked,
 * and the activity finishes with RESULT_OK.
 */
package br.gov.tordetra.lannotix.ui.activities;

import app.task.ApiResult;
import app.task.TokenRequestTask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;

import app.dialog.CertificateRecovery;
import app.detect.DateUtils;
import app.security.CertKeyManager;
import app.security.Encryptor;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.ws.dto.AccessTokenDTO;

import com.google.android.material.textfield.TextInputLayout;

import com.orm.SugarRecord;

import java.util.HashMap;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import helpers.PasswordTextWatcher;

import util.StringLookup;

import prefs.Preferences;

import actions.ActionType;

public class CertificateFingerprintActivity extends BaseLannoTixActivity{
    private Button enableButton;
    private Button notNowButton;
    private EditText pinInput;
    private TextInputLayout pinInputLayout;
    private TextView recoverByEmailLink;
    /**
     * Loaded once in onCreate and then read by the card updates, sendFingerprint and
     * showRecoveryDialog.
     */
    private Certificate certificate;
    /**
     * A new receiver is created on each onResume and unregistered in onPause, so broadcasts are
     * handled only while the activity is in the foreground.
     */
    private BroadcastReceiver authReceiver;
    private int certificatePosition;

    private void sendFingerprint() {
        CertKeyManager keyManager = new CertKeyManager(this);
        Encryptor encryptor = new Encryptor();
        // The charade is read for this certificate and serves as the key for encrypting the PIN
        // typed into pinInput.
        String originalCharade = keyManager.readCharade(this.certificate);
        String certPin = pinInput.getText().toString();
        String encryptedPin = encryptor.encrypt(certPin, originalCharade);

        // keyManager is captured by the anonymous task and used again after the token arrives.
        new TokenRequestTask(this) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                CertificateFingerprintActivity.this.showLoadingMessage(CertificateFingerprintActivity.this.getString(R.string.loading_activity_message));
            }

            @Override
            protected void onPostExecute(ApiResult result) {
                handleTokenResult(result);
            }

            protected void handleTokenResult(ApiResult result) {
                if (result.isSuccess()) {
                    // The data is cast to AccessTokenDTO only on the success branch.
                    String accessToken = ((AccessTokenDTO) result.getData()).accessToken;
                    Preferences prefs = Preferences.getInstance(CertificateFingerprintActivity.this);
                    // The token is encrypted again for this certificate's installation and stored
                    // in Preferences under that same installation.
                    String reencryptedToken = keyManager.encryptForCertificate(CertificateFingerprintActivity.this.certificate.installation, accessToken);
                    prefs.setEncryptedToken(CertificateFingerprintActivity.this.certificate.installation, reencryptedToken);
                    // Saving fingerprint as TRUE is what later makes updateStatusIcons show the
                    // fingerprint icon for this certificate.
                    CertificateFingerprintActivity.this.certificate.fingerprint = Boolean.TRUE;
                    CertificateFingerprintActivity.this.certificate.save();
                    CertificateFingerprintActivity.this.showWarningMessage(CertificateFingerprintActivity.this.getString(R.string.successful_fingerprint_subscription));
                    // Finishing waits until the user acknowledges the message through the OK
                    // action.
                    CertificateFingerprintActivity.this.setOkAction(new Runnable() {
                        @Override
                        public void run() {
                            CertificateFingerprintActivity.this.setResult(RESULT_OK, new Intent());
                            CertificateFingerprintActivity.this.finish();
                        }
                    });
                }else{
                    // On failure the activity stays open, so the user can try again.
                    CertificateFingerprintActivity.this.showApiResult(result);
                }
            }
        }.execute(new HashMap[]{new HashMap() {{
            // The double-brace map is an anonymous HashMap subclass filled in its initializer. It
            // carries the encrypted PIN, the plain PIN and the installation under keys from
            // StringLookup, and it is the only element of the array passed to execute.
            this.put(StringLookup.get("",""), encryptedPin);
            this.put(StringLookup.get("",""), certPin);
            this.put(StringLookup.get("",""), certificate.installation);
        }}});
    }

    private void updateCardBackground(Certificate certificate) {
        View cardView = this.findViewById(R.id.card_view);

        // Only a certificate that is unexpired, needs no PIN check and has an email defined gets a
        // frame chosen by ni length. Length 11 gives the A1 frame and 14 the CNPJ frame. Any other
        // length, and any certificate failing the test, gets the A3 frame.
        if(!certificate.isExpired() && !certificate.isPinCheckRequired() && certificate.isEmailDefined()) {
            if(certificate.ni.length() == 11) {
               cardView.setBackgroundResource(R.drawable.certificate_frame_a1);
            } else if(certificate.ni.length() == 14) {
               cardView.setBackgroundResource(R.drawable.certificate_frame_cnpj);
            } else {
                cardView.setBackgroundResource(R.drawable.certificate_frame_a3);
            }
        } else {
            cardView.setBackgroundResource(R.drawable.certificate_frame_a3);
        }
    }

    private void updateStatusIcons(Certificate certificate) {
        TextView status = (TextView) this.findViewById(R.id.certificate_to_expire);
        ImageView fingerprint = (ImageView) this.findViewById((R.id.fingerprint));
        ImageView expiring = (ImageView)this.findViewById(R.id.image_expiring);
        ImageView expired = (ImageView)this.findViewById(R.id.image_expired);
        ImageView email = (ImageView)this.findViewById(R.id.image_email);
        ImageView pinChange = (ImageView)this.findViewById(R.id.image_pin_change);
        ImageView noEmail = (ImageView)this.findViewById(R.id.no_email);

        // The status text starts hidden, and each of the four checks below can show it. Because
        // each check overwrites the text, the last match wins: a certificate that is both expired
        // and needs a PIN check shows check_changepin_description.
        status.setVisibility(View.INVISIBLE);
        if(certificate.isEmailDefined() == false) {
            noEmail.setVisibility(View.VISIBLE);
            status.setText(R.string.no_email_description);
            status.setVisibility(View.VISIBLE);
        } else {
            noEmail.setVisibility(View.GONE);
        }

        if(certificate.periodOfExpired()) {
            expiring.setVisibility(View.VISIBLE);
            status.setText(R.string.no_expiration_description);
            status.setVisibility(View.VISIBLE);
        } else {
            expiring.setVisibility(View.GONE);
        }

        if(certificate.isExpired()) {
            expired.setVisibility(View.VISIBLE);
            status.setText(R.string.expired_description);
            status.setVisibility(View.VISIBLE);
        } else {
            expired.setVisibility(View.GONE);
        }

        if(certificate.isPinCheckRequired()) {
            pinChange.setVisibility(View.VISIBLE);
            status.setText(R.string.check_changepin_description);
            status.setVisibility(View.VISIBLE);
        } else {
            pinChange.setVisibility(View.GONE);
        }

        // hasEmail and isEmailDefined are separate checks that drive separate icons.
        if(certificate.hasEmail()){
            email.setVisibility(View.VISIBLE);
        }else {
            email.setVisibility(View.GONE);
        }

        // fingerprint is a Boolean that can be null, and null counts as not enabled.
        if (certificate.fingerprint != null && certificate.fingerprint) {
            fingerprint.setVisibility(View.VISIBLE);
        } else {
            fingerprint.setVisibility(View.GONE);
        }
    }

    private void updateExpirationText(Certificate certificate) {
        TextView expiration = (TextView) this.findViewById(R.id.certificate_expiration);

        // Both branches append the expiration date formatted by DateUtils in the default zone;
        // only the label differs.
        if(certificate.isExpired()) {
            expiration.setText(getString(2131821259) + " " + DateUtils.formatInDefaultZone(certificate.expiration));
        } else {
            expiration.setText(getString(R.string.expiration_label) + " " + DateUtils.formatInDefaultZone(certificate.expiration));
        }
    }

    private boolean validateInput() {
        // These checks apply only while the PIN field is visible. The empty test trims the input
        // but the length test does not: seven spaces fail as empty, and "abc" fails because 3 is
        // below 8.
        if (pinInputLayout.getVisibility() == View.VISIBLE && pinInput.getText().toString().trim().isEmpty()) {
            pinInputLayout.setError(getString(R.string.empty_field));
            pinInput.requestFocus();
            return false;
        }
        if (pinInputLayout.getVisibility() == View.VISIBLE && pinInput.getText().length() < 8) {
            pinInputLayout.setError(getString(R.string.error_certificate_password_min_length));
            pinInput.requestFocus();
            return false;
        }
        // Clearing the error when input passes lets the text watcher remove an old message as the
        // user types.
        pinInputLayout.setErrorEnabled(false);
        return true;
    }

    protected void registerBroadcastReceiver() {
        authReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action extra is read as an ActionType. ERROR, FAILURE and any other value
                // all fall through to showFailure.
                ActionType action = (ActionType) intent.getSerializableExtra(StringLookup.get("",""));
                switch(action) {
                    case CANCELLED:
                        showPermissionError();
                        break;

                    case SUCCESS:
                        // Only SUCCESS continues to the token request, so the PIN is not sent
                        // after a cancelled or failed authentication.
                        sendFingerprint();
                        break;

                    case ERROR:
                    case FAILURE:
                    default:
                        showFailure();
                }

            }
        };

        // The filter's action comes from StringLookup and has to match the action of the broadcast
        // being sent.
        LocalBroadcastManager.getInstance(this).registerReceiver(authReceiver, new IntentFilter(StringLookup.get("","")));
    }

    public void showRecoveryDialog() {
        String[] arguments = new String[]{ this.certificate.installation };
        String whereClause = StringLookup.get("","");
        // The certificate is looked up again by installation through a query, and only the first
        // returned row is passed to CertificateRecovery.
        List<Certificate> certificates = SugarRecord.findWithQuery(Certificate.class, whereClause, arguments);
        new CertificateRecovery(this, certificates.get(0));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_fingerprint_subscription);
        // Edge-to-edge display is turned on after the layout is set.
        EdgeToEdge.enable(this);

        enableButton = this.findViewById(R.id.button_enable);
        notNowButton = this.findViewById(R.id.button_not_now);
        pinInput = this.findViewById(R.id.certificate_pin);
        pinInputLayout = this.findViewById(R.id.text_input_pin);
        TextView certificateName = this.findViewById(R.id.certificate_name);
        recoverByEmailLink = this.findViewById(R.id.view_card);
        // The id extra is read with getLong. The three update calls at the end of onCreate depend
        // on this certificate having been loaded.
        certificate =  SugarRecord.findById(Certificate.class, this.getIntent().getExtras().getLong(StringLookup.get("","")));

        recoverByEmailLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {CertificateFingerprintActivity.this.showRecoveryDialog();}
        });

        // The recovery link is only ever made visible here; otherwise it keeps the visibility set
        // in the layout.
        if(certificate.hasEmail()){
            recoverByEmailLink.setVisibility(View.VISIBLE);
        }

        certificatePosition = this.getIntent().getExtras().getInt(StringLookup.get("",""));
        certificateName.setText(certificate.name);

        enableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invalid input stops here, before authentication, and the error shows on the PIN
                // layout.
                if (!validateInput()) return;
                CertificateFingerprintActivity.this.authenticate(StringLookup.get("",""));
            }
        });

        // The watcher is given validateInput as its callback, so errors update while the PIN is
        // edited.
        pinInput.addTextChangedListener(new PasswordTextWatcher(this, new Runnable() {
            @Override
            public void run() {
                validateInput();
            }
        }));

        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the default RESULT_CANCELED for the caller.
                CertificateFingerprintActivity.this.finish();
            }
        });

        updateCardBackground(certificate);
        updateStatusIcons(certificate);
        updateExpirationText(certificate);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This is paired with the registration in onResume: each pause removes the receiver
        // created by the most recent resume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(authReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerBroadcastReceiver();
    }
}
