package br.gov.tordetra.lannotix.ui.activities;

import static br.gov.tordetra.lannotix.ui.activities.IssueScreens.app;
import static br.gov.tordetra.lannotix.ui.activities.IssueScreens.dialog;
import static br.gov.tordetra.lannotix.ui.activities.IssueScreens.error;
import static br.gov.tordetra.lannotix.ui.activities.IssueScreens.dialogShows;
import static br.gov.tordetra.lannotix.ui.activities.IssueScreens.idle;
import static br.gov.tordetra.lannotix.ui.activities.IssueScreens.page;
import static br.gov.tordetra.lannotix.ui.activities.IssueScreens.registeredDevice;
import static br.gov.tordetra.lannotix.ui.activities.IssueScreens.shown;
import static br.gov.tordetra.lannotix.ui.activities.IssueScreens.text;
import static br.gov.tordetra.lannotix.ui.activities.IssueScreens.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.util.Base64;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import app.certificate.ui.CertificateEmissionFragment;
import app.certificate.ui.CertificatePinFragment;
import app.detect.FileUtils;
import app.recovery.ui.EmailChangeFragment;
import app.recovery.ui.RecoveryOptionsFragment;
import app.security.CertKeyManager;

import br.gov.tordetra.lannotix.Fresh;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.models.TermoDigital;
import br.gov.tordetra.lannotix.ui.activities.easyemission.AskInstallCertificateActivity;
import br.gov.tordetra.lannotix.ws.dto.CertificadoMobileDTO;

import com.google.gson.Gson;

import com.orm.SugarRecord;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** J5 on first run: the tutorial's pages, from the access code to the certificate's e-mail and computer pages. */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    private final PausedExecutorService requests = new PausedExecutorService();

    private ActivityController<TutorialActivity> controller;
    private TutorialActivity tutorial;

    @Before
    public void freshInstall() {
        Fresh.install();
        ShadowPausedAsyncTask.overrideExecutor(requests);
    }

    private int currentPage() {
        return ((ViewPager) tutorial.findViewById(R.id.pager)).getCurrentItem();
    }

    /** The first-run screen's access-code choice opens the tutorial; its intro page's button leads to the form. */
    private View accessCodePage() {
        Activity ask = Robolectric.buildActivity(AskInstallCertificateActivity.class).setup().get();
        ask.findViewById(R.id.bt_install_access_code).performClick();
        controller = Robolectric.buildActivity(TutorialActivity.class, shadowOf(ask).getNextStartedActivity()).setup();
        tutorial = controller.get();
        idle();
        tutorial.findViewById(R.id.button).performClick();
        idle();
        return page(tutorial, CertificateEmissionFragment.class).requireView();
    }

    private static void fillAccessCode(View page) {
        type(page, R.id.referenceNumber, "123456");
        type(page, R.id.accessCode, "ABCD1234");
        type(page, R.id.password, "senha1234");
    }

    /** The form filled in, and the pre-emission's answer handed on as CertificateEmissionFragment's listener does. */
    private View namePage(String holder, CertificadoMobileDTO existing, TermoDigital term) {
        registeredDevice();
        fillAccessCode(accessCodePage());
        tutorial.onCertificateReady(Certificate.createEmission(holder, "ABCD1234", 123456L, "senha1234", "", null), existing, term);
        idle();
        return page(tutorial, CertificatePinFragment.class).requireView();
    }

    @Test
    public void firstRunReportsTheFailedDigestOfTheAccessCodeAndSendsNothing() {
        registeredDevice();
        View page = accessCodePage();
        assertEquals(1, currentPage());
        fillAccessCode(page);

        // the digest's algorithm name is hidden, so the credential for the access code cannot be made
        page.findViewById(R.id.btn_emission_confirm).performClick();
        idle();
        assertTrue(dialogShows(R.id.dialog_title, text(R.string.login_err_service)));
        assertFalse(requests.hasQueuedTasks());
    }

    @Test
    public void aNewDeviceIsRegisteredFirstAndThatStopsAtTheHiddenKeyStoreName() {
        View page = accessCodePage();
        fillAccessCode(page);

        IllegalArgumentException stop = assertThrows(IllegalArgumentException.class,
                () -> page.findViewById(R.id.btn_emission_confirm).performClick());
        assertTrue(Arrays.stream(stop.getStackTrace()).anyMatch(frame ->
                frame.getClassName().equals(CertKeyManager.class.getName()) && frame.getMethodName().equals("loadKeyStore")));
        assertNull(LannoTix.getDevice());
    }

    @Test
    public void theAccessCodeFormChecksItsFieldsBeforeSendingAnything() {
        View page = accessCodePage();
        View confirm = page.findViewById(R.id.btn_emission_confirm);

        confirm.performClick();
        assertEquals(text(R.string.error_reference_number_required), error(page, R.id.referenceNumberLayout));
        type(page, R.id.referenceNumber, "123456");
        type(page, R.id.accessCode, "ABCD123");
        confirm.performClick();
        assertEquals(text(R.string.error_access_code_min_length), error(page, R.id.accessCodeLayout));
        type(page, R.id.accessCode, "ABCD1234");
        type(page, R.id.password, "senha12");
        confirm.performClick();
        assertEquals(text(R.string.error_pin_digit_required), error(page, R.id.passwordLayout));
        type(page, R.id.password, "senha12345678");
        confirm.performClick();
        assertEquals(text(R.string.error_pin_digit_required), error(page, R.id.passwordLayout));

        assertNull(ShadowDialog.getLatestDialog());
        ((ViewPager) tutorial.findViewById(R.id.pager)).setCurrentItem(2);
        idle();
        assertEquals(1, currentPage());
    }

    @Test
    public void theNamePageChecksNameAndPinThenSendsTheEmission() {
        View page = namePage(null, null, null);
        assertEquals(2, currentPage());
        assertEquals(text(R.string.first_certificate_emission), shown(page, R.id.title));
        View confirm = page.findViewById(R.id.okButton);

        confirm.performClick();
        assertEquals(text(R.string.error_name_required), error(page, R.id.name_layout));
        type(page, R.id.name, "Ana");
        type(page, R.id.pin, "1234567");
        confirm.performClick();
        assertEquals(text(R.string.error_invalid_pin), error(page, R.id.pin_layout));
        type(page, R.id.pin, "12345678");
        type(page, R.id.confirm_pin, "12345679");
        confirm.performClick();
        assertEquals(text(R.string.error_pin_not_match), error(page, R.id.confirm_pin_layout));
        type(page, R.id.confirm_pin, "12345678");

        confirm.performClick();
        idle();
        assertEquals(text(R.string.emitting_certificate), dialog(R.id.text_loading));
        requests.runAll();
        idle();
        assertEquals(text(R.string.connection_error), dialog(R.id.dialog_title));
        assertEquals(0, SugarRecord.count(Certificate.class));
    }

    @Test
    public void aCertificateThatExistsKeepsItsNameAndAsksOnlyForThePin() {
        View page = namePage("Ana Souza", null, null);
        assertEquals("Ana Souza", shown(page, R.id.name));
        assertFalse(page.findViewById(R.id.name).isEnabled());
        assertEquals(View.GONE, page.findViewById(R.id.confirm_pin_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.pinSection).getVisibility());
        assertEquals(text(R.string.certificate_already_exists), shown(page, R.id.subtitle));

        type(page, R.id.pin, "12345678");
        page.findViewById(R.id.okButton).performClick();
        idle();
        assertEquals(text(R.string.emitting_certificate), dialog(R.id.text_loading));
    }

    @Test
    public void theTermIsSavedAsPdfAndOpenedWhenStorageIsAllowed() throws Exception {
        byte[] pdf = "%PDF-1.4 termo de titularidade".getBytes();
        // storage is allowed on this phone (the permission's name is a hidden string)
        shadowOf(app()).grantPermissions("");
        View page = namePage(null, null, new TermoDigital(Base64.encodeToString(pdf, Base64.DEFAULT)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.pinSection).getVisibility());

        page.findViewById(R.id.fingerprint).performClick();

        File saved = new File(FileUtils.getDownloadPath(123456L));
        assertArrayEquals(pdf, Files.readAllBytes(saved.toPath()));
        Intent viewer = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(FileProvider.getUriForFile(tutorial, text(R.string.authority_files), saved), viewer.getData());
    }

    @Test
    public void anEnrolledFingerprintIsOfferedAndTurningItOffIsWarnedOnce() {
        ShadowFingerprintManager fingerprints = Shadow.extract(app().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        View page = namePage(null, null, null);
        Switch use = page.findViewById(R.id.enable_fingerprint);
        assertEquals(View.VISIBLE, page.findViewById(R.id.fingerprint_section).getVisibility());
        assertTrue(use.isChecked());

        use.setChecked(false);
        assertEquals(text(R.string.warning_disable_fingerprint), dialog(R.id.dialog_detail_text));
        int shown = ShadowDialog.getShownDialogs().size();
        use.setChecked(true);
        use.setChecked(false);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // leaving the app and coming back keeps the choice
        controller.pause().resume();
        assertFalse(use.isChecked());
    }

    @Test
    public void anExistingCertificatesRecoveryLinkAsksTheServerForTheRecoveryMail() {
        CertificadoMobileDTO existing = new Gson().fromJson(
                "{\"id\":9,\"nome\":\"Ana Souza\",\"emailRecuperacao\":\"ana@exemplo.com.br\"}", CertificadoMobileDTO.class);
        View link = namePage("Ana Souza", existing, null).findViewById(R.id.recovery_email_link);
        assertEquals(View.VISIBLE, link.getVisibility());

        link.performClick();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) offer.findViewById(android.R.id.message)).getText().toString().contains("ana@exemplo.com.br"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        requests.runAll();
        idle();
        assertEquals(text(R.string.error_recovering_certificate), ShadowToast.getTextOfLatestToast());
    }

    private static Certificate issued() {
        Certificate certificate = Certificate.create("Ana");
        certificate.emailRecuperacao = "ana@exemplo.com.br";
        certificate.installation = "inst-1";
        return certificate;
    }

    /** The name page sent, and the emission's answer handed to the host as CertificatePinFragment does. */
    private void saved() {
        View page = namePage(null, null, null);
        type(page, R.id.name, "Ana");
        type(page, R.id.pin, "12345678");
        type(page, R.id.confirm_pin, "12345678");
        page.findViewById(R.id.okButton).performClick();
        idle();
        tutorial.saveCertificate(issued());
        idle();
    }

    @Test
    public void theSavedCertificateKeepsItsEmailAndTheTutorialEndsOnHome() {
        saved();
        assertEquals(1, SugarRecord.count(Certificate.class));
        assertEquals(3, currentPage());
        View options = page(tutorial, RecoveryOptionsFragment.class).requireView();
        assertEquals("ana@exemplo.com.br", shown(options, R.id.txt_recovery_email));

        options.findViewById(R.id.btn_pin_option).performClick();
        idle();
        assertEquals(5, currentPage());
        tutorial.findViewById(R.id.certificateSelectedNextOneButton).performClick();
        Intent home = shadowOf(tutorial).getNextStartedActivity();
        assertEquals(GeralActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
    }

    @Test
    public void changingTheEmailOpensTheEmailPageOfTheSavedCertificate() {
        saved();

        page(tutorial, RecoveryOptionsFragment.class).requireView().findViewById(R.id.btn_email_option).performClick();
        idle();
        assertEquals(4, currentPage());
        View change = page(tutorial, EmailChangeFragment.class).requireView();
        assertEquals("ana@exemplo.com.br", shown(change, R.id.edit_email));
        change.findViewById(R.id.btn_cancel).performClick();
        idle();
        assertEquals(5, currentPage());
    }
}
