package app.task;

import android.content.Context;
import android.os.AsyncTask;

import H8.F_2;
import app.api.DeviceCertificateApi;
import app.api.ServiceFactory;
import br.gov.tordetra.lannotix.LannoTix;

import java.io.IOException;

public abstract class CertificateInfoTask extends AsyncTask {

    private Context context;

    public CertificateInfoTask(Context context) {
        this.context = context;
    }

    protected TaskResult requestInfo(Long... params) {
        DeviceCertificateApi service = new ServiceFactory(context).getDeviceService();
        TaskResult taskResult = new TaskResult();
        Long serialNumber = 0L;

        if (params != null && params.length > 0) {
            serialNumber = params[0];
        }

        try {
            Long deviceId = LannoTix.getDevice().getId();
            F_2 r = service.getSigningSessions(deviceId, serialNumber).b();

            taskResult.setCode(r.b());
            taskResult.setSuccess(r.f());
            taskResult.setData(r.a());

            if (!r.f()) {
                taskResult.setErrorMessage(r.d().string());
            }

            return taskResult;

        } catch (IOException e) {
            taskResult.setSuccess(false);
            taskResult.setException(e);
            return taskResult;
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return this.requestInfo((Long[]) objects);
    }
}
