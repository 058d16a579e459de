package app.certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import br.gov.tordetra.lannotix.Fresh;
import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.models.Device;
import br.gov.tordetra.lannotix.models.Install;
import br.gov.tordetra.lannotix.ui.activities.DeviceRemoveActivity;
import br.gov.tordetra.lannotix.ui.activities.GeralActivity;
import br.gov.tordetra.lannotix.ui.activities.RevokeSessionActivity;
import br.gov.tordetra.lannotix.ws.dto.SessoesAssinaturaDTO;

import com.orm.SugarRecord;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import prefs.Preferences;

/** J3: the certificate list from Home, the details screen that a certificate of the list opens, and its confirmations. */
@RunWith(RobolectricTestRunner.class)
public class CertificatesTest {

    private final PausedExecutorService background = new PausedExecutorService();
    private Certificate certificate;

    @Before
    public void homeWithACertificate() {
        Fresh.install();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Application app = RuntimeEnvironment.getApplication();
        // the notification permission was granted before (its name is hidden)
        shadowOf(app).grantPermissions("");
        certificate = Certificate.create("Ana");
        certificate.installation = "inst-1";
        certificate.save();
    }

    private void registeredDevice() {
        Device.create(7L, "phone", "key", "push", false, null);
        Preferences.getInstance(RuntimeEnvironment.getApplication()).setAtestadoAte(System.currentTimeMillis() + 60000);
    }

    private GeralActivity homeOpensTheList() {
        GeralActivity home = Robolectric.buildActivity(GeralActivity.class).setup().get();
        // what GeralActivity.openScreen does for the list: Home's menu asks for it under a hidden screen name, which
        // the hashed names of openScreen's switch do not match here
        home.showFragment(new CertificateListFragment(), false);
        settle();
        return home;
    }

    private void settle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            background.runAll();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theListAsksTheServerThroughTheGateAndKeepsTheStoredCertificateWhenTheRequestFails() {
        registeredDevice();
        GeralActivity home = homeOpensTheList();

        RecyclerView list = home.findViewById(R.id.certificate_list);
        SwipeRefreshLayout refresh = home.findViewById(R.id.swipeRefreshLayout);
        List<String> texts = ShownDialogs.texts();
        // the request ended in its I/O error: loading over, nothing listed, nothing deleted
        assertFalse(texts.contains(home.getString(R.string.obtendo_listar_certificados)));
        assertFalse(refresh.isRefreshing());
        assertNull(list.getAdapter());
        assertEquals(1, SugarRecord.count(Certificate.class));
        // the list's three receivers share the hidden action, so the gate's answer also opened the fingerprint's revoke dialog
        assertTrue(texts.contains(home.getString(R.string.biometria_revogada)));
    }

    @Test
    public void anUnregisteredDeviceIsRefusedBeforeAnyRequest() {
        GeralActivity home = homeOpensTheList();

        List<String> texts = ShownDialogs.texts();
        assertTrue(texts.contains(home.getString(R.string.failure)));
        assertFalse(texts.contains(home.getString(R.string.obtendo_listar_certificados)));
        assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
    }

    @Test
    public void theDetailsStopAtTheirHiddenArgumentKeysWhereThePositionOverwritesTheCertificateId() {
        registeredDevice();
        GeralActivity home = Robolectric.buildActivity(GeralActivity.class).setup().get();
        settle();

        // what the list's item tap calls
        home.openCertificate(certificate, 3);
        assertThrows(NullPointerException.class, () -> shadowOf(Looper.getMainLooper()).idle());
    }

    @Test
    public void theUnlinkAndRevokeConfirmationsStopAtTheirHiddenExtraKeysWhereTheLastExtraIsReadAsTheCertificate() {
        Application app = RuntimeEnvironment.getApplication();
        Install install = new Install();
        install.device = new Device();
        install.device.name = "tablet";
        install.date = new Date();
        // as the details' action mode starts them (tab 0: unlink a device, tab 2: revoke a signing session)
        Intent unlink = new Intent(app, DeviceRemoveActivity.class);
        unlink.putExtra("", certificate);
        unlink.putExtra("", install);
        unlink.putExtra("", 0);
        Intent revoke = new Intent(app, RevokeSessionActivity.class);
        revoke.putExtra("", certificate);
        revoke.putExtra("", new SessoesAssinaturaDTO());

        assertThrows(ClassCastException.class, () -> Robolectric.buildActivity(DeviceRemoveActivity.class, unlink).setup());
        assertThrows(ClassCastException.class, () -> Robolectric.buildActivity(RevokeSessionActivity.class, revoke).setup());
    }
}
