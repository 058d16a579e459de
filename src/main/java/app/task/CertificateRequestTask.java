/*
 * Posts personal data to create certificate requests and reports progress to a listener held
 * through a weak reference. The listener hears onTaskStarted on the UI thread before
 * requestCertificate runs in the background. It then receives either onResult through
 * deliverResult, or onCancel when the task is cancelled. Unlike the context-based tasks, this
 * class is concrete and takes its API from LannoTix instead of building a ServiceFactory.
 */
package app.task;

import android.os.AsyncTask;

import app.api.RegistrationApi;
import retrofit2.Response;
import util.Logger;
import util.StringLookup;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.ws.dto.CertificateRequestsDTO;
import br.gov.tordetra.lannotix.ws.dto.PersonalDataDTO;

import java.lang.ref.WeakReference;

public class CertificateRequestTask extends AsyncTask<PersonalDataDTO, Void, ApiResult> {
    /**
     * A weak reference lets the listener be garbage collected while the request runs. get() then
     * returns null and every callback is skipped without error.
     */
    private WeakReference<CertificateRequestCallback> listenerRef;

    public interface CertificateRequestCallback {
        void onTaskStarted();

        void onResult(final ApiResult result);

        void onCancel();
    }

    public CertificateRequestTask(final CertificateRequestCallback listener) {
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected ApiResult doInBackground(final PersonalDataDTO... payload) {
        return requestCertificate(payload);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listenerRef != null) {
            final CertificateRequestCallback listener = listenerRef.get();
            if (listener != null) {
                listener.onTaskStarted();
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (listenerRef != null) {
            final CertificateRequestCallback listener = listenerRef.get();
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    @Override
    protected void onPostExecute(final ApiResult result) {
        deliverResult(result);
    }

    protected ApiResult requestCertificate(final PersonalDataDTO... payload) {
        final ApiResult apiResult = new ApiResult();

        final PersonalDataDTO personalData = payload[0];
        final RegistrationApi service = LannoTix.getRegistrationApi();
        try {
            final Response<CertificateRequestsDTO> response = service.createRequests(personalData).execute();
            apiResult.setHttpCode(response.code());
            apiResult.setSuccessful(response.isSuccessful());
            // Logs a header read from the raw request that was actually sent, prefixed with a
            // looked-up string.
            Logger.log(StringLookup.lookup("", "") + response.raw().request().header(StringLookup.lookup("", "")));
            if (apiResult.isSuccessful()) {
                apiResult.setData(response.body());
            } else {
                final String body = response.errorBody().string();
                // The error text is read once into body, because a Retrofit error body can only be
                // consumed once. That same string is then both logged and stored.
                Logger.log(StringLookup.lookup("", "") + body);
                apiResult.setErrorBody(body);
            }

        } catch (Exception e) {
            apiResult.setSuccessful(false);
            apiResult.setException(e);
        }
        return apiResult;
    }

    protected void deliverResult(ApiResult result) {
        // This calls AsyncTask's own onPostExecute, not the overridden one, so it does not loop
        // back into deliverResult.
        super.onPostExecute(result);
        // The isCancelled check keeps a cancelled task from calling onResult even when
        // deliverResult is invoked directly. AsyncTask itself sends cancelled tasks to onCancelled
        // instead of onPostExecute.
        if (listenerRef != null && !isCancelled()) {
            final CertificateRequestCallback listener = listenerRef.get();
            if (listener != null) {
                listener.onResult(result);
            }
        }
    }
}
