/*
 * Submits the driver's answer to a pending authentication, either a PIN or an access token, for
 * the current device. It reports only whether the server accepted the answer. execute(auth) runs
 * answerAuthentication on a worker thread, and the abstract class leaves the result to its
 * subclass's onPostExecute.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import app.api.AuthenticationApi;
import app.api.ServiceFactory;
import retrofit2.Response;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.models.Authentication;
import br.gov.tordetra.lannotix.models.Authentication.AnswerAccessToken;
import br.gov.tordetra.lannotix.models.Authentication.AnswerPin;

import java.io.IOException;

public abstract class AuthenticationAnswerTask extends AsyncTask<Authentication, Void, ApiResult> {
    private Context context;

    public AuthenticationAnswerTask(final Context context) {
        this.context = context;
    }

    @Override
    protected ApiResult doInBackground(final Authentication... payload) {
        return answerAuthentication(payload);
    }

    protected ApiResult answerAuthentication(final Authentication... payload) {
        final Authentication auth = payload[0];
        AuthenticationApi service = new ServiceFactory(context).getAuthenticationApi();
        final ApiResult result = new ApiResult();
        // Data is preset to false and never changed here, so callers read the outcome from the
        // successful flag, the HTTP code and any error body.
        result.setData(false);
        try {
            Response<Void> response = null;
            // The answer's runtime type picks the endpoint. Anything that is not an AnswerPin is
            // cast to AnswerAccessToken, so answer must hold one of those two types.
            if (auth.answer instanceof AnswerPin) {
                response = service.submitDriverPin(LannoTix.getDevice().getId(), auth.getId(), (AnswerPin) auth.answer).execute();
            } else {
                response = service.submitDriverAccessToken(LannoTix.getDevice().getId(), auth.getId(), (AnswerAccessToken) auth.answer).execute();
            }
            result.setSuccessful(response.isSuccessful());
            result.setHttpCode(response.code());
            if (!response.isSuccessful()) {
                result.setErrorBody(response.errorBody().string());
            }
        } catch (IOException e) {
            result.setSuccessful(false);
            result.setException(e);
        }

        return result;
    }
}
