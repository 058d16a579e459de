package app.task;

import android.content.Context;
import android.os.AsyncTask;

import H8.F_2;
import app.api.ComputerApi;
import app.api.ServiceFactory;
import br.gov.tordetra.lannotix.LannoTix;
import com.orm.SugarRecord;

public abstract class CertificateListLoadTask extends AsyncTask {

    private Context context;

    public CertificateListLoadTask(Context context) {
        this.context = context;
    }

    protected TaskResult loadCertificates(Context... contexts) {

        TaskResult taskResult = new TaskResult();
        ComputerApi service = new ServiceFactory(context).getCertificateService();

        try {
            SugarRecord dev = LannoTix.getDevice();
            Long accountId = dev.getId();

            F_2 response = service.listComputers(accountId).b();

            taskResult.setSuccess(response.f());
            taskResult.setCode(response.b());

            if (response.f()) {
                taskResult.setData(response.a());
            } else {
                taskResult.setSuccess(false);
                taskResult.setErrorMessage(response.d().toString());
            }

            return taskResult;

        } catch (Exception e) {
            taskResult.setSuccess(false);
            taskResult.setException(e);
            return taskResult;
        }

    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadCertificates((Context[]) objects);
    }



}
