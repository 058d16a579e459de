/*
 * Drives BootBroadcastReceiver with a saved certificate, a saved device and a stored push token,
 * and checks that none of them is removed. deliver sends the broadcast and finds the registered
 * BootBroadcastReceiver among the app's receivers. When that receiver went async, deliver idles
 * the main looper until its pending result completes or 20 seconds pass. wipesStopped counts
 * logged IllegalArgumentExceptions, which is how the receiver's catch shows a wipe was cut short.
 * Installing a package is what makes the integrity check report a finding.
 */
package br.gov.tordetra.lannotix.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import br.gov.tordetra.lannotix.Fresh;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.models.Device;

import com.orm.SugarRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBroadcastPendingResult;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowLog;

import prefs.Preferences;

@RunWith(RobolectricTestRunner.class)
public class BootBroadcastReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void installedDevice() {
        Fresh.install();
        Certificate.create("Ana").save();
        Device.create(7L, "phone", "key", "push", false, null).save();
        // Set so the first test can show the token survives a broadcast.
        Preferences.getInstance(app).setPushToken("token");
    }

    /** Delivers the broadcast as the system does; answers whether the receiver ran the integrity check. */
    private boolean deliver(Intent intent) throws InterruptedException {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver instance the broadcast went to; its shadow records whether goAsync was
        // called.
        ShadowBroadcastReceiver receiver = Shadow.extract(shadowOf(app).getRegisteredReceivers().stream()
                .filter(r -> r.getBroadcastReceiver() instanceof BootBroadcastReceiver).findFirst().get().getBroadcastReceiver());
        if (receiver.wentAsync()) {
            // the integrity check runs on its own thread and answers on the main one, which ends the broadcast
            ShadowBroadcastPendingResult broadcast = Shadow.extract(receiver.getOriginalPendingResult());
            // Polling stops once the future completes, and the 20-second bound keeps a result that
            // never finishes from hanging the test.
            for (long end = System.currentTimeMillis() + 20000; !broadcast.getFuture().isDone() && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        // True only when the receiver called goAsync, which these tests take as the integrity
        // check having started.
        return receiver.wentAsync();
    }

    private static long wipesStopped() {
        // Counts every log entry carrying an IllegalArgumentException, whatever tag logged it.
        return ShadowLog.getLogs().stream().filter(log -> log.throwable instanceof IllegalArgumentException).count();
    }

    private void assertKept(long records) {
        // One row each after setup, so a wipe that deleted records would show here as 0.
        assertEquals(records, SugarRecord.count(Certificate.class));
        assertEquals(records, SugarRecord.count(Device.class));
    }

    @Test
    public void theSystemsBootBroadcastIsNotTheHiddenActionTheReceiverWaitsFor() throws Exception {
        // The receiver does not go async for ACTION_BOOT_COMPLETED, and data and token stay.
        assertFalse(deliver(new Intent(Intent.ACTION_BOOT_COMPLETED)));
        assertKept(1);
        assertEquals("token", Preferences.getInstance(app).getPushToken());
    }

    @Test
    public void onTheHiddenActionTheCheckRunsAndAKeyStoreItCannotOpenStopsTheWipe() throws Exception {
        Intent hidden = new Intent("").setComponent(new ComponentName(app, BootBroadcastReceiver.class));
        assertTrue(deliver(hidden));
        assertKept(1);
        // With nothing detected, no wipe starts and nothing is logged.
        assertEquals(0, wipesStopped());

        // a root manager installed: the check detects it and the wipe begins with the key store, whose hidden type
        // and provider names the platform refuses; the receiver's own catch ends it there
        PackageInfo rootApp = new PackageInfo();
        rootApp.packageName = "eu.chainfire.supersu";
        shadowOf(app.getPackageManager()).installPackage(rootApp);
        assertTrue(deliver(hidden));
        // Exactly one stopped wipe while both counts stay 1, so the catch ends it before any
        // record is deleted.
        assertEquals(1, wipesStopped());
        assertKept(1);
    }
}
