/*
 * Launches the splash from a fresh install and checks where it leads. With no certificate it opens
 * the first-run screen, with one it opens Home, with notification extras it stays open and opens
 * nothing, and with a root-related package installed it shows an error dialog whose button
 * finishes it. Each launch idles the main looper for 2100 ms of virtual time. It then reaches the
 * session checker's executor by reflection, shuts it down, waits for the check to end and idles
 * again so the check's answer posted to the main thread is handled before the assertions.
 */
package br.gov.tordetra.lannotix.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.TextView;

import br.gov.tordetra.lannotix.Fresh;
import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.models.Notification;
import br.gov.tordetra.lannotix.ui.activities.easyemission.AskInstallCertificateActivity;

import com.orm.SugarRecord;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshInstall() {
        // Each test starts from a fresh install, so certificates and notifications saved by one
        // test do not reach the next.
        Fresh.install();
    }

    /** Starts the launcher activity as Android does and lets the splash delay and the integrity check run. */
    private SplashActivity launch(Intent intent) throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Virtual time moves 2100 ms at once, which covers the splash delay before the executor is
        // shut down below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // the check runs on its own thread and answers on the main one
        ExecutorService check = (ExecutorService) field(field(splash, "sessionChecker"), "executor");
        // shutdown() lets the submitted check finish but accepts nothing new; awaitTermination
        // returns false after 15 s, and that fails the assertTrue.
        check.shutdown();
        assertTrue(check.awaitTermination(15, TimeUnit.SECONDS));
        // The check's answer is posted to the main looper, so only this idle lets the splash act
        // on it.
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    /**
     * getDeclaredField looks only at the owner's own class and not its superclasses, and
     * setAccessible opens the private field to the read.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private Intent launcherIntent() {
        // The package manager's launch intent starts the splash the way the home screen does.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    @Test
    public void aFreshInstallOpensTheFirstRunScreen() throws Exception {
        launch(launcherIntent());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AskInstallCertificateActivity.class.getName(), next.getComponent().getClassName());
        // The flags must equal NEW_TASK | CLEAR_TASK exactly, so any further flag on the intent
        // fails this assertion.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void aStoredCertificateOpensHome() throws Exception {
        Certificate.create("Ana").save();
        launch(launcherIntent());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(GeralActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void notificationExtrasGoToTheNotificationHandlerWhichDropsThemForTheirHiddenKeys() throws Exception {
        Certificate.create("Ana").save();
        // a tapped push notification starts the launcher with the message's data as extras (their keys are hidden)
        SplashActivity splash = launch(launcherIntent().putExtra("", "authorization"));
        // The handler starts no activity, saves no Notification row and leaves the splash open.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, SugarRecord.count(Notification.class));
        assertFalse(splash.isFinishing());
    }

    @Test
    public void aRootedDeviceGetsAnErrorDialogThatClosesTheApp() throws Exception {
        Certificate.create("Ana").save();
        // Registering the package in the shadow package manager makes it appear installed when the
        // splash's checks look it up.
        PackageInfo rootApp = new PackageInfo();
        rootApp.packageName = "eu.chainfire.supersu";
        shadowOf(app.getPackageManager()).installPackage(rootApp);

        SplashActivity splash = launch(launcherIntent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's title is the general error text, and no activity is started behind it.
        assertEquals(app.getString(R.string.general_error), ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        dialog.findViewById(R.id.continue_button).performClick();
        // The dialog's continue button finishes the splash, which closes the app.
        assertTrue(splash.isFinishing());
    }
}
