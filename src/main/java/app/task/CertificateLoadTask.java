/*
 * Loads the current device's certificates off the main thread and reports to a listener: started
 * before the work, then either the result or a cancellation. The listener is held through a
 * WeakReference so the task does not keep it alive, and a callback does nothing once the listener
 * has been collected. A failed reply is logged with the device id, HTTP code and request before it
 * is returned.
 */
package app.task;

import android.os.AsyncTask;

import retrofit2.Response;
import app.api.DeviceCertificateApi;
import br.gov.tordetra.lannotix.LannoTix;
import com.orm.SugarRecord;
import util.Logger;
import util.StringLookup;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class CertificateLoadTask extends AsyncTask<Void, Void, ApiResult> {

    /**
     * Weak, so a screen that closes while the request runs can still be garbage collected.
     */
    private WeakReference<RequestListener> listenerRef;
    private static final String prefix = StringLookup.lookup("", "");
    private static final String suffix = StringLookup.lookup("", "");

    public CertificateLoadTask(RequestListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    protected ApiResult loadCertificates(Void... params) {
        ApiResult taskResult = new ApiResult();
        // The API comes from a shared accessor rather than a new ServiceFactory, so this task
        // needs no Context.
        DeviceCertificateApi service = LannoTix.getDeviceCertificateApi();

        SugarRecord device = LannoTix.getDevice();
        Long deviceId = device.getId();

        try {
            Response response = service.fetchCertificatesByUrl(prefix + deviceId +  suffix).execute();

            taskResult.setSuccess(response.isSuccessful());
            taskResult.setCode(response.code());

            if (taskResult.isSuccess()) {
                taskResult.setData(response.body());

            } else {
                String json = response.errorBody().string();
                Logger.log(StringLookup.lookup("", "") + json);
                // The error body is read once into json and then reused, because an OkHttp
                // response body can be consumed only once.
                Logger.logResponseError(deviceId,  response.code(), response.raw().request(), json);

                taskResult.setErrorMessage(json);
            }

            return taskResult;

        } catch (IOException e) {
            taskResult.setSuccess(false);
            taskResult.setException(e);
            return taskResult;
        }
    }

    /**
     * Runs on the main thread after doInBackground returns, and only if the task was not
     * cancelled.
     */
    @Override
    protected void onPostExecute(ApiResult taskResult) {
        deliverResult(taskResult);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        if (listenerRef != null) {
            RequestListener listener = listenerRef.get();
            if (listener != null) {
                listener.onTaskCancelled();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (listenerRef != null) {
            RequestListener listener = listenerRef.get();
            if (listener != null) {
                listener.onTaskStarted();
            }
        }
    }

    /**
     * The isCancelled check stops a result from reaching the listener after cancellation, so the
     * listener gets either onTaskResult or onTaskCancelled.
     */
    protected void deliverResult(ApiResult result) {
        super.onPostExecute(result);

        if (listenerRef != null && !isCancelled()) {
            RequestListener listener = listenerRef.get();
            if (listener != null) {
                listener.onTaskResult(result);
            }
        }
    }

    @Override
    protected ApiResult doInBackground(Void... objects) {
        return this.loadCertificates(objects);
    }

    /**
     * Every callback runs on the main thread and is driven by the AsyncTask lifecycle methods
     * above.
     */
    public interface RequestListener {
        void onTaskStarted();

        void onTaskResult(ApiResult result);
        void onTaskCancelled();
    }
}
