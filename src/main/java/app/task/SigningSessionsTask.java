/*
 * Lists the signing sessions of one certificate on the current device and returns them, together
 * with the HTTP code or the error text, in an ApiResult.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import retrofit2.Response;
import app.api.DeviceCertificateApi;
import app.api.ServiceFactory;
import br.gov.tordetra.lannotix.LannoTix;

import java.io.IOException;

public abstract class SigningSessionsTask extends AsyncTask<Long, Void, ApiResult> {

    private Context context;

    public SigningSessionsTask(Context context) {
        this.context = context;
    }

    protected ApiResult requestSigningSessions(Long... params) {
        DeviceCertificateApi service = new ServiceFactory(context).getDeviceCertificateApi();
        ApiResult taskResult = new ApiResult();
        // Defaults to 0 when no id is passed. Calling execute() with no arguments still sends the
        // request, with certificate id 0.
        Long certificateId = 0L;

        if (params != null && params.length > 0) {
            certificateId = params[0];
        }

        try {
            Long deviceId = LannoTix.getDevice().getId();
            Response response = service.getSigningSessions(deviceId, certificateId).execute();

            taskResult.setCode(response.code());
            taskResult.setSuccess(response.isSuccessful());
            // Stored before success is checked, so it is null when the reply fails.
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

    @Override
    protected ApiResult doInBackground(Long... objects) {
        return this.requestSigningSessions(objects);
    }
}
