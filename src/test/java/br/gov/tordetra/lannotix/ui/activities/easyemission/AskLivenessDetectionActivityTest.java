package br.gov.tordetra.lannotix.ui.activities.easyemission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.camera.camera2.Camera2Config;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.capture.CapturedPhoto;
import app.scan.CameraScanFragment;

import br.gov.tordetra.lannotix.Fresh;
import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Device;

import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetector;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import prefs.Preferences;

import selection.LivenessState;

/**
 * J7's face capture: AskLivenessDetectionActivity started as EnterOtpActivity starts it, the capture sheet on CameraX
 * (with the stand-in camera of stubs/) and the face detector stand-in answering each frame with faces made here.
 */
@RunWith(RobolectricTestRunner.class)
public class AskLivenessDetectionActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshInstall() {
        Fresh.install();
    }

    private ActivityController<AskLivenessDetectionActivity> controller;

    @After
    public void closeTheScreen() {
        FaceDetector.setFaces(null);
        // its receiver listens on the hidden action "", which every local broadcast of the next test would reach
        controller.pause().stop().destroy();
    }

    /** EnterOtpActivity.openLivenessDetection: name, reference number, session, approved, then the install flag. */
    private AskLivenessDetectionActivity openAsTheCodeScreenDoes() {
        Intent intent = new Intent(app, AskLivenessDetectionActivity.class);
        intent.putExtra("", "ANA");
        intent.putExtra("", 7L);
        intent.putExtra("", "session-jwt");
        intent.putExtra("", true);
        intent.putExtra("", true);
        controller = Robolectric.buildActivity(AskLivenessDetectionActivity.class, intent);
        return controller.setup().get();
    }

    /** The clock goes on while the camera's and the analysis' own threads work; the device draws each frame. */
    private static void runFor(FragmentActivity activity, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            CameraScanFragment sheet = sheet(activity);
            if (sheet != null && sheet.getView() != null) {
                View screen = sheet.getView().getRootView();
                screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
                screen.getViewTreeObserver().dispatchOnDraw();
            }
        }
    }

    private static CameraScanFragment sheet(FragmentActivity activity) {
        return (CameraScanFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CameraScanFragment).findFirst().orElse(null);
    }

    private static String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString();
    }

    private AskLivenessDetectionActivity startCapture() throws InterruptedException {
        shadowOf(app).grantPermissions("");
        AskLivenessDetectionActivity screen = openAsTheCodeScreenDoes();
        screen.findViewById(R.id.btn_start_capture).performClick();
        runFor(screen, 5);
        assertTrue(sheet(screen).isVisible());
        return screen;
    }

    @Test
    public void threeCapturesOfACentredFaceGoToTheCheckThatStopsAtTheHiddenDigest() throws InterruptedException {
        Device.create(7L, "phone", "key", "push", false, null);
        Preferences.getInstance(app).setAtestadoAte(System.currentTimeMillis() + 3600000);
        AskLivenessDetectionActivity screen = startCapture();
        TextView instruction = sheet(screen).getView().findViewById(R.id.txt_scan_status);

        FaceDetector.setFaces(Collections.singletonList(new Face(new Rect(200, 100, 440, 380), 0f, 0f, 0f, 0.9f, 0.9f)));
        Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        boolean toldToHoldStill = false;
        for (int shown = 0; shown < 20 && sheet(screen) != null; shown++) {
            Camera2Config.showFrame(frame);
            runFor(screen, 6);
            toldToHoldStill |= instruction.getText().toString().startsWith(app.getString(R.string.face_state_ok));
        }

        assertTrue(toldToHoldStill);

        // the photos are converted on a worker thread, then go on to the session check, which passed; the digest's
        // algorithm name is hidden
        assertEquals(null, sheet(screen));
        Button capture = screen.findViewById(R.id.btn_start_capture);
        for (int i = 0; i < 100 && !capture.isEnabled(); i++) {
            runFor(screen, 1);
        }
        assertEquals(app.getString(R.string.error_to_proccess_message), dialogTitle());
        assertTrue(capture.isEnabled());
        assertEquals(app.getString(R.string.capture), capture.getText().toString());
    }

    @Test
    public void aMinuteWithoutCapturesEndsTheSheetWithTheTimeoutMessage() throws InterruptedException {
        AskLivenessDetectionActivity screen = startCapture();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        runFor(screen, 2);

        assertEquals(null, sheet(screen));
        assertEquals(app.getString(R.string.scan_timeout), dialogTitle());
        assertTrue(((Button) screen.findViewById(R.id.btn_start_capture)).isEnabled());
    }

    @Test
    public void cancellingTheSheetLeavesTheScreenReadyForAnotherCapture() throws InterruptedException {
        AskLivenessDetectionActivity screen = startCapture();

        sheet(screen).getView().findViewById(R.id.bt_cancel).performClick();
        runFor(screen, 2);

        assertEquals(null, sheet(screen));
        Button capture = screen.findViewById(R.id.btn_start_capture);
        assertTrue(capture.isEnabled());
        assertEquals(app.getString(R.string.status_ready), ((TextView) screen.findViewById(R.id.txt_status)).getText().toString());
    }

    @Test
    public void leavingTheAppDuringTheCaptureAndComingBackKeepsTheOneSheet() throws InterruptedException {
        AskLivenessDetectionActivity screen = startCapture();

        controller.pause().stop().start().resume();
        runFor(screen, 2);

        assertTrue(sheet(screen).isVisible());
    }

    @Test
    public void thePhotosAreConvertedOffTheMainThreadAndTheResultComesBackToTheScreen() throws InterruptedException {
        shadowOf(app).grantPermissions("");
        AskLivenessDetectionActivity screen = openAsTheCodeScreenDoes();
        LivenessViewModel state = new ViewModelProvider(screen).get(LivenessViewModel.class);

        // what the capture sheet hands on, from the main thread, once its photos are taken
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        screen.onResults(Collections.nCopies(3, new CapturedPhoto(photo, new HashMap<>())));
        assertEquals(LivenessState.PROCESSING, state.getState());

        for (int i = 0; i < 100 && state.getState() == LivenessState.PROCESSING; i++) {
            runFor(screen, 1);
        }
        // converted, then refused by the session gate: this device is not registered
        assertEquals(LivenessState.STOPPED, state.getState());
        assertEquals(app.getString(R.string.error_to_proccess_message), dialogTitle());
    }

    @Test
    public void withoutTheCameraPermissionTheRequestFailsOnItsHiddenName() {
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class, this::openAsTheCodeScreenDoes);
        assertTrue(refused.getMessage().contains("must not contain null or empty values"));
    }
}
