package app.certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.notification.NotificationHandler;

import br.gov.tordetra.lannotix.Fresh;
import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.models.Device;
import br.gov.tordetra.lannotix.models.Notification;
import br.gov.tordetra.lannotix.ui.activities.GeralActivity;
import br.gov.tordetra.lannotix.ui.activities.notification.AuthorizationActivity;

import com.orm.SugarRecord;

import org.json.JSONObject;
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

/**
 * The notification list (J11) inside Home. The menu passes the section's hidden (empty) name to
 * GeralActivity.openScreen, which matches no section, so the tests put the list in place as openScreen does.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationListTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void freshInstall() throws Exception {
        Fresh.install();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Certificate.create("Ana").save();
        // a stored notification as the handler writes one: all its keys are hidden, so one entry is left
        Notification stored = new Notification();
        stored.setMessage(new JSONObject().put("", "").toString());
        stored.save();
    }

    // Home (the user has allowed notifications) with the notifications section in place, as openScreen shows it
    private GeralActivity openList() {
        shadowOf(app).grantPermissions("");
        GeralActivity home = Robolectric.buildActivity(GeralActivity.class).setup().get();
        home.showFragment(new NotificationListFragment(), false);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void theListSyncsWithTheServerAndShowsNothingWhenNoStatusCanBeRead() {
        Device.create(7L, "phone", "key", "push", false, null);
        Preferences.getInstance(app).setAtestadoAte(System.currentTimeMillis() + 60000);
        GeralActivity home = openList();
        assertEquals(app.getString(R.string.fragment_label_notification), home.getTitle().toString());

        // the session gate let the sync go on: the pending requests cannot be fetched, the stored list is reloaded
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_refresh_layout);
        assertTrue(swipe.isRefreshing());

        // no status to ask for under the hidden keys: the batch is not a success and the list is not bound
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(swipe.isRefreshing());
        assertNull(((RecyclerView) home.findViewById(R.id.recycler_view)).getAdapter());
        assertEquals(View.GONE, home.findViewById(R.id.empty_notifications_view).getVisibility());
        assertEquals(1, SugarRecord.count(Notification.class));
    }

    @Test
    public void aSyncTheSessionGateRefusesShowsTheStatusError() {
        GeralActivity home = openList();

        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals(app.getString(R.string.lannotix_status_error),
                ((TextView) error.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals(0, background.runAll());
        assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void openingAStoredNotificationStopsAtTheStatusCheckOfItsHiddenId() {
        // what the list does on a tap: the handler builds the screen's intent, then checks the request's status
        NotificationHandler handler = new NotificationHandler();
        Intent screen = handler.createIntentFromJson(app, SugarRecord.first(Notification.class).getJSONMessage());
        assertEquals(AuthorizationActivity.class.getName(), screen.getComponent().getClassName());

        assertThrows(NumberFormatException.class, () -> handler.startNotificationActivity(app, screen));
        assertEquals(0, background.runAll());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
