package app.task;

import android.content.Context;
import android.os.AsyncTask;

import H8.F_2;
import app.api.DeviceApi;
import app.api.ServiceFactory;
import br.gov.tordetra.lannotix.LannoTix;

import java.io.IOException;

public abstract class CertificateByIdsTask extends AsyncTask {

    Context context;

    public CertificateByIdsTask(Context context) {
        this.context = context;
    }

    protected TaskResult requestByIds(Long... params) {
        DeviceApi service = new ServiceFactory(context).getPaymentService();
        TaskResult taskResult = new TaskResult();

        try {
            Long id = params[0];

            F_2 r = service.listDeviceInstalls(LannoTix.getDevice().getId(), id).b();

            taskResult.setCode(r.b());
            taskResult.setSuccess(r.f());
            taskResult.setData(r.a());

            if (!r.f()) {
                String message = r.d().string();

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
    protected Object doInBackground(Object[] objects) {
        return requestByIds((Long[]) objects);
    }
}
