package app.task;

import android.os.AsyncTask;

import H8.F_2;
import app.api.DeviceCertificateApi;
import app.api.ServiceFactory;
import app.security.CertKeyManager;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.ws.dto.IssuanceWithTokenDTO;
import util.Logger;
import util.StringLookup;

import java.lang.ref.WeakReference;

public class IssuanceTask extends AsyncTask<IssuanceWithTokenDTO, Void, TaskResult> {

    private WeakReference<IssuanceListener> listenerRef;

    public IssuanceTask(IssuanceListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    protected TaskResult requestIssuance(IssuanceWithTokenDTO... data) {

        TaskResult taskResult = new TaskResult();
        IssuanceWithTokenDTO dto = data[0];

        final Long referenceNumber = dto.getReferenceNumber();

        DeviceCertificateApi service = new ServiceFactory(LannoTix.getContext()).getDeviceService();
        Long deviceId = LannoTix.getDevice().getId();

        try {
            F_2 response = service.installCertificate(deviceId, referenceNumber, dto).b();

            taskResult.setCode(response.b());
            taskResult.setSuccess(response.f());

            if (!taskResult.isSuccess()) {
                String error = response.d().string();

                Logger.logResponseError(referenceNumber, response.b(), response.h().u0(), error);
                Logger.log(StringLookup.lookup("", "") + error);
                taskResult.setErrorMessage(error);
                return taskResult;
            }

            br.gov.tordetra.lannotix.models.Certificate certificate = (Certificate) response.a();

            new CertKeyManager(LannoTix.getContext()).provisionCharade(certificate);
            taskResult.setData(certificate);
            return taskResult;

        } catch (Exception e) {
            Logger.log(StringLookup.lookup("", "") + e.getMessage());
            taskResult.setSuccess(false);
            taskResult.setException(e);
            return taskResult;
        }
    }


    @Override
    protected void onPostExecute(TaskResult taskResult) {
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

    protected void deliverResult(TaskResult result) {
        super.onPostExecute(result);

        if (listenerRef != null && !isCancelled()) {
            IssuanceListener listener = listenerRef.get();
            if (listener != null) {
                listener.onIssuanceResult(result);
            }
        }
    }

    @Override
    protected TaskResult doInBackground(IssuanceWithTokenDTO... data) {
        return this.requestIssuance(data);
    }

    public interface IssuanceListener {
        void onIssuanceResult(TaskResult result);
        void onIssuanceStarted();
        void onIssuanceCancelled();
    }
}
