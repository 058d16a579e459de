/*
 * Asks the server to send a recovery email for one certificate of the current device.
 * execute(certId) runs sendRecoveryEmail in the background, and the subclass reads the ApiResult
 * in onPostExecute. No data is set, so the outcome lies in the successful flag, the HTTP code and
 * any error body.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import app.api.DeviceCertificateApi;
import app.api.ServiceFactory;
import retrofit2.Response;
import br.gov.tordetra.lannotix.LannoTix;

import java.io.IOException;

public abstract class RecoveryEmailTask extends AsyncTask<Long, Void, ApiResult> {
    private Context context;

    public RecoveryEmailTask(final Context context) {
        this.context = context;
    }

    @Override
    protected ApiResult doInBackground(final Long... payload) {
        return sendRecoveryEmail(payload);
    }

    protected ApiResult sendRecoveryEmail(final Long... payload) {
        final ApiResult result = new ApiResult();
        // Only the first id is used. An empty payload throws before the request is built.
        final Long certId = payload[0];
        DeviceCertificateApi service = new ServiceFactory(context).getDeviceCertificateApi();
        try {
            final Response<Void> response = service.sendRecoveryEmail(LannoTix.getDevice().getId(), certId).execute();
            result.setHttpCode(response.code());
            result.setSuccessful(response.isSuccessful());
            if (!response.isSuccessful()) {
                // On failure the raw error text is kept, because Retrofit gives no body for
                // unsuccessful responses.
                result.setErrorBody(response.errorBody().string());
            }
        } catch (IOException e) {
            result.setSuccessful(false);
            result.setException(e);
        }

        return result;
    }
}
