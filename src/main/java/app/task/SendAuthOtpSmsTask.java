/*
 * Asks the registration service to send an authentication OTP by SMS on a background thread and
 * reports to a weakly held listener. sendAuthOtpSms stores the SendAuthOtpResponseDTO on success;
 * on failure it logs the error and records it against the request's reference number.
 * onPreExecute, onCancelled and deliverResult give the listener its start, cancel and result
 * callbacks.
 */
package app.task;

import android.os.AsyncTask;

import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.ws.dto.SendAuthOtpRequestDTO;
import br.gov.tordetra.lannotix.ws.dto.SendAuthOtpResponseDTO;

import app.api.RegistrationApi;

import retrofit2.Response;

import util.Logger;
import util.StringLookup;

import java.lang.ref.WeakReference;

public class SendAuthOtpSmsTask extends AsyncTask<SendAuthOtpRequestDTO, String, ApiResult> {

    private WeakReference<SendAuthOtpSmsListener> listenerRef;

    public SendAuthOtpSmsTask(SendAuthOtpSmsListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * Only params[0] is used and a single attempt is made with no retry; any exception is caught
     * and gives success=false with the exception set.
     */
    protected ApiResult sendAuthOtpSms(SendAuthOtpRequestDTO ... params) {
        ApiResult apiResult = new ApiResult();
        SendAuthOtpRequestDTO otpRequest = params[0];
        RegistrationApi dataService = LannoTix.getRegistrationApi();

        try {
            Response<SendAuthOtpResponseDTO> response = dataService.sendSmsOtp(otpRequest).execute();
            apiResult.setStatusCode(response.code());
            apiResult.setSuccess(response.isSuccessful());

            if(apiResult.isSuccess()) {
                SendAuthOtpResponseDTO otpResponse = response.body();
                apiResult.setData(otpResponse);
            }
            else {
                // The OkHttp error body can be read only once, so it is kept in a local and reused
                // for the log, the failure record and the ApiResult.
                String body = response.errorBody().string();
                Logger.log(StringLookup.get("", "") + body);
                Logger.logFailure(otpRequest.getReferenceNumber(), response.code(), response.raw().request(), body);
                apiResult.setErrorBody(body);
            }
        } catch (Exception e) {
            apiResult.setSuccess(false);
            apiResult.setException(e);
        }

        return apiResult;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listenerRef != null) {
            SendAuthOtpSmsListener listener = listenerRef.get();
            if (listener != null) {
                listener.onSmsOtpStarted();
            }
        }
    }

    @Override
    protected ApiResult doInBackground(SendAuthOtpRequestDTO... params) {
        return sendAuthOtpSms(params);
    }

    @Override
    protected void onPostExecute(ApiResult apiResult) {
        deliverResult(apiResult);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (listenerRef != null) {
            SendAuthOtpSmsListener listener = listenerRef.get();
            if (listener != null) {
                listener.onSmsOtpCancelled();
            }
        }
    }

    /**
     * Runs on the main thread unless the task was cancelled or the listener has been collected;
     * the ApiResult is passed on unchanged for the listener to interpret.
     */
    protected void deliverResult(ApiResult apiResult) {
        super.onPostExecute(apiResult);
        if (listenerRef != null && !isCancelled()) {
            SendAuthOtpSmsListener listener = listenerRef.get();
            if (listener != null) {
                listener.onSmsOtpResult(apiResult);
            }
        }
    }

    public interface SendAuthOtpSmsListener {
        void onSmsOtpStarted();
        void onSmsOtpCancelled();
        void onSmsOtpResult(ApiResult apiResult);
    }

}
