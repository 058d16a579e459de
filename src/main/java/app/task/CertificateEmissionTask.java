/*
 * Asks the server to issue a certificate for the current device. When the request succeeds, it
 * hands the certificate to CertKeyManager before returning it. execute(emission) runs
 * emitCertificate in the background, and the abstract class leaves the ApiResult to its subclass's
 * onPostExecute.
 */
package app.task;

import android.content.Context;
import android.os.AsyncTask;

import app.api.DeviceCertificateApi;
import app.api.ServiceFactory;
import retrofit2.Response;
import app.security.CertKeyManager;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.models.Certificate;

import java.io.IOException;

public abstract class CertificateEmissionTask extends AsyncTask<Certificate.Emission, Void, ApiResult> {
    private Context context;

    public CertificateEmissionTask(final Context context) {
        this.context = context;
    }

    @Override
    protected ApiResult doInBackground(final Certificate.Emission... payload) {
        return emitCertificate(payload);
    }

    protected ApiResult emitCertificate(final Certificate.Emission... payload) {
        final ApiResult result = new ApiResult();
        // Only the first emission is sent. An empty payload throws before the service is built.
        final Certificate.Emission emission = payload[0];
        DeviceCertificateApi service = new ServiceFactory(context).getDeviceCertificateApi();
        try {
            final Response<Certificate> response = service.emitCertificate(LannoTix.getDevice().getId(), emission).execute();
            result.setHttpCode(response.code());
            result.setSuccessful(response.isSuccessful());
            if (response.isSuccessful()) {
                final Certificate certificate = response.body();
                // Provisioning runs before data is set. If it throws IOException, the catch marks
                // the result unsuccessful while the HTTP code, for example 200, stays recorded.
                new CertKeyManager(context).provisionCharade(certificate);
                result.setData(certificate);
            } else {
                result.setErrorBody(response.errorBody().string());
            }
        } catch (IOException e) {
            result.setSuccessful(false);
            result.setException(e);
        }

        return result;
    }
}
