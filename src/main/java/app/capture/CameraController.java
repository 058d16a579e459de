package app.capture;

import G3.d_2;

import M.c_2;

import T5.A_2;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.util.Range;
import android.util.Size;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.recognizers.GraphicOverlay;

import i6.p_2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import q1.Logger;
import q1.StringLookup;

import u6.M_2;
import u6.b0_2;
import u6.g_2;

import x.L_2;
import x.e0_2;
import x.i_2;

public final class CameraController implements FaceDetectionProcessor.FeedbackListener {

    private final Object lock = new Object();

    private PreviewView previewView;
    private ProcessCameraProvider cameraProvider;

    private e0_2 preview;
    private ImageAnalysis imageAnalysis;
    private L_2 imageCapture;
    private ExecutorService captureExecutor;
    private final List capturedPhotos = new ArrayList();

    private FragmentActivity activity;
    private LifecycleOwner lifecycleOwner;
    private PreviewAnalyzer detector;

    private GraphicOverlay overlay;
    private ResultListener listener;
    private String sessionKey = "";
    private boolean busy = false;
    private L_2.h_2 resolutionSelector;

    private ExecutorService analysisExecutor;

    private final Size targetSize = new Size(720, 1280);

    private void deliverResults(List photos) {
        // Runs on the main dispatcher: stops the analysis and hands the photos to the listener.
        final class DeliverResults extends a6.k_2 implements p_2 {
            int label;

            DeliverResults(Y5.e_2 completion) {
                super(2, completion);
            }

            public final Object invoke(u6.L_2 scope, Y5.e_2 completion) {
                return ((DeliverResults) t(scope, completion)).w(A_2.a);
            }

            @Override
            public Object o(Object scope, Object completion) {
                return invoke((u6.L_2) scope, (Y5.e_2) completion);
            }

            @Override
            public final Y5.e_2 t(Object value, Y5.e_2 completion) {
                return new DeliverResults(completion);
            }

            @Override
            public final Object w(Object result) {
                Z5.b_2.e();
                if (label != 0) {
                    throw new IllegalStateException(StringLookup.a("", ""));
                }
                T5.p_2.b(result);
                ImageAnalysis analysis = imageAnalysis;
                if (analysis != null) {
                    analysis.clearAnalyzer();
                }
                stopCurrentDetector();
                ResultListener resultListener = listener;
                if (resultListener != null) {
                    resultListener.onPhotosCaptured(photos);
                }
                return A_2.a;
            }
        }
        g_2.d(M_2.a(b0_2.c()), null, null, new DeliverResults(null), 3, null);
    }

    public static A_2 lambda$made$0(CameraController cameraController, String it) {
        return clearBusyOnError(cameraController, it);
    }

    public static A_2 lambda$made$3(CameraController cameraController, CapturedPhoto it) {
        return addCapturedPhoto(cameraController, it);
    }

    private final class FrameAnalyzer implements ImageAnalysis.Analyzer {
        private final Object lock;
        private final PreviewAnalyzer detector;
        private final GraphicOverlay overlay;

        @Override
        public void analyze(ImageProxy image) {
            j6.n_2.e(image, StringLookup.a("", ""));

            try {
                analyzeFrame(image);
            } catch (Exception exception) {
            }
        }

        public FrameAnalyzer(Object obj, PreviewAnalyzer detector, GraphicOverlay overlay) {
            j6.n_2.e(obj, StringLookup.a("", ""));
            this.lock = obj;
            this.detector = detector;
            this.overlay = overlay;
        }

        private final void analyzeFrame(ImageProxy imageProxy) {
            synchronized (lock) {
                PreviewAnalyzer localDetector = detector;
                if (localDetector != null) {
                    localDetector.process(imageProxy, overlay, CameraController.this.previewView);
                    A_2 unused = A_2.a;
                }
            }
        }
    }

    public final void start() {
        startCameraProvider();
    }

    private void startCameraProvider() {
        if (activity != null) {
            j6.n_2.b(activity);
            d_2 cameraProviderFuture = ProcessCameraProvider.Companion.getInstance(activity);

            cameraProviderFuture.e(() -> {
                try {
                    preview = setupPreview();
                    cameraProvider = (ProcessCameraProvider) cameraProviderFuture.get();
                    bindToLifecycle();
                } catch (Throwable throwable) {
                    throw sneakyThrow(throwable);
                }
            }, e0.b_2.h(activity));
        }

    }

    // Rethrows any throwable, checked ones included, without wrapping it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private void stopCurrentDetector() {
        synchronized (lock) {
            try {
                if (detector != null) {
                    detector.stop();
                    A_2 unused = A_2.a;
                }
            } catch (Exception ignored) {
            } finally {
                detector = null;
            }
        }
    }

    private final c_2 buildAnalysis() {
        c_2 config = new c_2.a_2().f(new M.d_2(new Size(640, 480), 1)).d(M.a_2.c).a();
        j6.n_2.d(config, StringLookup.a("", ""));
        return config;
    }

    private c_2 buildCapture() {
        c_2 config = new c_2.a_2().f(M.d_2.c).d(M.a_2.c).a();
        j6.n_2.d(config, StringLookup.a("", ""));
        return config;
    }

    private final c_2 buildPreview() {
        c_2 config = new c_2.a_2().d(M.a_2.d).a();
        j6.n_2.d(config, StringLookup.a("", ""));
        return config;
    }

    private void setupCapture() {
        if (resolutionSelector != null) {
            imageCapture =
                    new L_2.b_2().j(buildCapture())
                    .k(resolutionSelector)
                    .h(2)
                    .c();
        } else {
            imageCapture =
                    new L_2.b_2().j(buildCapture())
                        .h(2)
                    .c();
        }
    }

    private e0_2 setupPreview() {
        if (previewView != null && activity != null) {
            j6.n_2.b(previewView);
            previewView.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE);
            j6.n_2.b(previewView);
            j6.n_2.b(activity);
            previewView.setScreenFlashWindow(activity.getWindow());
            e0_2 p = new e0_2.a_2().h(buildPreview()).c();
            j6.n_2.b(previewView);
            p.h0(previewView.getSurfaceProvider());
            return p;
        }

        return null;
    }

    private void unbindUseCases() {
        try {
            if (cameraProvider != null) {
                if (preview != null) {
                    if (cameraProvider== null) {
                        j6.n_2.r(StringLookup.a("", ""));
                        cameraProvider = null;
                    }

                    j6.n_2.b(preview);
                    if (cameraProvider.isBound(preview)) {
                        if (cameraProvider == null) {
                            j6.n_2.r(StringLookup.a("", ""));
                            cameraProvider = null;
                        }
                        cameraProvider.unbind(preview);
                    }
                }

                if (imageCapture != null) {
                    if (cameraProvider == null) {
                        j6.n_2.r(StringLookup.a("", ""));
                        cameraProvider = null;
                    }
                    j6.n_2.b(imageCapture);
                    if (cameraProvider.isBound(imageCapture)) {
                        if (cameraProvider == null) {
                            j6.n_2.r(StringLookup.a("", ""));
                            cameraProvider = null;
                        }
                        cameraProvider.unbind(imageCapture);
                    }
                }

                if (imageAnalysis != null) {
                    if (cameraProvider== null) {
                        j6.n_2.r(StringLookup.a("", ""));
                        cameraProvider = null;
                    }
                    j6.n_2.b(imageAnalysis);
                    if (cameraProvider.isBound(imageAnalysis)) {
                        if (cameraProvider == null) {
                            j6.n_2.r(StringLookup.a("", ""));
                            cameraProvider = null;
                        }
                        cameraProvider.unbind(imageAnalysis);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private final void setupAnalysis(PreviewAnalyzer newDetector) {
        if (analysisExecutor != null) {
            ImageAnalysis analysis = new ImageAnalysis.Builder().setResolutionSelector(buildAnalysis()).f(0).build();
            ExecutorService execRef = analysisExecutor;
            j6.n_2.b(execRef);
            analysis.setAnalyzer(execRef, new FrameAnalyzer(this.lock, newDetector, overlay));
            imageAnalysis = analysis;
        }
    }

    public final void bind(FragmentActivity activity, LifecycleOwner owner, PreviewView previewView,
                           GraphicOverlay overlay, ResultListener callback, L_2.h_2 resolutionSelector) {
        j6.n_2.e(activity, StringLookup.a("", ""));
        j6.n_2.e(owner, StringLookup.a("", ""));
        j6.n_2.e(previewView, StringLookup.a("", ""));
        j6.n_2.e(overlay, StringLookup.a("", ""));
        j6.n_2.e(callback, StringLookup.a("", ""));
        this.activity = activity;
        this.lifecycleOwner = owner;
        this.previewView = previewView;
        this.overlay = overlay;
        this.listener = callback;
        this.resolutionSelector = resolutionSelector;

        this.analysisExecutor = Executors.newSingleThreadExecutor();
        this.captureExecutor = Executors.newSingleThreadExecutor();

        PreviewAnalyzer newDetector = new FaceDetectionProcessor(activity, this);
        setDetector(newDetector);
        setupAnalysis(newDetector);
        setupCapture();
    }

    private final void takePhoto(i6.l_2 onSuccess, i6.l_2 onError) {
        L_2 captureRef = imageCapture;
        ExecutorService executor = captureExecutor;
        if (captureRef == null || executor == null) {
            onError.j(StringLookup.a("", ""));
            return;
        }

        captureRef.x0(executor, new L_2.d_2() {

            @Override
            public void c(ImageProxy image) {
                j6.n_2.e(image, StringLookup.a("", ""));
                try {
                    int rotationDegrees = image.n0().d();
                    int width = image.j();
                    int height = image.h();
                    long timestamp = image.n0().c();

                    Map imageData = new LinkedHashMap();
                    imageData.put(StringLookup.a("", ""), String.valueOf(width));
                    imageData.put(StringLookup.a("", ""), String.valueOf(height));
                    imageData.put(StringLookup.a("", ""), String.valueOf(rotationDegrees));
                    imageData.put(StringLookup.a("", ""), String.valueOf(timestamp));
                    imageData.put(StringLookup.a("", ""), Build.MANUFACTURER);
                    imageData.put(StringLookup.a("", ""), Build.MODEL);

                    Bitmap bitmap = image.toBitmap();
                    j6.n_2.d(bitmap, StringLookup.a("", ""));
                    bitmap = CameraController.this.rotateBitmap(bitmap, rotationDegrees);

                    onSuccess.j(new CapturedPhoto(bitmap, imageData));

                } catch (Exception e) {
                    onError.j("Error processing captured image: " + e.getMessage());
                } finally {
                    image.close();
                }
            }

            @Override
            public void d(x.M_2 exception) {
                j6.n_2.e(exception, StringLookup.a("", ""));
                onError.j("Error capturing image: " + exception.getMessage());
            }
        });
    }

    private final Bitmap rotateBitmap(Bitmap bitmap, final float degrees) {
        if (degrees == 0.0f) return bitmap;

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);

        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        j6.n_2.d(rotatedBitmap, StringLookup.a("", ""));
        return rotatedBitmap;
    }

    private final void releaseOverlay() {
        try {
            if (overlay != null) {
                overlay.clear();
            }
        } catch (Exception ignored) {
        }
        overlay = null;
    }

    private final void setDetector(PreviewAnalyzer newDetector) {
        synchronized (lock) {
            clearOverlay();
            replaceDetector(newDetector);
            A_2 unused = A_2.a;
        }
    }

    private final void clearOverlay() {
        if (overlay != null) {
            j6.n_2.b(overlay);
            overlay.clear();
        }
    }

    private final void replaceDetector(PreviewAnalyzer newDetector) {
        synchronized (lock) {
            if (detector != null) {
                j6.n_2.b(detector);
                detector.stop();
            }
            detector = newDetector;
            A_2 unused = A_2.a;
        }
    }

    public final void release() {
        releaseOverlay();
        unbindUseCases();
        Executors.newSingleThreadExecutor().execute(() -> releaseAll(this));
    }

    private static final void releaseAll(CameraController cameraController) {
        synchronized (cameraController.lock) {
            cameraController.shutdownAnalysisExecutor();
            cameraController.shutdownCaptureExecutor();
            cameraController.clearReferences();
            A_2 unused = A_2.a;
        }
    }

    private final void shutdownCaptureExecutor() {
        if (captureExecutor != null) {
            ExecutorService execRef = captureExecutor;
            if (execRef != null &&!execRef.isShutdown()) {
                execRef.shutdown();
            }
        }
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

    private final void clearReferences() {
        preview = null;
        imageAnalysis = null;
        activity = null;
        previewView = null;
        listener = null;
        imageCapture = null;
    }

    private void bindToLifecycle() {
        try {
            if (lifecycleOwner != null) {
                if (cameraProvider == null) {
                    j6.n_2.r(StringLookup.a("", ""));
                    cameraProvider = null;
                }
                cameraProvider.unbindAll();
                if (cameraProvider == null) {
                    j6.n_2.r(StringLookup.a("", ""));
                    cameraProvider = null;
                }
                LifecycleOwner lifecycleRef = lifecycleOwner;
                j6.n_2.b(lifecycleRef);

                x.p_2 cameraSelector = x.p_2.c;
                j6.n_2.d(cameraSelector, StringLookup.a("", ""));
                i_2 camera = cameraProvider.bindToLifecycle(lifecycleRef, cameraSelector, preview, imageCapture, imageAnalysis);
                applyExposure(camera);
            }
        } catch (Exception exception) {
            String message = LannoTix.getContext().getString(R.string.error_open_camera);
            j6.n_2.d(message, StringLookup.a("", ""));
            if (listener != null) {
                listener.onError(message);
            }
        }
    }

    private final void applyExposure(i_2 camera) {
        if (camera != null) {
            x.j_2 cameraControl = camera.a();
            j6.n_2.d(cameraControl, StringLookup.a("", ""));

            x.o cameraInfo = camera.b();
            j6.n_2.d(cameraInfo, StringLookup.a("", ""));

            Range evRange = cameraInfo.f().a();
            j6.n_2.d(evRange, StringLookup.a("", ""));

            // Exposure compensation of 1, kept inside the supported range
            int coerced = p6.d_2.f(1, ((Number) evRange.getLower()).intValue(), ((Number) evRange.getUpper()).intValue());
            Comparable lower = evRange.getLower();
            Comparable upper = evRange.getUpper();
            Logger.c("EV Range: " + lower + "" + upper + ", setting EV to: " + coerced);
            cameraControl.i(coerced);
        }
    }


    private static final A_2 addCapturedPhoto(CameraController controller, CapturedPhoto it) {
        j6.n_2.e(it, StringLookup.a("", ""));
        controller.capturedPhotos.add(it);
        controller.busy = false;
        return A_2.a;
    }


    private static final A_2 clearBusyOnError(CameraController controller, String it) {
        j6.n_2.e(it, StringLookup.a("", ""));
        controller.busy = false;
        return A_2.a;
    }

    @Override
    public boolean isCapturing(String key) {
        j6.n_2.e(key, StringLookup.a("", ""));
        if (!j6.n_2.a(key, sessionKey)) {
            sessionKey = key;
            capturedPhotos.clear();
        }
        return busy;
    }

    @Override
    public void onCaptureRequested(String key) {
        j6.n_2.e(key, StringLookup.a("", ""));
        if (busy) return;
        busy = true;

        if (!j6.n_2.a(sessionKey, key)) {
            sessionKey = key;
            capturedPhotos.clear();
        }

        takePhoto((onSuccess -> lambda$made$3(this, (CapturedPhoto) onSuccess)), (onError -> lambda$made$0(this, (String) onError)));
    }

    @Override
    public void onSessionReset(String key) {
        j6.n_2.e(key, StringLookup.a("", ""));
        sessionKey = key;
        capturedPhotos.clear();
    }

    @Override
    public int getCapturedCount(String key) {
        j6.n_2.e(key, StringLookup.a("", ""));
        if (!j6.n_2.a(key, sessionKey)) {
            sessionKey = key;
            capturedPhotos.clear();
        }
        return capturedPhotos.size();
    }

    @Override
    public void onCaptureComplete() {
        deliverResults(capturedPhotos);
    }

    @Override
    public void onError(String key) {
        j6.n_2.e(key, StringLookup.a("", ""));
        if (listener != null) {
            j6.n_2.b(listener);
            listener.onError(key);
        }
    }

    public interface ResultListener {
        void onError(String str);

        void onPhotosCaptured(List photos);
    }
}
