/*
 * Sends facial biometric data for a device install to the server, retrying once after a failed
 * attempt, and hands the resulting ApiResult to a listener. validateBiometrics runs on the worker
 * thread and takes the device id, reference number, attestation error code and face data from the
 * first parameter. The lifecycle hooks tell the weakly held listener when the work starts, when it
 * is cancelled and when it finishes. Cancellation is checked before each attempt and before each
 * pause, and no result is delivered once the task is cancelled.
 */
package app.task;

import android.os.AsyncTask;

import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.ws.dto.MultipleBiometricValidationDataDTO;
import br.gov.tordetra.lannotix.ws.dto.MultipleFacialBiometricsDTO;
import br.gov.tordetra.lannotix.ws.dto.PreIssuanceAuthorizationDTO;

import app.api.DeviceCertificateApi;

import retrofit2.Response;

import okhttp3.Headers;

import kotlin.Pair;

import util.Logger;
import util.StringLookup;

import java.lang.ref.WeakReference;

public class BiometricValidationTask extends AsyncTask<MultipleBiometricValidationDataDTO, String, ApiResult> {

    public interface BiometricListener {
        void onBiometricStarted();
        void onBiometricCancelled();
        void onBiometricResult(ApiResult apiResult);
    }

    private WeakReference<BiometricListener> listenerRef;

    public BiometricValidationTask(BiometricListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * Only params[0] is used. A single ApiResult is filled across both attempts, so a field set by
     * the first attempt that the second does not overwrite, such as an error body or an exception,
     * is still in the returned result.
     */
    protected ApiResult validateBiometrics(MultipleBiometricValidationDataDTO ... params) {
        ApiResult apiResult = new ApiResult();
        MultipleBiometricValidationDataDTO validationData = params[0];
        final Long deviceId = validationData.getDeviceID();
        final Long refNumber = validationData.getReferenceNumber();
        final String errorMnemonico = validationData.getAttestationErrorMnemonico();
        MultipleFacialBiometricsDTO faceDTO = validationData.getFacialBiometrics();
        DeviceCertificateApi service = LannoTix.getDeviceCertificateApi();
        int retry = 0;

        // Até duas tentativas, com 2 segundos de intervalo
        while(retry < 2 && !isCancelled()) {
            // The counter is raised before the call, so attempts are logged as 1 and 2. For
            // example, a first attempt that gets HTTP 500 sleeps 2000 ms and tries again, while a
            // success on attempt 1 breaks out at once.
            retry++;
            Logger.log(StringLookup.get("", "") + retry + StringLookup.get("", "") + 2);
            try {
                Response<PreIssuanceAuthorizationDTO> response = service.validateBiometricsForInstall(faceDTO, deviceId, refNumber, errorMnemonico).execute();
                Headers headers = response.raw().request().headers();
                Logger.log(StringLookup.get("", ""));
                // Logs only the name (getFirst) of each request header, not its value.
                for (Pair header : headers) {
                    Logger.log(StringLookup.get("", "") + header.getFirst());
                }
                apiResult.setStatusCode(response.code());
                apiResult.setSuccess(response.isSuccessful());

                if (response.isSuccessful()) {
                    PreIssuanceAuthorizationDTO preIssuance = response.body();
                    apiResult.setData(preIssuance);
                    break;
                }
                else {
                    String body = response.errorBody().string();
                    Logger.log(StringLookup.get("", "") + body);
                    // A non-2xx reply is recorded with the reference number, code, request and
                    // body, and the loop goes on to the next attempt.
                    Logger.logFailure(refNumber, response.code(), response.raw().request(), body);
                    apiResult.setErrorBody(body);
                }
            } catch (Exception e) {
                // Any exception, not only an I/O one, counts as a failed attempt and the loop
                // continues.
                Logger.log(StringLookup.get("", "") + retry + StringLookup.get("", "") + e.getMessage());
                apiResult.setSuccess(false);
                apiResult.setException(e);
            }

            // The pause is skipped after the last attempt and after cancellation, so a final
            // failure returns without waiting.
            if(retry < 2 && !isCancelled()) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    // An interrupt during the pause ends the retries and returns whatever the last
                    // attempt left.
                    Logger.log(StringLookup.get("", ""));
                    break;
                }
            }
        }

        return apiResult;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listenerRef != null) {
            BiometricListener listener = listenerRef.get();
            if (listener != null) {
                listener.onBiometricStarted();
            }
        }
    }

    @Override
    protected ApiResult doInBackground(MultipleBiometricValidationDataDTO... params) {
        return validateBiometrics(params);
    }

    @Override
    protected void onPostExecute(ApiResult apiResult) {
        deliverResult(apiResult);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (listenerRef != null) {
            BiometricListener listener = listenerRef.get();
            if (listener != null) {
                listener.onBiometricCancelled();
            }
        }
    }

    protected void deliverResult(ApiResult apiResult) {
        Logger.log(StringLookup.get("", ""));
        super.onPostExecute(apiResult);
        // Nothing is passed on when the task was cancelled or the listener has been collected.
        if (listenerRef != null && !isCancelled()) {
            BiometricListener listener = listenerRef.get();
            if (listener != null) {
                listener.onBiometricResult(apiResult);
            }
        }
    }
}
