/*
 * Exchanges a PIN challenge for a non-expiring access token for the current device, making the
 * call on a background thread and reporting to a weakly held listener. requestToken copies the
 * challenge, PIN and installation id into a TokenCertificadoJSON request and stores the returned
 * AccessTokenDTO in an ApiResult. The listener is told when the task starts, when it is cancelled
 * and, only if it was not cancelled, when the result arrives.
 */
package app.task;

import android.os.AsyncTask;

import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.models.TokenCertificadoJSON;
import br.gov.tordetra.lannotix.ws.dto.AccessTokenDTO;
import br.gov.tordetra.lannotix.ws.dto.PinChallengeDTO;

import app.api.DeviceCertificateApi;
import app.api.ServiceFactory;

import com.orm.SugarRecord;

import retrofit2.Response;

import java.lang.ref.WeakReference;

public class PinChallengeTask extends AsyncTask<PinChallengeDTO, String, ApiResult> {

    private WeakReference<PinChallengeListener> listenerRef;

    public PinChallengeTask(PinChallengeListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * Only params[0] is used. Any exception inside the try, including one raised while reading the
     * device id, gives success=false with the exception set.
     */
    protected ApiResult requestToken(PinChallengeDTO ... params) {
        ApiResult apiResult = new ApiResult();
        PinChallengeDTO pinChallenge = params[0];
        ServiceFactory serviceFactory = new ServiceFactory(LannoTix.getContext());
        DeviceCertificateApi deviceService = serviceFactory.getDeviceCertificateApi();
        SugarRecord device = LannoTix.getDevice();

        try {
            TokenCertificadoJSON request = new TokenCertificadoJSON();
            request.challenge = pinChallenge.getChallenge();
            request.pin = pinChallenge.getPin();
            request.installation = pinChallenge.getInstallationId();
            Response<AccessTokenDTO> response = deviceService.requestNonExpiringToken(device.getId(), request).execute();
            apiResult.setStatusCode(response.code());
            apiResult.setSuccess(response.isSuccessful());

            // Success is read back from the value just set, so a 2xx reply carries the token body
            // and any other reply carries its raw error body.
            if(apiResult.isSuccess()) {
                AccessTokenDTO accessToken = response.body();
                apiResult.setData(accessToken);
            }
            else {
                apiResult.setErrorBody(response.errorBody().string());
            }

        } catch (Exception e) {
            apiResult.setSuccess(false);
            apiResult.setException(e);
        }

        return apiResult;
    }

    /**
     * Runs on the main thread before doInBackground, so the listener is notified before the
     * network call begins.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listenerRef != null) {
            PinChallengeListener listener = listenerRef.get();
            if (listener != null) {
                listener.onTaskStarted();
            }
        }
    }

    @Override
    protected ApiResult doInBackground(PinChallengeDTO... params) {
        return requestToken(params);
    }

    @Override
    protected void onPostExecute(ApiResult apiResult) {
        deliverResult(apiResult);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (listenerRef != null) {
            PinChallengeListener listener = listenerRef.get();
            if (listener != null) {
                listener.onTaskCancelled();
            }
        }
    }

    /**
     * Runs on the main thread after doInBackground; nothing is passed on when the task was
     * cancelled or the listener has been collected.
     */
    protected void deliverResult(ApiResult apiResult) {
        super.onPostExecute(apiResult);
        if (listenerRef != null && !isCancelled()) {
            PinChallengeListener listener = listenerRef.get();
            if (listener != null) {
                listener.onTokenResult(apiResult);
            }
        }
    }

    public interface PinChallengeListener {
        void onTaskStarted();
        void onTaskCancelled();
        void onTokenResult(ApiResult apiResult);
    }

}
