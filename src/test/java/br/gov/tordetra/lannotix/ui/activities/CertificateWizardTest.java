package br.gov.tordetra.lannotix.ui.activities;

import static br.gov.tordetra.lannotix.ui.activities.IssueScreens.app;
import static br.gov.tordetra.lannotix.ui.activities.IssueScreens.dialogShows;
import static br.gov.tordetra.lannotix.ui.activities.IssueScreens.idle;
import static br.gov.tordetra.lannotix.ui.activities.IssueScreens.page;
import static br.gov.tordetra.lannotix.ui.activities.IssueScreens.registeredDevice;
import static br.gov.tordetra.lannotix.ui.activities.IssueScreens.text;
import static br.gov.tordetra.lannotix.ui.activities.IssueScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.certificate.MenuFragment;
import app.certificate.ui.CertificateEmissionFragment;
import app.certificate.ui.CertificateWizardFragment;
import app.recovery.ui.RecoveryOptionsFragment;

import br.gov.tordetra.lannotix.Fresh;
import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Certificate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** J5 from Home: the certificate wizard that Home shows for its screen id 1002. */
@RunWith(RobolectricTestRunner.class)
public class CertificateWizardTest {

    private final PausedExecutorService requests = new PausedExecutorService();

    private GeralActivity home;

    @Before
    public void freshInstall() {
        Fresh.install();
        ShadowPausedAsyncTask.overrideExecutor(requests);
    }

    /**
     * Home with a certificate, then its screen id 1002 (what EnterPersonalDataActivity and AskLivenessDetectionActivity
     * send): Home reads it on resume. It is put on Home's intent after the start, where the same (hidden, empty) key
     * would be read as a notification's.
     */
    private CertificateWizardFragment wizard() {
        registeredDevice();
        Certificate held = Certificate.create("Ana");
        held.checagemPinNecessaria = false;
        held.save();
        // notifications are allowed on this phone (the permission's name is a hidden string)
        shadowOf(app()).grantPermissions("");
        ActivityController<GeralActivity> controller = Robolectric.buildActivity(GeralActivity.class).setup();
        home = controller.get();
        controller.pause();
        home.getIntent().putExtra(GeralActivity.EXTRA_SCREEN_ID, 1002);
        controller.resume();
        idle();
        return page(home, CertificateWizardFragment.class);
    }

    @Test
    public void homesWizardReportsTheFailedDigestOfTheAccessCodeAndSendsNothing() {
        CertificateWizardFragment wizard = wizard();
        View form = page(home, CertificateEmissionFragment.class).requireView();
        type(form, R.id.referenceNumber, "123456");
        type(form, R.id.accessCode, "ABCD1234");
        type(form, R.id.password, "senha1234");

        // the digest's algorithm name is hidden, so the credential for the access code cannot be made
        form.findViewById(R.id.btn_emission_confirm).performClick();
        idle();
        assertTrue(dialogShows(R.id.dialog_title, text(R.string.login_err_service)));
        assertFalse(requests.hasQueuedTasks());
        assertEquals(0, ((ViewPager) wizard.requireView().findViewById(R.id.wizardPager)).getCurrentItem());
    }

    @Test
    public void theWizardClosesToTheMenuWhenTheCertificateIsSavedWithoutEmail() {
        CertificateWizardFragment wizard = wizard();
        wizard.onCertificateReady(Certificate.createEmission("Ana", "ABCD1234", 123456L, "senha1234", "", null), null, null);
        idle();
        wizard.getEmission().pin = "12345678";
        // what CertificatePinFragment hands to its host with the emission's answer
        wizard.saveCertificate(Certificate.create("Ana Souza"));
        idle();
        assertEquals(2, ((ViewPager) wizard.requireView().findViewById(R.id.wizardPager)).getCurrentItem());
        assertEquals(2, Certificate.count(Certificate.class));

        page(home, RecoveryOptionsFragment.class).requireView().findViewById(R.id.btn_pin_option).performClick();
        idle();
        assertNull(page(home, CertificateWizardFragment.class));
        assertNotNull(page(home, MenuFragment.class));
    }
}
