/*
 * Sends a denial of a browser authorization for the current device through a blocking Retrofit
 * call on the AsyncTask background thread, and wraps the outcome in an ApiResult. The class is
 * abstract, so a subclass supplies the result handling. doInBackground takes the authorization
 * token as its first argument and hands it to denyAuthorization.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import retrofit2.Response;
import app.api.BrowserAuthorizationApi;
import app.api.ServiceFactory;
import br.gov.tordetra.lannotix.LannoTix;
import util.StringLookup;

import java.io.IOException;

import com.orm.SugarRecord;

public abstract class AuthorizationDenialTask extends AsyncTask {

    Context context;

    public AuthorizationDenialTask(Context context) {
        this.context = context;

    }

    /**
     * The call uses execute(), so it must stay off the main thread. A non-2xx reply keeps its HTTP
     * code and stores the raw error body text as the message.
     */
    protected ApiResult denyAuthorization(String... params) {
        SugarRecord device = LannoTix.getDevice();
        BrowserAuthorizationApi service = new ServiceFactory(context).getBrowserAuthorizationApi();
        ApiResult taskResult = new ApiResult();

        try {
            String tokenAuth = params[0];

            Long deviceId = device.getId();

            Response response = service.denyAuthorization(tokenAuth, deviceId).execute();

            taskResult.setCode(response.code());
            taskResult.setSuccess(response.isSuccessful());

            if (!response.isSuccessful()) {
                String message = response.errorBody().string();
                taskResult.setErrorMessage(message);
            }

            return taskResult;

        } catch (IOException e) {

            // A network failure sets no HTTP code. Instead an Error model with a localized message
            // is attached alongside the exception, so the caller has text to show.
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
        // Only objects[0] is read, and it is cast to String. Any other argument type fails here
        // with ClassCastException.
        return denyAuthorization((String) objects[0]);
    }
}
