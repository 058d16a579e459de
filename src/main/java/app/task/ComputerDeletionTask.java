/*
 * Deletes one registered computer of the current device on the server from a background thread and
 * returns the HTTP outcome as an ApiResult for a subclass to handle.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.models.Computer;

import app.api.ComputerApi;
import app.api.ServiceFactory;

import retrofit2.Response;

public abstract class ComputerDeletionTask extends AsyncTask<Computer, String, ApiResult> {

    private Context context;

    public ComputerDeletionTask(Context context) {
        this.context = context;
    }

    @Override
    protected ApiResult doInBackground(Computer... params) {
        return deleteComputer(params);
    }

    /**
     * Only computers[0] is sent. Data is set to null because the delete call returns Void, and any
     * exception, not only an I/O one, is caught and marks the result as failed.
     */
    protected ApiResult deleteComputer(Computer ... computers) {
        ApiResult apiResult = new ApiResult();
        ServiceFactory serviceFactory = new ServiceFactory(context);
        ComputerApi computerApi = serviceFactory.getComputerApi();

        try {
            Response<Void> response = computerApi.deleteComputer(LannoTix.getDevice().getId(), computers[0].getId()).execute();
            apiResult.setStatusCode(response.code());
            apiResult.setSuccess(response.isSuccessful());
            apiResult.setData(null);
            if(!response.isSuccessful()) {
                String error = response.errorBody().string();
                apiResult.setErrorBody(error);
            }

        } catch (Exception e) {
            apiResult.setException(e);
            apiResult.setSuccess(false);
        }

        return apiResult;
    }

}
