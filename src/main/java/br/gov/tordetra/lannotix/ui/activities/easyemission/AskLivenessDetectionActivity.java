/*
 * Runs a face-capture screen: it asks for the camera permission, opens a CameraScanFragment, turns
 * the returned photos into cropped PNG Base64 images on a worker thread, then signs and submits
 * them for biometric validation and moves on to the sign-term screen or to an error. A
 * LivenessViewModel holds the screen state, and applyState, observed from its liveData, redraws
 * the status text and the single action button for each LivenessState. The fragment reports back
 * through onResults and onFinished, a local broadcast receiver registered in onResume continues
 * the flow on an ActionType result, and BiometricValidationTask answers through onBiometricResult.
 * Failures feed counters that move the screen to BLOCKED on the third occurrence, and the last
 * HTTP status and error drive handleErrorCode when the retry action runs.
 */
package br.gov.tordetra.lannotix.ui.activities.easyemission;

import app.task.BiometricValidationTask;
import app.task.ApiResult;

import scan.CaptureReviewDialog;
import app.scan.CameraScanFragment;

import selection.LivenessState;

import kotlin.Unit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Size;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProvider;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.models.Error;
import br.gov.tordetra.lannotix.ui.activities.BaseLannoTixActivity;
import br.gov.tordetra.lannotix.ui.activities.GeralActivity;
import br.gov.tordetra.lannotix.ui.activities.TutorialActivity;
import br.gov.tordetra.lannotix.ws.dto.MetadadosLivenessDTO;
import br.gov.tordetra.lannotix.ws.dto.MultipleBiometricValidationDataDTO;
import br.gov.tordetra.lannotix.ws.dto.MultipleFacialBiometricsDTO;
import br.gov.tordetra.lannotix.ws.dto.PreIssuanceAuthorizationDTO;

import java.io.ByteArrayOutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.capture.CapturedPhoto;
import app.capture.FaceImageData;

import app.security.CredentialResult;
import app.security.CertKeyManager;

import org.jose4j.lang.JoseException;

import actions.ActionType;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.core.content.ContextCompat;

import androidx.core.app.ActivityCompat;

import util.Logger;
import util.StringLookup;

/**
 * Acts as listener for both the validation task and the scanner fragment, so each asynchronous
 * outcome of a capture comes back into this activity's methods.
 */
public class AskLivenessDetectionActivity extends BaseLannoTixActivity
        implements BiometricValidationTask.BiometricListener, CameraScanFragment.ScanCallback {

    /**
     * Created anew in each onResume and unregistered in onPause; the two calls must stay paired or
     * a receiver would stay registered past the pause.
     */
    private BroadcastReceiver resultReceiver;
    /**
     * Survives configuration changes, so the state and the changed flag outlive a recreated
     * activity while the plain fields of this class do not.
     */
    private LivenessViewModel livenessViewModel;
    private String personName;
    /**
     * Read with Bundle.getLong, so a missing extra gives 0 rather than null.
     */
    private Long referenceNumber;
    /**
     * Session token from the starting intent, placed into the biometric DTO in relayResult.
     */
    private String sessionJwt;
    /**
     * Token from a successful validation in onBiometricResult, forwarded to the sign-term screen;
     * it stays null until then.
     */
    private String jwt;
    /**
     * When true, the cancel and tutorial paths lead to the certificate-install and tutorial
     * screens instead of GeralActivity.
     */
    private boolean installMode = false;
    private boolean isSignatureFlow = false;

    private TextView titleView;
    private TextView statusView;
    private Button actionButton;
    private Button cancelButton;

    /**
     * Set on the main thread once photos are encoded; validateCaptures, collectImageData and the
     * review dialog read it, so they depend on a finished capture.
     */
    private List<FaceImageData> capturedImages;
    /**
     * Last HTTP status, read with lastError by handleErrorCode; local failures reset both to 0 and
     * null so that method matches none of its cases.
     */
    private int httpCode;

    private Error lastError;

    /**
     * Failure counters, each moving the screen to BLOCKED on its third hit; they live on the
     * activity, so they begin at zero again when the activity is recreated.
     */
    private int qualityErrorCount = 0;
    private int fakeErrorCount = 0;
    private int unknownErrorCount = 0;
    private int captureErrorCount = 0;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private final int CAMERA_PERMISSION_REQUEST = 7;

    @Override
    public void onResults(List<CapturedPhoto> capturedImages) {
        // Clears the in-progress flag first, so a later onResume does not reopen the scanner for a
        // capture that has already returned.
        livenessViewModel.changed = false;
        try {
            // Any exception while handing off the photos goes through postError, which counts it
            // according to the current state.
            handleCaptures(capturedImages);
        } catch (Exception e) {
            postError(LannoTix.getContext().getString(R.string.error_capturing_face));
        }
    }

    /**
     * Ends a scan without photos: a null status just returns to IDLE, an error status goes through
     * postError and its counters, and any other status is shown while returning to IDLE without
     * counting.
     */
    @Override
    public void onFinished(String status, boolean isError) {
        livenessViewModel.changed = false;
        if (status != null) {
            if (isError) {
                postError(status);
            } else {
                showErrorAndIdle(status);
            }
            return;
        }
        resetToIdle();
    }

    /**
     * Returns the Base64 images in capture order for the review dialog; capturedImages must
     * already be set.
     */
    private List<String> collectImageData() {
        List<String> imageList = new ArrayList<>();
        for (FaceImageData image : capturedImages) {
            imageList.add(image.getImageBase64());
        }
        return imageList;
    }

    /**
     * One scanner instance per activity, reused for each capture; isAdded tells onResume whether
     * it is already on screen.
     */
    CameraScanFragment livenessDetector = new CameraScanFragment();

    /**
     * Sets INITIAL only on a fresh start, so after recreation the state kept in the view model is
     * redrawn instead of restarting the permission step.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liveness_detection);
        EdgeToEdge.enable(this);

        readIntentExtras();
        livenessViewModel = new ViewModelProvider(this).get(LivenessViewModel.class);
        if (savedInstanceState == null)
            livenessViewModel.setState(LivenessState.INITIAL);
        bindViews();
        // Registers handleErrorCode as the retry action; it acts on whatever httpCode and
        // lastError the last result left.
        runErrorCheck();
    }

    /**
     * In INITIAL the permission check runs first; in any later state only the state observation is
     * attached. If a capture was under way when the activity paused and the scanner is no longer
     * added, it is shown again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerResultReceiver();
        if (livenessViewModel.getState() == LivenessState.INITIAL)
            requestCameraOrStart();
        else
            startCameraIfAllowed();
        if (livenessViewModel.changed && !livenessDetector.isAdded())
            startFaceCapture();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters the receiver made in onResume, so results are not handled while paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
        // Pauses the scanner only for a capture in progress and only when the activity is not
        // going away.
        if (!isFinishing() && !isDestroyed())
            if (livenessViewModel.changed)
                livenessDetector.pauseScanner();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            // An empty grantResults array, as when the request is interrupted, counts as denied.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

            if (granted) {
                // On grant only the state observation starts; the state itself is not changed
                // here.
                startCameraIfAllowed();
            } else {
                // Denial puts the screen into RETRY, whose button runs the permission check again.
                runOnUiThread(this::showCameraDenied);
            }
        }
    }

    /**
     * Missing extras leave the fields at null or false; for a missing key getLong gives 0 and
     * getBoolean gives false.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            personName = extras.getString(StringLookup.decode("", ""));
            referenceNumber = extras.getLong(StringLookup.decode("", ""));
            sessionJwt = extras.getString(StringLookup.decode("", ""));
            isSignatureFlow = extras.getBoolean(StringLookup.decode("", ""));
            installMode = extras.getBoolean(StringLookup.decode("", ""));
        }
    }

    private void bindViews() {
        titleView = findViewById(R.id.txt_instructions);
        statusView = findViewById(R.id.txt_status);
        actionButton = findViewById(R.id.btn_start_capture);
        cancelButton = findViewById(R.id.btn_cancel);

        // The instructions are formatted with the name read from the intent, so readIntentExtras
        // must run before this.
        titleView.setText(getString(R.string.how_to_capture_face, personName));

        // The capture button stays disabled until applyState enables it for a ready state.
        actionButton.setEnabled(false);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNextScreen();
            }
        });
    }

    // Subscribes to the state changes only once per activity instance.
    private void startCameraIfAllowed() {
        if (!cameraStarted) {
            cameraStarted = true;
            livenessViewModel.liveData.observe(this, this::applyState);
        }
    }

    /**
     * Guards startCameraIfAllowed so this instance never observes liveData twice, which would run
     * applyState twice per change.
     */
    private boolean cameraStarted = false;

    /**
     * Without permission it requests it and returns, leaving the state unchanged until the result
     * arrives; with permission it starts observing and moves to IDLE through restartLiveness.
     */
    private void requestCameraOrStart() {
        if (ContextCompat.checkSelfPermission(this, StringLookup.decode("", "")) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{ StringLookup.decode("", "") },
                    CAMERA_PERMISSION_REQUEST);
            return;
        }

        startCameraIfAllowed();
        restartLiveness();
    }

    private void showCameraDenied() {
        livenessViewModel.setState(LivenessState.RETRY);
        Toast.makeText(this, getString(R.string.error_camera_permission), Toast.LENGTH_LONG).show();
    }

    /**
     * Sends device id, reference number, the biometric payload and the credential token to
     * BiometricValidationTask, which reports back through the BiometricListener methods; a null
     * credential sends an empty token.
     */
    private void submitToServer(MultipleFacialBiometricsDTO biometricData, CredentialResult credentialResult) {
        Long deviceId = LannoTix.getDevice().getId();
        String token = credentialResult != null ? credentialResult.getToken() : "";
        Logger.log(StringLookup.decode("", ""));

        new BiometricValidationTask(AskLivenessDetectionActivity.this)
                .execute(new MultipleBiometricValidationDataDTO(deviceId, referenceNumber, biometricData, token));
    }

    // Scales the bitmap to cover a 720x1280 frame and crops it around the centre.
    private Bitmap scaleToFrame(Bitmap source) {
        Size frameSize = new Size(720, 1280);
        int frameWidth = frameSize.getWidth();
        int frameHeight = frameSize.getHeight();
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();

        // The larger ratio makes the scaled image at least as large as the frame on both sides.
        // Example: a 480x640 photo gives max(1.5, 2.0) = 2.0 and scales to 960x1280.
        float ratio = Math.max((float) frameWidth / srcWidth, (float) frameHeight / srcHeight);
        int scaledWidth = (int) (srcWidth * ratio);
        int scaledHeight = (int) (srcHeight * ratio);

        Bitmap scaled = Bitmap.createScaledBitmap(source, scaledWidth, scaledHeight, true);

        // Half the overflow on each axis centres the crop: for 960x1280, x = (960 - 720) / 2 = 120
        // and y = 0; a 1080x1920 photo scales exactly to 720x1280 and crops at 0,0.
        int x = Math.max((scaledWidth - frameWidth) / 2, 0);
        int y = Math.max((scaledHeight - frameHeight) / 2, 0);
        return Bitmap.createBitmap(scaled, x, y, frameWidth, frameHeight);
    }

    /**
     * Shows the captured images with a message; only when isSigning is set does the dialog's
     * continue action open the sign-term screen.
     */
    private void showMessageDialog(String message, boolean isSigning) {
        List<String> base64Images = collectImageData();
        CaptureReviewDialog reviewDialog = new CaptureReviewDialog();
        reviewDialog.setImages(base64Images, message);
        if (isSigning)
            reviewDialog.setOnContinue(this::launchSignTermAndReturnNull);
        reviewDialog.show(getSupportFragmentManager(), StringLookup.decode("", ""));
    }

    /**
     * Typed to return Unit so it can be passed where the dialog expects a Kotlin function
     * returning Unit.
     */
    private Unit launchSignTermAndReturnNull() {
        startSignTermActivity();
        return null;
    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect; NO_WRAP keeps the Base64 text
     * on one line.
     */
    private String encodeBitmapToBase64(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        byte[] imageBytes = outputStream.toByteArray();
        return Base64.encodeToString(imageBytes, Base64.NO_WRAP);
    }

    /**
     * Forwards the validation jwt with the values from the intent; the task-clearing flags remove
     * this screen from the back stack.
     */
    private void startSignTermActivity() {
        Intent intent = new Intent(this, AskSignTermActivity.class);
        intent.putExtra(StringLookup.decode("", ""), personName);
        intent.putExtra(StringLookup.decode("", ""), jwt);
        intent.putExtra(StringLookup.decode("", ""), referenceNumber);
        intent.putExtra(StringLookup.decode("", ""), isSignatureFlow);
        intent.putExtra(StringLookup.decode("", ""), installMode);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Appends to the builder seeded in validateCaptures, mutating the caller's builder, and
     * returns the OS release, manufacturer, model and the finished string as one DTO.
     */
    private MetadadosLivenessDTO buildMetadata(Map<String, String> exifMetadata, StringBuilder builder) {
        builder.append(StringLookup.decode("", "")).append(StringLookup.decode("", ""))
                .append(StringLookup.decode("", ""));

        builder.append(Build.MANUFACTURER)
                .append(StringLookup.decode("", "")).append(StringLookup.decode("", ""))
                .append(StringLookup.decode("", "")).append(StringLookup.decode("", ""))
                .append(StringLookup.decode("", ""));

        builder.append(Build.MODEL)
                .append(StringLookup.decode("", "")).append(StringLookup.decode("", ""));

        // Only the two selected EXIF keys with non-null values are written; all other entries are
        // skipped.
        exifMetadata.forEach((key, value) -> {
            if (value != null && (key.equals(StringLookup.decode("", "")) || key.equals(StringLookup.decode("", "")))) {
                builder.append(StringLookup.decode("", "")).append(key)
                        .append(StringLookup.decode("", "")).append(value)
                        .append(StringLookup.decode("", "")).append(StringLookup.decode("", ""));
            }
        });

        // Drops the last two characters written so far before the closing text is appended,
        // whether or not any EXIF entry was added.
        builder.setLength(builder.length() - 2);
        builder.append(StringLookup.decode("", ""));

        return new MetadadosLivenessDTO(Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL, builder.toString());
    }

    /**
     * Null entries are skipped, so the result may hold fewer images than were captured; each kept
     * photo keeps its own metadata.
     */
    private List<FaceImageData> encodeCaptures(List<CapturedPhoto> capturedPhotos) {
        List<FaceImageData> encodedList = new ArrayList<>();
        for (CapturedPhoto photo : capturedPhotos) {
            if (photo != null) {
                Bitmap bitmap = scaleToFrame(photo.getImage());
                String base64 = encodeBitmapToBase64(bitmap);
                encodedList.add(new FaceImageData(base64, photo.getMetaData()));
            }
        }
        return encodedList;
    }

    /**
     * Runs the encoding on a single-thread executor and blocks the caller until it ends; the
     * executor is shut down even when get throws, and an exception inside encodeCaptures surfaces
     * as ExecutionException.
     */
    private List<FaceImageData> convertImagesInBackground(List<CapturedPhoto> capturedPhotos) throws InterruptedException, ExecutionException {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<List<FaceImageData>> future = executor.submit(new Callable<List<FaceImageData>>() {
            @Override
            public List<FaceImageData> call() {
                return encodeCaptures(capturedPhotos);
            }
        });
        try {
            return future.get();
        } finally {
            executor.shutdown();
        }
    }

    private void handleCaptures(List<CapturedPhoto> captures) {
        Logger.log(StringLookup.decode("", ""));
        // runOnUiThread runs at once when already on the main thread and posts otherwise, so
        // processCaptures starts on the main thread.
        runOnUiThread(() -> processCaptures(captures));
    }

    // The photos are converted on a worker thread; the screen's state changes on the main thread.
    private void processCaptures(List<CapturedPhoto> captures) {
        // PROCESSING is set before the worker starts so the button is disabled while the photos
        // are converted.
        livenessViewModel.setState(LivenessState.PROCESSING);
        // This thread waits on the executor's future, so the conversion never blocks the main
        // thread.
        new Thread(() -> {
            try {
                Logger.log(StringLookup.decode("", ""));
                List<FaceImageData> result = convertImagesInBackground(captures);
                runOnUiThread(() -> {
                    if (result != null) {
                        livenessViewModel.setState(LivenessState.VERIFYING);
                        capturedImages = result;
                        Logger.log(StringLookup.decode("", ""));
                        // Hands the encoded images on for validation while the state shows
                        // VERIFYING.
                        submitCaptures();
                    } else {
                        // A null result returns to READY without counting against any limit.
                        httpCode = 0;
                        lastError = null;
                        livenessViewModel.setState(LivenessState.READY);
                        showError(getString(R.string.error_processing));
                    }
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    httpCode = 0;
                    lastError = null;
                    // Conversion failures have their own counter; the third one blocks the screen,
                    // earlier ones return to READY.
                    captureErrorCount = captureErrorCount + 1;
                    if (captureErrorCount >= 3) {
                        livenessViewModel.setState(LivenessState.BLOCKED);
                    } else {
                        livenessViewModel.setState(LivenessState.READY);
                    }
                    showError(getString(R.string.error_processing));
                });
            }
        }).start();
    }

    /**
     * Counts a capture failure against the counter matching the current state: INITIAL and RETRY
     * use fakeErrorCount, CAPTURING and READY use unknownErrorCount, each blocking on its third
     * hit. Example: two earlier failures in RETRY leave fakeErrorCount at 2, so the next makes it
     * 3 and sets BLOCKED. Any other state goes to RETRY without counting.
     */
    private void handleCaptureError(String message) {
        httpCode = 0;
        lastError = null;
        switch (livenessViewModel.getState()) {
            case INITIAL:
            case RETRY:
                fakeErrorCount++;
                if (fakeErrorCount >= 3) {
                    livenessViewModel.setState(LivenessState.BLOCKED);
                    break;
                }
                livenessViewModel.setState(LivenessState.RETRY);
                break;
            case CAPTURING:
            case READY:
                unknownErrorCount++;
                if (unknownErrorCount >= 3) {
                    livenessViewModel.setState(LivenessState.BLOCKED);
                    break;
                }
                livenessViewModel.setState(LivenessState.READY);
                break;
            default:
                livenessViewModel.setState(LivenessState.RETRY);
                break;
        }
        showError(message);
    }

    /**
     * Moves to the main thread because onResults and onFinished call this and handleCaptureError
     * changes views and state.
     */
    private void postError(String message) {
        runOnUiThread(() -> handleCaptureError(message));
    }

    /**
     * Sets VERIFYING, then calls the base activity's authenticate; validateCaptures itself runs
     * from the SUCCESS branch of the broadcast receiver.
     */
    private void submitCaptures() {
        livenessViewModel.setState(LivenessState.VERIFYING);
        authenticate(StringLookup.decode("", ""));
    }

    private void onRetryClick(View v) {
        requestCameraOrStart();
    }

    /**
     * Moves to CAPTURING before showing the scanner, so applyState disables the button at once.
     */
    private void onCaptureClick(View v) {
        livenessViewModel.setState(LivenessState.CAPTURING);
        startFaceCapture();
    }

    private void onTutorialClick(View v) {
        openTutorialScreen();
    }

    /**
     * Without installMode it opens GeralActivity with the extra 1003; both targets replace the
     * current task.
     */
    private void openNextScreen() {
        Intent intent;
        if (installMode) {
            intent = new Intent(this, AskInstallCertificateActivity.class);
        } else {
            intent = new Intent(this, GeralActivity.class);
            intent.putExtra(StringLookup.decode("", ""), 1003);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Same choice as openNextScreen, with tutorial extras of 1 and 1002.
     */
    private void openTutorialScreen() {
        Intent intent;
        if (installMode) {
            intent = new Intent(this, TutorialActivity.class);
            intent.putExtra(StringLookup.decode("", ""), 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent = new Intent(this, GeralActivity.class);
            intent.putExtra(StringLookup.decode("", ""), 1002);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(intent);
    }

    /**
     * Reached from handleErrorCode for one 403 error code; passes installMode on and clears the
     * task.
     */
    private void openPersonalDataScreen() {
        Intent intent = new Intent(this, EnterPersonalDataActivity.class);
        intent.putExtra(StringLookup.decode("", ""), installMode);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void restartLiveness() {
        setStateIdle();
    }

    /**
     * Public entry point for IDLE, which applyState renders with the capture button enabled.
     */
    public void setStateIdle() {
        livenessViewModel.setState(LivenessState.IDLE);
    }

    /**
     * Redraws the status text and action button per state; the click handler is replaced in each
     * enabled state, so the same button captures, retries or opens the tutorial. A null state is
     * ignored.
     */
    private void applyState(LivenessState status) {
        if (status == null) return;
        switch (status) {
            // INITIAL keeps the button disabled and shows a loading message while the permission
            // step runs.
            case INITIAL:
                statusView.setText(getString(R.string.status_ready));
                actionButton.setText(getString(R.string.capture));
                actionButton.setEnabled(false);
                showLoadingMessage(getString(R.string.error_permission_declined));
                break;

            case CAPTURING:
            case PROCESSING:
            case SUBMITTING:
                statusView.setText(getString(R.string.status_ready));
                actionButton.setText(getString(R.string.capture));
                actionButton.setEnabled(false);

                // While a capture is in progress only a log line is written; otherwise a loading
                // message is shown for the busy state.
                if (livenessViewModel.changed)
                    Logger.log(StringLookup.decode("", ""));
                else {
                    Logger.log(StringLookup.decode("", ""));
                    showLoadingMessage(getString(R.string.error_canceled));
                }
                break;

            case VERIFYING:
                statusView.setText(getString(R.string.status_ready));
                actionButton.setText(getString(R.string.capture));
                actionButton.setEnabled(false);
                showCancellableLoading(getString(R.string.status_verifying), false);
                break;

            case READY:
            case IDLE:
            case STOPPED:
                statusView.setText(getString(R.string.status_ready));
                actionButton.setText(getString(R.string.capture));
                actionButton.setEnabled(true);
                // These three states all lead back to a new capture through onCaptureClick.
                actionButton.setOnClickListener(this::onCaptureClick);
                dismissAll();
                break;

            case RETRY:
                statusView.setText(getString(R.string.status_ready));
                actionButton.setText(getString(R.string.txt_try_again_retry));
                actionButton.setEnabled(true);
                dismissAll();
                // Retry goes back through requestCameraOrStart, re-checking the permission.
                actionButton.setOnClickListener(this::onRetryClick);
                break;

            // BLOCKED, reached through the failure counters or some server errors, offers only the
            // tutorial.
            case BLOCKED:
                statusView.setText(getString(R.string.status_blocked));
                actionButton.setText(getString(R.string.btn_watch_tutorial));
                actionButton.setEnabled(true);
                dismissAll();
                actionButton.setOnClickListener(this::onTutorialClick);
                break;
        }
    }

    /**
     * Builds a new receiver each time; onPause must unregister it before the next onResume
     * replaces the field.
     */
    protected void registerResultReceiver() {
        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without an ActionType extra only shows an error and leaves the state
                // as it was.
                ActionType result = (ActionType) intent.getSerializableExtra(StringLookup.decode("", ""));
                if (result != null) {
                    switch (result) {
                        case SUCCESS:
                            // Success starts validateCaptures, whose callback either submits to
                            // the server or stops with an error.
                            validateCaptures((isSuccess, biometricJson, credential) ->
                                    onCapturesValidated(isSuccess, biometricJson, credential));
                            break;
                        case CANCELLED:
                            // Cancellation stops the flow and shows the base activity's permission
                            // error.
                            livenessViewModel.setState(LivenessState.STOPPED);
                            showPermissionError();
                            break;
                        default:
                            livenessViewModel.setState(LivenessState.STOPPED);
                            httpCode = 0;
                            lastError = null;
                            String message = context.getResources().getString(R.string.error_to_proccess_message);
                            showError(message);
                            break;
                    }
                } else {
                    showError(getString(R.string.error_to_proccess_message));
                }
            }

            // Only a successful validation reaches submitToServer; a failure resets the codes and
            // stops with a generic processing error.
            private void onCapturesValidated(Boolean isSuccess, MultipleFacialBiometricsDTO biometricJson, CredentialResult credential) {
                if (isSuccess) {
                    submitToServer(biometricJson, credential);
                } else {
                    httpCode = 0;
                    lastError = null;
                    livenessViewModel.setState(LivenessState.STOPPED);
                    showError(getString(R.string.error_to_proccess_message));
                }
            }
        };
        // LocalBroadcastManager delivers only broadcasts sent within this process that match the
        // filter's action.
        LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, new IntentFilter(StringLookup.decode("", "")));
    }

    /**
     * Used for non-error statuses from the scanner: shows the message and returns to IDLE without
     * counting.
     */
    private void showErrorAndIdle(String message) {
        Logger.log(StringLookup.decode("", ""));
        httpCode = 0;
        lastError = null;
        livenessViewModel.setState(LivenessState.IDLE);
        showError(message);
    }

    /**
     * Used when the scanner finishes with no status; clears any loading message before returning
     * to IDLE.
     */
    private void resetToIdle() {
        dismissAll();
        livenessViewModel.setState(LivenessState.IDLE);
    }

    @Override
    public void onBiometricStarted() {

    }

    /**
     * Cancellation by the validation task stops the flow and shows a biometric validation error
     * without counting.
     */
    @Override
    public void onBiometricCancelled() {
        httpCode = 0;
        lastError = null;
        livenessViewModel.setState(LivenessState.STOPPED);
        showError(getString(R.string.error_biometric_validation));
    }

    /**
     * Marks a capture as in progress before showing the scanner, so onPause and onResume know to
     * pause or reopen it, and sets this activity as its callback each time.
     */
    private void startFaceCapture() {
        if (!livenessViewModel.changed) {
            livenessViewModel.changed = true;
        }
        livenessDetector.setCallback(this);
        livenessDetector.show(getSupportFragmentManager(), StringLookup.decode("", ""));
    }

    /**
     * Clears any loading message, then records the HTTP code and error for handleErrorCode. On
     * success it moves to SUBMITTING, keeps the returned jwt and either shows the review dialog
     * with a continue action or opens the sign-term screen directly.
     */
    @Override
    public void onBiometricResult(ApiResult result) {
        dismissAll();
        if (result != null) {
            httpCode = result.getHttpCode();
            lastError = result.getError();
            if (result.isSuccess()) {
                livenessViewModel.setState(LivenessState.SUBMITTING);
                PreIssuanceAuthorizationDTO data = (PreIssuanceAuthorizationDTO) result.getData();
                jwt = data.getJwt();
                // The dialog is shown only when the two looked-up strings are equal and the
                // activity is still alive; otherwise the screen changes directly.
                if (StringLookup.decode("", "").equals(StringLookup.decode("", "")) && !isFinishing() && !isDestroyed()) {
                    showMessageDialog(StringLookup.decode("", ""), true);
                } else
                    startSignTermActivity();
            } else {
                // A failed result stops the flow and shows errorMessageFor's text in the dialog,
                // or the base activity's result display.
                livenessViewModel.setState(LivenessState.STOPPED);
                if (StringLookup.decode("", "").equals(StringLookup.decode("", "")) && !isFinishing() && !isDestroyed())
                    showMessageDialog(errorMessageFor(result), false);
                else
                    showApiResult(result);
            }
        } else {
            // A null result carries no status, so the codes are reset and only the generic
            // processing message is shown.
            httpCode = 0;
            lastError = null;
            livenessViewModel.setState(LivenessState.STOPPED);
            if (StringLookup.decode("", "").equals(StringLookup.decode("", "")) && !isFinishing() && !isDestroyed())
                showMessageDialog(getString(R.string.error_to_proccess_message), false);
            else
                showError(getString(R.string.error_to_proccess_message));
        }
    }

    /**
     * Picks a message in fixed order: HTTP 406 first, then a connection error, then a service
     * error using its own message when non-empty and the result's message otherwise; anything else
     * keeps the general text. Example: a 406 that is also a service error shows the 406 message.
     */
    public String errorMessageFor(ApiResult result) {
        String msg = getString(R.string.error_general_text);
        if (Integer.valueOf(result.getHttpCode()).equals(406))
            msg = getString(R.string.error_406_message);
        else if (result.isConnectionError())
            msg = getString(R.string.error_connection_error);
        else if (result.isServiceError()) {
            String errorMessage = result.getError().message;
            msg = errorMessage != null && !errorMessage.isEmpty() ? errorMessage : result.getMessage(this);
        }
        return msg;
    }

    private void runErrorCheck() {
        setRetryAction(this::handleErrorCode);
    }

    /**
     * Acts on the status left by the last result: 404 leaves through openNextScreen, 412 blocks,
     * and certain 401 and 403 error codes count quality failures, blocking on the third. Code 0
     * and any other code do nothing.
     */
    private void handleErrorCode() {
        switch (httpCode) {
            case 404:
                openNextScreen();
                break;

            case 412:
                livenessViewModel.setState(LivenessState.BLOCKED);
                break;

            case 401:
                if (lastError != null) {
                    String code = lastError.code;
                    if (code.equals(StringLookup.decode("", ""))) {
                        qualityErrorCount++;
                        if (qualityErrorCount >= 3) {
                            livenessViewModel.setState(LivenessState.BLOCKED);
                        }
                    }
                }
                break;

            case 403:
                if (lastError != null) {
                    String code = lastError.code;
                    // Within 403, one code blocks at once, another returns the user to personal
                    // data entry, and two others count as quality failures.
                    if (code.equals(StringLookup.decode("", ""))) {
                        livenessViewModel.setState(LivenessState.BLOCKED);
                    } else if (code.equals(StringLookup.decode("", ""))) {
                        openPersonalDataScreen();
                    } else if (code.equals(StringLookup.decode("", ""))
                            || code.equals(StringLookup.decode("", ""))) {
                        qualityErrorCount++;
                        if (qualityErrorCount >= 3) {
                            livenessViewModel.setState(LivenessState.BLOCKED);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Concatenates the Base64 images in capture order and digests the result, so the digest covers
     * every image; it goes into the signed request's parameters and into the session request.
     */
    private void validateCaptures(ResultCallback callback) {
        try {
            CertKeyManager keyManager = new CertKeyManager(this);
            StringBuilder computedDigestBuilder = new StringBuilder();
            List<String> strImgList = new ArrayList<>();
            for (FaceImageData data : capturedImages) {
                computedDigestBuilder.append(data.getImageBase64());
                strImgList.add(data.getImageBase64());
            }
            String computedDigest = keyManager.computeDigest(computedDigestBuilder.toString(), false);
            Map<String, String> parameters = new HashMap<>();
            parameters.put(StringLookup.decode("", ""), computedDigest);
            String signedRequest = keyManager.createSignedRequest(this, parameters);

            // Seeded here and completed by buildMetadata, which also returns the metadata DTO.
            StringBuilder innerMetadataJson = new StringBuilder(StringLookup.decode("", ""));
            // Only the first image's EXIF data is used; without it validation fails with a null
            // credential.
            Map<String, String> exifMetadata = capturedImages.get(0).getExifInfo();
            if (exifMetadata != null) {
                MetadadosLivenessDTO metadado = buildMetadata(exifMetadata, innerMetadataJson);
                // The session callback goes through relayResult, which builds the biometric DTO
                // only on success.
                certService.requestSessionJwt(computedDigest, (isSuccess, jwtSessao, credential) -> relayResult(callback, signedRequest, strImgList, metadado, isSuccess, jwtSessao, credential));

            } else {
                callback.onResult(false, null, null);
            }
        } catch (NoSuchAlgorithmException | JoseException e) {
            if (callback != null) {
                callback.onResult(false, null, CredentialResult.ERROR);
            }
        }
    }

    /**
     * Combines the intent's sessionJwt, the signed request, the images, the newly received session
     * token and the metadata into one DTO; a failed session passes its credential on with a null
     * payload, and a null callback means nothing is reported.
     */
    private void relayResult(ResultCallback callback, String signedRequest, List<String> strImgList, MetadadosLivenessDTO metadado, Boolean isSuccess, String jwtSessao, CredentialResult credential) {
        if (callback != null) {
            if (isSuccess) {
                MultipleFacialBiometricsDTO biometricJson =
                        new MultipleFacialBiometricsDTO(sessionJwt, signedRequest, strImgList, jwtSessao, metadado);
                callback.onResult(true, biometricJson, credential);

            } else {
                callback.onResult(false, null, credential);
            }
        }
    }

    /**
     * Callback shape shared by validateCaptures and relayResult: success flag, payload and
     * credential.
     */
    private interface ResultCallback {
        void onResult(Boolean isSuccess, MultipleFacialBiometricsDTO biometricJson, CredentialResult credential);
    }
}
