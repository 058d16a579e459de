/*
 * Sends a pre-emission request for a certificate and reports the reply to a listener. The request
 * carries the device id, the pre-emission data, the stored push token and an error mnemonic. The
 * Context and the listener are weak references, and the listener receives started, result and
 * cancelled callbacks on the main thread.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import retrofit2.Response;
import app.api.DeviceCertificateApi;
import app.api.ServiceFactory;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.models.PreEmissionData;
import prefs.Preferences;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class PreEmissionTask extends AsyncTask<PreEmissionData, Void, ApiResult> {

    private final WeakReference<Context> contextRef;
    private final WeakReference<PreEmissionListener> listenerRef;

    public PreEmissionTask(Context context, PreEmissionListener listener) {
        this.contextRef = new WeakReference<>(context);
        this.listenerRef = new WeakReference<>(listener);
    }

    protected ApiResult requestPreEmission(PreEmissionData... data) {

        if (contextRef == null) {
            return null;
        }

        Context context = contextRef.get();
        // If the Context has been collected before the background work starts, null is returned.
        // The listener then receives a null result, so onTaskResult must accept null.
        if (context == null) {
            return null;
        }
        // The push token is read from preferences on the background thread when the request is
        // sent, so it reflects the value stored at that moment.
        String pushToken = Preferences.getInstance(context).getPushToken();

        DeviceCertificateApi service = new ServiceFactory(context).getDeviceCertificateApi();
        ApiResult taskResult = new ApiResult();

        try {
            Long deviceId = LannoTix.getDevice().getId();

            // data[0] supplies both the certificate pre-emission body and the error mnemonic. Only
            // the device id lookup and this call sit inside the try.
            Response response = service.requestPreEmission(deviceId, data[0].getPreEmissaoCertificado(), pushToken, data[0].getErrorMnemonic()).execute();

            taskResult.setCode(response.code());
            taskResult.setSuccess(response.isSuccessful());
            // Stored even when the reply fails, in which case it is null and the error text is set
            // below.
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
    protected void onPostExecute(ApiResult taskResult) {
        deliverResult(taskResult);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        if (listenerRef != null) {
            PreEmissionListener listener = listenerRef.get();
            if (listener != null) {
                listener.onTaskCancelled();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (listenerRef != null) {
            PreEmissionListener listener = listenerRef.get();
            if (listener != null) {
                listener.onTaskStarted();
            }
        }
    }

    protected void deliverResult(ApiResult result) {
        super.onPostExecute(result);

        // A null result from requestPreEmission still reaches the listener as long as the task was
        // not cancelled.
        if (listenerRef != null && !isCancelled()) {
            PreEmissionListener listener = listenerRef.get();
            if (listener != null) {
                listener.onTaskResult(result);
            }
        }
    }

    @Override
    protected ApiResult doInBackground(PreEmissionData... data) {
        return this.requestPreEmission(data);
    }

    public interface PreEmissionListener {
        void onTaskCancelled();
        void onTaskStarted();
        void onTaskResult(ApiResult result);
    }


}
