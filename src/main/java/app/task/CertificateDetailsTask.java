package app.task;

import android.content.Context;
import android.os.AsyncTask;

import H8.F_2;
import app.api.ServiceFactory;
import app.api.TransactionApi;
import br.gov.tordetra.lannotix.LannoTix;

import java.io.IOException;

public abstract class CertificateDetailsTask extends AsyncTask {

    private Context context;

    public CertificateDetailsTask(Context context) {
        this.context = context;
    }

    protected TaskResult requestDetails(Long... params) {

        TransactionApi service = new ServiceFactory(context).getTransactionApi();
        TaskResult taskResult = new TaskResult();

        try {
            Long certId = params[0];
            Long installationId = params[1];

            F_2 r = service.getTransactions(LannoTix.getDevice().getId(), certId, installationId).b();

            taskResult.setCode(r.b());
            taskResult.setSuccess(r.f());
            taskResult.setData(r.a());
            taskResult.setHeaders(r.e());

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
        return requestDetails((Long[]) objects);
    }
}
