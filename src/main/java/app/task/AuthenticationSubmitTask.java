/*
 * Sends a third party's decision on an authentication or signature request for the current device.
 * The request's type chooses between the auth and signature endpoint families. Within each family,
 * the authorized flag chooses between answering with a PIN or access token and updating the OTP.
 * Like the other context-based tasks, it is abstract, runs submitAuthentication on a worker thread
 * and leaves the result to its subclass's onPostExecute.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import app.api.AuthenticationApi;
import app.api.ServiceFactory;
import retrofit2.Response;
import util.StringLookup;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.models.Authentication;
import br.gov.tordetra.lannotix.models.Authentication.AnswerThirdPartAccessToken;
import br.gov.tordetra.lannotix.models.Authentication.AnswerThirdPartPin;

import java.io.IOException;

public abstract class AuthenticationSubmitTask extends AsyncTask<Authentication, Void, ApiResult> {
    private Context context;

    public AuthenticationSubmitTask(final Context context) {
        this.context = context;
    }

    @Override
    protected ApiResult doInBackground(final Authentication... payload) {
        return submitAuthentication(payload);
    }

    protected ApiResult submitAuthentication(final Authentication... payload) {
        final Authentication auth = payload[0];
        AuthenticationApi service = new ServiceFactory(context).getAuthenticationApi();
        final ApiResult result = new ApiResult();
        // Data stays false on every path. The outcome is carried by the successful flag, the HTTP
        // code and the error body.
        result.setData(false);
        try {
            Response<Void> response = null;
            // The looked-up constant is the receiver of equals, so a null auth.type falls to the
            // signature branch instead of throwing.
            if (StringLookup.lookup("", "").equals(auth.type)) {
                if (auth.authorized) {
                    // Authorized requests carry answerThirdPart. Any answer that is not an
                    // AnswerThirdPartPin is cast to AnswerThirdPartAccessToken.
                    if (auth.answerThirdPart instanceof AnswerThirdPartPin) {
                        response = service.submitAuthPin(LannoTix.getDevice().getId(), auth.getId(), (AnswerThirdPartPin) auth.answerThirdPart).execute();
                    } else {
                        response = service.submitAuthAccessToken(LannoTix.getDevice().getId(), auth.getId(), (AnswerThirdPartAccessToken) auth.answerThirdPart).execute();
                    }
                } else {
                    // When not authorized, only auth.otp is sent and answerThirdPart is not read.
                    response = service.updateAuthOtp(LannoTix.getDevice().getId(), auth.getId(), auth.otp).execute();
                }
            } else {
                if (auth.authorized) {
                    if (auth.answerThirdPart instanceof AnswerThirdPartPin) {
                        response = service.submitSignaturePin(LannoTix.getDevice().getId(), auth.getId(), (AnswerThirdPartPin) auth.answerThirdPart).execute();
                    } else {
                        response = service.submitSignatureAccessToken(LannoTix.getDevice().getId(), auth.getId(), (AnswerThirdPartAccessToken) auth.answerThirdPart).execute();
                    }
                } else {
                    // For example, a signature request with authorized false and an otp set goes
                    // to updateSignatureOtp, and no PIN or token endpoint is called.
                    response = service.updateSignatureOtp(LannoTix.getDevice().getId(), auth.getId(), auth.otp).execute();
                }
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
