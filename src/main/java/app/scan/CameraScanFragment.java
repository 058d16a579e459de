/*
 * A bottom-sheet dialog that shows a camera preview, captures photos through a CameraController
 * and reports the outcome through an optional ScanCallback. onCreateView binds the views and wires
 * up the cancel button, the overlay's instruction listener and back handling. onResume binds a
 * controller to the preview and overlay, starts it and posts a 60-second timeout on a main-thread
 * Handler, which onPause removes. Every ending path (results, an error, the cancel button, back,
 * dialog cancel or the timeout) stops the controller, calls the callback if one is set and
 * dismisses the dialog.
 */
package app.scan;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.camera.view.PreviewView;
import androidx.camera.view.ScreenFlashView;
import androidx.lifecycle.LifecycleOwner;

import app.capture.CameraController;
import app.capture.CapturedPhoto;

import br.gov.tordetra.lannotix.recognizers.GraphicOverlay;

import androidx.camera.core.ImageCapture;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import androidx.core.content.ContextCompat;

import java.util.List;

import util.StringLookup;

public final class CameraScanFragment extends BottomSheetDialogFragment {
    private Button cancelButton;
    /**
     * Replaced by a new controller in bindViews and again on every startScanning call, so the one
     * started is the last one bound.
     */
    private CameraController scanner;
    private Handler handler;
    /**
     * Optional; while it is null, results and endings are still handled but nobody is told.
     */
    private ScanCallback callback;
    private ScreenFlashView screenFlashView;
    private TextView statusText;
    private GraphicOverlay graphicOverlay;
    private PreviewView previewView;
    /**
     * Built once in bindViews so the same instance is posted in onResume and removed in onPause;
     * removeCallbacks only matches that instance.
     */
    private Runnable timeoutTask;

    /**
     * onFinished gets a null message and false on user cancel, a string resource and false on
     * timeout, and the error text and true on scanner errors; onResults gets the captured photos.
     */
    public interface ScanCallback {

        void onFinished(String message, boolean scannerError);

        void onResults(List<CapturedPhoto> results);

    }

    /**
     * Reads the views bound by bindViews, so it must run after onCreateView; the screen flash is
     * attached to the activity window before its ScreenFlash is handed to the controller.
     */
    private final void startScanning() {
        ScreenFlashView screenFlashView = this.screenFlashView;
        if (screenFlashView == null) {
            // This Kotlin intrinsic always throws, so the null assignment after it is never
            // reached; the same pattern recurs below.
            Intrinsics.throwUninitializedPropertyAccessException(StringLookup.get("", ""));
            screenFlashView = null;
        }
        screenFlashView.setScreenFlashWindow(requireActivity().getWindow());
        ScreenFlashView screenFlashView2 = this.screenFlashView;
        if (screenFlashView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringLookup.get("", ""));
            screenFlashView2 = null;
        }
        ImageCapture.ScreenFlash screenFlash = screenFlashView2.getScreenFlash();
        this.scanner = new CameraController();
        androidx.fragment.app.FragmentActivity activity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, StringLookup.get("", ""));
        PreviewView previewView = this.previewView;
        if (previewView == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringLookup.get("", ""));
            previewView = null;
        }
        GraphicOverlay graphicOverlay = this.graphicOverlay;
        if (graphicOverlay == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringLookup.get("", ""));
            graphicOverlay = null;
        }
        // Successful captures go to deliverResults and error text goes to finishWithError, each of
        // which stops the controller and dismisses.
        scanner.bind(activity, this, previewView, graphicOverlay, new CameraController.ResultListener() {
            @Override
            public void onPhotosCaptured(List results) {
                Intrinsics.checkNotNullParameter(results, StringLookup.get("", ""));
                CameraScanFragment.deliverFromResults(CameraScanFragment.this, results);
            }

            @Override
            public void onError(String err) {
                Intrinsics.checkNotNullParameter(err, StringLookup.get("", ""));
                CameraScanFragment.finishFromError(CameraScanFragment.this, err);
            }
        }, screenFlash);
    }

    /**
     * A static bridge that lets the anonymous listener reach the private deliverResults.
     */
    public static final void deliverFromResults(CameraScanFragment fragment, List results) {
        fragment.deliverResults(results);
    }

    public static final void finishFromError(CameraScanFragment fragment, String message) {
        fragment.finishWithError(message);
    }

    /**
     * Shared by the cancel button, back press and dialog cancel: it stops the controller, reports
     * a null message with no scanner error, then dismisses.
     */
    private final void cancelScanning() {
        CameraController cameraController = this.scanner;
        if (cameraController == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringLookup.get("", ""));
            cameraController = null;
        }
        cameraController.stop();
        ScanCallback scanCallback = this.callback;
        if (scanCallback != null) {
            Intrinsics.checkNotNull(scanCallback);
            scanCallback.onFinished(null, false);
        }
        dismiss();
    }

    private final Runnable createTimeoutTask() {
        CameraScanFragment fragment = this;
        return () -> {
            timeoutExpired(fragment);
        };
    }

    /**
     * Runs on the main looper through the handler. Stopping the controller is posted to the main
     * executor, so it runs after this method has already notified the callback and dismissed.
     */
    private static final void timeoutExpired(CameraScanFragment fragment) {
        ContextCompat.getMainExecutor(fragment.requireActivity()).execute(() -> {
            releaseScanner(fragment);
        });
        ScanCallback scanCallback = fragment.callback;
        if (scanCallback != null) {
            Intrinsics.checkNotNull(scanCallback);
            // The message text comes from a string resource; the scanner-error flag stays false,
            // so a timeout is reported apart from scanner errors.
            scanCallback.onFinished(fragment.getString(2131820837), false);
        }
        fragment.dismiss();
    }

    /**
     * Stops whatever controller the field holds when the posted task runs, which is the latest one
     * startScanning created.
     */
    private static final void releaseScanner(CameraScanFragment fragment) {
        CameraController cameraController = fragment.scanner;
        if (cameraController == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringLookup.get("", ""));
            cameraController = null;
        }
        cameraController.stop();
    }

    /**
     * Must run before the setup methods and startScanning, which all read these fields.
     */
    private final void bindViews(View view) {
        this.scanner = new CameraController();
        this.previewView = (PreviewView) view.findViewById(2131231269);
        this.graphicOverlay = (GraphicOverlay) view.findViewById(2131231044);
        this.cancelButton = (Button) view.findViewById(2131230844);
        this.statusText = (TextView) view.findViewById(2131231459);
        this.screenFlashView = (ScreenFlashView) view.findViewById(2131231296);
        // Uses the main looper, so the timeout runs on the UI thread like the lifecycle callbacks.
        this.handler = new Handler(Looper.getMainLooper());
        this.timeoutTask = createTimeoutTask();
    }

    private final void setupCancelButton() {
        Button button = this.cancelButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringLookup.get("", ""));
            button = null;
        }
        CameraScanFragment fragment = this;
        button.setOnClickListener(view -> {
            cancelClicked(fragment, view);
        });
    }

    private static final void cancelClicked(CameraScanFragment fragment, View view) {
        fragment.cancelScanning();
    }

    /**
     * Tied to the view lifecycle owner, so the callback is dropped when the view is destroyed;
     * because it is created enabled, it takes over the back press and cancels the scan.
     */
    private final void setupBackPressed() {
        OnBackPressedDispatcher dispatcher = requireActivity().getOnBackPressedDispatcher();
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        Intrinsics.checkNotNullExpressionValue(viewLifecycleOwner, StringLookup.get("", ""));
        dispatcher.addCallback(viewLifecycleOwner, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                CameraScanFragment.cancelFromBack(CameraScanFragment.this);
            }
        });
    }

    public static final void cancelFromBack(CameraScanFragment fragment) {
        fragment.cancelScanning();
    }

    private final void setupOverlayListener() {
        GraphicOverlay graphicOverlay = this.graphicOverlay;
        if (graphicOverlay == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringLookup.get("", ""));
            graphicOverlay = null;
        }
        graphicOverlay.setListener(new GraphicOverlay.InstructionListener() {
            @Override
            public void onInstructionChanged(String message, int color) {
                // A null message leaves both the text and the colour unchanged; otherwise the text
                // is set first, then the colour.
                TextView textView = null;
                if (message != null) {
                    CameraScanFragment fragment = CameraScanFragment.this;
                    TextView statusText = CameraScanFragment.getStatusText(fragment);
                    if (statusText == null) {
                        Intrinsics.throwUninitializedPropertyAccessException(StringLookup.get("", ""));
                        statusText = null;
                    }
                    statusText.setText(message);
                    TextView statusText2 = CameraScanFragment.getStatusText(fragment);
                    if (statusText2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException(StringLookup.get("", ""));
                    } else {
                        textView = statusText2;
                    }
                    textView.setTextColor(color);
                }
            }
        });
    }

    /**
     * An accessor that lets the anonymous overlay listener read the private status text field.
     */
    public static final TextView getStatusText(CameraScanFragment fragment) {
        return fragment.statusText;
    }

    /**
     * Starts the controller that startScanning just created, so it must be called after it.
     */
    private final void resumeScanner() {
        CameraController cameraController = this.scanner;
        if (cameraController == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringLookup.get("", ""));
            cameraController = null;
        }
        cameraController.start();
    }

    /**
     * Reports with the scanner-error flag set to true, after stopping the controller and before
     * dismissing.
     */
    private final void finishWithError(String message) {
        CameraController cameraController = this.scanner;
        if (cameraController == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringLookup.get("", ""));
            cameraController = null;
        }
        cameraController.stop();
        ScanCallback scanCallback = this.callback;
        if (scanCallback != null) {
            Intrinsics.checkNotNull(scanCallback);
            scanCallback.onFinished(message, true);
        }
        dismiss();
    }

    private final void deliverResults(List items) {
        CameraController cameraController = this.scanner;
        if (cameraController == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringLookup.get("", ""));
            cameraController = null;
        }
        cameraController.stop();
        // Only null counts as failure, so an empty list is still delivered. A null list goes to
        // finishWithError, which stops the controller a second time.
        if (items != null) {
            ScanCallback scanCallback = this.callback;
            if (scanCallback != null) {
                scanCallback.onResults(items);
            }
            dismiss();
            return;
        }
        finishWithError(StringLookup.get("",
                ""));
    }

    /**
     * Removing the pending timeout means each resume restarts the full 60-second countdown rather
     * than continuing an earlier one.
     */
    @Override
    public void onPause() {
        super.onPause();
        Handler handler = this.handler;
        Runnable runnable = null;
        if (handler == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringLookup.get("", ""));
            handler = null;
        }
        Runnable runnable2 = this.timeoutTask;
        if (runnable2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringLookup.get("", ""));
        } else {
            runnable = runnable2;
        }
        handler.removeCallbacks(runnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Order matters: startScanning creates and binds the controller that resumeScanner then
        // starts, and the timeout is posted last.
        startScanning();
        resumeScanner();
        Handler handler = this.handler;
        Runnable runnable = null;
        if (handler == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringLookup.get("", ""));
            handler = null;
        }
        Runnable runnable2 = this.timeoutTask;
        if (runnable2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException(StringLookup.get("", ""));
        } else {
            runnable = runnable2;
        }
        // 60000 ms is 60 seconds; if the fragment is not paused before then, timeoutExpired ends
        // the scan.
        handler.postDelayed(runnable, 60000L);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, StringLookup.get("", ""));
        super.onViewCreated(view, savedInstanceState);
        ViewParent parent = view.getParent();
        Intrinsics.checkNotNull(parent, StringLookup.get("", ""));
        // The sheet container is the view's parent, which must be non-null; forcing STATE_EXPANDED
        // opens the sheet fully at once.
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) parent);
        Intrinsics.checkNotNullExpressionValue(behavior, StringLookup.get("", ""));
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Intrinsics.checkNotNullParameter(dialog, StringLookup.get("", ""));
        super.onCancel(dialog);
        // A dialog cancel ends the scan the same way as the cancel button.
        cancelScanning();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, StringLookup.get("", ""));
        View view = inflater.inflate(2131427406, parent, false);
        view.setBackgroundResource(2131165339);
        Intrinsics.checkNotNull(view);
        // Binding comes first because each setup call below reads fields assigned here.
        bindViews(view);
        setupCancelButton();
        setupOverlayListener();
        setupBackPressed();
        return view;
    }

    @Override
    public int getTheme() {
        return 2131886405;
    }

    /**
     * Unlike the other paths it checks for null, so it can be called before a controller exists;
     * it neither cancels the timeout nor notifies the callback.
     */
    public final void pauseScanner() {
        if (this.scanner != null) {
            this.scanner.stop();
        }
    }

    /**
     * The callback passed here must be non-null; the field is null only until this is called.
     */
    public final void setCallback(ScanCallback cb) {
        Intrinsics.checkNotNullParameter(cb, StringLookup.get("", ""));
        this.callback = cb;
    }
}
