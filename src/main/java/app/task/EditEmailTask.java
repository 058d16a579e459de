package app.task;

import android.content.Context;
import android.os.AsyncTask;

import H8.F_2;
import app.api.DeviceCertificateApi;
import app.api.ServiceFactory;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.ws.dto.EditEmailDTO;

import java.io.IOException;

public abstract class EditEmailTask extends AsyncTask<Object, Void, TaskResult> {

    private Context context;

    public EditEmailTask(Context context) {
        this.context = context;
    }

    @Override
    protected TaskResult doInBackground(Object... objects) {

        Long certId = (Long) objects[0];
        EditEmailDTO editEmailDTO = (EditEmailDTO) objects[1];

        DeviceCertificateApi service = new ServiceFactory(context).getDeviceService();
        TaskResult taskResult = new TaskResult();

        try {
            F_2 response;

            if (editEmailDTO instanceof EditEmailDTO.EditEmailPinDTO) {
                response = service.submitRecoveryEmailPin(LannoTix.getDevice().getId(), certId, (EditEmailDTO.EditEmailPinDTO) editEmailDTO).b();

            } else {
                response = service.submitRecoveryEmailToken(LannoTix.getDevice().getId(), certId, (EditEmailDTO.EditEmailAccessTokenDTO) editEmailDTO).b();
            }

            taskResult.setCode(response.b());
            taskResult.setSuccess(response.f());
            taskResult.setData(response.a());

            if (!response.f()) {
                taskResult.setErrorMessage(response.d().string());
            }

            return taskResult;

        } catch (IOException e) {
            taskResult.setSuccess(false);
            taskResult.setException(e);
            return taskResult;
        }
    }
}
