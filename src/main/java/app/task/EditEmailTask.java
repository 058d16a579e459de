/*
 * Submits a new recovery email for one certificate on the current device. The runtime type of the
 * DTO decides between the PIN-confirmed endpoint and the access-token-confirmed endpoint.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import retrofit2.Response;
import app.api.DeviceCertificateApi;
import app.api.ServiceFactory;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.ws.dto.EditEmailDTO;

import java.io.IOException;

public abstract class EditEmailTask extends AsyncTask<Object, Void, ApiResult> {

    private Context context;

    public EditEmailTask(Context context) {
        this.context = context;
    }

    @Override
    protected ApiResult doInBackground(Object... objects) {

        // Arguments are positional: objects[0] must be the certificate id as a Long and objects[1]
        // an EditEmailDTO. Wrong types throw ClassCastException before the try block.
        Long certId = (Long) objects[0];
        EditEmailDTO editEmailDTO = (EditEmailDTO) objects[1];

        DeviceCertificateApi service = new ServiceFactory(context).getDeviceCertificateApi();
        ApiResult taskResult = new ApiResult();

        try {
            Response response;

            if (editEmailDTO instanceof EditEmailDTO.EditEmailPinDTO) {
                response = service.submitRecoveryEmailPin(LannoTix.getDevice().getId(), certId, (EditEmailDTO.EditEmailPinDTO) editEmailDTO).execute();

            } else {
                // Any DTO that is not the PIN variant is cast to the access-token variant. Any
                // other subtype would throw ClassCastException, which the IOException handler does
                // not catch.
                response = service.submitRecoveryEmailToken(LannoTix.getDevice().getId(), certId, (EditEmailDTO.EditEmailAccessTokenDTO) editEmailDTO).execute();
            }

            taskResult.setCode(response.code());
            taskResult.setSuccess(response.isSuccessful());
            taskResult.setData(response.body());

            if (!response.isSuccessful()) {
                taskResult.setErrorMessage(response.errorBody().string());
            }

            return taskResult;

        } catch (IOException e) {
            taskResult.setSuccess(false);
            taskResult.setException(e);
            return taskResult;
        }
    }
}
