/*
 * Checks a PIN for a certificate installation on the current device. The caller passes a map, and
 * the values under looked-up key strings fill the challenge, pin and installation fields of a
 * TokenCertificadoJSON request. Only the HTTP code, the success flag and any error text come back;
 * no data is set.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import retrofit2.Response;
import app.api.DeviceCertificateApi;
import app.api.ServiceFactory;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.models.TokenCertificadoJSON;
import util.StringLookup;

import java.util.HashMap;

import com.orm.SugarRecord;

public abstract class PinCheckTask extends AsyncTask<HashMap, Void, ApiResult> {

    private Context context;

    public PinCheckTask(Context context) {
        this.context = context;
    }

    protected ApiResult checkPin(HashMap... params) {
        ApiResult taskResult = new ApiResult();

        // Unchecked cast of the raw HashMap. A missing key leaves the matching request field null.
        HashMap<String, String> paramMap = params[0];
        DeviceCertificateApi service = new ServiceFactory(context).getDeviceCertificateApi();
        SugarRecord device = LannoTix.getDevice();

        try {
            TokenCertificadoJSON request = new TokenCertificadoJSON();
            request.challenge = paramMap.get(StringLookup.lookup("", ""));
            request.pin = paramMap.get(StringLookup.lookup("", ""));
            request.installation = paramMap.get(StringLookup.lookup("", ""));

            Long deviceId = device.getId();

            Response response = service.checkPin(deviceId, request).execute();

            taskResult.setCode(response.code());
            taskResult.setSuccess(response.isSuccessful());

            if (!taskResult.isSuccess()) {
                String message = response.errorBody().string();
                taskResult.setErrorMessage(message);
            }

            return taskResult;

        } catch (Exception e) {
            // Any exception becomes success false with the exception attached. This includes a
            // missing device record, because device.getId() runs inside the try.
            taskResult.setSuccess(false);
            taskResult.setException(e);
            return taskResult;
        }
    }

    @Override
    protected ApiResult doInBackground(HashMap... objects) {
        return this.checkPin(objects);
    }
}
