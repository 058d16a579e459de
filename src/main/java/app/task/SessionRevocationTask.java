/*
 * Revokes one or more sessions of the current device on the server, in order, from a background
 * thread, and returns an ApiResult for a subclass to handle.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.models.SessionRevocationRequest;

import app.api.SessionApi;
import app.api.ServiceFactory;

import retrofit2.Response;

public abstract class SessionRevocationTask extends AsyncTask<SessionRevocationRequest, String, ApiResult> {

    private Context context;

    public SessionRevocationTask(Context context) {
        this.context = context;
    }

    @Override
    protected ApiResult doInBackground(SessionRevocationRequest... params) {
        return revokeSessions(params);
    }

    protected ApiResult revokeSessions(SessionRevocationRequest ... params) {
        SessionApi sessionApi = new ServiceFactory(context).getSessionApi();
        Long deviceId = LannoTix.getDevice().getId();
        ApiResult apiResult = new ApiResult();

        // The outcome is carried in data as a Boolean, not in the success flag or the status code.
        // The loop stops at the first failure, so data is TRUE only when every request succeeded.
        // For example, with three requests and the second rejected, the third is never sent and
        // data is FALSE with that error body. With no requests, data is never set.
        for(SessionRevocationRequest request : params) {
            try {
                Response<Void> response;
                // isAccessToken selects revokeSessionWithToken; otherwise the plain revoke call is
                // used with the same device id, session id and secret.
                if(request.isAccessToken) {
                    response = sessionApi.revokeSessionWithToken(deviceId, request.sessionId, request.secret).execute();
                }
                else {
                    response = sessionApi.revokeSession(deviceId, request.sessionId, request.secret).execute();
                }
                apiResult.setData(response.isSuccessful());
                if(!response.isSuccessful()) {
                    String error = response.errorBody().string();
                    apiResult.setErrorBody(error);
                    break;
                }
            } catch (Exception e) {
                apiResult.setData(Boolean.FALSE);
                apiResult.setException(e);
                break;
            }
        }

        return apiResult;
    }

}
