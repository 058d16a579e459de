package app.certificate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import br.gov.tordetra.lannotix.Fresh;
import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.ui.activities.GeralActivity;
import br.gov.tordetra.lannotix.ui.activities.TutorialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J8 in the first run: the tutorial's page that links a computer (ui.ComputerEditFragment). */
@RunWith(RobolectricTestRunner.class)
public class ComputerScanPageTest {

    private TutorialActivity tutorial;

    @Before
    public void tutorialAtTheComputerPage() {
        Fresh.install();
        tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        // the issuance pages hand over as they do when a certificate is issued (no server answers here, so the
        // issuance itself cannot get this far): the emission, the saved certificate, then the PIN option
        tutorial.onCertificateReady(Certificate.createEmission("Maria", "ABC123", 1234L, "senha123", "12345678", ""), null, null);
        tutorial.saveCertificate(Certificate.create("Maria"));
        tutorial.onPinOptionChosen();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePageAsksTheScannerAndGoesOnToHome() {
        tutorial.findViewById(R.id.scanButton).performClick();
        ShadowActivity.IntentForResult scanner = shadowOf(tutorial).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scanner.intent.getAction());
        shadowOf(tutorial).receiveResult(scanner.intent, Activity.RESULT_CANCELED, null);
        assertEquals(tutorial.getString(R.string.computer_scan_cancelled), ShadowToast.getTextOfLatestToast());

        tutorial.findViewById(R.id.certificateSelectedNextOneButton).performClick();
        Intent home = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(GeralActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
