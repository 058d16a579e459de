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

import br.gov.tordetra.lannotix.recognizers.GraphicOverlay;

import camera.CaptureUseCase;

import checks.ObjectChecks;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import compat.ContextColorHelper;

import java.util.List;

import strings.StringLookup;

public final class CameraScanFragment extends BottomSheetDialogFragment {
    private Button cancelButton;
    private CameraController scanner;
    private Handler handler;
    private ScanCallback callback;
    private ScreenFlashView screenFlashView;
    private TextView statusText;
    private GraphicOverlay graphicOverlay;
    private PreviewView previewView;
    private Runnable timeoutTask;

    public interface ScanCallback {

        void onFinished(String message, boolean scannerError);

        void onResults(List results);

    }

    private final void startScanning() {
        ScreenFlashView screenFlashView = this.screenFlashView;
        if (screenFlashView == null) {
            ObjectChecks.throwUninitialized(StringLookup.get("", ""));
            screenFlashView = null;
        }
        screenFlashView.setScreenFlashWindow(o2().getWindow());
        ScreenFlashView screenFlashView2 = this.screenFlashView;
        if (screenFlashView2 == null) {
            ObjectChecks.throwUninitialized(StringLookup.get("", ""));
            screenFlashView2 = null;
        }
        CaptureUseCase.FlashHandler screenFlash = screenFlashView2.getScreenFlash();
        this.scanner = new CameraController();
        androidx.fragment.app.FragmentActivity activity = o2();
        ObjectChecks.checkExpressionNotNull(activity, StringLookup.get("", ""));
        PreviewView previewView = this.previewView;
        if (previewView == null) {
            ObjectChecks.throwUninitialized(StringLookup.get("", ""));
            previewView = null;
        }
        GraphicOverlay graphicOverlay = this.graphicOverlay;
        if (graphicOverlay == null) {
            ObjectChecks.throwUninitialized(StringLookup.get("", ""));
            graphicOverlay = null;
        }
        scanner.start(activity, this, previewView, graphicOverlay, new CameraController.ResultListener() {
            @Override
            public void onResults(List results) {
                ObjectChecks.checkParameterNotNull(results, StringLookup.get("", ""));
                CameraScanFragment.deliverFromResults(CameraScanFragment.this, results);
            }

            @Override
            public void onError(String err) {
                ObjectChecks.checkParameterNotNull(err, StringLookup.get("", ""));
                CameraScanFragment.finishFromError(CameraScanFragment.this, err);
            }
        }, screenFlash);
    }

    public static final void deliverFromResults(CameraScanFragment fragment, List results) {
        fragment.deliverResults(results);
    }

    public static final void finishFromError(CameraScanFragment fragment, String message) {
        fragment.finishWithError(message);
    }

    private final void cancelScanning() {
        CameraController cameraController = this.scanner;
        if (cameraController == null) {
            ObjectChecks.throwUninitialized(StringLookup.get("", ""));
            cameraController = null;
        }
        cameraController.stop();
        ScanCallback scanCallback = this.callback;
        if (scanCallback != null) {
            ObjectChecks.checkNotNull(scanCallback);
            scanCallback.onFinished(null, false);
        }
        N2();
    }

    private final Runnable createTimeoutTask() {
        CameraScanFragment fragment = this;
        return () -> {
            timeoutExpired(fragment);
        };
    }

    private static final void timeoutExpired(CameraScanFragment fragment) {
        ContextColorHelper.mainExecutor(fragment.o2()).execute(() -> {
            releaseScanner(fragment);
        });
        ScanCallback scanCallback = fragment.callback;
        if (scanCallback != null) {
            ObjectChecks.checkNotNull(scanCallback);
            scanCallback.onFinished(fragment.getString(2131820837), false);
        }
        fragment.N2();
    }

    private static final void releaseScanner(CameraScanFragment fragment) {
        CameraController cameraController = fragment.scanner;
        if (cameraController == null) {
            ObjectChecks.throwUninitialized(StringLookup.get("", ""));
            cameraController = null;
        }
        cameraController.stop();
    }

    private final void bindViews(View view) {
        this.scanner = new CameraController();
        this.previewView = (PreviewView) view.findViewById(2131231269);
        this.graphicOverlay = (GraphicOverlay) view.findViewById(2131231044);
        this.cancelButton = (Button) view.findViewById(2131230844);
        this.statusText = (TextView) view.findViewById(2131231459);
        this.screenFlashView = (ScreenFlashView) view.findViewById(2131231296);
        this.handler = new Handler(Looper.getMainLooper());
        this.timeoutTask = createTimeoutTask();
    }

    private final void setupCancelButton() {
        Button button = this.cancelButton;
        if (button == null) {
            ObjectChecks.throwUninitialized(StringLookup.get("", ""));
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

    private final void setupBackPressed() {
        OnBackPressedDispatcher dispatcher = o2().getOnBackPressedDispatcher();
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        ObjectChecks.checkExpressionNotNull(viewLifecycleOwner, StringLookup.get("", ""));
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
            ObjectChecks.throwUninitialized(StringLookup.get("", ""));
            graphicOverlay = null;
        }
        graphicOverlay.setListener(new GraphicOverlay.InstructionListener() {
            @Override
            public void onInstructionChanged(String message, int color) {
                TextView textView = null;
                if (message != null) {
                    CameraScanFragment fragment = CameraScanFragment.this;
                    TextView statusText = CameraScanFragment.getStatusText(fragment);
                    if (statusText == null) {
                        ObjectChecks.throwUninitialized(StringLookup.get("", ""));
                        statusText = null;
                    }
                    statusText.setText(message);
                    TextView statusText2 = CameraScanFragment.getStatusText(fragment);
                    if (statusText2 == null) {
                        ObjectChecks.throwUninitialized(StringLookup.get("", ""));
                    } else {
                        textView = statusText2;
                    }
                    textView.setTextColor(color);
                }
            }
        });
    }

    public static final TextView getStatusText(CameraScanFragment fragment) {
        return fragment.statusText;
    }

    private final void resumeScanner() {
        CameraController cameraController = this.scanner;
        if (cameraController == null) {
            ObjectChecks.throwUninitialized(StringLookup.get("", ""));
            cameraController = null;
        }
        cameraController.resume();
    }

    private final void finishWithError(String message) {
        CameraController cameraController = this.scanner;
        if (cameraController == null) {
            ObjectChecks.throwUninitialized(StringLookup.get("", ""));
            cameraController = null;
        }
        cameraController.stop();
        ScanCallback scanCallback = this.callback;
        if (scanCallback != null) {
            ObjectChecks.checkNotNull(scanCallback);
            scanCallback.onFinished(message, true);
        }
        N2();
    }

    private final void deliverResults(List items) {
        CameraController cameraController = this.scanner;
        if (cameraController == null) {
            ObjectChecks.throwUninitialized(StringLookup.get("", ""));
            cameraController = null;
        }
        cameraController.stop();
        if (items != null) {
            ScanCallback scanCallback = this.callback;
            if (scanCallback != null) {
                scanCallback.onResults(items);
            }
            N2();
            return;
        }
        finishWithError(StringLookup.get("",
                ""));
    }

    @Override
    public void E1() {
        super.E1();
        Handler handler = this.handler;
        Runnable runnable = null;
        if (handler == null) {
            ObjectChecks.throwUninitialized(StringLookup.get("", ""));
            handler = null;
        }
        Runnable runnable2 = this.timeoutTask;
        if (runnable2 == null) {
            ObjectChecks.throwUninitialized(StringLookup.get("", ""));
        } else {
            runnable = runnable2;
        }
        handler.removeCallbacks(runnable);
    }

    @Override
    public void J1() {
        super.J1();
        startScanning();
        resumeScanner();
        Handler handler = this.handler;
        Runnable runnable = null;
        if (handler == null) {
            ObjectChecks.throwUninitialized(StringLookup.get("", ""));
            handler = null;
        }
        Runnable runnable2 = this.timeoutTask;
        if (runnable2 == null) {
            ObjectChecks.throwUninitialized(StringLookup.get("", ""));
        } else {
            runnable = runnable2;
        }
        handler.postDelayed(runnable, 60000L);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ObjectChecks.checkParameterNotNull(view, StringLookup.get("", ""));
        super.onViewCreated(view, savedInstanceState);
        ViewParent parent = view.getParent();
        ObjectChecks.checkNotNullCast(parent, StringLookup.get("", ""));
        BottomSheetBehavior behavior = BottomSheetBehavior.from((View) parent);
        ObjectChecks.checkExpressionNotNull(behavior, StringLookup.get("", ""));
        behavior.W0(3);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ObjectChecks.checkParameterNotNull(dialog, StringLookup.get("", ""));
        super.onCancel(dialog);
        cancelScanning();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        ObjectChecks.checkParameterNotNull(inflater, StringLookup.get("", ""));
        View view = inflater.inflate(2131427406, parent, false);
        view.setBackgroundResource(2131165339);
        ObjectChecks.checkNotNull(view);
        bindViews(view);
        setupCancelButton();
        setupOverlayListener();
        setupBackPressed();
        return view;
    }

    @Override
    public int R2() {
        return 2131886405;
    }

    public final void setCallback(ScanCallback cb) {
        ObjectChecks.checkParameterNotNull(cb, StringLookup.get("", ""));
        this.callback = cb;
    }
}
