/*
 * Fetches the current state of a signature authorization by its id for the current device, so a
 * caller can poll it. fetchAuthentication runs on the worker thread, and the subclass consumes the
 * ApiResult in onPostExecute.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import app.api.AuthenticationApi;
import app.api.ServiceFactory;
import retrofit2.Response;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.models.Authentication;

import java.io.IOException;

public abstract class AuthenticationStatusTask extends AsyncTask<Authentication, Void, ApiResult> {
    private Context context;

    public AuthenticationStatusTask(final Context context) {
        this.context = context;
    }

    @Override
    protected ApiResult doInBackground(final Authentication... payload) {
        return fetchAuthentication(payload);
    }

    protected ApiResult fetchAuthentication(final Authentication... payload) {
        // Only the id of payload[0] is sent. The returned Authentication is a new object from the
        // server, not the one passed in.
        final Authentication auth = payload[0];
        AuthenticationApi service = new ServiceFactory(context).getAuthenticationApi();
        final ApiResult result = new ApiResult();
        try {
            final Response<Authentication> response = service.getSignatureAuthorization(LannoTix.getDevice().getId(), auth.getId()).execute();
            result.setSuccessful(response.isSuccessful());
            result.setHttpCode(response.code());
            // The body is stored even on failure, where Retrofit returns null. Data is therefore
            // only meaningful when the result is successful.
            result.setData(response.body());
            if (!response.isSuccessful()) {
                result.setErrorBody(response.errorBody().string());
            }
        } catch (IOException e) {
            result.setSuccessful(false);
            result.setException(e);
        }

        return result;
    }
}
