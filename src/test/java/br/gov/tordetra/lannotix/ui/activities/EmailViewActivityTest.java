/*
 * Drives the recovery e-mail screens through Robolectric. EmailViewActivity opens with a
 * certificate id, and its pager moves from RecoveryEmailFragment to EmailChangeFragment and on to
 * PinVerificationFragment. The fingerprint route runs through CheckPinActivity and
 * DefineEmailByBioActivity, and SuggestX509EmailActivity is checked on its own. Each test starts
 * from Fresh.install with a paused AsyncTask executor, so requests wait until runAll and can be
 * counted. IssueScreens supplies idling, typing and read-back helpers, and assertions check pages,
 * field errors, dialogs, toasts, the stored e-mail and finishing.
 */
package br.gov.tordetra.lannotix.ui.activities;

import static br.gov.tordetra.lannotix.ui.activities.IssueScreens.app;
import static br.gov.tordetra.lannotix.ui.activities.IssueScreens.dialog;
import static br.gov.tordetra.lannotix.ui.activities.IssueScreens.error;
import static br.gov.tordetra.lannotix.ui.activities.IssueScreens.idle;
import static br.gov.tordetra.lannotix.ui.activities.IssueScreens.page;
import static br.gov.tordetra.lannotix.ui.activities.IssueScreens.registeredDevice;
import static br.gov.tordetra.lannotix.ui.activities.IssueScreens.shown;
import static br.gov.tordetra.lannotix.ui.activities.IssueScreens.text;
import static br.gov.tordetra.lannotix.ui.activities.IssueScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import app.recovery.ui.EmailChangeFragment;
import app.recovery.ui.PinVerificationFragment;
import app.recovery.ui.RecoveryEmailFragment;
import app.recovery.ui.RecoveryPagerFragment;

import br.gov.tordetra.lannotix.Fresh;
import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Certificate;

import com.orm.SugarRecord;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import strings.StringDecoder;
import util.StringLookup;

/** J6: the recovery e-mail screens, from the certificate list's e-mail action and from the PIN check's e-mail link. */
@RunWith(RobolectricTestRunner.class)
public class EmailViewActivityTest {

    /**
     * runAll returns how many held tasks ran, which lets a test prove no request left.
     */
    private final PausedExecutorService requests = new PausedExecutorService();

    @Before
    public void freshInstall() {
        Fresh.install();
        ShadowPausedAsyncTask.overrideExecutor(requests);
    }

    /**
     * Saves the certificate so getId is set. A null e-mail means none is on record. The expiry 365
     * × 86,400,000 = 31,536,000,000 ms ahead keeps it unexpired.
     */
    private static Certificate certificate(String email) {
        Certificate certificate = Certificate.create("Ana");
        certificate.emailRecuperacao = email;
        certificate.installation = "inst-1";
        certificate.expiration = new Date(System.currentTimeMillis() + 365L * 24 * 60 * 60 * 1000);
        certificate.save();
        return certificate;
    }

    /** The intent of CertificateListFragment.onEditEmail: the certificate's id under its (hidden) key. */
    private static EmailViewActivity openFromTheList(Certificate certificate) {
        Intent intent = new Intent(app(), EmailViewActivity.class);
        intent.putExtra(StringLookup.lookup("", ""), certificate.getId());
        // setup runs create, start, postCreate, resume and visible, and the idle then runs posted
        // work so the first page is in place.
        EmailViewActivity screen = Robolectric.buildActivity(EmailViewActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    private static int currentPage(Activity screen) {
        // Index 0 is the e-mail view and 1 the change page.
        return ((ViewPager) screen.findViewById(R.id.pager)).getCurrentItem();
    }

    private static View changePage(EmailViewActivity screen) {
        // The e-mail option moves the pager; the idle lets the move finish before the change
        // page's view is read.
        page(screen, RecoveryEmailFragment.class).requireView().findViewById(R.id.btn_email_option).performClick();
        idle();
        return page(screen, EmailChangeFragment.class).requireView();
    }

    @Test
    public void theListsEmailActionSendsTheNewEmailAndTheCodePageStopsAtTheHiddenKeyStoreName() {
        registeredDevice();
        Certificate held = certificate("ana@exemplo.com.br");
        EmailViewActivity screen = openFromTheList(held);
        // The saved recovery e-mail is shown on the first page.
        assertEquals("ana@exemplo.com.br", shown(page(screen, RecoveryEmailFragment.class).requireView(), R.id.txt_recovery_email));

        View change = changePage(screen);
        assertEquals(1, currentPage(screen));
        // The change page starts filled with the current e-mail.
        assertEquals("ana@exemplo.com.br", shown(change, R.id.edit_email));
        type(change, R.id.edit_email, "ana.nova@exemplo.com.br");
        // Eight digits, one more than the seven the length check refuses.
        type(change, R.id.edit_pin, "12345678");
        change.findViewById(R.id.btn_confirm).performClick();

        // the session gate answers on the subject (a hidden, empty string): the code page hears it as well, and its
        // HMAC needs the certificate's key from the key store, whose name is hidden too
        assertThrows(IllegalArgumentException.class, IssueScreens::idle);
        // The saving dialog is still up because the change request is queued but not yet run.
        assertEquals(text(R.string.recovery_saving_email), dialog(R.id.text_loading));
        // Running the queued request closes the dialog, but the stored e-mail stays the old one.
        requests.runAll();
        idle();
        assertNull(dialog(R.id.text_loading));
        assertEquals("ana@exemplo.com.br", SugarRecord.findById(Certificate.class, held.getId()).emailRecuperacao);
    }

    @Test
    public void withoutAnEmailTheScreenOffersToAddOneAndDoneCloses() {
        // With a null e-mail the first page shows the add-e-mail text and button label.
        EmailViewActivity screen = openFromTheList(certificate(null));
        View first = page(screen, RecoveryEmailFragment.class).requireView();
        assertEquals(text(R.string.recovery_message_no_email), shown(first, R.id.txt_email_message));
        assertEquals(text(R.string.recovery_add_email), shown(first, R.id.btn_email_option));

        // The keep button finishes the activity with no idle needed.
        first.findViewById(R.id.btn_keep_email).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theChangePageChecksTheEmailAndPinAndBackCloses() {
        EmailViewActivity screen = openFromTheList(certificate(null));
        View change = changePage(screen);
        View send = change.findViewById(R.id.btn_confirm);

        // An address with no domain is refused with recovery_invalid_email on the e-mail field.
        type(change, R.id.edit_email, "ana@");
        send.performClick();
        assertEquals(text(R.string.recovery_invalid_email), error(change, R.id.email_layout));
        type(change, R.id.edit_email, "ana@exemplo.com.br");
        // Seven digits give recovery_pin_too_short on the PIN field.
        type(change, R.id.edit_pin, "1234567");
        send.performClick();
        assertEquals(text(R.string.recovery_pin_too_short), error(change, R.id.recovery_pin_layout));
        idle();
        // No dialog after idling: neither refused input started a request.
        assertNull(ShadowDialog.getLatestDialog());

        // Cancel on the change page closes the whole activity rather than going back a page.
        change.findViewById(R.id.btn_cancel).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theCodePageWantsFourCharactersAndLaterCloses() {
        EmailViewActivity screen = openFromTheList(certificate("ana@exemplo.com.br"));
        changePage(screen);
        // EmailChangeFragment hands the change request's answer on so
        page(screen, RecoveryPagerFragment.class).onEmailChanged("ana.nova@exemplo.com.br", "42");
        idle();
        View code = page(screen, PinVerificationFragment.class).requireView();
        // The inner recovery_pager moves to index 1, not the activity's own pager.
        assertEquals(1, ((ViewPager) page(screen, RecoveryPagerFragment.class).requireView()
                .findViewById(R.id.recovery_pager)).getCurrentItem());

        // Three characters, one short of four, gives recovery_code_length.
        type(code, R.id.edit_code, "123");
        code.findViewById(R.id.btn_verify).performClick();
        assertEquals(text(R.string.recovery_code_length), error(code, R.id.code_layout));
        idle();
        assertNull(ShadowDialog.getLatestDialog());

        // Finish closes the activity from the code page.
        code.findViewById(R.id.btn_finish).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theForgottenPinLinkOffersTheRecoveryMailWhichNeedsARegisteredDevice() {
        EmailViewActivity screen = openFromTheList(certificate("ana@exemplo.com.br"));
        // The link is on the change page of a certificate without fingerprint.
        View link = changePage(screen).findViewById(R.id.recovery_link);
        assertEquals(View.VISIBLE, link.getVisibility());

        link.performClick();
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // The offer names the certificate's recovery e-mail.
        assertTrue(((TextView) offer.findViewById(android.R.id.message)).getText().toString().contains("ana@exemplo.com.br"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // No device record was set up, so accepting ends in the permission-error toast.
        assertEquals(text(R.string.title_permission_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePinChecksEmailLinkDefinesTheEmailByFingerprint() {
        // Hardware present with one enrolled fingerprint, so the fingerprint route is available.
        ShadowFingerprintManager fingerprints = Shadow.extract(app().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        registeredDevice();
        Certificate held = certificate(null);
        // With fingerprint on, the PIN check's e-mail link leads to DefineEmailByBioActivity.
        held.fingerprint = true;
        held.save();
        // the intent of CertificateListFragment.checkPinRequired
        Intent check = new Intent(app(), CheckPinActivity.class);
        check.putExtra(StringLookup.lookup("", ""), held.getId());
        Activity pinCheck = Robolectric.buildActivity(CheckPinActivity.class, check).setup().get();

        pinCheck.findViewById(R.id.email_link).performClick();
        Intent define = shadowOf(pinCheck).getNextStartedActivity();
        assertEquals(DefineEmailByBioActivity.class.getName(), define.getComponent().getClassName());
        DefineEmailByBioActivity screen = Robolectric.buildActivity(DefineEmailByBioActivity.class, define).setup().get();
        idle();
        // DefineEmailByBioActivity opens straight at index 1, and its change page hides the PIN
        // field.
        assertEquals(1, currentPage(screen));
        View change = page(screen, EmailChangeFragment.class).requireView();
        assertEquals(View.GONE, change.findViewById(R.id.recovery_pin_layout).getVisibility());

        type(change, R.id.edit_email, "ana@exemplo.com.br");
        change.findViewById(R.id.btn_fingerprint).performClick();
        idle();
        // Delivers success to the pending authentication callback.
        fingerprints.authenticationSucceeds();
        // as on the list's path, the code page hears the gate's answer and stops at the hidden key store name; opened
        // at the change step, it hears it first, so no request goes out
        assertThrows(IllegalArgumentException.class, IssueScreens::idle);
        // Zero tasks ran: nothing was queued before the exception.
        assertEquals(0, requests.runAll());
    }

    @Test
    public void aFingerprintUserMayGiveThePinInstead() {
        ShadowFingerprintManager fingerprints = Shadow.extract(app().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        Certificate held = certificate(null);
        held.fingerprint = true;
        held.save();
        // the intent of CheckPinActivity.openDefineEmail
        Intent define = new Intent(app(), DefineEmailByBioActivity.class);
        // This key comes from StringDecoder, not StringLookup as on the list's path.
        define.putExtra(StringDecoder.str_Export("", ""), held.getId());
        DefineEmailByBioActivity screen = Robolectric.buildActivity(DefineEmailByBioActivity.class, define).setup().get();
        idle();
        View change = page(screen, EmailChangeFragment.class).requireView();
        type(change, R.id.edit_email, "ana@exemplo.com.br");
        change.findViewById(R.id.btn_fingerprint).performClick();
        idle();

        // informPin in the fingerprint dialog turns the page back to PIN entry: PIN field and
        // confirm shown, fingerprint button gone.
        ShadowDialog.getLatestDialog().findViewById(R.id.informPin).performClick();
        idle();
        assertEquals(View.VISIBLE, change.findViewById(R.id.recovery_pin_layout).getVisibility());
        assertEquals(View.VISIBLE, change.findViewById(R.id.btn_confirm).getVisibility());
        assertEquals(View.GONE, change.findViewById(R.id.btn_fingerprint).getVisibility());
    }

    @Test
    public void theX509EmailIsSuggestedAndReturnedWhenAccepted() {
        Intent suggest = new Intent(app(), SuggestX509EmailActivity.class);
        // The address goes in under a key from StringLookup.get, and the same call reads it back
        // from the result.
        suggest.putExtra(StringLookup.get("", ""), "ana@icp.exemplo.br");
        Activity screen = Robolectric.buildActivity(SuggestX509EmailActivity.class, suggest).setup().get();
        // The message is the email_x509_sugerido format filled with the address.
        assertEquals(app().getString(R.string.email_x509_sugerido, "ana@icp.exemplo.br"),
                ((TextView) screen.findViewById(R.id.certificate_email_suggestion_message)).getText().toString());

        screen.findViewById(R.id.x509_email_suggestion_ok).performClick();
        // OK sets RESULT_OK with the suggested address as the result.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("ana@icp.exemplo.br", shadowOf(screen).getResultIntent().getStringExtra(StringLookup.get("", "")));
    }
}
