/*
 * Validates an OTP against the registration service and reports to a weakly held listener. The
 * listener receives onStart before the request, then onResult after it, or onCancel if the task is
 * cancelled. validateOtp runs on the worker thread. On a failed response, it logs the error body
 * and a validation record built from the request's reference number, HTTP code and raw request,
 * then returns the body in the ApiResult.
 */
package app.task;

import android.os.AsyncTask;

import app.api.RegistrationApi;
import retrofit2.Response;
import util.Logger;
import util.StringLookup;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.ws.dto.ValidateOtpRequestDTO;
import br.gov.tordetra.lannotix.ws.dto.ValidateOtpResponseDTO;

import java.lang.ref.WeakReference;

public class OtpValidationTask extends AsyncTask<ValidateOtpRequestDTO, Void, ApiResult> {
    /**
     * A weak reference lets the listener be collected while validation runs. The callbacks are
     * then skipped without error.
     */
    private WeakReference<OtpValidationCallback> listenerRef;

    public interface OtpValidationCallback {
        void onStart();

        void onResult(final ApiResult result);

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
        // Only the first request is sent. An empty payload throws before the service is fetched.
        final ValidateOtpRequestDTO validateRequest = payload[0];
        final RegistrationApi service = LannoTix.getRegistrationApi();
        try {
            final Response<ValidateOtpResponseDTO> response = service.validateOtp(validateRequest).execute();
            apiResult.setHttpCode(response.code());
            apiResult.setSuccessful(response.isSuccessful());
            if (apiResult.isSuccessful()) {
                apiResult.setData(response.body());
            } else {
                // The error body is read once and reused, because a Retrofit error body can only
                // be consumed once.
                final String body = response.errorBody().string();
                Logger.log(StringLookup.lookup("", "") + body);
                // logValidation gets the reference number, status code, sent request and error
                // text together, so a failed validation can be matched to the request that caused
                // it.
                Logger.logValidation(validateRequest.getReferenceNumber(), response.code(), response.raw().request(), body);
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
        // The cancellation check keeps a cancelled task from reporting a result even when
        // deliverResult is invoked directly.
        if (listenerRef != null && !isCancelled()) {
            final OtpValidationCallback listener = listenerRef.get();
            if (listener != null) {
                listener.onResult(result);
            }
        }
    }
}
