package app.task;

import android.content.Context;
import android.os.AsyncTask;

import H8.F_2;
import app.api.DeviceApi;
import app.api.ServiceFactory;
import br.gov.tordetra.lannotix.models.DeviceRegistrationWithCredentialData;
import br.gov.tordetra.lannotix.models.EmissaoCertificado;
import br.gov.tordetra.lannotix.ws.dto.DispositivoCadastroDTO;
import br.gov.tordetra.lannotix.ws.dto.EmissaoComDispositivoDTO;

import java.io.IOException;

public abstract class DeviceRegistrationTask extends AsyncTask {

    Context context;

    public DeviceRegistrationTask(Context context) {
        this.context = context;
    }

    protected TaskResult registerDevice(DeviceRegistrationWithCredentialData... data) {
        DeviceApi service = new ServiceFactory(context).getPaymentService();
        TaskResult taskResult = new TaskResult();

        try {
            DeviceRegistrationWithCredentialData registro = data[0];

            DispositivoCadastroDTO cadastro = new DispositivoCadastroDTO(registro.getDeviceName(),
                    registro.getPublicKey(), registro.getPushId(), registro.getPlataform(), registro.getAttestationToken(),
                    registro.getRooted());
            EmissaoCertificado cert = new EmissaoCertificado(registro.getAccessCode(), registro.getPassword(), registro.getReferenceNumber());

            EmissaoComDispositivoDTO emissao = new EmissaoComDispositivoDTO(cert, cadastro);

            F_2 r = service.registerDeviceWithCertificate(emissao, registro.getAttestationErrorMnemonico()).b();

            taskResult.setCode(r.b());
            taskResult.setSuccess(r.f());
            taskResult.setData(r.a());

            if (!r.f()) {
                String message = r.d().string();
                taskResult.setErrorMessage(message);
            }

            return taskResult;

        } catch (IOException e) {
            taskResult.setSuccess(false);
            taskResult.setException(e);
            return taskResult;
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return this.registerDevice((DeviceRegistrationWithCredentialData[]) objects);
    }

}
