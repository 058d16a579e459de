/*
 * Lists the computers linked to the current device and returns them in an ApiResult for an
 * abstract subclass to handle. Because the AsyncTask uses raw types, doInBackground casts its
 * first argument to Context.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import retrofit2.Response;
import app.api.ComputerApi;
import app.api.ServiceFactory;
import br.gov.tordetra.lannotix.LannoTix;
import com.orm.SugarRecord;

public abstract class ComputerListTask extends AsyncTask {

    private Context context;

    public ComputerListTask(Context context) {
        this.context = context;
    }

    /**
     * The contexts argument is not used; the constructor's context builds the service. Catching
     * Exception means any failure in the try, including a missing device record, comes back as
     * success false with the exception attached.
     */
    protected ApiResult loadComputers(Context... contexts) {

        ApiResult taskResult = new ApiResult();
        ComputerApi service = new ServiceFactory(context).getComputerApi();

        try {
            SugarRecord device = LannoTix.getDevice();
            Long deviceId = device.getId();

            Response response = service.listComputers(deviceId).execute();

            taskResult.setSuccess(response.isSuccessful());
            taskResult.setCode(response.code());

            if (response.isSuccessful()) {
                taskResult.setData(response.body());
            } else {
                taskResult.setSuccess(false);
                taskResult.setErrorMessage(response.errorBody().string());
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
        // The caller must pass a Context first, or this cast fails before any request is made.
        return loadComputers((Context) objects[0]);
    }



}
