/*
 * Base class for camera-frame analyzers. Each frame is converted to a bitmap, rotated upright and
 * wrapped as an ML Kit InputImage for the subclass's createTask. The task's success and failure
 * listeners run through a GuardedExecutor built on the main thread, so they can redraw the
 * GraphicOverlay, and subclasses supply renderResult and reportError. The frame stays open until
 * the task completes, or is closed at once after stop.
 */
package br.gov.tordetra.lannotix.recognizers;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;

import com.google.mlkit.vision.common.InputImage;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import androidx.camera.view.PreviewView;

import util.Logger;
import util.StringLookup;

import app.capture.GuardedExecutor;
import app.capture.PreviewAnalyzer;

public abstract class FrameRecognizer implements PreviewAnalyzer {

	/**
	 * All success and failure listeners are attached through this executor, so overlay updates and
	 * subclass callbacks run on the main thread. stop shuts it down.
	 */
	private final GuardedExecutor executor;
	protected Bitmap lastBitmap;
	/**
	 * cropRect and previewView are captured from the first frame only and are not updated
	 * afterwards.
	 */
	protected Rect cropRect;
	protected PreviewView previewView;
	protected boolean paused = false;

	public String creationTime = String.valueOf(System.currentTimeMillis());
	private final ActivityManager activityManager;
	private boolean stopped;

	protected FrameRecognizer(Context context) {
		Logger.log(StringLookup.get("", "") + creationTime);
		activityManager = context.getSystemService(ActivityManager.class);

		executor = new GuardedExecutor(TaskExecutors.MAIN_THREAD);

	}

	/**
	 * With filtering on, a 90-degree rotation swaps the dimensions, so a 640x480 frame becomes a
	 * 480x640 bitmap.
	 */
	private Bitmap rotateBitmap(Bitmap bitmap, float rotation) {
		Matrix matrix = new Matrix();
		matrix.postRotate(rotation);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	private Task chainTask(Task task, GraphicOverlay graphicOverlay, Bitmap input) {

		final FrameRecognizer self = this;

		return task.addOnSuccessListener(executor, results -> {
			self.handleSuccess(graphicOverlay, input, results);
		})
				.addOnFailureListener(executor, e -> {
					self.handleFailure(graphicOverlay, e);
				});

	}

	/**
	 * The overlay is cleared first so earlier graphics do not pile up. The frame bitmap is added
	 * before results are rendered, and the source size is always reported as mirrored.
	 */
	private void handleSuccess(GraphicOverlay graphicOverlay, Bitmap outputBitmap, Object results) {
		graphicOverlay.clear();

		if (outputBitmap != null) {
			GraphicOverlay.OverlayGraphic bitmapGraphic = new OverlayBitmap(graphicOverlay, outputBitmap);
			graphicOverlay.addGraphic(bitmapGraphic);
			graphicOverlay.setImageSourceInfo(outputBitmap.getWidth(), outputBitmap.getHeight(), true);
		}

		renderResult(results, graphicOverlay);

		graphicOverlay.postInvalidate();
	}

	private void handleFailure(GraphicOverlay graphicOverlay, Exception e) {
		graphicOverlay.clear();
		graphicOverlay.postInvalidate();
		reportError(e);
	}

	protected abstract Task createTask(InputImage image);

	@Override
	public void analyzeFrame(androidx.camera.core.ImageProxy frame, GraphicOverlay graphicOverlay, PreviewView previewView) {
		// Frames keep arriving after stop and must still be closed, because CameraX holds back
		// further frames until each ImageProxy is closed.
		if (stopped) {
			frame.close();
			return;
		}

		Logger.log(StringLookup.get("", "") + creationTime);
		Bitmap bitmap = rotateBitmap(
				frame.toBitmap(),
				frame.getImageInfo().getRotationDegrees());
		lastBitmap = bitmap;
		InputImage image;

		if (cropRect == null)
			cropRect = frame.getCropRect();

		if (this.previewView == null)
			this.previewView = previewView;

		// Rotation is passed as 0 because the bitmap has already been turned upright above.
		image = InputImage.fromBitmap(bitmap, 0);

		Task task = processImage(image, graphicOverlay, bitmap);

		// The frame is closed only when the task finishes, so the camera cannot deliver a new
		// frame while this one is still being analyzed.
		task.addOnCompleteListener(v -> {
			frame.close();
		});

	}

	private Task processImage(InputImage image, GraphicOverlay graphicOverlay, Bitmap bitmap) {

		Task task = createTask(image);

		return chainTask(task, graphicOverlay, bitmap);
	}

	@Override
	public void stop() {
		executor.shutdown();
		stopped = true;
	}

	protected abstract void renderResult(Object results, GraphicOverlay graphicOverlay);

	protected abstract void reportError(Exception e);

}
