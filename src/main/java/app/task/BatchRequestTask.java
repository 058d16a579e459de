/*
 * Fetches notification details in batches, making one request per notification type, and merges
 * the results into one list inside an ApiResult. The input map goes from a type key to the ids
 * wanted for that type. Each key is compared with looked-up strings to choose the endpoint. The
 * first failed or throwing request ends the loop, so the types after it are not fetched.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import retrofit2.Response;
import app.api.NotificationApi;
import app.api.ServiceFactory;
import br.gov.tordetra.lannotix.LannoTix;
import com.orm.SugarRecord;
import util.StringLookup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class BatchRequestTask extends AsyncTask<Map, Void, ApiResult> {

    private Context context;

    public BatchRequestTask(Context context) {
        this.context = context;
    }

    /**
     * Only maps[0] is read. A type with an empty id list is skipped without a request.
     */
    protected ApiResult requestBatch(Map[] maps) {
        Map<String, List<Long>> ids = maps[0];
        Set<String> types = ids.keySet();
        NotificationApi service = new ServiceFactory(context).getNotificationApi();
        ApiResult taskResult = new ApiResult();

        SugarRecord device = LannoTix.getDevice();
        Long deviceId = device.getId();

        Response response = null;

        List notifications = new ArrayList<>();

        for (String type: types) {
            List<Long> idList = ids.get(type);

            if (idList.size() <= 0) {
                continue;
            }

            try {
                if (StringLookup.lookup("", "").equals(type)) {
                    response = service.getAuthNotifications(deviceId, idList).execute();

                } else if (StringLookup.lookup("", "").equals(type)) {
                    response = service.getAppSignatureNotifications(deviceId, idList).execute();

                } else if (StringLookup.lookup("", "").equals(type)) {
                    response = service.getDriverSignatureNotifications(deviceId, idList).execute();
                }

                // After a run of successful types, success and code describe the last one. A later
                // failure sets success to false but leaves the earlier code in place.
                if (response.isSuccessful()) {
                    taskResult.setSuccess(response.isSuccessful());
                    taskResult.setCode(response.code());

                    // The body is treated as a Collection. Each type's items are appended in
                    // key-set iteration order.
                    notifications.addAll((Collection) response.body());

                } else {
                    taskResult.setSuccess(false);
                    taskResult.setErrorMessage(response.errorBody().string());
                    break;
                }

            } catch (Exception e) {
                taskResult.setSuccess(false);
                taskResult.setException(e);
                break;
            }
        }

        // Partial results survive a failure. For example, if the first type returns 3 items and
        // the second fails, data holds those 3 items while success is false. An empty list is set
        // only when nothing was gathered and the result still reports success.
        if (notifications.size() > 0) {
            taskResult.setData(notifications);
        } else if (taskResult.isSuccess()){
            taskResult.setData(new ArrayList<Object>());
        }

        return taskResult;
    }

    @Override
    protected ApiResult doInBackground(Map... objects) {
        return requestBatch(objects);
    }
}
