/*
 * Asks the registration service to send an authentication OTP through sendEmailOtp on a background
 * thread and reports to a weakly held listener. sendAuthOtp keeps the SendAuthOtpResponseDTO on
 * success; on failure it logs the error body and records it with the request's reference number,
 * code and request. The listener gets a start callback before the call, a cancel callback if the
 * task is cancelled, and otherwise the ApiResult.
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

public class SendAuthOtpTask extends AsyncTask<SendAuthOtpRequestDTO, String, ApiResult> {

    public interface SendAuthOtpListener {
        void onOtpStarted();
        void onOtpCancelled();
        void onOtpResult(ApiResult apiResult);
    }

    /**
     * Weak so the task does not keep its listener alive; each callback checks that the listener
     * still exists.
     */
    private WeakReference<SendAuthOtpListener> listenerRef;

    public SendAuthOtpTask(SendAuthOtpListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * Uses only params[0] and makes one attempt; any exception, not only an I/O one, sets
     * success=false with the exception.
     */
    protected ApiResult sendAuthOtp(SendAuthOtpRequestDTO ... params) {
        ApiResult apiResult = new ApiResult();
        SendAuthOtpRequestDTO otpRequest = params[0];
        RegistrationApi dataService = LannoTix.getRegistrationApi();

        try {
            Response<SendAuthOtpResponseDTO> response = dataService.sendEmailOtp(otpRequest).execute();
            apiResult.setStatusCode(response.code());
            apiResult.setSuccess(response.isSuccessful());

            if(apiResult.isSuccess()) {
                SendAuthOtpResponseDTO otpResponse = response.body();
                apiResult.setData(otpResponse);
            }
            else {
                // string() consumes the error body, so it is read once and reused for logging, the
                // failure record and the result.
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
            SendAuthOtpListener listener = listenerRef.get();
            if (listener != null) {
                listener.onOtpStarted();
            }
        }
    }

    @Override
    protected ApiResult doInBackground(SendAuthOtpRequestDTO... params) {
        return sendAuthOtp(params);
    }

    @Override
    protected void onPostExecute(ApiResult apiResult) {
        deliverResult(apiResult);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (listenerRef != null) {
            SendAuthOtpListener listener = listenerRef.get();
            if (listener != null) {
                listener.onOtpCancelled();
            }
        }
    }

    /**
     * Passes the result only if the task was not cancelled and the listener still exists.
     */
    protected void deliverResult(ApiResult apiResult) {
        super.onPostExecute(apiResult);
        if (listenerRef != null && !isCancelled()) {
            SendAuthOtpListener listener = listenerRef.get();
            if (listener != null) {
                listener.onOtpResult(apiResult);
            }
        }
    }
}
