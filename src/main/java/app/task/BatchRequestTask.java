package app.task;

import android.content.Context;
import android.os.AsyncTask;

import H8.F_2;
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

public abstract class BatchRequestTask extends AsyncTask {

    private Context context;

    public BatchRequestTask(Context context) {
        this.context = context;
    }

    protected TaskResult requestBatch(Map[] maps) {
        Map<String, List<Long>> ids = maps[0];
        Set<String> concerns = ids.keySet();
        NotificationApi service = new ServiceFactory(context).getStatusService();
        TaskResult taskResult = new TaskResult();

        SugarRecord dev = LannoTix.getDevice();
        Long accountId = dev.getId();

        F_2 nr = null;

        List notifications = new ArrayList<>();

        for (String concern: concerns) {
            List<Long> idList = ids.get(concern);

            if (idList.size() <= 0) {
                continue;
            }

            try {
                if (StringLookup.lookup("", "").equals(concern)) {
                    nr = service.getAuthNotifications(accountId, idList).b();

                } else if (StringLookup.lookup("", "").equals(concern)) {
                    nr = service.getAppSignatureNotifications(accountId, idList).b();

                } else if (StringLookup.lookup("", "").equals(concern)) {
                    nr = service.getDriverSignatureNotifications(accountId, idList).b();
                }

                if (nr.f()) {
                    taskResult.setSuccess(nr.f());
                    taskResult.setCode(nr.b());

                    notifications.addAll((Collection) nr.a());

                } else {
                    taskResult.setSuccess(false);
                    taskResult.setErrorMessage(nr.d().toString());
                    break;
                }

            } catch (Exception e) {
                taskResult.setSuccess(false);
                taskResult.setException(e);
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
    protected Object doInBackground(Object[] objects) {
        return requestBatch((Map[]) objects);
    }
}
