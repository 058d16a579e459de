/*
 * Requests a non-expiring access token for the current device using a challenge, a PIN and an
 * installation value supplied in a map. requestToken runs on a worker thread, and the subclass
 * consumes the ApiResult, which holds the AccessTokenDTO on success, in onPostExecute.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import app.api.DeviceCertificateApi;
import app.api.ServiceFactory;
import retrofit2.Response;
import util.StringLookup;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.models.TokenCertificadoJSON;
import br.gov.tordetra.lannotix.ws.dto.AccessTokenDTO;
import com.orm.SugarRecord;

import java.util.HashMap;

public abstract class TokenRequestTask extends AsyncTask<HashMap, Void, ApiResult> {
    private Context context;

    public TokenRequestTask(final Context context) {
        this.context = context;
    }

    @Override
    protected ApiResult doInBackground(final HashMap... payload) {
        return requestToken(payload);
    }

    protected ApiResult requestToken(HashMap... payload) {
        final ApiResult result = new ApiResult();
        // The raw HashMap is treated as String to String. A missing key leaves the matching
        // request field null, and it is sent that way.
        final HashMap<String, String> params = payload[0];

        DeviceCertificateApi service = new ServiceFactory(context).getDeviceCertificateApi();
        SugarRecord device = LannoTix.getDevice();
        // The request is built inside the try, so a null map or a non-String value is caught as a
        // failed result instead of escaping the worker thread.
        try {
            final TokenCertificadoJSON request = new TokenCertificadoJSON();
            request.challenge = params.get(StringLookup.lookup("", ""));
            request.pin = params.get(StringLookup.lookup("", ""));
            request.installation = params.get(StringLookup.lookup("", ""));
            final Response<AccessTokenDTO> response = service.requestNonExpiringToken(device.getId(), request).execute();
            result.setHttpCode(response.code());
            result.setSuccessful(response.isSuccessful());
            if (result.isSuccessful()) {
                // On success data holds the AccessTokenDTO, and on failure the raw error text is
                // stored instead.
                result.setData(response.body());
            } else {
                result.setErrorBody(response.errorBody().string());
            }
        } catch (Exception e) {
            result.setSuccessful(false);
            result.setException(e);
        }
        return result;
    }
}
