package app.task;

import android.os.AsyncTask;

import H8.F_2;
import app.api.DeviceCertificateApi;
import br.gov.tordetra.lannotix.LannoTix;
import com.orm.SugarRecord;
import util.Logger;
import util.StringLookup;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class CertificateRequestTask2 extends AsyncTask<Void, Void, TaskResult> {

    private WeakReference<RequestListener> listenerRef;
    private static final String prefix = StringLookup.lookup("", "");
    private static final String suffix = StringLookup.lookup("", "");

    public CertificateRequestTask2(RequestListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    protected TaskResult requestList(Void... params) {
        TaskResult taskResult = new TaskResult();
        DeviceCertificateApi service = LannoTix.getKeyStore();

        SugarRecord dev = LannoTix.getDevice();
        Long accountId = dev.getId();

        try {
            F_2 response = service.fetchCertificatesByUrl(prefix + accountId +  suffix).b();

            taskResult.setSuccess(response.f());
            taskResult.setCode(response.b());

            if (taskResult.isSuccess()) {
                taskResult.setData(response.a());

            } else {
                String json = response.d().string();
                Logger.log(StringLookup.lookup("", "") + json);
                Logger.logResponseError(accountId,  response.b(), response.h().u0(), json);

                taskResult.setErrorMessage(json);
            }

            return taskResult;

        } catch (IOException e) {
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
            RequestListener listener = listenerRef.get();
            if (listener != null) {
                listener.onTaskCancelled();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (listenerRef != null) {
            RequestListener listener = listenerRef.get();
            if (listener != null) {
                listener.onTaskStarted();
            }
        }
    }

    protected void deliverResult(TaskResult result) {
        super.onPostExecute(result);

        if (listenerRef != null && !isCancelled()) {
            RequestListener listener = listenerRef.get();
            if (listener != null) {
                listener.onTaskResult(result);
            }
        }
    }

    @Override
    protected TaskResult doInBackground(Void... objects) {
        return this.requestList(objects);
    }

    public interface RequestListener {
        void onTaskStarted();

        void onTaskResult(TaskResult result);
        void onTaskCancelled();
    }
}
