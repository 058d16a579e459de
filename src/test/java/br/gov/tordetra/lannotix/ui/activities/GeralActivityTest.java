package br.gov.tordetra.lannotix.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import app.certificate.MenuFragment;

import br.gov.tordetra.lannotix.Fresh;
import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.models.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import prefs.Preferences;

@RunWith(RobolectricTestRunner.class)
public class GeralActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void installedCertificate() {
        Fresh.install();
        Certificate.create("Ana").save();
    }

    /** Opens Home as the splash does when a certificate is stored. */
    private GeralActivity openHome() {
        Intent fromSplash = new Intent(app, GeralActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return Robolectric.buildActivity(GeralActivity.class, fromSplash).setup().get();
    }

    private void notificationsAllowed() {
        // the notification permission as Home names it (hidden): granted already
        shadowOf(app).grantPermissions("");
    }

    @Test
    public void theMenusSectionsAreNamedByHiddenStringsSoNoSectionOpens() {
        notificationsAllowed();
        GeralActivity home = openHome();
        shadowOf(app).clearNextStartedActivities();
        int[] sections = {R.id.primary_option_button, R.id.secondary_option_button, R.id.third_option_button,
                R.id.fourth_option_button, R.id.cancel_button};
        for (int section : sections) {
            home.findViewById(section).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, home.getSupportFragmentManager().getFragments().size());
            assertEquals(MenuFragment.class, home.getSupportFragmentManager().getFragments().get(0).getClass());
            assertEquals(0, GeralActivity.fragmentDepth);
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void theNotificationPermissionIsAskedForUnderItsHiddenNameWhichAndroidxRefuses() {
        assertThrows(IllegalArgumentException.class, this::openHome);

        // a refusal of that request (asked with code 2) is the notification answer, whose message is hidden
        notificationsAllowed();
        openHome().onRequestPermissionsResult(2, new String[]{""}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUpdatedDeviceFailsToRegisterItsPushIdAndIsNotSentToThePinCheck() {
        notificationsAllowed();
        Device.create(7L, "phone", "key", "push", false, null).save();
        Preferences preferences = Preferences.getInstance(app);
        preferences.setRegistered(true);
        preferences.setAtestadoAte(System.currentTimeMillis() + 600000);
        preferences.setCertificateIssued(true); // a certificate was issued here: Home asks for the in-app review
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);

        openHome();
        // the push id registration fails (no backend), is tried once more, then the user is told
        for (int round = 0; round < 2; round++) {
            System.gc(); // the request takes its time: the collector may run meanwhile
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(app.getString(R.string.unregistered_device), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        // the certificate needs a PIN check, but the query that finds such certificates is hidden: Sugar finds none
        assertNull(shadowOf(app).getNextStartedActivity());
        // no Play Store here: the review flow is not had and the review is not recorded
        assertFalse(preferences.isReviewDone());
    }
}
