/*
 * Checks the session gate, which answers a request by broadcasting an ActionType on the in-app
 * LocalBroadcastManager bus. Each test starts from Fresh.install. It then sets up device 7 and an
 * attestation deadline, or not, calls request and drains the main looper so the queued answer
 * reaches a receiver that appends it to answers. The answer follows that state: no device gives
 * PERMISSION_DENIED, a device with a deadline ahead gives SUCCESS, and a device without one gives
 * ERROR after a background task runs.
 */
package app.security;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.gov.tordetra.lannotix.Fresh;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.models.Device;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import actions.ActionType;
import prefs.Preferences;

@RunWith(RobolectricTestRunner.class)
public class CertificateManagerTest {

    /**
     * Filled in delivery order by the receivers the tests register. Comparing it with List.of also
     * proves that exactly one answer was sent.
     */
    private final List<ActionType> answers = new ArrayList<>();

    @Before
    public void freshInstall() {
        Fresh.install();
    }

    private void ask() {
        Context context = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                answers.add((ActionType) intent.getSerializableExtra(""));
            }
        }, new IntentFilter(""));
        // Goes through the shared session manager on LannoTix, which Fresh.install has just reset.
        LannoTix.getSessionManager().request("", "", null);
        // The answer is posted to the main looper rather than delivered inside request, so without
        // this idle answers stays empty.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refusesAnUnregisteredDevice() {
        ask();
        assertEquals(List.of(ActionType.PERMISSION_DENIED), answers);
    }

    @Test
    public void letsARegisteredDeviceWithAValidAttestationGoOn() {
        Device.create(7L, "phone", "key", "push", false, null);
        // Sixty seconds past now keeps the attestation deadline ahead for the whole test.
        Preferences.getInstance(RuntimeEnvironment.getApplication()).setAtestadoAte(System.currentTimeMillis() + 60000);
        ask();
        assertEquals(List.of(ActionType.SUCCESS), answers);
    }

    @Test
    public void aScreenThatAsksBeforeItRegistersItsReceiverStillHearsTheAnswer() {
        Device.create(7L, "phone", "key", "push", false, null);
        Preferences.getInstance(RuntimeEnvironment.getApplication()).setAtestadoAte(System.currentTimeMillis() + 60000);
        // as the screens do: ask while the view is made, register the receiver on resuming
        new CertificateManager().request("", "", null);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                answers.add((ActionType) intent.getSerializableExtra(""));
            }
        }, new IntentFilter(""));
        // Only this idle delivers the queued answer, and the receiver exists by then, so SUCCESS
        // arriving shows the answer waits on the looper instead of being lost.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(ActionType.SUCCESS), answers);
    }

    @Test
    public void reportsTheServerErrorWhenTheAttestationIsDue() {
        Device.create(7L, "phone", "key", "push", false, null);
        // A paused executor holds the AsyncTask until runAll. The idle in ask therefore runs
        // first, and a second idle after runAll delivers the task's result.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ask();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one ERROR, with no earlier answer from the idle inside ask.
        assertEquals(List.of(ActionType.ERROR), answers);
    }
}
