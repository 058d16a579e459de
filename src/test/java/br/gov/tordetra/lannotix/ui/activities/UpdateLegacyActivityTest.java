package br.gov.tordetra.lannotix.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import actions.ActionType;

import app.task.LegacyRegistrationTask;

import br.gov.tordetra.lannotix.Fresh;
import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.models.Device;
import br.gov.tordetra.lannotix.ws.dto.CadastroLegadoDTO;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import prefs.Preferences;

@RunWith(RobolectricTestRunner.class)
public class UpdateLegacyActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> answer = new ArrayList<>();
    // the task holds its screen weakly; the test holds this one as Android holds the screen
    private final LegacyRegistrationTask.LegacyRegistrationCallback screen = (action, message) -> {
        answer.add(action);
        answer.add(message);
    };

    @Before
    public void installedDevice() {
        Fresh.install();
        Certificate.create("Ana").save();
        Device.create(7L, "phone", "key", "push", false, null).save();
    }

    @Test
    public void homeStartsTheUpdateWhichCannotHaveTheDeviceKeyAndClosesOnItsError() {
        shadowOf(app).grantPermissions(""); // Home's notification permission (hidden name), granted already
        Robolectric.buildActivity(GeralActivity.class, new Intent(app, GeralActivity.class)).setup();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateLegacyActivity.class.getName(), started.getComponent().getClassName());

        // the device key is kept under hidden key-store names: the platform refuses them and the code's catch reports it
        UpdateLegacyActivity update = Robolectric.buildActivity(UpdateLegacyActivity.class, started).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.login_err_service), ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        dialog.findViewById(R.id.continue_button).performClick();
        assertTrue(update.isFinishing());
        assertFalse(Preferences.getInstance(app).isRegistered());
    }

    @Test
    public void theLegacyRegistrationFailsAsAnIoErrorAndLeavesTheDeviceNotUpdated() {
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        new LegacyRegistrationTask(screen).execute(new CadastroLegadoDTO("phone", "key", "push", "", null, false, "ERROR"));
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(ActionType.ERROR, app.getString(R.string.app_error_webservice)), answer);
        assertFalse(Preferences.getInstance(app).isRegistered());
    }
}
