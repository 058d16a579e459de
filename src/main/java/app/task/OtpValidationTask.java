package app.task;

import android.os.AsyncTask;

import app.api.RegistrationApi;
import app.http.ApiResponse;
import app.util.Logger;
import app.util.StringLookup;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.ws.dto.ValidateOtpRequestDTO;
import br.gov.tordetra.lannotix.ws.dto.ValidateOtpResponseDTO;

import java.lang.ref.WeakReference;

public class OtpValidationTask extends AsyncTask<ValidateOtpRequestDTO, Void, ApiResult> {
    private WeakReference<OtpValidationCallback> listenerRef;

    public interface OtpValidationCallback {
        void onStart();

        void onSuccess(final ApiResult result);

        void onCancel();
    }

    public OtpValidationTask(final OtpValidationCallback listener) {
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected ApiResult doInBackground(final ValidateOtpRequestDTO... payload) {
        return validateOtp(payload);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listenerRef != null) {
            final OtpValidationCallback listener = listenerRef.get();
            if (listener != null) {
                listener.onStart();
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (listenerRef != null) {
            final OtpValidationCallback listener = listenerRef.get();
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    @Override
    protected void onPostExecute(final ApiResult result) {
        deliverResult(result);
    }

    protected ApiResult validateOtp(final ValidateOtpRequestDTO... payload) {
        final ApiResult apiResult = new ApiResult();
        final ValidateOtpRequestDTO validateRequest = payload[0];
        final RegistrationApi service = LannoTix.getDataService();
        try {
            final ApiResponse<ValidateOtpResponseDTO> response = service.validateOtp(validateRequest).execute();
            apiResult.setHttpCode(response.getCode());
            apiResult.setSuccessful(response.isSuccessful());
            if (apiResult.isSuccessful()) {
                apiResult.setData(response.getBody());
            } else {
                final String body = response.getErrorBody().string();
                Logger.log(StringLookup.lookup("", "") + body);
                Logger.logValidation(validateRequest.getReferenceNumber(), response.getCode(), response.getRaw().getRequest(), body);
                apiResult.setErrorBody(body);
            }
        } catch (Exception e) {
            apiResult.setSuccessful(false);
            apiResult.setException(e);
        }
        return apiResult;
    }

    protected void deliverResult(ApiResult result) {
        super.onPostExecute(result);
        if (listenerRef != null && !isCancelled()) {
            final OtpValidationCallback listener = listenerRef.get();
            if (listener != null) {
                listener.onSuccess(result);
            }
        }
    }
}
