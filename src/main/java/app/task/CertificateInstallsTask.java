/*
 * Lists the installations of one certificate on the current device and returns them in an
 * ApiResult for an abstract subclass to use.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import retrofit2.Response;
import app.api.DeviceApi;
import app.api.ServiceFactory;
import br.gov.tordetra.lannotix.LannoTix;

import java.io.IOException;

public abstract class CertificateInstallsTask extends AsyncTask<Long, Void, ApiResult> {

    Context context;

    public CertificateInstallsTask(Context context) {
        this.context = context;
    }

    /**
     * The certificate id comes from params[0]. The body is stored as data even when the reply
     * fails, and Retrofit leaves it null in that case. The error body text becomes the message.
     */
    protected ApiResult requestInstalls(Long... params) {
        DeviceApi service = new ServiceFactory(context).getDeviceApi();
        ApiResult taskResult = new ApiResult();

        try {
            Long certificateId = params[0];

            Response response = service.listDeviceInstalls(LannoTix.getDevice().getId(), certificateId).execute();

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
    protected ApiResult doInBackground(Long... objects) {
        return requestInstalls(objects);
    }
}
