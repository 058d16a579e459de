/*
 * Changes the stored passphrase of one certificate. The update looks the certificate up by id with
 * a SQL condition through SugarRecord, sets the new value on the record and hands the record to
 * CertKeyManager to provision. Nothing happens when no row matches.
 */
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

    public static void updateCharade(Context context, String certificateId, String newCharade) {

        String condition = StringLookup.get("", "");
        String[] certificadoId = new String[]{certificateId};
        // The id is bound as a query argument rather than joined into the condition string; when
        // several rows match, only the first one returned is changed.
        List<Certificate> certificates = SugarRecord.findWithQuery(Certificate.class, condition, certificadoId);
        Certificate certificate = null;
        if (certificates.size() > 0) {
            certificate = certificates.get(0);
        }

        if (certificate != null) {
            // The manager is built for each call from the given context, so the caller decides
            // which context it is bound to.
            CertKeyManager manager = new CertKeyManager(context);
            // The new value is set on the in-memory record before provisioning, because
            // provisionCharade reads it from the certificate it receives.
            certificate.charade = newCharade;
            manager.provisionCharade(certificate);
        }
    }

}
