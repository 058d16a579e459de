package app.task;

import android.content.Context;
import android.os.AsyncTask;

import H8.F_2;
import app.api.DeviceCertificateApi;
import app.api.ServiceFactory;
import br.gov.tordetra.lannotix.LannoTix;
import util.StringLookup;

import java.io.IOException;

public abstract class CertificateIdListTask extends AsyncTask {

    private Context context;

    private static final String prefix = StringLookup.lookup("", "");
    private static final String suffix = StringLookup.lookup("", "");

    public CertificateIdListTask(Context context) {
        this.context = context;
    }

    protected TaskResult loadCertificateIds(Void... params) {
        TaskResult taskResult = new TaskResult();
        DeviceCertificateApi service = new ServiceFactory(context).getDeviceService();

        String serviceUrl = prefix + LannoTix.getDevice().getId() +  suffix;

        try {

            F_2 response = service.fetchCertificatesByUrl(serviceUrl).b();

            taskResult.setSuccess(response.f());
            taskResult.setCode(response.b());

            if (response.f()) {
                taskResult.setData(response.a());
            } else {
                taskResult.setSuccess(false);
                taskResult.setErrorMessage(response.d().toString());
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
        return this.loadCertificateIds((Void[]) objects);
    }

}
