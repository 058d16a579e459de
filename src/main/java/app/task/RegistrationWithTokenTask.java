package app.task;

import android.os.AsyncTask;

import retrofit2.Response;
import app.api.RegistrationApi;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.ws.dto.RegistrationWithTokenRequestDTO;

import java.io.IOException;

/** Registers the device on a certificate request with the credential of its validated code. */
public abstract class RegistrationWithTokenTask extends AsyncTask<RegistrationWithTokenRequestDTO, Void, ApiResult> {

    private final String attestationErrorMnemonico;

    public RegistrationWithTokenTask(String attestationErrorMnemonico) {
        this.attestationErrorMnemonico = attestationErrorMnemonico;
    }

    protected ApiResult registerDevice(RegistrationWithTokenRequestDTO... data) {
        RegistrationApi service = LannoTix.getRegistrationApi();
        ApiResult taskResult = new ApiResult();

        try {
            RegistrationWithTokenRequestDTO registro = data[0];

            Response response = service.registerWithCredential(registro.getCredencialComDispositivoDTO(),
                    registro.getReferenceNumber(), attestationErrorMnemonico).execute();

            taskResult.setCode(response.code());
            taskResult.setSuccess(response.isSuccessful());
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
    protected ApiResult doInBackground(RegistrationWithTokenRequestDTO... objects) {
        return this.registerDevice(objects);
    }

}
