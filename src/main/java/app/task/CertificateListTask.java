package app.task;

import android.content.Context;
import android.os.AsyncTask;

import H8.F_2;
import app.api.NotificationApi;
import app.api.ServiceFactory;
import br.gov.tordetra.lannotix.LannoTix;
import com.orm.SugarRecord;

import java.lang.ref.WeakReference;

public class CertificateListTask extends AsyncTask<Void, Void, TaskResult> {

    private final WeakReference<Context> contextRef;
    private final WeakReference<CertificateListListener> listenerRef;

    public CertificateListTask(Context context, CertificateListListener listener) {
        this.contextRef = new WeakReference<>(context);
        this.listenerRef = new WeakReference<>(listener);
    }

    protected TaskResult fetchCertificates(Void... voids) {

        if (contextRef == null) {
            return null;
        }

        Context context = contextRef.get();
        NotificationApi service = new ServiceFactory(context).getStatusService();
        TaskResult taskResult = new TaskResult();

        SugarRecord dev = LannoTix.getDevice();
        Long accountId = dev.getId();

        try {
            F_2 response = service.listPendingSignatureRequests(accountId).b();

            if (response.f()) {
                taskResult.setSuccess(response.f());
                taskResult.setCode(response.b());
                taskResult.setData(response.a());

                return taskResult;
            } else {
                taskResult.setSuccess(false);
                taskResult.setErrorMessage(response.d().toString());
                return taskResult;
            }

        } catch (Exception e) {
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
            CertificateListListener listener = listenerRef.get();
            if (listener != null) {
                listener.onTaskCancelled();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (listenerRef != null) {
            CertificateListListener listener = listenerRef.get();
            if (listener != null) {
                listener.onTaskStarted();
            }
        }
    }

    protected void deliverResult(TaskResult result) {
        super.onPostExecute(result);

        if (listenerRef != null && !isCancelled()) {
            CertificateListListener listener = listenerRef.get();
            if (listener != null) {
                listener.onTaskSucceeded(result);
            }
        }
    }

    @Override
    protected TaskResult doInBackground(Void... lists) {
        return this.fetchCertificates(lists);
    }

    public interface CertificateListListener {

        void onTaskSucceeded(TaskResult result);
        void onTaskStarted();
        void onTaskCancelled();
    }
}
