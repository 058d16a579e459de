package app.api;

import android.content.BroadcastReceiver;
import android.content.Context;

import app.security.CertKeyManager;

import br.gov.tordetra.lannotix.models.Certificate;

import com.orm.SugarRecord;

import util.StringLookup;

import java.util.List;

public abstract class CertificateHelper {

    public static final String PREF_KEY_A = StringLookup.get("", "");
    public static final String PREF_KEY_B = StringLookup.get("", "");

    private static BroadcastReceiver receiver = null;

    private static Integer instanceCount = 0;
    private static androidx.appcompat.app.AlertDialog dialog = null;

    public static void updateCharade(Context context, String deviceId, String newCharade) {

        String condition = StringLookup.get("", "");
        String[] certificadoId = new String[]{deviceId};
        List<Certificate> certificadores = SugarRecord.findWithQuery(Certificate.class, condition, certificadoId);
        Certificate currentDevice = null;
        if (certificadores.size() > 0) {
            currentDevice = certificadores.get(0);
        }

        if (currentDevice != null) {
            CertKeyManager manager = new CertKeyManager(context);
            currentDevice.charade = newCharade;
            manager.provisionCharade(currentDevice);
        }
    }

}
