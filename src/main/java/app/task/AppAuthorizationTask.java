/*
 * Sends an app authorization request for the current device on a background thread and packs the
 * HTTP outcome into an ApiResult. The class is abstract and does not override onPostExecute, so a
 * caller must subclass it and receives the ApiResult there after execute(map) runs authorizeApp
 * off the UI thread. A network failure becomes an Error with a localized network message, so
 * callers get a readable message even when no HTTP response exists.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import app.api.BrowserAuthorizationApi;
import app.api.ServiceFactory;
import retrofit2.Response;
import util.StringLookup;
import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.models.AuthorizeAppJSON;
import br.gov.tordetra.lannotix.models.Error;
import com.orm.SugarRecord;

import java.io.IOException;
import java.util.Map;

public abstract class AppAuthorizationTask extends AsyncTask<Map, Void, ApiResult> {
    private Context context;

    public AppAuthorizationTask(final Context context) {
        this.context = context;
    }

    @Override
    protected ApiResult doInBackground(final Map... payload) {
        return authorizeApp(payload);
    }

    protected ApiResult authorizeApp(final Map... payload) {
        final SugarRecord device = LannoTix.getDevice();
        // Only the first map is read, and it is used as the request parameters. An empty payload
        // throws before any request is sent.
        Map<String, String> params = payload[0];
        BrowserAuthorizationApi service = new ServiceFactory(context).getBrowserAuthorizationApi();
        final ApiResult apiResult = new ApiResult();
        try {
            final Response<AuthorizeAppJSON> response = service.requestAuthorization(device.getId(), params).execute();
            apiResult.setSuccessful(response.isSuccessful());
            apiResult.setHttpCode(response.code());
            // Headers are kept on both success and failure, so callers can inspect them whatever
            // the status code.
            apiResult.setHeaders(response.headers());
            if (response.isSuccessful()) {
                apiResult.setData(response.body());
            } else {
                // Retrofit leaves body null for unsuccessful responses, so the raw error text is
                // stored for later parsing instead.
                apiResult.setErrorBody(response.errorBody().string());
            }
        } catch (IOException e) {
            final Error error = new Error();
            // The error code comes from StringLookup and the message from string resources, which
            // gives a network failure the same Error shape a server error would have.
            error.code = StringLookup.lookup("", "");
            error.message = context.getString(R.string.app_error_network_status);
            apiResult.setSuccessful(false);
            apiResult.setException(e);
            apiResult.setError(error);
        }
        return apiResult;
    }
}
