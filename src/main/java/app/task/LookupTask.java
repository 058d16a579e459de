package app.task;

import android.content.Context;
import android.os.AsyncTask;

import H8.F_2;
import app.api.BrowserAuthorizationApi;
import app.api.ServiceFactory;
import br.gov.tordetra.lannotix.LannoTix;
import util.StringLookup;

import java.io.IOException;

import com.orm.SugarRecord;

public abstract class LookupTask extends AsyncTask {

    Context context;

    public LookupTask(Context context) {
        this.context = context;

    }

    protected TaskResult requestByCode(String... params) {
        SugarRecord device = LannoTix.getDevice();
        BrowserAuthorizationApi service = new ServiceFactory(context).getSignService();
        TaskResult taskResult = new TaskResult();

        try {
            String code = params[0];

            Long id = device.getId();

            F_2 r = service.denyAuthorization(code, id).b();

            taskResult.setCode(r.b());
            taskResult.setSuccess(r.f());

            if (!r.f()) {
                String message = r.d().string();
                taskResult.setErrorMessage(message);
            }

            return taskResult;

        } catch (IOException e) {

            br.gov.tordetra.lannotix.models.Error error = new br.gov.tordetra.lannotix.models.Error();
            error.code = StringLookup.lookup("", "");
            // string resource with the error message shown to the user
            error.message = context.getString(2131821260);

            taskResult.setSuccess(false);
            taskResult.setException(e);
            taskResult.setError(error);

            return taskResult;
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return requestByCode((String[]) objects);
    }
}
