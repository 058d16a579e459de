/*
 * Sends a legacy registration for the current device. On success, it stores the returned
 * atestadoAte value and the registered flag in Preferences. registerLegacy runs in the background,
 * then showResult runs on the UI thread. showResult reports an ActionType and a message to a
 * weakly held listener, or shows a Toast when the listener is gone. Cancellation is reported to
 * the listener as a generic web service error.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import app.api.DeviceApi;
import retrofit2.Response;
import actions.ActionType;
import prefs.Preferences;
import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.ws.dto.AtestadoAteDTO;
import br.gov.tordetra.lannotix.ws.dto.CadastroLegadoDTO;
import com.orm.SugarRecord;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeoutException;

public class LegacyRegistrationTask extends AsyncTask<CadastroLegadoDTO, Void, ApiResult> {
    /**
     * A weak reference lets the listener be collected while the request runs. A null from get() is
     * checked before each callback.
     */
    private WeakReference<LegacyRegistrationCallback> listenerRef;

    public LegacyRegistrationTask(final LegacyRegistrationCallback listener) {
        listenerRef = new WeakReference<>(listener);
    }

    @Override
    protected ApiResult doInBackground(final CadastroLegadoDTO... payload) {
        return registerLegacy(payload);
    }


    @Override
    protected void onPostExecute(final ApiResult result) {
        showResult(result);
    }

    @Override
    protected void onCancelled() {
        // The context comes from LannoTix because this task holds none. The listener gets ERROR
        // with the generic web service message, so the action alone does not tell cancellation
        // apart from a failed request.
        Context context = LannoTix.getContext();
        super.onCancelled();
        if (listenerRef != null) {
            final LegacyRegistrationCallback listener = listenerRef.get();
            if (listener != null) {
                listener.onResult(ActionType.ERROR, context.getString(R.string.app_error_webservice));
            }
        }
    }

    protected ApiResult registerLegacy(final CadastroLegadoDTO... payload) {
        final ApiResult apiResult = new ApiResult();
        final DeviceApi service = LannoTix.getDeviceApi();
        final SugarRecord device = LannoTix.getDevice();
        // Only the first DTO is sent. An empty payload throws before the request.
        final CadastroLegadoDTO legacyRegistration = payload[0];

        try {
            final Response<AtestadoAteDTO> response = service.updateLegacyRegistration(device.getId(), legacyRegistration).execute();
            apiResult.setSuccessful(response.isSuccessful());
            apiResult.setHttpCode(response.code());
            apiResult.setHeaders(response.headers());
            if (response.isSuccessful()) {
                apiResult.setData(response.body());
            } else {
                apiResult.setErrorBody(response.errorBody().string());
            }
        } catch (IOException e) {
            apiResult.setSuccessful(false);
            apiResult.setException(e);
        }
        return apiResult;
    }

    /**
     * Runs from onPostExecute on the UI thread, so the Toast and the Preferences writes both
     * happen there.
     */
    protected void showResult(ApiResult result) {
        Context context = LannoTix.getContext();
        final LegacyRegistrationCallback listener = listenerRef.get();

        if (result.isSuccessful()) {
            // A successful result must carry an AtestadoAteDTO body. Its value is stored as-is
            // before the registered flag is set to true.
            final AtestadoAteDTO body = (AtestadoAteDTO) result.getData();
            final Long atestadoAteMillis = body.getAtestadoAte();
            Preferences.getInstance(context).setAtestadoAte(atestadoAteMillis);
            Preferences.getInstance(context).setRegistered(true);
            if (listener != null) {
                listener.onResult(ActionType.SUCCESS, null);
            }
        } else {
            // Starts with the generic message and replaces it only when the error body yields a
            // non-null message.
            String errorMessage = context.getString(R.string.app_error_webservice);
            if (result.hasErrorBody()) {
                final String errorMessageBody = result.getErrorMessage(context);
                if (errorMessageBody != null) {
                    errorMessage = errorMessageBody;
                }
            }
            if (listener != null) {
                // 406 Not Acceptable
                if (result.getHttpCode() == 406) {
                    listener.onResult(ActionType.NOT_ACCEPTABLE, errorMessage);
                } else {
                    listener.onResult(ActionType.ERROR, errorMessage);
                }
            } else {
                // Without a listener the message is still shown as a short Toast, but the
                // NOT_ACCEPTABLE case is no longer told apart.
                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * errorMessage is null with SUCCESS and is a non-null message with ERROR or NOT_ACCEPTABLE,
     * including on cancellation.
     */
    public interface LegacyRegistrationCallback {
        void onResult(final ActionType action, String errorMessage);
    }
}
