package app.task;

import android.content.Context;
import android.os.AsyncTask;

import app.api.AuthenticationApi;
import app.api.ServiceFactory;
import app.http.ApiResponse;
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
        final Authentication auth = payload[0];
        AuthenticationApi service = new ServiceFactory(context).getAccountService();
        final ApiResult result = new ApiResult();
        try {
            final ApiResponse<Authentication> response = service.getSignatureAuthorization(LannoTix.getDevice().getId(), auth.getId()).execute();
            result.setSuccessful(response.isSuccessful());
            result.setHttpCode(response.getCode());
            result.setData(response.getBody());
            if (!response.isSuccessful()) {
                result.setErrorBody(response.getErrorBody().string());
            }
        } catch (IOException e) {
            result.setSuccessful(false);
            result.setException(e);
        }

        return result;
    }
}
