/*
 * Renews the device attestation on the server using an attestation token and an error code, then
 * reports the outcome to a weakly held listener as an ActionType, a message and, on success, the
 * renewal time. renewAttestation makes the blocking call on the worker thread, and deliverResult
 * maps the ApiResult on the main thread. A cancelled run is reported as ERROR carrying the logout
 * string.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.models.RenewAttestationData;
import br.gov.tordetra.lannotix.ws.dto.AtestadoAteDTO;
import br.gov.tordetra.lannotix.ws.dto.AttestationDTO;

import app.api.DeviceApi;

import com.orm.SugarRecord;

import retrofit2.Response;

import actions.ActionType;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeoutException;

public class RenewAttestationTask extends AsyncTask<RenewAttestationData, String, ApiResult> {

    private WeakReference<RenewListener> listenerRef;

    public RenewAttestationTask(RenewListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * Only params[0] is used and only IOException is caught; a non-2xx reply keeps its raw error
     * body along with the code and the HTTP message.
     */
    protected ApiResult renewAttestation(RenewAttestationData... params) {
        SugarRecord device = LannoTix.getDevice();
        RenewAttestationData data = params[0];
        ApiResult apiResult = new ApiResult();

        try {
            DeviceApi deviceService = LannoTix.getDeviceApi();
            Response<AtestadoAteDTO> response = deviceService.renewAttestation(device.getId(), new AttestationDTO(data.getAttestationToken()), data.getAttestationErrorMnemonico()).execute();
            apiResult.setSuccess(response.isSuccessful());
            apiResult.setStatusCode(response.code());
            apiResult.setMessage(response.message());

            if(response.isSuccessful()) {
                AtestadoAteDTO responseBody = response.body();
                apiResult.setData(responseBody);
            }
            else {
                apiResult.setErrorBody(response.errorBody().string());
            }
        } catch (IOException e) {
            apiResult.setSuccess(false);
            apiResult.setException(e);
        }

        return apiResult;
    }

    @Override
    protected ApiResult doInBackground(RenewAttestationData... params) {
        return renewAttestation(params);
    }

    @Override
    protected void onPostExecute(ApiResult apiResult) {
        deliverResult(apiResult);
    }

    @Override
    protected void onCancelled() {
        // Cancellation is reported as ERROR with the logout message string and a null renewal
        // time, because this listener interface has no separate cancel callback.
        Context context = LannoTix.getContext();
        super.onCancelled();
        if (listenerRef != null) {
            RenewListener listener = listenerRef.get();
            if (listener != null) {
                String logout = context.getString(R.string.login_id_logout);
                listener.onRenewResult(ActionType.ERROR, logout, null);
            }
        }
    }

    protected void deliverResult(ApiResult apiResult) {
        super.onPostExecute(apiResult);
        if (listenerRef != null && !isCancelled()) {
            Context context = LannoTix.getContext();
            RenewListener listener = listenerRef.get();
            if (listener != null) {
                // On success the returned AtestadoAteDTO supplies the renewAt value and the method
                // returns early, so the error mapping below runs only on failure.
                if(apiResult.isSuccess()) {
                    AtestadoAteDTO response = (AtestadoAteDTO) apiResult.getData();
                    listener.onRenewResult(ActionType.SUCCESS, null, response.getAtestadoAte());
                    return;
                }

                // Unlike AgoraTask there is no fallback text here, so the message is whatever
                // getErrorMessage returns; status 406 maps to NOT_ACCEPTABLE and any other status
                // to ERROR.
                String error = apiResult.getErrorMessage(context);

                //Caso especial: HTTP 406
                if(apiResult.getStatusCode() == 406) {
                    listener.onRenewResult(ActionType.NOT_ACCEPTABLE, error, null);
                }
                else {
                    listener.onRenewResult(ActionType.ERROR, error, null);
                }
            }
        }
    }

    public interface RenewListener {
        void onRenewResult(ActionType type, String message, Long renewAt);
    }

}
