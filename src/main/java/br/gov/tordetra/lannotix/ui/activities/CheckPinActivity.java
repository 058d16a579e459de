/*
 * Lets the user confirm the PIN of each certificate that still needs a PIN check, one certificate
 * at a time. The list holds either the single certificate whose id arrives in the extras or,
 * failing that, Certificate.listWithPinCheckRequired(), and its first item starts selected.
 * Confirm validates the typed PIN, stores it and calls authenticate; the outcome comes back as a
 * local broadcast handled by a receiver registered in onResume and unregistered in onPause. On
 * SUCCESS a PinCheckTask clears the certificate's pin-check flag, an optional TokenRequestTask
 * stores a fingerprint token, and the certificate leaves the list until none remain and the
 * activity finishes with RESULT_OK.
 */
package br.gov.tordetra.lannotix.ui.activities;

import app.adapter.CertificateAdapter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dialog.CertificateRecovery;

import actions.ActionType;

import app.listener.ItemClickListener;
import app.listener.RecyclerItemTouchListener;

import app.security.CertKeyManager;
import app.security.Encryptor;

import prefs.Preferences;

import app.task.ApiResult;
import app.task.PinCheckTask;
import app.task.TokenRequestTask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.ws.dto.AccessTokenDTO;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static strings.StringDecoder.str_Export;

public class CheckPinActivity extends BaseLannoTixActivity{

    private RecyclerView certificateList;
    private CertificateAdapter certificateAdapter;
    /**
     * Currently selected certificate. It is set to the first item on setup and after each removal,
     * or to the tapped item, and is read by both server tasks and by the email link actions.
     */
    private Certificate certificate;
    /**
     * Created anew by registerPinReceiver on every onResume and unregistered in onPause.
     */
    private BroadcastReceiver pinCheckReceiver;
    /**
     * PIN typed by the user. It is kept from setPin until the broadcast-driven tasks encrypt it
     * and send it.
     */
    private String pin;
    /**
     * Raw list given to certificateAdapter. removeCertificateAndAdvance removes entries from it
     * and then calls notifyDataSetChanged on that adapter.
     */
    private List certificates;
    private LinearLayout inputContainer;
    private TextView emailLink;
    private Button cancelButton;
    private Button confirmButton;
    private TextInputEditText pinInput;
    private TextInputLayout pinInputLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_pin);

        EdgeToEdge.enable(this);

        // When the extras carry a certificate id found in storage, the list holds only that
        // certificate. Otherwise certificates stays null and setupCertificateList loads every
        // certificate needing a PIN check.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            long certificateId = extras.getLong(str_Export("", ""));
            Certificate certificate = com.orm.SugarRecord.findById(Certificate.class, certificateId);
            if (certificate != null) {
                this.certificates = new ArrayList<>();
                this.certificates.add(certificate);
            }
        }

        certificateList   = (RecyclerView) findViewById(R.id.certificate_list);


        pinInputLayout = (TextInputLayout) findViewById(R.id.pin_input_layout);
        pinInput  = (TextInputEditText) findViewById(R.id.pin_input);

        inputContainer    = (LinearLayout) findViewById(R.id.input_container);
        emailLink    = (TextView) findViewById(R.id.email_link);
        cancelButton      = (Button) findViewById(R.id.cancel_button);
        confirmButton      = (Button) findViewById(R.id.confirm_button);

        // Must run after the views are bound and after the extras are read, because it queries for
        // certificates only when the list is still null.
        setupCertificateList();

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckPinActivity.this.submitPin();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckPinActivity.this.finish();
            }
        });
    }

    /**
     * Esse método verifica se a senha é valida
     */
    private void submitPin()
    {
        // Stops here when validation fails. isPinValid has already shown the error and focused the
        // field.
        if (!isPinValid()) {
            return;
        }

        setPin(this.pinInput.getText().toString());
    }

    /**
     * Checks only while the PIN field is visible: empty or whitespace-only text gets pin_required,
     * and text shorter than 8 characters gets pin_invalid. For example, 7 characters fails and 8
     * passes; the length test counts untrimmed text. When the field is hidden the PIN is accepted
     * without checks.
     */
    private boolean isPinValid() {
        if (pinInputLayout.getVisibility() == View.VISIBLE && this.pinInput.getText().toString().trim().isEmpty()) {
            pinInputLayout.setError(getString(R.string.pin_required));
            this.pinInput.requestFocus();
            return false;
        } else if (pinInputLayout.getVisibility() == View.VISIBLE && this.pinInput.getText().length() < 8) {
            pinInputLayout.setError(getString(R.string.pin_invalid));
            this.pinInput.requestFocus();
            return false;
        } else {
            pinInputLayout.setErrorEnabled(false);
        }
        return true;
    }

    /**
     * Registra o receiver que trata os eventos da verificação do PIN
     */
    protected void registerPinReceiver() {
        pinCheckReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action extra selects the outcome: SUCCESS goes on to the server PIN check,
                // CANCELLED shows the permission error, and every other value shows the failure
                // message.
                ActionType action = (ActionType) intent.getSerializableExtra(str_Export("", ""));
                switch (action) {
                    case SUCCESS:
                        checkPinNecessary();
                        break;
                    case CANCELLED:
                        showPermissionError();
                        break;
                    default:
                        showFailure();
                }
            }
        };

        // Registered through LocalBroadcastManager, so only in-process broadcasts sent the same
        // way with the matching action reach it.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(pinCheckReceiver, new IntentFilter(str_Export("", "")));

    }

    /**
     * Chamada assíncrona que verifica a necessidade da checagem do PIN
     */
    private void checkPinNecessary() {
        final CertKeyManager keyManager = new CertKeyManager(this);
        final Encryptor encryptor = new Encryptor();

        // The charade read for the selected certificate is combined with the PIN by
        // encryptor.encrypt when the request parameters are built.
        String charade = keyManager.readCharade(this.certificate);

        new PinCheckTask(this) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingMessage(getString(R.string.pin_check_necessary_check_in_progress));
            }

            @Override
            protected void onPostExecute(ApiResult result) {
                // On success the checagemPinNecessaria flag is cleared and saved before deciding
                // whether a fingerprint token must also be registered.
                if(result.isSuccess()){
                    // PIN não é mais necessário checar, atualizar o certificado
                    CheckPinActivity.this.certificate.checagemPinNecessaria = false;
                    CheckPinActivity.this.certificate.save();

                    // fingerprint is a nullable Boolean, so null is treated as not enabled.
                    if(certificate.fingerprint != null && certificate.fingerprint){
                        sendFingerprintRegistration();
                    }
                    else{
                        showWarningMessage(getString(R.string.pin_check_success));
                        // The OK action does nothing. removeCertificateAndAdvance is called right
                        // after the message is shown.
                        setOkAction(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                        removeCertificateAndAdvance(CheckPinActivity.this.certificate);
                    }
                }
                else {
                    // On failure the certificate is neither saved nor removed from the list.
                    // showApiResult reports the result.
                    showApiResult(result);
                }
            }
        }.execute(
                new HashMap<String, Object>() {{
                    // The three parameters are the encrypted PIN, the plain PIN and the
                    // certificate's installation, the same set the fingerprint registration sends.
                    put(str_Export("", ""), encryptor.encrypt(pin, charade));
                    put(str_Export("", ""), pin);
                    put(str_Export("", ""), certificate.installation);
                }});
    }

    /**
     * Chamada assíncrona que registra o fingerprint
     */
    private void sendFingerprintRegistration() {
        final CertKeyManager keyManager = new CertKeyManager(this);
        final Encryptor encryptor = new Encryptor();

        String charade = keyManager.readCharade(certificate);

        new TokenRequestTask(this) {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingMessage(getString(R.string.fingerprint_registration_in_progress));
            }

            @Override
            protected void onPostExecute(ApiResult result) {
                if (result.isSuccess()) {
                    // The access token is never stored in plain form. keyManager encrypts it for
                    // the certificate's installation, and Preferences keeps it under that
                    // installation, where DeviceRemoveActivity reads and decrypts it after a
                    // fingerprint match.
                    String accessToken = ((AccessTokenDTO) result.getData()).accessToken;

                    Preferences prefs = Preferences.getInstance(CheckPinActivity.this);
                    String encryptedToken = keyManager.encryptForCertificate(certificate.installation, accessToken);
                    prefs.setEncryptedToken(CheckPinActivity.this.certificate.installation, encryptedToken);

                    certificate.fingerprint = true;
                    certificate.save();

                    showWarningMessage(getString(R.string.pin_check_success));

                    setOkAction(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });

                    removeCertificateAndAdvance(CheckPinActivity.this.certificate);

                } else {
                    // If token registration fails, the PIN check still counts as passed. The
                    // fingerprint flag is turned off and saved, the same success message is shown
                    // and the list advances.
                    certificate.fingerprint = false;
                    certificate.save();
                    showWarningMessage(getString(R.string.pin_check_success));
                    setOkAction(() -> { });
                    removeCertificateAndAdvance(CheckPinActivity.this.certificate);
                }
            }
        }.execute(
                new HashMap<String, Object>() {{
                    put(str_Export("", ""), encryptor.encrypt(pin, charade));
                    put(str_Export("", ""), pin);
                    put(str_Export("", ""), certificate.installation);
                }});
    }

    /**
     * Configura a listagem de certificados
     */
    private void setupCertificateList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);

        certificateList.setItemAnimator(new DefaultItemAnimator());
        certificateList.setLayoutManager(layoutManager);
        // Keeps the shared recycled view pool from holding any spare views of view type 0.
        certificateList.getRecycledViewPool().setMaxRecycledViews(0,0);

        if (this.certificates == null) {
            this.certificates = Certificate.listWithPinCheckRequired();
        }

        this.certificateAdapter = new CertificateAdapter(this, this.certificates);
        // With an empty list nothing is selected and certificate stays null.
        if (certificateAdapter.getItemCount() > 0) {
            certificateAdapter.setSelectedPosition(0);
            certificate = certificateAdapter.getItem(0);
            updateEmailLink();
        }

        certificateList.setAdapter(certificateAdapter);

        certificateList.addOnItemTouchListener(
            new RecyclerItemTouchListener(
                getApplication(),
                certificateList,
                new ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // A ClassCastException from getItem is swallowed and the previous
                        // selection stays in place.
                        try {
                            CheckPinActivity.this.certificate = certificateAdapter.getItem(position);
                            certificateAdapter.setSelectedPosition(position);
                            updateEmailLink();
                        } catch (ClassCastException e) {}
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {

                    }
                }
            )
        );
    }

    /**
     * Remove @certificate da lista e avança para o próximo certificado
     */
    private void removeCertificateAndAdvance(Certificate certificate) {
        // Once the last certificate is removed, the activity finishes with RESULT_OK and an empty
        // intent. Otherwise the PIN field is cleared and the first remaining certificate becomes
        // the selection.
        this.certificates.remove(certificate);

        if (this.certificates.size() == 0) {
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            pinInput.setText("");
            certificateAdapter.notifyDataSetChanged();
            if (certificateAdapter.getItemCount() > 0) {
                certificateAdapter.setSelectedPosition(0);
                this.certificate = certificateAdapter.getItem(0);
                updateEmailLink();
            }
        }
    }

    /**
     * Atualiza email de recuperação do certificado selecionado
     */
    private void updateEmailLink() {
        if (this.certificate != null){
            // Reloads the certificate from storage by id, so the checks use its saved email and
            // fingerprint values instead of the in-memory copy.
            Certificate certificate = com.orm.SugarRecord.findById(Certificate.class, this.certificate.getId());
            // The link is hidden only when the certificate has neither an email nor fingerprint
            // enabled. With an email it opens the recovery dialog; with fingerprint but no email
            // it opens the email definition screen.
            if (!certificate.hasEmail() && (certificate.fingerprint == null || !certificate.fingerprint)) {
                emailLink.setVisibility(View.INVISIBLE);
            } else {
                emailLink.setVisibility(View.VISIBLE);
                if (certificate.hasEmail()) {
                    emailLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showEmailDialog();
                        }
                    });
                } else {
                    // Ainda não há email definido, abre a tela de definição de email
                    emailLink.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openDefineEmail();
                        }
                    });
                }
            }
        } else{
            emailLink.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Abre a dialog com as opções de recuperação do certificado
     */
    public void showEmailDialog() {
        if (this.certificate != null){
            Certificate certificate = com.orm.SugarRecord.findById(Certificate.class, this.certificate.getId());
            // The recovery dialog gets the freshly loaded copy of the selected certificate, and
            // the dialog object is not kept.
            new CertificateRecovery(this, certificate);
        }
    }

    /**
     * Abre a activity da definição do email
     */
    public void openDefineEmail() {
        if (certificate != null) {
            Intent intent = new Intent(this, DefineEmailByBioActivity.class);
            // Passes the selected certificate's id to DefineEmailByBioActivity as an extra.
            intent.putExtra(str_Export("", ""), certificate.getId());
            startActivity(intent);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pairs with registerPinReceiver in onResume, so broadcasts arriving while the activity is
        // paused are not handled.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pinCheckReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerPinReceiver();
        // Refreshes the certificate list each time the activity returns to the foreground.
        certificateAdapter.notifyDataSetChanged();
    }


    /**
     * Define @pin como a senha informada pelo usuário e inicia a autenticação
     * @param pin - senha informada pelo usuário
     */
    private void setPin(String pin) {
        this.pin = pin;
        // The pin field is set before authenticate because the tasks started by the resulting
        // broadcast read it.
        authenticate(str_Export("", ""));
    }


}
