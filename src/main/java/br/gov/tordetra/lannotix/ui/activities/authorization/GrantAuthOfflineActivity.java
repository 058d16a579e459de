/*
 * Shows the chosen certificate and an encrypted form of the request's auth token on screen, for
 * use when there is no network. The certificate (looked up by the id extra) and the request are
 * read in onCreate. updateView then runs on every onResume. It shows the card and token only when
 * both were loaded; otherwise it shows an error whose retry action opens the home screen.
 */
package br.gov.tordetra.lannotix.ui.activities.authorization;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.models.OAuthRequest;
import br.gov.tordetra.lannotix.ui.activities.BaseLannoTixActivity;
import br.gov.tordetra.lannotix.ui.activities.GeralActivity;
import br.gov.tordetra.lannotix.ui.customs.CertificateCard;

import app.security.CertKeyManager;
import app.security.Encryptor;

import util.StringLookup;

import com.orm.SugarRecord;

public class GrantAuthOfflineActivity extends BaseLannoTixActivity {

    private CertificateCard card;
    private TextView tokenView;

    private OAuthRequest oauthRequest;
    private Certificate certificate;

    /**
     * The token is encrypted with the charade read for this certificate. The result of decrypting
     * the certificate's installation, keyed by the first character of that ciphertext, is then
     * appended. The ciphertext must be at least one character long, or substring throws
     * StringIndexOutOfBoundsException.
     */
    private String encryptToken(Certificate certificate, String token) {
        Encryptor encryptor = new Encryptor();
        CertKeyManager keyManager = new CertKeyManager(this);
        String charade = keyManager.readCharade(certificate);
        String result = encryptor.encrypt(token, charade);

        String certificateInitial = result.substring(0, 1);
        return result.concat(encryptor.decrypt(certificate.installation, certificateInitial));
    }

    private void readExtras() {
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            // getLong yields 0 when the id key is missing from the bundle.
            this.certificate = SugarRecord.findById(Certificate.class, Long.valueOf(extras.getLong(StringLookup.lookup("", ""))));
            this.oauthRequest = (OAuthRequest) extras.getSerializable(StringLookup.lookup("", ""));
        }
    }

    /**
     * NEW_TASK together with CLEAR_TASK empties the back stack, leaving GeralActivity as the only
     * activity in the task.
     */
    private void openHome() {
        Intent intent = new Intent(this, GeralActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.startActivity(intent);
    }

    /**
     * The extras are read here, before the views are bound, so that onResume can rely on both
     * fields already being set.
     */
    private void bindViews() {
        readExtras();
        this.card = (CertificateCard) findViewById(R.id.cartao_certificado);
        this.tokenView = (TextView) findViewById(R.id.texto_token_auth);
    }

    private void updateView() {
        boolean certLoaded = certificate != null;
        boolean authLoaded = oauthRequest != null;

        boolean refresh = (certLoaded && authLoaded);
        if (refresh) {
            card.setCertificate(certificate);
            this.tokenView.setText(encryptToken(certificate, oauthRequest.getTokenAuth()));
            card.setVisibility(View.VISIBLE);
            this.tokenView.setVisibility(View.VISIBLE);
        } else {
            setRetryText(StringLookup.lookup("", ""));
            this.setRetryAction(new Runnable() {
                @Override
                public void run() {
                    openHome();
                }
            });
            showError(getString(R.string.oauth_frm_message_acesso_off));
        }
    }

    /**
     * super finishes this activity first, and then the home screen is opened on a cleared task.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        openHome();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grant_auth_offline);
        EdgeToEdge.enable(this);
        bindViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateView();
    }
}
