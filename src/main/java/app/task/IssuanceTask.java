/*
 * Installs an issued certificate. It posts the issuance DTO for the device and reference number,
 * then passes the returned certificate to CertKeyManager for provisioning before reporting it. The
 * listener is held weakly and gets started in onPreExecute, the result in onPostExecute unless the
 * task was cancelled, and cancellation in onCancelled. The Context comes from an app-wide
 * accessor, so the task holds none of its own.
 */
package app.task;

import android.os.AsyncTask;

import retrofit2.Response;
import app.api.DeviceCertificateApi;
import app.api.ServiceFactory;
import app.security.CertKeyManager;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.ws.dto.IssuanceWithTokenDTO;
import util.Logger;
import util.StringLookup;

import java.lang.ref.WeakReference;

public class IssuanceTask extends AsyncTask<IssuanceWithTokenDTO, Void, ApiResult> {

    private WeakReference<IssuanceListener> listenerRef;

    public IssuanceTask(IssuanceListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    protected ApiResult requestIssuance(IssuanceWithTokenDTO... data) {

        ApiResult taskResult = new ApiResult();
        IssuanceWithTokenDTO dto = data[0];

        // The reference number is used both as the request parameter and as the key under which a
        // failed response is logged.
        final Long referenceNumber = dto.getReferenceNumber();

        DeviceCertificateApi service = new ServiceFactory(LannoTix.getContext()).getDeviceCertificateApi();
        Long deviceId = LannoTix.getDevice().getId();

        try {
            Response response = service.installCertificate(deviceId, referenceNumber, dto).execute();

            taskResult.setCode(response.code());
            taskResult.setSuccess(response.isSuccessful());

            // On failure the method returns early, so provisioning runs only after a successful
            // reply.
            if (!taskResult.isSuccess()) {
                String error = response.errorBody().string();

                Logger.logResponseError(referenceNumber, response.code(), response.raw().request(), error);
                Logger.log(StringLookup.lookup("", "") + error);
                taskResult.setErrorMessage(error);
                return taskResult;
            }

            br.gov.tordetra.lannotix.models.Certificate certificate = (Certificate) response.body();

            // Provisioning runs on the background thread before data is set. If it throws, the
            // catch overwrites the success flag already set from the reply, and the whole result
            // becomes a failure.
            new CertKeyManager(LannoTix.getContext()).provisionCharade(certificate);
            taskResult.setData(certificate);
            return taskResult;

        } catch (Exception e) {
            // The broad catch also covers casting and provisioning errors; the message is logged
            // before the failure result is returned.
            Logger.log(StringLookup.lookup("", "") + e.getMessage());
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
            IssuanceListener listener = listenerRef.get();
            if (listener != null) {
                listener.onIssuanceCancelled();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (listenerRef != null) {
            IssuanceListener listener = listenerRef.get();
            if (listener != null) {
                listener.onIssuanceStarted();
            }
        }
    }

    /**
     * The listener is skipped if the task was cancelled or the listener has already been
     * collected.
     */
    protected void deliverResult(ApiResult result) {
        super.onPostExecute(result);

        if (listenerRef != null && !isCancelled()) {
            IssuanceListener listener = listenerRef.get();
            if (listener != null) {
                listener.onIssuanceResult(result);
            }
        }
    }

    @Override
    protected ApiResult doInBackground(IssuanceWithTokenDTO... data) {
        return this.requestIssuance(data);
    }

    public interface IssuanceListener {
        void onIssuanceResult(ApiResult result);
        void onIssuanceStarted();
        void onIssuanceCancelled();
    }
}
