/*
 * Deletes one certificate of the current device on the server from a background thread and returns
 * the HTTP outcome as an ApiResult. The class is abstract, so it runs only through a subclass,
 * which gets that result through the AsyncTask callbacks.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.models.Certificate;

import app.api.DeviceCertificateApi;
import app.api.ServiceFactory;

import com.orm.SugarRecord;

import retrofit2.Response;

import java.io.IOException;

public abstract class CertificateDeletionTask extends AsyncTask<Certificate, String, ApiResult> {

    private Context context;

    public CertificateDeletionTask(Context context) {
        this.context = context;
    }

    @Override
    protected ApiResult doInBackground(Certificate... params) {
        return deleteCertificate(params);
    }

    /**
     * Uses only certs[0] and the device id from LannoTix. Success follows the HTTP status, a
     * non-2xx body is kept as the error, and an IOException gives success=false with the exception
     * set.
     */
    protected ApiResult deleteCertificate(Certificate ... certs) {
        ApiResult apiResult = new ApiResult();
        SugarRecord cert = certs[0];
        ServiceFactory serviceFactory = new ServiceFactory(context);
        DeviceCertificateApi certificateService = serviceFactory.getDeviceCertificateApi();

        try {
            Response<Void> response = certificateService.deleteCertificate(LannoTix.getDevice().getId(), cert.getId()).execute();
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
