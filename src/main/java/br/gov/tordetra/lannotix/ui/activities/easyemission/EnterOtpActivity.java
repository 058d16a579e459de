package br.gov.tordetra.lannotix.ui.activities.easyemission;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.activity.EdgeToEdge;

import app.security.CertKeyManager;
import app.security.CredentialResult;
import app.task.ApiResult;
import app.task.OtpValidationTask;
import app.task.RegistrationWithTokenTask;
import app.task.SendAuthOtpSmsTask;
import app.task.SendAuthOtpTask;

import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Device;
import br.gov.tordetra.lannotix.ui.activities.BaseLannoTixActivity;
import br.gov.tordetra.lannotix.ws.dto.CredencialComDispositivoDTO;
import br.gov.tordetra.lannotix.ws.dto.DispositivoCadastroDTO;
import br.gov.tordetra.lannotix.ws.dto.DispositivoDTO;
import br.gov.tordetra.lannotix.ws.dto.RegistrationWithTokenRequestDTO;
import br.gov.tordetra.lannotix.ws.dto.ResgistrationWithTokenResponseDTO;
import br.gov.tordetra.lannotix.ws.dto.SendAuthOtpRequestDTO;
import br.gov.tordetra.lannotix.ws.dto.SendAuthOtpResponseDTO;
import br.gov.tordetra.lannotix.ws.dto.ValidateOtpRequestDTO;
import br.gov.tordetra.lannotix.ws.dto.ValidateOtpResponseDTO;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.scottyab.rootbeer.RootBeer;

import java.security.NoSuchAlgorithmException;

import prefs.Preferences;
import util.StringLookup;

/**
 * Screen that has a one-time code sent (SMS or e-mail) for a certificate request, checks it, registers a new device with
 * the validated code and goes on to the face capture.
 */
public class EnterOtpActivity extends BaseLannoTixActivity
        implements SendAuthOtpTask.SendAuthOtpListener, SendAuthOtpSmsTask.SendAuthOtpSmsListener {

    /** Where the code is sent. */
    public enum OtpChannel {
        EMAIL,
        PHONE
    }

    private static final int REQUEST_CHANNEL = 1;

    private String personName;
    private String cpf;
    private String birthDate;
    private Long referenceNumber;
    private boolean approved;
    private boolean installMode;

    private OtpChannel channel;
    private String otpToken;

    private TextInputLayout otpLayout;
    private TextInputEditText otpInput;

    final OtpValidationTask.OtpValidationCallback validationCallback = new OtpValidationTask.OtpValidationCallback() {
        @Override
        public void onStart() {
            showLoadingMessage(getString(R.string.otp_validating));
        }

        @Override
        public void onResult(ApiResult result) {
            dismissAll();
            if (result.isSuccess()) {
                String sessionJwt = ((ValidateOtpResponseDTO) result.getData()).getToken();
                if (LannoTix.getDevice() == null) {
                    registerDevice(sessionJwt);
                } else {
                    openLivenessDetection(sessionJwt);
                }
            } else {
                showApiResult(result);
            }
        }

        @Override
        public void onCancel() {
            dismissAll();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_otp);
        EdgeToEdge.enable(this);

        readExtras();
        bindViews();

        if (savedInstanceState == null) {
            openChannelSelection();
        }
    }

    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            personName = extras.getString(StringLookup.get("", ""));
            cpf = extras.getString(StringLookup.get("", ""));
            birthDate = extras.getString(StringLookup.get("", ""));
            referenceNumber = extras.getLong(StringLookup.get("", ""));
            approved = extras.getBoolean(StringLookup.get("", ""));
            installMode = extras.getBoolean(StringLookup.get("", ""));
        }
    }

    private void bindViews() {
        otpLayout = findViewById(R.id.til_otp);
        otpInput = findViewById(R.id.et_otp);
        Button confirmButton = findViewById(R.id.bt_otp_confirm);
        Button cancelButton = findViewById(R.id.bt_otp_cancel);

        confirmButton.setOnClickListener(v -> validateOtp());
        cancelButton.setOnClickListener(v -> finish());
    }

    private void openChannelSelection() {
        Intent intent = new Intent(this, SelOtpChannelActivity.class);
        intent.putExtras(getIntent());
        startActivityForResult(intent, REQUEST_CHANNEL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHANNEL) {
            if (resultCode != RESULT_OK || data == null) {
                finish();
                return;
            }
            channel = (OtpChannel) data.getSerializableExtra(StringLookup.get("", ""));
            sendOtp();
        }
    }

    private void sendOtp() {
        SendAuthOtpRequestDTO request = new SendAuthOtpRequestDTO(cpf, birthDate, referenceNumber);
        if (channel == OtpChannel.EMAIL) {
            new SendAuthOtpTask(this).execute(request);
        } else {
            new SendAuthOtpSmsTask(this).execute(request);
        }
    }

    private void onOtpSent(ApiResult result) {
        dismissAll();
        if (result.isSuccess()) {
            otpToken = ((SendAuthOtpResponseDTO) result.getData()).getToken();
        } else {
            showApiResult(result);
        }
    }

    private void validateOtp() {
        String otp = otpInput.getText().toString().trim();
        if (otp.isEmpty()) {
            otpLayout.setError(getString(R.string.otp_empty));
            return;
        }
        otpLayout.setErrorEnabled(false);
        new OtpValidationTask(validationCallback).execute(new ValidateOtpRequestDTO(otpToken, otp, referenceNumber));
    }

    // Builds the device data as the access-code emission does and registers it on the request with the validated code.
    private void registerDevice(String sessionJwt) {
        try {
            CertKeyManager keyManager = new CertKeyManager(this);
            String publicKey = keyManager.getEncodedPublicKey();
            certService.requestSessionJwt(keyManager.computeDigest(publicKey, false), (success, attestation, result) -> {
                if (!success) {
                    showLoadingMessage(result.getErrorMessage());
                    return;
                }
                DispositivoCadastroDTO device = DispositivoCadastroDTO.create(Preferences.getInstance(this).getPushToken(),
                        publicKey, StringLookup.get("", ""), attestation, new RootBeer(this).isRooted());
                RegistrationWithTokenRequestDTO request = new RegistrationWithTokenRequestDTO(referenceNumber,
                        new CredencialComDispositivoDTO(sessionJwt, device));
                new RegistrationWithTokenTask(result != null ? result.getPin() : "") {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showLoadingMessage(getString(R.string.message_device_registering));
                    }

                    @Override
                    protected void onPostExecute(ApiResult apiResult) {
                        onDeviceRegistration(request, apiResult);
                    }
                }.execute(request);
            });
        } catch (NoSuchAlgorithmException e) {
            showLoadingMessage(CredentialResult.ERROR.getErrorMessage());
        }
    }

    // Stores the registered device as the access-code emission does, then goes on to the face capture.
    void onDeviceRegistration(RegistrationWithTokenRequestDTO request, ApiResult result) {
        dismissAll();
        if (result.isSuccess()) {
            DispositivoDTO registered = ((ResgistrationWithTokenResponseDTO) result.getData()).getMobileDevice().dispositivo;
            DispositivoCadastroDTO device = request.getCredencialComDispositivoDTO().deviceData;
            Preferences.getInstance(this).setExpiration(registered.atestadoAte);
            Preferences.getInstance(this).setRegistered(true);
            Device.create(registered.idDisp, registered.nome, device.identificadorPublico, device.pushId,
                    device.privilegiado, registered.atestadoAte);
            openLivenessDetection(request.getCredencialComDispositivoDTO().registrationToken);
        } else {
            showApiResult(result);
        }
    }

    private void openLivenessDetection(String sessionJwt) {
        Intent intent = new Intent(this, AskLivenessDetectionActivity.class);
        intent.putExtra(StringLookup.get("", ""), personName);
        intent.putExtra(StringLookup.get("", ""), referenceNumber);
        intent.putExtra(StringLookup.get("", ""), sessionJwt);
        intent.putExtra(StringLookup.get("", ""), approved);
        intent.putExtra(StringLookup.get("", ""), installMode);
        startActivity(intent);
    }

    @Override
    public void onOtpStarted() {
        showLoadingMessage(getString(R.string.otp_sending));
    }

    @Override
    public void onOtpCancelled() {
        dismissAll();
    }

    @Override
    public void onOtpResult(ApiResult apiResult) {
        onOtpSent(apiResult);
    }

    @Override
    public void onSmsOtpStarted() {
        showLoadingMessage(getString(R.string.otp_sending));
    }

    @Override
    public void onSmsOtpCancelled() {
        dismissAll();
    }

    @Override
    public void onSmsOtpResult(ApiResult apiResult) {
        onOtpSent(apiResult);
    }
}
