/*
 * Fetches the server's current time on a background thread, saves it in Preferences as the server
 * time, and reports the outcome to a listener on the main thread. fetchAgora makes the blocking
 * Retrofit call and packs the HTTP outcome into an ApiResult. deliverResult then acts on that
 * result, and when no listener is left, a failure falls back to a Toast.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.ws.dto.AgoraDTO;

import app.api.DeviceApi;

import retrofit2.Response;

import prefs.Preferences;

import actions.ActionType;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeoutException;

public class AgoraTask extends AsyncTask<Void, String, ApiResult> {

    /**
     * Held weakly so a pending task does not keep the listener alive; once the listener is
     * collected, results are no longer sent to it.
     */
    private WeakReference<AgoraListener> listenerRef;

    public AgoraTask(AgoraListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * Only IOException is caught, so any other exception leaves this method; on a non-2xx reply
     * the raw error body is kept so deliverResult can turn it into a message.
     */
    protected ApiResult fetchAgora(Void ... params) {
        ApiResult apiResult = new ApiResult();

        try {
            DeviceApi deviceService = LannoTix.getDeviceApi();
            Response<AgoraDTO> response = deviceService.getAgora().execute();
            apiResult.setSuccess(response.isSuccessful());
            apiResult.setStatusCode(response.code());
            apiResult.setMessage(response.message());

            if(response.isSuccessful()) {
                AgoraDTO agora = response.body();
                apiResult.setData(agora);
            }
            else {
                apiResult.setErrorBody(response.errorBody().string());
            }

        } catch (IOException e) {
            apiResult.setSuccess(false);
            apiResult.setException(e);
        }

        return apiResult;
    }

    @Override
    protected ApiResult doInBackground(Void... voids) {
        return fetchAgora(voids);
    }

    @Override
    protected void onPostExecute(ApiResult apiResult) {
        deliverResult(apiResult);
    }

    protected void deliverResult(ApiResult apiResult) {
        Context context = LannoTix.getContext();
        AgoraListener listener = listenerRef.get();
        if(apiResult.isSuccess()) {
            AgoraDTO dto = (AgoraDTO) apiResult.getData();
            Long agora = dto.getAgora();
            // On success the server time is saved before the listener is told, so the listener can
            // read the stored value right away.
            Preferences prefs = Preferences.getInstance(context);
            prefs.setServerTime(agora);

            if(listener != null) {
                listener.onAgoraResult(ActionType.SUCCESS, null);
            }
        }
        else {
            // Starts from the generic service error string and replaces it only when the result
            // has an error and getErrorMessage returns non-null text.
            String errorMsg = context.getString(R.string.login_err_service);
            if(apiResult.hasError()) {
                String error = apiResult.getErrorMessage(context);
                if(error != null) {
                    errorMsg = error;
                }
            }
            // Status 406 is reported as NOT_ACCEPTABLE and every other failure as ERROR; with no
            // listener the message is shown as a short Toast, which is possible because this runs
            // on the main thread.
            if(listener != null) {
                //Caso especial: HTTP 406
                if(apiResult.getStatusCode() == 406) {
                    listener.onAgoraResult(ActionType.NOT_ACCEPTABLE, errorMsg);
                }
                else {
                    listener.onAgoraResult(ActionType.ERROR, errorMsg);
                }
            }
            else {
                Toast.makeText(context, errorMsg,Toast.LENGTH_SHORT).show();
            }
        }
    }

    public interface AgoraListener {
        void onAgoraResult(ActionType type, String message);
    }
}
