package app.task;

import android.content.Context;
import android.os.AsyncTask;

import retrofit2.Response;
import app.api.BrowserAuthorizationApi;
import app.api.ServiceFactory;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.models.BrowserCredential;

/**
 * Confirms a browser login with the certificate PIN or access token (login-otp endpoints); the result data is the
 * server's answer.
 */
public abstract class CredentialTask extends AsyncTask {

    Context context;

    public CredentialTask(Context context) {
        this.context = context;
    }

    protected ApiResult sendCredential(BrowserCredential credential) {
        BrowserAuthorizationApi service = new ServiceFactory(context).getBrowserAuthorizationApi();
        ApiResult taskResult = new ApiResult();

        try {
            Long deviceId = LannoTix.getDevice().getId();

            Response<String> response;
            if (credential instanceof BrowserCredential.BrowserCredentialPin) {
                response = service.loginWithOtpPin(deviceId, (BrowserCredential.BrowserCredentialPin) credential).execute();
            } else {
                response = service.loginWithOtpToken(deviceId, (BrowserCredential.BrowserCredentialAccessToken) credential).execute();
            }

            taskResult.setCode(response.code());
            taskResult.setSuccess(response.isSuccessful());

            if (response.isSuccessful()) {
                taskResult.setData(response.body());
            } else {
                taskResult.setErrorBody(response.errorBody().string());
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
        return sendCredential((BrowserCredential) objects[0]);
    }
}
