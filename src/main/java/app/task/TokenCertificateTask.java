package app.task;

import android.content.Context;
import android.os.AsyncTask;

import H8.F_2;
import app.api.DeviceCertificateApi;
import app.api.ServiceFactory;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.models.TokenCertificadoJSON;
import util.StringLookup;

import java.util.HashMap;

import com.orm.SugarRecord;

public abstract class TokenCertificateTask extends AsyncTask {

    private Context context;

    public TokenCertificateTask(Context context) {
        this.context = context;
    }

    protected TaskResult requestToken(HashMap... params) {
        TaskResult taskResult = new TaskResult();

        HashMap<String, String> paramMap = params[0];
        DeviceCertificateApi service = new ServiceFactory(context).getDeviceService();
        SugarRecord dev = LannoTix.getDevice();

        try {
            TokenCertificadoJSON certificate = new TokenCertificadoJSON();
            certificate.challenge = paramMap.get(StringLookup.lookup("", ""));
            certificate.pin = paramMap.get(StringLookup.lookup("", ""));
            certificate.installation = paramMap.get(StringLookup.lookup("", ""));

            Long accountId = dev.getId();

            F_2 response = service.checkPin(accountId, certificate).b();

            taskResult.setCode(response.b());
            taskResult.setSuccess(response.f());

            if (!taskResult.isSuccess()) {
                String message = response.d().string();
                taskResult.setErrorMessage(message);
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
        return this.requestToken((HashMap[]) objects);
    }
}
