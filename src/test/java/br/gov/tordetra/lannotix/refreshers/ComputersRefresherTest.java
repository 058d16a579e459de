/*
 * Checks ComputersRefresher when the server cannot be reached. A forced refresh broadcasts ERROR
 * on the in-app bus and leaves the one stored Computer in place. An unforced start right after
 * runs again and broadcasts a second ERROR.
 */
package br.gov.tordetra.lannotix.refreshers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.orm.SugarRecord;

import br.gov.tordetra.lannotix.Fresh;
import br.gov.tordetra.lannotix.models.Computer;
import br.gov.tordetra.lannotix.models.Device;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import actions.ActionType;

@RunWith(RobolectricTestRunner.class)
public class ComputersRefresherTest {

    @Before
    public void freshInstall() {
        Fresh.install();
    }

    @Test
    public void aForcedRefreshThatCannotReachTheServerAnswersErrorAndKeepsTheStoredComputers() {
        Device.create(7L, "phone", "key", "push", false, null);
        // One stored computer, to show a failed fetch removes nothing.
        Computer stored = new Computer();
        stored.name = "Sala 2";
        stored.save();
        Context context = RuntimeEnvironment.getApplication();
        List<ActionType> answers = new ArrayList<>();
        // Registered before the service runs, so no answer is missed; answers keep their order.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                answers.add((ActionType) intent.getSerializableExtra(""));
            }
        }, new IntentFilter(""));

        // as both computer screens start it after an authorization: forced
        Intent refresh = new Intent(context, ComputersRefresher.class).putExtra("", true);
        // handleIntent calls onHandleIntent at once on this thread, and the broadcast it sends is
        // delivered by idling the main looper.
        Robolectric.buildIntentService(ComputersRefresher.class, refresh).handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(ActionType.ERROR), answers);
        // The stored computer is still there after the failure.
        assertEquals(1, SugarRecord.count(Computer.class));

        // the failed refresh does not count as done: an unforced start right after tries again
        Robolectric.buildIntentService(ComputersRefresher.class, new Intent(context, ComputersRefresher.class)).handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        // A second ERROR, in order: the unforced run went to the server again instead of skipping
        // as already refreshed.
        assertEquals(List.of(ActionType.ERROR, ActionType.ERROR), answers);
    }
}
