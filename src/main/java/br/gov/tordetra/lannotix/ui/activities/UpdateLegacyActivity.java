package br.gov.tordetra.lannotix.ui.activities;

import android.os.Bundle;

import com.scottyab.rootbeer.RootBeer;

import java.security.NoSuchAlgorithmException;

import actions.ActionType;
import app.security.CertKeyManager;
import app.security.CredentialResult;
import app.task.LegacyRegistrationTask;
import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.DeviceRegistrationWithCredentialData;
import br.gov.tordetra.lannotix.ws.dto.CadastroLegadoDTO;
import prefs.Preferences;

/**
 * Brings a device registered before attestation up to date: sends its data with a fresh attestation
 * (LegacyRegistrationTask) and closes when the server has it.
 */
public class UpdateLegacyActivity extends BaseLannoTixActivity implements LegacyRegistrationTask.LegacyRegistrationCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showLoadingMessage(getString(R.string.legacy_update_in_progress));
        try {
            CertKeyManager keyManager = new CertKeyManager(this);
            String publicKey = keyManager.getEncodedPublicKey();
            certService.requestSessionJwt(keyManager.computeDigest(publicKey, false), (success, attestation, result) -> {
                DeviceRegistrationWithCredentialData device = new DeviceRegistrationWithCredentialData(publicKey,
                        Preferences.getInstance(this).getPushToken(), attestation, result.getToken(), new RootBeer(this).isRooted());
                new LegacyRegistrationTask(this).execute(new CadastroLegadoDTO(device.getDeviceName(), device.getPublicKey(),
                        device.getPushId(), device.getPlataform(), device.getAttestationToken(), device.getRooted(),
                        device.getAttestationErrorMnemonico()));
            });
        } catch (NoSuchAlgorithmException | RuntimeException e) {
            // the device key or the digest could not be had: the update is not sent
            onResult(ActionType.ERROR, CredentialResult.ERROR.getErrorMessage());
        }
    }

    @Override
    public void onResult(ActionType action, String errorMessage) {
        if (action == ActionType.SUCCESS) {
            dismissAll();
            finish();
        } else {
            setRetryAction(this::finish);
            showError(errorMessage);
        }
    }
}
