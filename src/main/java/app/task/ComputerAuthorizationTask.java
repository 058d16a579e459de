/*
 * Authorizes a computer for the current device and returns the computer record taken from the
 * server's authorization response. authorizeComputer runs on a worker thread, and the abstract
 * class leaves the result to its subclass's onPostExecute.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import app.api.ComputerApi;
import app.api.ServiceFactory;
import retrofit2.Response;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.models.Authorization;
import br.gov.tordetra.lannotix.models.Computer;

public abstract class ComputerAuthorizationTask extends AsyncTask<Computer, Void, ApiResult> {
    private Context context;

    public ComputerAuthorizationTask(final Context context) {
        this.context = context;
    }

    @Override
    protected ApiResult doInBackground(final Computer... payload) {
        return authorizeComputer(payload);
    }

    protected ApiResult authorizeComputer(final Computer... payload) {
        ComputerApi service = new ServiceFactory(context).getComputerApi();
        final ApiResult result = new ApiResult();
        try {
            // Only payload[0] is sent, so an empty payload throws inside the try and ends as a
            // failed result.
            final Response<Authorization> response = service.authorizeComputer(LannoTix.getDevice().getId(), payload[0]).execute();
            result.setSuccessful(response.isSuccessful());
            result.setHttpCode(response.code());
            if (response.isSuccessful()) {
                // Only the nested computer is kept. A null body throws NullPointerException, which
                // the broad catch turns into an unsuccessful result.
                result.setData(response.body().computer);
            } else {
                result.setErrorBody(response.errorBody().string());
            }
        } catch (Exception e) {
            result.setSuccessful(false);
            result.setException(e);
        }
        return result;
    }
}
