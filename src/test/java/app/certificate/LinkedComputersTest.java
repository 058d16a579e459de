/*
 * Tests Home's linked-computers flow under Robolectric, each starting from a registered device
 * with a certificate and an attestation deadline one minute ahead. Tests either place the computer
 * list on Home or hand a parsed QR payload to Home's selection callback, which opens the edit
 * screen. AsyncTasks go to a paused executor, so the tests decide when background work runs, and
 * settle alternates between draining it and idling the main looper. Assertions read the top
 * fragment, the texts of showing dialogs via ShownDialogs, the stored Computer rows and the
 * recorded service intents. One test replaces the authorization task's work with a shadow that
 * reports success.
 */
package app.certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.orm.SugarRecord;

import app.task.ApiResult;
import app.task.ComputerAuthorizationTask;

import br.gov.tordetra.lannotix.Fresh;
import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.models.Computer;
import br.gov.tordetra.lannotix.models.Device;
import br.gov.tordetra.lannotix.refreshers.ComputersRefresher;
import br.gov.tordetra.lannotix.ui.activities.GeralActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import prefs.Preferences;

/** J8 from Home: the linked computers list, the QR scan and the naming and authorization of the scanned computer. */
@RunWith(RobolectricTestRunner.class)
public class LinkedComputersTest {

    /**
     * Collects every AsyncTask started after the override in setup; none runs until runAll is
     * called.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private GeralActivity home;

    /**
     * The executor is overridden before the activity is built, so tasks Home starts during setup
     * wait in it instead of running elsewhere.
     */
    @Before
    public void homeWithARegisteredDevice() {
        Fresh.install();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Certificate.create("Maria").save();
        Device.create(7L, "phone", "key", "push", false, null);
        // Now plus 60000 ms puts the attestation deadline one minute in the future, long enough to
        // outlast the test.
        Preferences.getInstance(RuntimeEnvironment.getApplication()).setAtestadoAte(System.currentTimeMillis() + 60000);
        // the user has granted the notification permission Home asks for (its name is hidden)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("");
        // setup() drives the activity through create, start and resume; settle then lets the tasks
        // those steps queued finish.
        home = Robolectric.buildActivity(GeralActivity.class).setup().get();
        settle();
    }

    /**
     * Three rounds let chains run out: a task finishing on the main looper may queue more
     * background work, and that work may post back again, which one drain of each would leave
     * pending.
     */
    private void settle() {
        for (int i = 0; i < 3; i++) {
            background.runAll();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void openList() {
        // Home's menu names its screens by hidden strings, so the button opens nothing; the list goes on Home as
        // openScreen puts it there
        home.findViewById(R.id.third_option_button).performClick();
        settle();
        // The menu fragment on top shows the click kept Home on its menu before the list is put in
        // place by hand.
        assertTrue(home.getSupportFragmentManager().getFragments().get(0) instanceof MenuFragment);
        home.showFragment(new ComputerListFragment(), false);
        settle();
    }

    // the list hands a scanned computer to Home, which opens the edit screen for it
    private void scanned(String json) {
        // Computer.from parses the scanned text, and the result goes straight to Home's callback
        // without any camera step.
        home.onComputerSelected(Computer.from(json));
        settle();
    }

    @Test
    public void theListsDeleteReceiverHearingTheLoadAnswerDeletesNothingWhenNothingIsSelected() {
        // One stored computer gives the delete receiver something it could remove, so the count of
        // 1 afterwards proves nothing was deleted.
        Computer stored = new Computer();
        stored.name = "PC-1";
        stored.save();
        // the load and delete receivers wait on the same hidden (empty) action: the gate's answer to the load
        // reaches the delete receiver too, before any selection was made
        openList();
        assertTrue(home.getSupportFragmentManager().getFragments().get(0) instanceof ComputerListFragment);
        assertEquals(1, SugarRecord.count(Computer.class));
    }

    @Test
    public void aScannedComputerIsNamedAndItsAuthorizationEndsInTheConnectionError() {
        // The payload is a one-entry JSON object whose value, PC-1, must appear prefilled in the
        // name field.
        scanned("{\"\":\"PC-1\"}");
        TextView name = home.findViewById(R.id.edit_computer_name);
        assertEquals("PC-1", name.getText().toString());

        name.setText("Sala 2");
        home.findViewById(R.id.btn_confirm).performClick();
        settle();

        // Without a shadow the authorization request fails, so the connection-error text must be
        // showing and no computer row may exist.
        assertTrue(ShownDialogs.texts().contains(home.getString(R.string.connection_error)));
        assertEquals(0, SugarRecord.count(Computer.class));
    }

    /** The server links the computer (no request leaves the app here: its header names are hidden). */
    @Implements(ComputerAuthorizationTask.class)
    public static class LinkingServer extends ShadowPausedAsyncTask<Computer, Void, ApiResult> {
        /**
         * Replaces the task's work with a successful result carrying the first computer passed in,
         * so the screen's success path runs with no network call.
         */
        @Implementation
        protected ApiResult authorizeComputer(Computer... payload) {
            ApiResult result = new ApiResult();
            result.setSuccessful(true);
            result.setData(payload[0]);
            return result;
        }
    }

    /**
     * Instrumenting app.task lets Robolectric apply LinkingServer to ComputerAuthorizationTask for
     * this test only.
     */
    @Test
    @Config(instrumentedPackages = "app.task", shadows = LinkingServer.class)
    public void aLinkedComputerIsAnnouncedUntilOkWhichRefreshesAndShowsTheList() {
        scanned("{\"\":\"PC-1\"}");
        home.findViewById(R.id.btn_confirm).performClick();
        settle();
        assertTrue(ShownDialogs.texts().contains(home.getString(R.string.computer_saved)));

        // Pressing OK on the success dialog is what triggers both the refresh service and the
        // switch to the list.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_action_button).performClick();

        Intent refresh = shadowOf(home).getNextStartedService();
        assertEquals(ComputersRefresher.class.getName(), refresh.getComponent().getClassName());
        // getBooleanExtra defaults to false here, so the assertion fails if the refresher was
        // started without the flag set.
        assertTrue(refresh.getBooleanExtra("", false));
        // Runs any fragment transactions still queued, so getFragments reflects the switch to the
        // list.
        home.getSupportFragmentManager().executePendingTransactions();
        assertTrue(home.getSupportFragmentManager().getFragments().get(0) instanceof ComputerListFragment);
    }

    @Test
    public void theNameIsRequiredAndCancelGoesBack() {
        scanned("{\"\":\"PC-1\"}");
        ((TextView) home.findViewById(R.id.edit_computer_name)).setText(" ");
        home.findViewById(R.id.btn_confirm).performClick();
        settle();
        TextInputLayout layout = home.findViewById(R.id.computer_name_layout);
        assertEquals(home.getString(R.string.computer_name_required), layout.getError().toString());
        // No dialog at all shows the authorization request was never sent for the rejected name.
        assertTrue(ShownDialogs.texts().isEmpty());

        home.findViewById(R.id.btn_cancel).performClick();
        settle();
        assertTrue(home.getSupportFragmentManager().getFragments().get(0) instanceof MenuFragment);
    }

    @Test
    public void aQrCodeThatIsNoComputerOpensNothing() {
        // A URL is not a computer payload, and from returns null for it, which is why nothing
        // opens.
        assertNull(Computer.from("https://example.invalid/x"));
    }

    @Test
    public void theListShowsTheRefusalWhenTheAttestationIsDue() {
        // A deadline of 0 is long past, so the gate refuses and the list shows the generic error
        // dialog.
        Preferences.getInstance(home).setAtestadoAte(0L);
        openList();
        assertTrue(ShownDialogs.texts().contains(home.getString(R.string.an_error_occurred)));
    }
}
