package app.task;

import android.content.Context;
import android.os.AsyncTask;

import H8.F_2;
import app.api.DeviceCertificateApi;
import app.api.ServiceFactory;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.models.PreEmissionData;
import settings.Preferences;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class PreEmissionTask extends AsyncTask<PreEmissionData, Void, TaskResult> {

    private final WeakReference<Context> contextRef;
    private final WeakReference<PreEmissionListener> listenerRef;

    public PreEmissionTask(Context context, PreEmissionListener listener) {
        this.contextRef = new WeakReference<>(context);
        this.listenerRef = new WeakReference<>(listener);
    }

    protected TaskResult requestPreEmission(PreEmissionData... data) {

        if (contextRef == null) {
            return null;
        }

        Context context = contextRef.get();
        String pushToken = Preferences.getInstance(context).getPushToken();

        DeviceCertificateApi service = new ServiceFactory(context).getDeviceService();
        TaskResult taskResult = new TaskResult();

        try {
            Long accountId = LannoTix.getDevice().getId();

            F_2 response = service.requestPreEmission(accountId, data[0].getPreEmissaoCertificado(), pushToken, data[0].getErrorMnemonic()).b();

            taskResult.setCode(response.b());
            taskResult.setSuccess(response.f());
            taskResult.setData(response.a());

            if (!response.f()) {
                String message = response.d().string();
                taskResult.setErrorMessage(message);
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
            PreEmissionListener listener = listenerRef.get();
            if (listener != null) {
                listener.onTaskCancelled();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (listenerRef != null) {
            PreEmissionListener listener = listenerRef.get();
            if (listener != null) {
                listener.onTaskStarted();
            }
        }
    }

    protected void deliverResult(TaskResult result) {
        super.onPostExecute(result);

        if (listenerRef != null && !isCancelled()) {
            PreEmissionListener listener = listenerRef.get();
            if (listener != null) {
                listener.onTaskSucceeded(result);
            }
        }
    }

    @Override
    protected TaskResult doInBackground(PreEmissionData... data) {
        return this.requestPreEmission(data);
    }

    public interface PreEmissionListener {
        void onTaskCancelled();
        void onTaskStarted();
        void onTaskSucceeded(TaskResult result);
    }


}
