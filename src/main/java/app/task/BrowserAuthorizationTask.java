/*
 * Looks up the authorization info for a browser session, identified by a reference id, on behalf
 * of the current device and returns it in an ApiResult. execute(refId) runs authorizeBrowser in
 * the background, and the abstract class leaves handling of the result to its subclass's
 * onPostExecute. A network failure yields an Error with a localized network message alongside the
 * exception, in the same shape the app authorization task uses.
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
import br.gov.tordetra.lannotix.models.AuthorizeBrowserJSON;
import br.gov.tordetra.lannotix.models.Error;
import com.orm.SugarRecord;

import java.io.IOException;

public abstract class BrowserAuthorizationTask extends AsyncTask<String, Void, ApiResult> {
    private Context context;

    public BrowserAuthorizationTask(final Context context) {
        this.context = context;
    }

    @Override
    protected ApiResult doInBackground(final String... payload) {
        return authorizeBrowser(payload);
    }

    protected ApiResult authorizeBrowser(final String... payload) {
        final BrowserAuthorizationApi service = new ServiceFactory(context).getBrowserAuthorizationApi();
        final SugarRecord device = LannoTix.getDevice();
        // Only the first string is used. It is passed as the reference id ahead of the device id
        // in the request.
        final String refId = payload[0];
        final ApiResult apiResult = new ApiResult();
        try {
            final Response<AuthorizeBrowserJSON> response = service.getAuthorizationInfo(refId, device.getId()).execute();
            apiResult.setSuccessful(response.isSuccessful());
            apiResult.setHttpCode(response.code());
            // Headers are kept whatever the status, so callers can read them from the result on
            // success or failure.
            apiResult.setHeaders(response.headers());
            if (response.isSuccessful()) {
                apiResult.setData(response.body());
            } else {
                // On failure the body is null, so the raw error text is kept for later parsing.
                apiResult.setErrorBody(response.errorBody().string());
            }
        } catch (IOException e) {
            final Error error = new Error();
            // The error code comes from StringLookup and the message from string resources, so a
            // network failure gives callers an Error like a server-side one.
            error.code = StringLookup.lookup("", "");
            error.message = context.getString(R.string.app_error_network_status);
            apiResult.setSuccessful(false);
            apiResult.setException(e);
            apiResult.setError(error);
        }
        return apiResult;
    }
}
