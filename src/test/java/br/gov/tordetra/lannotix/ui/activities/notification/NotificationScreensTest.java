/*
 * Starts each notification screen under Robolectric and follows it to where it stops. The
 * authorization screen gets its intent from NotificationHandler for a saved notification, while
 * the third-party and message screens get hand-built intents. The screens answer from another
 * thread, so two tests poll with waitFor until a toast or dialog appears. They then check its text
 * and that its button finishes the screen. The third-party screen throws while it is being set up,
 * and its test checks that exception.
 */
package br.gov.tordetra.lannotix.ui.activities.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import app.notification.NotificationHandler;

import br.gov.tordetra.lannotix.Fresh;
import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Notification;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The notification screens, started with the intents NotificationHandler builds for them. Every extra key is hidden,
 * so such an intent carries one extra under "", and each screen first runs the integrity check (HookDetector).
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshInstall() {
        Fresh.install();
    }

    // the integrity check answers from its own thread
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 15000 ms of real time. Each round runs the main-looper tasks due in the
        // next 50 ms of fake time, then sleeps 50 ms so the other thread can post its result. On
        // timeout it returns without failing, and the caller's asserts report the miss.
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    @Test
    public void theAuthorizationScreenForAStoredRequestCannotLoadItAndOffersToClose() throws Exception {
        Notification stored = new Notification();
        stored.setMessage(new JSONObject().put("", "").toString());
        stored.save();
        // The handler chooses the target screen from the message, and the assert below pins that
        // this message leads to the authorization screen.
        Intent intent = new NotificationHandler().createIntentFromJson(app, stored.getJSONMessage());
        assertEquals(AuthorizationActivity.class.getName(), intent.getComponent().getClassName());

        AuthorizationActivity screen = Robolectric.buildActivity(AuthorizationActivity.class, intent).setup().get();
        // The toast is the only sign that loading has ended, so the test waits for it instead of
        // idling the looper once.
        waitFor(() -> ShadowToast.getLatestToast() != null);

        // the screen reads the request back through the handler, which finds no valid one
        assertEquals(app.getString(R.string.lannotix_authorize_unable_to_load), ShadowToast.getTextOfLatestToast());
        // After the failed load, the primary button carries the close label and finishes the
        // activity when clicked.
        Button close = screen.findViewById(R.id.primaryButton);
        assertEquals(app.getString(R.string.btn_close), close.getText().toString());
        close.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theThirdPartyScreenStopsAtTheHiddenCertificateQuery() {
        Intent intent = new Intent(app, AuthorizationThirdPartActivity.class);
        intent.putExtra("", "");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // setup() runs create through resume, so the exception raised during the screen's startup
        // comes out of this lambda. Only the start of its message is compared.
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class,
                () -> Robolectric.buildActivity(AuthorizationThirdPartActivity.class, intent).setup());
        assertTrue(refused.getMessage().startsWith("Cannot bind argument"));
    }

    @Test
    public void theMessageScreenWithoutAValidMessageShowsTheErrorAndCloses() throws Exception {
        Intent intent = new Intent(app, ShowMessageNotificatonActivity.class);
        intent.putExtra("", "");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

        ShowMessageNotificatonActivity screen =
                Robolectric.buildActivity(ShowMessageNotificatonActivity.class, intent).setup().get();
        // Requiring isShowing as well keeps a dismissed dialog from ending the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.general_error),
                ((TextView) error.findViewById(R.id.dialog_title)).getText().toString());
        error.findViewById(R.id.continue_button).performClick();
        assertTrue(screen.isFinishing());
    }
}
