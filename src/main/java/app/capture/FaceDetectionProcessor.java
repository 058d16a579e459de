/*
 * Runs ML Kit face detection on camera frames and turns each result into on-screen guidance and
 * capture attempts for a listener. The inherited FrameRecognizer flow calls createTask to start
 * detection and renderResult with the face list, which reaches processFaces. Frames are dropped
 * unless the listener is reachable, analysis isn't paused, the throttle allows it, no instruction
 * is showing and the session isn't open. The first face is then classified, and either its failing
 * state is shown or an attempt is counted. After MAX_RETRIES attempts it shows DONE, pauses and
 * notifies the listener.
 */
package app.capture;

import android.content.Context;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.recognizers.FrameRecognizer;
import br.gov.tordetra.lannotix.recognizers.GraphicOverlay;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.UUID;

import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;
import com.google.android.gms.tasks.Task;

public class FaceDetectionProcessor extends FrameRecognizer {

    /**
     * The overlay shows the remaining count 3, 2, then 1; once the listener reports 3 attempts,
     * the next frame that passes the gates shows DONE whatever the face's state, since this check
     * comes before classification.
     */
    private final int MAX_RETRIES = 3;

    private final int FRAME_INTERVAL_MS = 500;
    private String sessionId = UUID.randomUUID().toString();
    private long lastFrameWindow = 0;
    /**
     * True while an instruction is on the overlay; set in showStateThenRun and cleared only from
     * the overlay's completion callback.
     */
    private boolean busy = false;

    private FrameAnalyzer faceAnalyzer;

    private final FaceDetector detector;
    /**
     * Held weakly, so the processor doesn't keep the listener alive; once it is collected,
     * processFaces and reportError return without doing anything.
     */
    private WeakReference<FeedbackListener> listenerRef;

    public FaceDetectionProcessor(Context context, FeedbackListener listener) {
        super(context);

        faceAnalyzer = new DefaultFrameAnalyzer();

        FaceDetectorOptions options = buildDetectorOptions();

        this.listenerRef = new WeakReference<>(listener);

        detector = FaceDetection.getClient(options);

        paused = false;
    }

    private void showStateThenRun(
            FaceState state,
            String message,
            GraphicOverlay graphicOverlay,
            Runnable onComplete
    ) {
        // busy stays true until the overlay invokes the callback, and onComplete runs before it is
        // cleared.
        busy = true;
        graphicOverlay.showInstruction(state, message, () -> {
            if (onComplete != null) {
                onComplete.run();
                busy = false;
            } else {
                busy = false;
            }
        });
    }

    private FeedbackListener getListener() {
        if (this.listenerRef != null) {
            return this.listenerRef.get();
        }
        return null;
    }

    private static FaceDetectorOptions buildDetectorOptions() {
        // Fast mode without landmarks or contours; classification is on because
        // DefaultFrameAnalyzer reads the eye-open probabilities. Faces smaller than a tenth of the
        // image width are not reported.
        return new FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                .setLandmarkMode(FaceDetectorOptions.LANDMARK_MODE_NONE)
                .setClassificationMode(FaceDetectorOptions.CLASSIFICATION_MODE_ALL)
                .setContourMode(FaceDetectorOptions.CONTOUR_MODE_NONE)
                .setMinFaceSize(0.1f)
                .build();
    }

    private void processFaces(final List<Face> faces, GraphicOverlay graphicOverlay) {
        FeedbackListener listener = getListener();

        if (listener == null) return;
        if (paused) return;
        // The throttle runs before the busy check, so a frame dropped while busy still uses up its
        // 500 ms window.
        if (!throttleFrame()) return;
        if (busy) return;

        if (listener.isSessionOpen(sessionId)) return;

        if (faces.isEmpty()) {
            // A frame without a face starts a new session id, so attempts recorded under the old
            // id no longer count.
            showNoFace(graphicOverlay);
            sessionId = UUID.randomUUID().toString();
            return;
        }

        int capturedAttempts = listener.getAttempts(sessionId);

        if (capturedAttempts >= MAX_RETRIES) {
            showDone(graphicOverlay, () -> completeCapture(listener));
            return;
        }

        try {
            Face face = faces.get(0);
            FaceState result = faceAnalyzer.classify(face, graphicOverlay);
            // Any failing state clears the session's progress through the listener; an OK face
            // shows the remaining count and records an attempt once the overlay finishes.
            if (!result.equals(FaceState.OK)) {
                showState(result, graphicOverlay);
                listener.resetSession(sessionId);
            } else {
                showAttemptsLeft(graphicOverlay, MAX_RETRIES - capturedAttempts, () -> finishAttempt(listener));
            }
        } catch (IndexOutOfBoundsException e) {
            // Handled like an empty face list, except that the session id is kept and reset
            // through the listener.
            listener.resetSession(sessionId);
            showNoFace(graphicOverlay);
        }
    }

    private void showState(FaceState faceState, GraphicOverlay graphicOverlay) {
        showStateThenRun(faceState, null, graphicOverlay, null);
    }

    private void showAttemptsLeft(GraphicOverlay graphicOverlay, int toGo, Runnable onComplete) {
        showStateThenRun(FaceState.OK, String.valueOf(toGo), graphicOverlay, onComplete);
    }

    private void showNoFace(GraphicOverlay graphicOverlay) {
        showStateThenRun(FaceState.NO_FACE, null, graphicOverlay, null);
    }

    private void showDone(GraphicOverlay graphicOverlay, Runnable onComplete) {
        showStateThenRun(FaceState.DONE, null, graphicOverlay, onComplete);
    }

    private void completeCapture(FeedbackListener listener) {
        paused = true;
        listener.onCaptureComplete();
    }

    private void finishAttempt(FeedbackListener listener) {
        listener.recordAttempt(sessionId);
    }

    // Returns true on the first call within each FRAME_INTERVAL_MS window, false otherwise
    private boolean throttleFrame() {
        // Times 1000 and 1499 ms both fall in window 2, so the second is rejected; 1500 ms falls
        // in window 3 and passes.
        long currentFrameWindow = System.currentTimeMillis() / FRAME_INTERVAL_MS;
        if (lastFrameWindow == currentFrameWindow) {
            return false;
        }
        lastFrameWindow = currentFrameWindow;
        return true;
    }

    protected void onFacesDetected(List<Face> faces, GraphicOverlay graphicOverlay) {
        processFaces(faces, graphicOverlay);
    }

    @Override
    protected Task createTask(com.google.mlkit.vision.common.InputImage image) {
        return detector.process(image);
    }

    @Override
    protected void reportError(Exception e) {
        FeedbackListener listener = getListener();
        if (listener == null) return;
        listener.showMessage(LannoTix.getContext().getString(R.string.no_internal_processing_error));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void renderResult(Object result, GraphicOverlay graphicOverlay) {
        onFacesDetected((List<Face>) result, graphicOverlay);
    }

    @Override
    public void stop() {
        super.stop();
        detector.close();
    }

    /**
     * Session state lives with the listener, keyed by the session id string; while isSessionOpen
     * is true for the current id, frames are skipped.
     */
    public interface FeedbackListener {
        void showMessage(String message);

        void onCaptureComplete();

        int getAttempts(String sessionId);

        void resetSession(String sessionId);

        void recordAttempt(String sessionId);

        boolean isSessionOpen(String sessionId);
    }
}
