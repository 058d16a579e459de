/*
 * Registers a push id string for the current device with the server and reports progress to a
 * weakly held listener through onStart, onResult or onCancel. execute(pushId) wraps the first
 * string in a PushIdDTO and sends it in registerPushId on a worker thread. deliverResult then logs
 * a fixed message and forwards the result on the UI thread, unless the task was cancelled.
 */
package app.task;

import android.os.AsyncTask;

import app.api.DeviceApi;
import retrofit2.Response;
import util.Logger;
import util.StringLookup;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.ws.dto.PushIdDTO;
import com.orm.SugarRecord;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class PushRegistrationTask extends AsyncTask<String, Void, ApiResult> {

    /**
     * A weak reference lets the listener be collected during the request. A null from get()
     * silently skips the callback.
     */
    private WeakReference<PushRegistrationCallback> listenerRef;

    public interface PushRegistrationCallback {
        void onStart();

        void onResult(final ApiResult result);

        void onCancel();
    }

    public PushRegistrationTask(final PushRegistrationCallback listener) {
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected ApiResult doInBackground(final String... payload) {
        return registerPushId(payload);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listenerRef != null) {
            final PushRegistrationCallback listener = listenerRef.get();
            if (listener != null) {
                listener.onStart();
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (listenerRef != null) {
            final PushRegistrationCallback listener = listenerRef.get();
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    @Override
    protected void onPostExecute(final ApiResult result) {
        deliverResult(result);
    }

    protected ApiResult registerPushId(final String... payload) {
        final SugarRecord device = LannoTix.getDevice();
        final String payloadPushId = payload[0];
        // Only payload[0] is used. An empty call throws before any request is made.
        final PushIdDTO pushId = new PushIdDTO(payloadPushId);

        final ApiResult apiResult = new ApiResult();
        final DeviceApi service = LannoTix.getDeviceApi();
        try {
            final Response<Void> response = service.updatePushId(device.getId(), pushId).execute();
            apiResult.setSuccessful(response.isSuccessful());
            apiResult.setHttpCode(response.code());
            apiResult.setHeaders(response.headers());
            if (response.isSuccessful()) {
                // The response type is Void, so data is null even on success, and callers must
                // check the successful flag.
                apiResult.setData(response.body());
            } else {
                apiResult.setErrorBody(response.errorBody().string());
            }
        } catch (IOException e) {
            apiResult.setSuccessful(false);
            apiResult.setException(e);
        }
        return apiResult;
    }

    protected void deliverResult(ApiResult result) {
        // The log is written before the cancellation check, so it appears whether or not the
        // listener is told.
        Logger.log(StringLookup.lookup("", ""));
        super.onPostExecute(result);
        // Guards against reporting a result after cancellation, even when deliverResult is called
        // directly.
        if (listenerRef != null && !isCancelled()) {
            final PushRegistrationCallback listener = listenerRef.get();
            if (listener != null) {
                listener.onResult(result);
            }
        }
    }
}
