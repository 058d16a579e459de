/*
 * Asks the server, on behalf of the current device, to unlink each given device in order, stopping
 * at the first failure. Each Unlink chooses the token endpoint or the plain endpoint. The Boolean
 * outcome is stored in the result's data, which the subclass reads in onPostExecute.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import app.api.DeviceApi;
import app.api.ServiceFactory;
import retrofit2.Response;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.models.Unlink;
import com.orm.SugarRecord;

public abstract class DeviceUnlinkTask extends AsyncTask<Unlink, Void, ApiResult> {
    private Context context;

    public DeviceUnlinkTask(final Context context) {
        this.context = context;
    }

    @Override
    protected ApiResult doInBackground(final Unlink... payload) {
        return unlinkDevices(payload);
    }

    protected ApiResult unlinkDevices(final Unlink... unlinks) {
        DeviceApi service = new ServiceFactory(context).getDeviceApi();
        final SugarRecord device = LannoTix.getDevice();
        final ApiResult result = new ApiResult();
        // Requests are sent one at a time in argument order. With no arguments, nothing is sent
        // and the result is returned with no data set.
        for (Unlink unlink : unlinks) {
            try {
                Response<Void> response = null;
                if (unlink.isAccessToken) {
                    response = service.unlinkDeviceWithToken(device.getId(), unlink.certificate, unlink.device, unlink.secret).execute();
                } else {
                    response = service.unlinkDevice(device.getId(), unlink.certificate, unlink.device, unlink.secret).execute();
                }
                // Data is overwritten on each pass, so after the loop it holds the outcome of the
                // last unlink attempted. For example, with three unlinks where the second fails,
                // data is false and the third is never sent.
                result.setData(response.isSuccessful());
                if (!response.isSuccessful()) {
                    result.setErrorBody(response.errorBody().string());
                    break;
                }
            } catch (Exception e) {
                // Any exception also stops the loop, so later unlinks are skipped and the
                // exception stays attached for the caller.
                result.setData(false);
                result.setException(e);
                break;
            }
        }
        return result;
    }
}
