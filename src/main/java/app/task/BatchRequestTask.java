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

    protected ApiResult requestBatch(Map[] maps) {
        Map<String, List<Long>> ids = maps[0];
        Set<String> concerns = ids.keySet();
        NotificationApi service = new ServiceFactory(context).getNotificationApi();
        ApiResult taskResult = new ApiResult();

        SugarRecord dev = LannoTix.getDevice();
        Long accountId = dev.getId();

        Response nr = null;

        List notifications = new ArrayList<>();

        for (String concern: concerns) {
            List<Long> idList = ids.get(concern);

            if (idList.size() <= 0) {
                continue;
            }

            try {
                if (StringLookup.lookup("", "").equals(concern)) {
                    nr = service.getAuthNotifications(accountId, idList).execute();

                } else if (StringLookup.lookup("", "").equals(concern)) {
                    nr = service.getAppSignatureNotifications(accountId, idList).execute();

                } else if (StringLookup.lookup("", "").equals(concern)) {
                    nr = service.getDriverSignatureNotifications(accountId, idList).execute();
                }

                if (nr.isSuccessful()) {
                    taskResult.setSuccess(nr.isSuccessful());
                    taskResult.setCode(nr.code());

                    notifications.addAll((Collection) nr.body());

                } else {
                    taskResult.setSuccess(false);
                    taskResult.setErrorMessage(nr.errorBody().string());
                    break;
                }

            } catch (Exception e) {
                taskResult.setSuccess(false);
                taskResult.setException(e);
                break;
            }
        }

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
