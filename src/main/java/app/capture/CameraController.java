/*
 * Runs a CameraX front-camera session that shows a preview on the given PreviewView, feeds an
 * analysis stream near 640x480 to a face detection processor, and takes full-resolution stills on
 * request. bind stores the UI objects, creates single-thread analysis and capture executors,
 * installs the detector and builds the analysis and capture use cases. start must come after it:
 * start fetches the camera provider asynchronously, then builds the preview and binds all three
 * use cases on the main thread. The FeedbackListener methods keep the photos of one session, keyed
 * by a string, and a busy flag that allows one capture at a time; onCaptureComplete hands the
 * photos to the ResultListener. The shared lock keeps detector calls on the analysis thread from
 * overlapping with stopping, swapping or releasing the detector.
 */
package app.capture;

import com.google.common.util.concurrent.ListenableFuture;

import androidx.camera.core.resolutionselector.AspectRatioStrategy;
import androidx.camera.core.resolutionselector.ResolutionSelector;
import androidx.camera.core.resolutionselector.ResolutionStrategy;

import kotlin.Unit;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.util.Range;
import android.util.Size;

import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.recognizers.GraphicOverlay;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import util.Logger;
import util.StringLookup;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.core.Camera;

public final class CameraController implements FaceDetectionProcessor.FeedbackListener {

    /**
     * Every use of the detector reference synchronizes on this monitor: frame analysis,
     * setDetector, replaceDetector, stopCurrentDetector and releaseAll.
     */
    private final Object lock = new Object();

    private PreviewView previewView;
    private ProcessCameraProvider cameraProvider;

    private Preview preview;
    private ImageAnalysis imageAnalysis;
    private ImageCapture imageCapture;
    private ExecutorService captureExecutor;
    /**
     * The same list object is passed to deliverResults, so the listener sees later changes to it,
     * such as a clear caused by a new session key.
     */
    private final List capturedPhotos = new ArrayList();

    private FragmentActivity activity;
    private LifecycleOwner lifecycleOwner;
    private PreviewAnalyzer detector;

    private GraphicOverlay overlay;
    private ResultListener listener;
    /**
     * Whenever a listener method receives a different key, that key replaces this one and
     * capturedPhotos is cleared.
     */
    private String sessionKey = "";
    /**
     * Set by recordAttempt before a capture starts and cleared by its success or error callback,
     * so a second recordAttempt during a capture is ignored.
     */
    private boolean busy = false;
    private ImageCapture.ScreenFlash screenFlash;

    private ExecutorService analysisExecutor;

    private final Size targetSize = new Size(720, 1280);

    /**
     * Clearing the analyzer before stopping the detector means no new frames are dispatched to a
     * detector that is being shut down; the listener is called only after both steps.
     */
    private void deliverResults(List photos) {
        // Runs on the main thread: stops the analysis and hands the photos to the listener.
        ContextCompat.getMainExecutor(LannoTix.getContext()).execute(() -> {
            ImageAnalysis analysis = imageAnalysis;
            if (analysis != null) {
                analysis.clearAnalyzer();
            }
            stopCurrentDetector();
            ResultListener resultListener = listener;
            if (resultListener != null) {
                resultListener.onPhotosCaptured(photos);
            }
        });
    }

    /**
     * Keeps its own final references to the detector and overlay it was built with, so replacing
     * the controller's detector field later does not change which detector this analyzer calls.
     */
    private final class FrameAnalyzer implements ImageAnalysis.Analyzer {
        private final Object lock;
        private final PreviewAnalyzer detector;
        private final GraphicOverlay overlay;

        @Override
        public void analyze(ImageProxy image) {
            Intrinsics.checkNotNullParameter(image, StringLookup.a("", ""));

            // Any exception from the detector is caught and dropped, so it does not reach the
            // analysis executor. This method never closes the image, and CameraX delivers the next
            // frame only once it is closed.
            try {
                analyzeFrame(image);
            } catch (Exception exception) {
            }
        }

        public FrameAnalyzer(Object lock, PreviewAnalyzer detector, GraphicOverlay overlay) {
            Intrinsics.checkNotNullParameter(lock, StringLookup.a("", ""));
            this.lock = lock;
            this.detector = detector;
            this.overlay = overlay;
        }

        /**
         * Holding the shared lock for the whole detector call means the controller cannot stop or
         * release the detector mid-frame. previewView is read from the controller on every frame,
         * so it is null once clearReferences has run.
         */
        private final void analyzeFrame(ImageProxy imageProxy) {
            synchronized (lock) {
                PreviewAnalyzer localDetector = detector;
                if (localDetector != null) {
                    localDetector.analyzeFrame(imageProxy, overlay, CameraController.this.previewView);
                }
            }
        }
    }

    /**
     * Depends on the activity, previewView and lifecycle owner set by bind; without a bound
     * activity it does nothing.
     */
    public final void start() {
        startCameraProvider();
    }

    /**
     * The listener runs on the main executor once the provider future completes. The preview is
     * built there, not in bind, and a failure from get() or setupPreview is rethrown unchecked on
     * the main thread. bindToLifecycle handles its own errors.
     */
    private void startCameraProvider() {
        if (activity != null) {
            Intrinsics.checkNotNull(activity);
            ListenableFuture cameraProviderFuture = ProcessCameraProvider.Companion.getInstance(activity);

            cameraProviderFuture.addListener(() -> {
                try {
                    preview = setupPreview();
                    cameraProvider = (ProcessCameraProvider) cameraProviderFuture.get();
                    bindToLifecycle();
                } catch (Throwable throwable) {
                    throw sneakyThrow(throwable);
                }
            }, ContextCompat.getMainExecutor(activity));
        }

    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The finally nulls the field even if stop throws, so replaceDetector will not stop the same
     * detector a second time.
     */
    private void stopCurrentDetector() {
        synchronized (lock) {
            try {
                if (detector != null) {
                    detector.stop();
                }
            } catch (Exception ignored) {
            } finally {
                detector = null;
            }
        }
    }

    /**
     * Targets 640x480, falling back first to the closest larger size and then to the closest
     * smaller one, with 4:3 preferred.
     */
    private final ResolutionSelector buildAnalysis() {
        ResolutionSelector config = new ResolutionSelector.Builder().setResolutionStrategy(new ResolutionStrategy(new Size(640, 480), ResolutionStrategy.FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER)).setAspectRatioStrategy(AspectRatioStrategy.RATIO_4_3_FALLBACK_AUTO_STRATEGY).build();
        Intrinsics.checkNotNullExpressionValue(config, StringLookup.a("", ""));
        return config;
    }

    /**
     * Requests the largest capture size the camera offers, preferring 4:3.
     */
    private ResolutionSelector buildCapture() {
        ResolutionSelector config = new ResolutionSelector.Builder().setResolutionStrategy(ResolutionStrategy.HIGHEST_AVAILABLE_STRATEGY).setAspectRatioStrategy(AspectRatioStrategy.RATIO_4_3_FALLBACK_AUTO_STRATEGY).build();
        Intrinsics.checkNotNullExpressionValue(config, StringLookup.a("", ""));
        return config;
    }

    /**
     * Only the aspect ratio is constrained here (16:9 preferred), so the preview crop can differ
     * from the 4:3 analysis and capture streams.
     */
    private final ResolutionSelector buildPreview() {
        ResolutionSelector config = new ResolutionSelector.Builder().setAspectRatioStrategy(AspectRatioStrategy.RATIO_16_9_FALLBACK_AUTO_STRATEGY).build();
        Intrinsics.checkNotNullExpressionValue(config, StringLookup.a("", ""));
        return config;
    }

    /**
     * The screen-flash implementation is attached only when bind received one; flash mode is set
     * to off in both branches.
     */
    private void setupCapture() {
        if (screenFlash != null) {
            imageCapture =
                    new ImageCapture.Builder().setResolutionSelector(buildCapture())
                    .setScreenFlash(screenFlash)
                    .setFlashMode(ImageCapture.FLASH_MODE_OFF)
                    .build();
        } else {
            imageCapture =
                    new ImageCapture.Builder().setResolutionSelector(buildCapture())
                        .setFlashMode(ImageCapture.FLASH_MODE_OFF)
                    .build();
        }
    }

    /**
     * Returns null when bind has not supplied the view and activity, and bindToLifecycle passes
     * that value on. COMPATIBLE mode makes PreviewView render through a TextureView. The activity
     * window is given to the view for screen-flash use.
     */
    private Preview setupPreview() {
        if (previewView != null && activity != null) {
            Intrinsics.checkNotNull(previewView);
            previewView.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE);
            Intrinsics.checkNotNull(previewView);
            Intrinsics.checkNotNull(activity);
            previewView.setScreenFlashWindow(activity.getWindow());
            Preview p = new Preview.Builder().setResolutionSelector(buildPreview()).build();
            Intrinsics.checkNotNull(previewView);
            p.setSurfaceProvider(previewView.getSurfaceProvider());
            return p;
        }

        return null;
    }

    /**
     * Nothing is unbound when the provider was never obtained, for example when start has not run
     * or its future has not completed. Each use case is unbound only if it exists and is currently
     * bound. Any exception is swallowed so that release still schedules the executor shutdown.
     */
    private void unbindUseCases() {
        try {
            if (cameraProvider != null) {
                if (preview != null) {
                    if (cameraProvider== null) {
                        Intrinsics.throwUninitializedPropertyAccessException(StringLookup.a("", ""));
                        cameraProvider = null;
                    }

                    Intrinsics.checkNotNull(preview);
                    if (cameraProvider.isBound(preview)) {
                        if (cameraProvider == null) {
                            Intrinsics.throwUninitializedPropertyAccessException(StringLookup.a("", ""));
                            cameraProvider = null;
                        }
                        cameraProvider.unbind(preview);
                    }
                }

                if (imageCapture != null) {
                    if (cameraProvider == null) {
                        Intrinsics.throwUninitializedPropertyAccessException(StringLookup.a("", ""));
                        cameraProvider = null;
                    }
                    Intrinsics.checkNotNull(imageCapture);
                    if (cameraProvider.isBound(imageCapture)) {
                        if (cameraProvider == null) {
                            Intrinsics.throwUninitializedPropertyAccessException(StringLookup.a("", ""));
                            cameraProvider = null;
                        }
                        cameraProvider.unbind(imageCapture);
                    }
                }

                if (imageAnalysis != null) {
                    if (cameraProvider== null) {
                        Intrinsics.throwUninitializedPropertyAccessException(StringLookup.a("", ""));
                        cameraProvider = null;
                    }
                    Intrinsics.checkNotNull(imageAnalysis);
                    if (cameraProvider.isBound(imageAnalysis)) {
                        if (cameraProvider == null) {
                            Intrinsics.throwUninitializedPropertyAccessException(StringLookup.a("", ""));
                            cameraProvider = null;
                        }
                        cameraProvider.unbind(imageAnalysis);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds nothing until bind has created the analysis executor. Keep-only-latest backpressure
     * drops older frames while the detector is busy, so it always works on the newest frame. The
     * analyzer is tied to the detector passed in, not to the current field.
     */
    private final void setupAnalysis(PreviewAnalyzer newDetector) {
        if (analysisExecutor != null) {
            ImageAnalysis analysis = new ImageAnalysis.Builder().setResolutionSelector(buildAnalysis()).setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build();
            ExecutorService execRef = analysisExecutor;
            Intrinsics.checkNotNull(execRef);
            analysis.setAnalyzer(execRef, new FrameAnalyzer(this.lock, newDetector, overlay));
            imageAnalysis = analysis;
        }
    }

    /**
     * Must run before start. setDetector runs before setupAnalysis, so the controller's field and
     * the new analyzer refer to the same detector. The capture use case is built here, but the
     * preview is built later in start.
     */
    public final void bind(FragmentActivity activity, LifecycleOwner owner, PreviewView previewView,
                           GraphicOverlay overlay, ResultListener callback, ImageCapture.ScreenFlash screenFlash) {
        Intrinsics.checkNotNullParameter(activity, StringLookup.a("", ""));
        Intrinsics.checkNotNullParameter(owner, StringLookup.a("", ""));
        Intrinsics.checkNotNullParameter(previewView, StringLookup.a("", ""));
        Intrinsics.checkNotNullParameter(overlay, StringLookup.a("", ""));
        Intrinsics.checkNotNullParameter(callback, StringLookup.a("", ""));
        this.activity = activity;
        this.lifecycleOwner = owner;
        this.previewView = previewView;
        this.overlay = overlay;
        this.listener = callback;
        this.screenFlash = screenFlash;

        this.analysisExecutor = Executors.newSingleThreadExecutor();
        this.captureExecutor = Executors.newSingleThreadExecutor();

        // The processor receives this controller as its FeedbackListener, which gives it access to
        // the session methods below.
        PreviewAnalyzer newDetector = new FaceDetectionProcessor(activity, this);
        setDetector(newDetector);
        setupAnalysis(newDetector);
        setupCapture();
    }

    /**
     * Reports an error without capturing when bind has not built the capture use case or release
     * has cleared it. Both callbacks run on captureExecutor, not on the main thread.
     */
    private final void takePhoto(Function1 onSuccess, Function1 onError) {
        ImageCapture captureRef = imageCapture;
        ExecutorService executor = captureExecutor;
        if (captureRef == null || executor == null) {
            onError.invoke(StringLookup.a("", ""));
            return;
        }

        captureRef.takePicture(executor, new ImageCapture.OnImageCapturedCallback() {

            @Override
            public void onCaptureSuccess(ImageProxy image) {
                Intrinsics.checkNotNullParameter(image, StringLookup.a("", ""));
                try {
                    // Width and height are the unrotated buffer size. Rotation, size, timestamp
                    // and device make and model are stored as strings in insertion order.
                    int rotationDegrees = image.getImageInfo().getRotationDegrees();
                    int width = image.getWidth();
                    int height = image.getHeight();
                    long timestamp = image.getImageInfo().getTimestamp();

                    Map imageData = new LinkedHashMap();
                    imageData.put(StringLookup.a("", ""), String.valueOf(width));
                    imageData.put(StringLookup.a("", ""), String.valueOf(height));
                    imageData.put(StringLookup.a("", ""), String.valueOf(rotationDegrees));
                    imageData.put(StringLookup.a("", ""), String.valueOf(timestamp));
                    imageData.put(StringLookup.a("", ""), Build.MANUFACTURER);
                    imageData.put(StringLookup.a("", ""), Build.MODEL);

                    Bitmap bitmap = image.toBitmap();
                    Intrinsics.checkNotNullExpressionValue(bitmap, StringLookup.a("", ""));
                    // Rotates by the rotation CameraX reports for the frame. For example, 270
                    // degrees on a 1280x960 buffer gives a 960x1280 bitmap.
                    bitmap = CameraController.this.rotateBitmap(bitmap, rotationDegrees);

                    onSuccess.invoke(new CapturedPhoto(bitmap, imageData));

                } catch (Exception e) {
                    onError.invoke("Error processing captured image: " + e.getMessage());
                } finally {
                    // The ImageProxy is closed on both the success and failure paths, after the
                    // bitmap has been built from it.
                    image.close();
                }
            }

            @Override
            public void onError(ImageCaptureException exception) {
                Intrinsics.checkNotNullParameter(exception, StringLookup.a("", ""));
                onError.invoke("Error capturing image: " + exception.getMessage());
            }
        });
    }

    /**
     * Returns the same bitmap for zero degrees; otherwise it builds a filtered, rotated copy. For
     * 90 or 270 degrees the width and height swap, so 4000x3000 becomes 3000x4000.
     */
    private final Bitmap rotateBitmap(Bitmap bitmap, final float degrees) {
        if (degrees == 0.0f) return bitmap;

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);

        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        Intrinsics.checkNotNullExpressionValue(rotatedBitmap, StringLookup.a("", ""));
        return rotatedBitmap;
    }

    /**
     * An exception from clear is ignored so that release goes on to unbind. Once the field is
     * null, clearOverlay does nothing.
     */
    private final void releaseOverlay() {
        try {
            if (overlay != null) {
                overlay.clear();
            }
        } catch (Exception ignored) {
        }
        overlay = null;
    }

    /**
     * Clears the overlay, then stops the old detector and installs the new one, all under the
     * lock. replaceDetector locks the same monitor again, which Java allows because the monitor is
     * re-entrant.
     */
    private final void setDetector(PreviewAnalyzer newDetector) {
        synchronized (lock) {
            clearOverlay();
            replaceDetector(newDetector);
        }
    }

    private final void clearOverlay() {
        if (overlay != null) {
            Intrinsics.checkNotNull(overlay);
            overlay.clear();
        }
    }

    /**
     * Unlike stopCurrentDetector, an exception from stop propagates here and leaves the old
     * detector in the field.
     */
    private final void replaceDetector(PreviewAnalyzer newDetector) {
        synchronized (lock) {
            if (detector != null) {
                Intrinsics.checkNotNull(detector);
                detector.stop();
            }
            detector = newDetector;
        }
    }

    public final void stop() {
        release();
    }

    /**
     * The overlay is dropped and the use cases are unbound on the calling thread. Executor
     * shutdown and reference clearing then run on a fresh background thread.
     */
    public final void release() {
        releaseOverlay();
        unbindUseCases();
        Executors.newSingleThreadExecutor().execute(() -> releaseAll(this));
    }

    /**
     * Taking the lock makes this wait for any frame currently inside the detector. shutdown lets
     * queued tasks finish but accepts no new ones.
     */
    private static final void releaseAll(CameraController cameraController) {
        synchronized (cameraController.lock) {
            cameraController.shutdownAnalysisExecutor();
            cameraController.shutdownCaptureExecutor();
            cameraController.clearReferences();
        }
    }

    private final void shutdownCaptureExecutor() {
        if (captureExecutor != null) {
            ExecutorService execRef = captureExecutor;
            if (execRef != null &&!execRef.isShutdown()) {
                execRef.shutdown();
            }
        }
        // The field is nulled in every case, so a later takePhoto reports an error instead of
        // capturing.
        captureExecutor = null;
    }

    private final void shutdownAnalysisExecutor() {
        if (analysisExecutor != null) {
            ExecutorService execRef = analysisExecutor;
            if (execRef != null &&!execRef.isShutdown()) {
                execRef.shutdown();
            }
        }
        analysisExecutor = null;
    }

    /**
     * After this, start does nothing because activity is null, and takePhoto reports an error
     * because imageCapture is null.
     */
    private final void clearReferences() {
        preview = null;
        imageAnalysis = null;
        activity = null;
        previewView = null;
        listener = null;
        imageCapture = null;
    }

    /**
     * Does nothing without a lifecycle owner. unbindAll runs first, so that binding again replaces
     * any earlier binding. Any failure, including one from binding the front camera, reaches the
     * listener as the localized open-camera error message.
     */
    private void bindToLifecycle() {
        try {
            if (lifecycleOwner != null) {
                if (cameraProvider == null) {
                    Intrinsics.throwUninitializedPropertyAccessException(StringLookup.a("", ""));
                    cameraProvider = null;
                }
                cameraProvider.unbindAll();
                if (cameraProvider == null) {
                    Intrinsics.throwUninitializedPropertyAccessException(StringLookup.a("", ""));
                    cameraProvider = null;
                }
                LifecycleOwner lifecycleRef = lifecycleOwner;
                Intrinsics.checkNotNull(lifecycleRef);

                CameraSelector cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;
                Intrinsics.checkNotNullExpressionValue(cameraSelector, StringLookup.a("", ""));
                Camera camera = cameraProvider.bindToLifecycle(lifecycleRef, cameraSelector, preview, imageCapture, imageAnalysis);
                applyExposure(camera);
            }
        } catch (Exception exception) {
            String message = LannoTix.getContext().getString(R.string.error_open_camera);
            Intrinsics.checkNotNullExpressionValue(message, StringLookup.a("", ""));
            if (listener != null) {
                listener.onError(message);
            }
        }
    }

    /**
     * The index counts exposure steps, not EV. The requested 1 is clamped to the supported range:
     * a range of [-12, 12] gives 1, and a device reporting [0, 0] gets 0.
     */
    private final void applyExposure(Camera camera) {
        if (camera != null) {
            CameraControl cameraControl = camera.getCameraControl();
            Intrinsics.checkNotNullExpressionValue(cameraControl, StringLookup.a("", ""));

            CameraInfo cameraInfo = camera.getCameraInfo();
            Intrinsics.checkNotNullExpressionValue(cameraInfo, StringLookup.a("", ""));

            Range evRange = cameraInfo.getExposureState().getExposureCompensationRange();
            Intrinsics.checkNotNullExpressionValue(evRange, StringLookup.a("", ""));

            // Exposure compensation of 1, kept inside the supported range
            int coerced = RangesKt.coerceIn(1, ((Number) evRange.getLower()).intValue(), ((Number) evRange.getUpper()).intValue());
            Comparable lower = evRange.getLower();
            Comparable upper = evRange.getUpper();
            Logger.log("EV Range: " + lower + "" + upper + ", setting EV to: " + coerced);
            cameraControl.setExposureCompensationIndex(coerced);
        }
    }


    /**
     * Runs on the capture executor. The photo goes into whatever session list is current when it
     * arrives, even if the key changed while the capture was in progress. Clearing busy lets the
     * next recordAttempt capture.
     */
    private static final Unit addCapturedPhoto(CameraController controller, CapturedPhoto it) {
        Intrinsics.checkNotNullParameter(it, StringLookup.a("", ""));
        controller.capturedPhotos.add(it);
        controller.busy = false;
        return Unit.INSTANCE;
    }


    /**
     * The error message is discarded; the callback only frees busy.
     */
    private static final Unit clearBusyOnError(CameraController controller, String it) {
        Intrinsics.checkNotNullParameter(it, StringLookup.a("", ""));
        controller.busy = false;
        return Unit.INSTANCE;
    }

    /**
     * A new key starts a new session, with an empty list. The return value is the busy flag, that
     * is, whether a capture is in progress.
     */
    @Override
    public boolean isSessionOpen(String key) {
        Intrinsics.checkNotNullParameter(key, StringLookup.a("", ""));
        if (!Intrinsics.areEqual(key, sessionKey)) {
            sessionKey = key;
            capturedPhotos.clear();
        }
        return busy;
    }

    /**
     * busy is set before takePhoto runs. If capture has not been set up, takePhoto calls the error
     * callback synchronously, and busy is cleared again before this method returns.
     */
    @Override
    public void recordAttempt(String key) {
        Intrinsics.checkNotNullParameter(key, StringLookup.a("", ""));
        if (busy) return;
        busy = true;

        if (!Intrinsics.areEqual(sessionKey, key)) {
            sessionKey = key;
            capturedPhotos.clear();
        }

        takePhoto((photo -> addCapturedPhoto(this, (CapturedPhoto) photo)), (message -> clearBusyOnError(this, (String) message)));
    }

    /**
     * Clears the photos even when the key is unchanged.
     */
    @Override
    public void resetSession(String key) {
        Intrinsics.checkNotNullParameter(key, StringLookup.a("", ""));
        sessionKey = key;
        capturedPhotos.clear();
    }

    /**
     * Returns the number of photos captured in the session. For example, after three captures
     * under key a, getAttempts with key b returns 0 and switches to session b.
     */
    @Override
    public int getAttempts(String key) {
        Intrinsics.checkNotNullParameter(key, StringLookup.a("", ""));
        if (!Intrinsics.areEqual(key, sessionKey)) {
            sessionKey = key;
            capturedPhotos.clear();
        }
        return capturedPhotos.size();
    }

    /**
     * Delivers the live list rather than a copy.
     */
    @Override
    public void onCaptureComplete() {
        deliverResults(capturedPhotos);
    }

    /**
     * Forwards the given string unchanged as the error message.
     */
    @Override
    public void showMessage(String key) {
        Intrinsics.checkNotNullParameter(key, StringLookup.a("", ""));
        if (listener != null) {
            Intrinsics.checkNotNull(listener);
            listener.onError(key);
        }
    }

    /**
     * onError receives both camera-open failures and strings from showMessage. onPhotosCaptured is
     * called on the main thread after analysis has stopped.
     */
    public interface ResultListener {
        void onError(String message);

        void onPhotosCaptured(List photos);
    }
}
