/*
 * Fetches the signature requests still pending for the current device and reports them to a
 * listener. The Context and the listener are both held weakly, so the task does not keep an
 * activity alive while the request runs. The listener gets started, result or cancelled callbacks
 * on the main thread, and the result only if the task was not cancelled.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import retrofit2.Response;
import app.api.NotificationApi;
import app.api.ServiceFactory;
import br.gov.tordetra.lannotix.LannoTix;
import com.orm.SugarRecord;

import java.lang.ref.WeakReference;

public class PendingSignatureRequestsTask extends AsyncTask<Void, Void, ApiResult> {

    /**
     * Final and set in the constructor, so the reference itself is never null. Its get() can still
     * return null once the Context has been collected.
     */
    private final WeakReference<Context> contextRef;
    private final WeakReference<PendingRequestsListener> listenerRef;

    public PendingSignatureRequestsTask(Context context, PendingRequestsListener listener) {
        this.contextRef = new WeakReference<>(context);
        this.listenerRef = new WeakReference<>(listener);
    }

    protected ApiResult fetchPendingRequests(Void... voids) {

        if (contextRef == null) {
            return null;
        }

        Context context = contextRef.get();
        NotificationApi service = new ServiceFactory(context).getNotificationApi();
        ApiResult taskResult = new ApiResult();

        SugarRecord device = LannoTix.getDevice();
        Long deviceId = device.getId();

        try {
            Response response = service.listPendingSignatureRequests(deviceId).execute();

            // The HTTP code is recorded only on success. A failed reply has success false and the
            // error body text, but no code.
            if (response.isSuccessful()) {
                taskResult.setSuccess(response.isSuccessful());
                taskResult.setCode(response.code());
                taskResult.setData(response.body());

                return taskResult;
            } else {
                taskResult.setSuccess(false);
                taskResult.setErrorMessage(response.errorBody().string());
                return taskResult;
            }

        } catch (Exception e) {
            // Any exception from the call or from reading the body becomes a failure result with
            // the exception attached.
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
            PendingRequestsListener listener = listenerRef.get();
            if (listener != null) {
                listener.onTaskCancelled();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (listenerRef != null) {
            PendingRequestsListener listener = listenerRef.get();
            if (listener != null) {
                listener.onTaskStarted();
            }
        }
    }

    /**
     * super.onPostExecute is called first, then the listener is notified only if the task is still
     * not cancelled.
     */
    protected void deliverResult(ApiResult result) {
        super.onPostExecute(result);

        if (listenerRef != null && !isCancelled()) {
            PendingRequestsListener listener = listenerRef.get();
            if (listener != null) {
                listener.onTaskResult(result);
            }
        }
    }

    @Override
    protected ApiResult doInBackground(Void... lists) {
        return this.fetchPendingRequests(lists);
    }

    /**
     * Callbacks arrive in this order: started first, then either result or cancelled.
     */
    public interface PendingRequestsListener {

        void onTaskResult(ApiResult result);
        void onTaskStarted();
        void onTaskCancelled();
    }
}
