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

public class SendAuthOtpAltTask extends AsyncTask<SendAuthOtpRequestDTO, String, ApiResult> {

    private WeakReference<SendAuthOtpAltListener> listenerRef;

    public SendAuthOtpAltTask(SendAuthOtpAltListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    protected ApiResult sendAuthOtpAlt(SendAuthOtpRequestDTO ... params) {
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
            SendAuthOtpAltListener listener = listenerRef.get();
            if (listener != null) {
                listener.onAltOtpStarted();
            }
        }
    }

    @Override
    protected ApiResult doInBackground(SendAuthOtpRequestDTO... params) {
        return sendAuthOtpAlt(params);
    }

    @Override
    protected void onPostExecute(ApiResult apiResult) {
        deliverResult(apiResult);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (listenerRef != null) {
            SendAuthOtpAltListener listener = listenerRef.get();
            if (listener != null) {
                listener.onAltOtpCancelled();
            }
        }
    }

    protected void deliverResult(ApiResult apiResult) {
        super.onPostExecute(apiResult);
        if (listenerRef != null && !isCancelled()) {
            SendAuthOtpAltListener listener = listenerRef.get();
            if (listener != null) {
                listener.onAltOtpResult(apiResult);
            }
        }
    }

    public interface SendAuthOtpAltListener {
        void onAltOtpStarted();
        void onAltOtpCancelled();
        void onAltOtpResult(ApiResult apiResult);
    }

}
