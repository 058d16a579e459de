/*
 * Loads the current device's certificates by building a URL from two fixed pieces placed around
 * the device id, then calling the certificate API with that URL. The abstract task returns an
 * ApiResult holding either the response body as data or the error body text.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import retrofit2.Response;
import app.api.DeviceCertificateApi;
import app.api.ServiceFactory;
import br.gov.tordetra.lannotix.LannoTix;
import util.StringLookup;

import java.io.IOException;

public abstract class CertificateIdListTask extends AsyncTask<Void, Void, ApiResult> {

    private Context context;

    /**
     * Both pieces are computed once, at class load, and loadCertificates joins them as prefix +
     * device id + suffix.
     */
    private static final String prefix = StringLookup.lookup("", "");
    private static final String suffix = StringLookup.lookup("", "");

    public CertificateIdListTask(Context context) {
        this.context = context;
    }

    /**
     * params is ignored. A network failure gives success false with the exception attached and no
     * HTTP code.
     */
    protected ApiResult loadCertificates(Void... params) {
        ApiResult taskResult = new ApiResult();
        DeviceCertificateApi service = new ServiceFactory(context).getDeviceCertificateApi();

        String serviceUrl = prefix + LannoTix.getDevice().getId() +  suffix;

        try {

            Response response = service.fetchCertificatesByUrl(serviceUrl).execute();

            taskResult.setSuccess(response.isSuccessful());
            taskResult.setCode(response.code());

            if (response.isSuccessful()) {
                taskResult.setData(response.body());
            } else {
                taskResult.setSuccess(false);
                taskResult.setErrorMessage(response.errorBody().string());
            }

            return taskResult;

        } catch (IOException e) {
            taskResult.setSuccess(false);
            taskResult.setException(e);
            return taskResult;
        }
    }

    @Override
    protected ApiResult doInBackground(Void... objects) {
        return this.loadCertificates(objects);
    }

}
