/*
 * Registers this device and requests a certificate in a single call. The input is split into two
 * parts. The device registration part carries the name, public key, push id, platform, attestation
 * token and rooted flag. The issuance part carries the access code, password and reference number.
 * The two parts are combined into one request body, and the attestation error mnemonic is sent as
 * a separate argument.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import retrofit2.Response;
import app.api.DeviceApi;
import app.api.ServiceFactory;
import br.gov.tordetra.lannotix.models.DeviceRegistrationWithCredentialData;
import br.gov.tordetra.lannotix.models.EmissaoCertificado;
import br.gov.tordetra.lannotix.ws.dto.DispositivoCadastroDTO;
import br.gov.tordetra.lannotix.ws.dto.EmissaoComDispositivoDTO;

import java.io.IOException;

public abstract class DeviceRegistrationTask extends AsyncTask<DeviceRegistrationWithCredentialData, Void, ApiResult> {

    Context context;

    public DeviceRegistrationTask(Context context) {
        this.context = context;
    }

    protected ApiResult registerDevice(DeviceRegistrationWithCredentialData... data) {
        DeviceApi service = new ServiceFactory(context).getDeviceApi();
        ApiResult taskResult = new ApiResult();

        try {
            // Only the first element is used. An empty array throws
            // ArrayIndexOutOfBoundsException, which is not an IOException, so the catch below does
            // not handle it.
            DeviceRegistrationWithCredentialData registro = data[0];

            DispositivoCadastroDTO cadastro = new DispositivoCadastroDTO(registro.getDeviceName(),
                    registro.getPublicKey(), registro.getPushId(), registro.getPlataform(), registro.getAttestationToken(),
                    registro.getRooted());
            EmissaoCertificado cert = new EmissaoCertificado(registro.getAccessCode(), registro.getPassword(), registro.getReferenceNumber());

            EmissaoComDispositivoDTO emissao = new EmissaoComDispositivoDTO(cert, cadastro);

            Response response = service.registerDeviceWithCertificate(emissao, registro.getAttestationErrorMnemonico()).execute();

            taskResult.setCode(response.code());
            taskResult.setSuccess(response.isSuccessful());
            // Set before success is checked. On a failed reply Retrofit's body() is null and the
            // error text goes into the message instead.
            taskResult.setData(response.body());

            if (!response.isSuccessful()) {
                String message = response.errorBody().string();
                taskResult.setErrorMessage(message);
            }

            return taskResult;

        } catch (IOException e) {
            taskResult.setSuccess(false);
            taskResult.setException(e);
            return taskResult;
        }
    }

    @Override
    protected ApiResult doInBackground(DeviceRegistrationWithCredentialData... objects) {
        return this.registerDevice(objects);
    }

}
