/*
 * Fetches one page of transactions for a certificate on the current device and returns the body
 * together with the response headers.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import retrofit2.Response;
import app.api.ServiceFactory;
import app.api.TransactionApi;
import br.gov.tordetra.lannotix.LannoTix;

import java.io.IOException;

public abstract class TransactionsTask extends AsyncTask<Long, Void, ApiResult> {

    private Context context;

    public TransactionsTask(Context context) {
        this.context = context;
    }

    protected ApiResult requestTransactions(Long... params) {

        TransactionApi service = new ServiceFactory(context).getTransactionApi();
        ApiResult taskResult = new ApiResult();

        try {
            // Arguments are positional: params[0] is the certificate id and params[1] the page.
            // Passing fewer than two throws ArrayIndexOutOfBoundsException, which the IOException
            // handler does not catch.
            Long certId = params[0];
            Long page = params[1];

            Response response = service.getTransactions(LannoTix.getDevice().getId(), certId, page).execute();

            taskResult.setCode(response.code());
            taskResult.setSuccess(response.isSuccessful());
            taskResult.setData(response.body());
            // The headers are kept for the caller along with the body, on success and on failure
            // alike.
            taskResult.setHeaders(response.headers());

            if (!response.isSuccessful()) {
                taskResult.setErrorMessage(response.errorBody().string());
            }

            return taskResult;

        } catch (IOException e) {

            taskResult.setSuccess(false);
            taskResult.setException(e);
            return taskResult;
        }
    }

    @Override
    protected ApiResult doInBackground(Long... objects) {
        return requestTransactions(objects);
    }
}
