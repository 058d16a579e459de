/*
 * Exercises the PIN-check screen and the entry points around it, each test starting from a setup
 * that stores a device, sets an attestation one minute ahead and saves a certificate flagged as
 * needing a PIN check. AsyncTasks go to a paused executor that no test drains, so no queued
 * request ever runs. Home's redirect is checked to start nothing. An eight-digit PIN gets past
 * validation and then throws while the main looper idles, leaving the flag set. Empty and
 * seven-digit PINs are refused on the field itself, and the certificate list's fingerprint action
 * throws during setup.
 */
package br.gov.tordetra.lannotix.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import br.gov.tordetra.lannotix.Fresh;
import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.models.Device;

import com.orm.SugarRecord;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import prefs.Preferences;

/** J4: the PIN check that Home redirects to, and the fingerprint action of the certificate list. */
@RunWith(RobolectricTestRunner.class)
public class PinCheckTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Saved in setup; tests read its id for the intents and for reloading the row from the
     * database.
     */
    private Certificate certificate;

    @Before
    public void aRegisteredDeviceWithACertificateThatNeedsAPinCheck() {
        Fresh.install();
        // The executor is not kept, so nothing calls runAll on it and every AsyncTask started
        // during a test stays queued.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        Device.create(7L, "phone", "key", "push", false, null);
        // 60000 ms puts the attestation one minute past now, which keeps the session gate open for
        // the whole test.
        Preferences.getInstance(app).setAtestadoAte(System.currentTimeMillis() + 60000);
        certificate = Certificate.create("Ana");
        certificate.installation = "inst-1";
        certificate.checagemPinNecessaria = true;
        // 365 * 24 * 60 * 60 * 1000 = 31,536,000,000 ms, one year ahead; the L makes the product a
        // long, since it would overflow an int (max about 2.1e9).
        certificate.expiration = new Date(System.currentTimeMillis() + 365L * 24 * 60 * 60 * 1000);
        // Saved only after every field is set, so the stored row carries the installation, the
        // flag and the expiration.
        certificate.save();
    }

    /** As the certificate list's PIN-check action starts it: with the certificate's id. */
    private CheckPinActivity pinCheck() {
        Intent intent = new Intent(app, CheckPinActivity.class).putExtra("", certificate.getId());
        // setup() runs create, start and resume, so the screen's views are inflated and filled
        // when it returns.
        return Robolectric.buildActivity(CheckPinActivity.class, intent).setup().get();
    }

    private static void enter(CheckPinActivity screen, String pin) {
        ((TextView) screen.findViewById(R.id.pin_input)).setText(pin);
        // The text is set before the click, so the confirm handler validates the PIN just typed.
        screen.findViewById(R.id.confirm_button).performClick();
    }

    @Test
    public void homesRedirectFindsNoCertificateThroughItsHiddenQuery() {
        // Without this grant, building Home throws IllegalArgumentException, as the
        // notification-permission test of GeralActivity shows.
        shadowOf(app).grantPermissions("");
        Preferences.getInstance(app).setRegistered(true);
        // Built without the splash's NEW_TASK and CLEAR_TASK flags, since only the redirect
        // matters here.
        GeralActivity home = Robolectric.buildActivity(GeralActivity.class).setup().get();
        // Runs work posted to the main looper during startup, so a redirect started that way would
        // be recorded before the check below.
        shadowOf(Looper.getMainLooper()).idle();

        // Null means Home started no activity, PIN check included.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void theCheckOfAnAcceptedPinStopsAtTheKeyStoresHiddenProviderName() {
        CheckPinActivity screen = pinCheck();
        // The title shows the holder name saved in setup, which shows the screen loaded the
        // certificate by the id it was given.
        assertEquals("Ana", ((TextView) screen.findViewById(R.id.card_title)).getText().toString());

        // Eight digits pass the local checks; the next test shows that seven are refused.
        enter(screen, "12345678");
        // the gate lets it on; reading the certificate's charade from the key store throws
        assertThrows(IllegalArgumentException.class, () -> shadowOf(Looper.getMainLooper()).idle());
        // Reloaded from the database: the check never completed, so the stored flag is still true.
        assertTrue(SugarRecord.findById(Certificate.class, certificate.getId()).isPinCheckRequired());
    }

    @Test
    public void anEmptyOrShortPinIsRefusedBeforeTheGateIsAsked() {
        CheckPinActivity screen = pinCheck();
        // The field's error is shown on its TextInputLayout, so that is where the assertions read
        // it.
        TextInputLayout layout = screen.findViewById(R.id.pin_input_layout);

        // An empty PIN gives pin_required, and a seven-digit one gives pin_invalid, both before
        // any request is queued.
        enter(screen, "");
        assertEquals(screen.getString(R.string.pin_required), layout.getError().toString());
        enter(screen, "1234567");
        assertEquals(screen.getString(R.string.pin_invalid), layout.getError().toString());
        // no answer comes: the key store would throw on one
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theListsFingerprintActionStopsAtItsHiddenExtraKeysWhereTheIndexOverwritesTheCertificateId() {
        Intent intent = new Intent(app, CertificateFingerprintActivity.class);
        // Both extras are put under the same key, so the second put replaces the first and the
        // intent holds the int 0 and not the certificate's id.
        intent.putExtra("", certificate.getId());
        intent.putExtra("", 0);

        // The test expects setup to throw NullPointerException while creating the screen from that
        // intent.
        assertThrows(NullPointerException.class,
                () -> Robolectric.buildActivity(CertificateFingerprintActivity.class, intent).setup());
    }
}
