/*
 * Submits an email verification code for one certificate of the current device to the server and
 * returns the HTTP outcome as an ApiResult for a subclass to handle.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.ws.dto.EmailVerificationCodeDTO;

import app.api.DeviceCertificateApi;
import app.api.ServiceFactory;

import retrofit2.Response;

import java.io.IOException;

public abstract class EmailVerificationTask extends AsyncTask<Object, String, ApiResult> {

    private Context context;

    public EmailVerificationTask(Context context) {
        this.context = context;
    }

    @Override
    protected ApiResult doInBackground(Object... params) {
        // Expects params[0] to be a Long certificate id and params[1] an EmailVerificationCodeDTO.
        // Wrong types throw ClassCastException and fewer items throw an index error, and neither
        // is caught, since only IOException is handled.
        Long certificateId = (Long) params[0];
        EmailVerificationCodeDTO codeDTO = (EmailVerificationCodeDTO) params[1];
        ServiceFactory serviceFactory = new ServiceFactory(context);
        DeviceCertificateApi certificateService = serviceFactory.getDeviceCertificateApi();
        ApiResult apiResult = new ApiResult();

        try {
            Response<Void> response = certificateService.verifyRecoveryEmail(LannoTix.getDevice().getId(), certificateId, codeDTO).execute();
            apiResult.setStatusCode(response.code());
            apiResult.setSuccess(response.isSuccessful());

            if(!response.isSuccessful()) {
                String error = response.errorBody().string();
                apiResult.setErrorBody(error);
            }

        } catch (IOException e) {
            apiResult.setSuccess(false);
            apiResult.setException(e);
        }

        return apiResult;
    }

}
