package br.gov.tordetra.lannotix.recognizers;

import V2.l_2;
import V2.n_2;

import O4.a_2;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import androidx.camera.view.PreviewView;

import q1.Logger;
import q1.StringLookup;

import app.capture.GuardedExecutor;
import app.capture.PreviewAnalyzer;

public abstract class FrameRecognizer implements PreviewAnalyzer {

	private final GuardedExecutor executor;
	protected Bitmap lastBitmap;
	protected Rect cropRect;
	protected PreviewView previewView;
	protected boolean paused = false;

	public String creationTime = String.valueOf(System.currentTimeMillis());
	private final ActivityManager activityManager;
	private boolean stopped;

	protected FrameRecognizer(Context context) {
		Logger.log(StringLookup.get("", "") + creationTime);
		activityManager = (ActivityManager) context.getSystemService(StringLookup.get("", ""));

		executor = new GuardedExecutor(n_2.a);

	}

	private Bitmap rotateBitmap(Bitmap bitmap, float rotation) {
		Matrix matrix = new Matrix();
		matrix.postRotate(rotation);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	private l_2 chainTask(l_2 task, GraphicOverlay graphicOverlay, Bitmap input) {

		final FrameRecognizer self = this;

		return task.g(executor, results -> {
			self.handleSuccess(graphicOverlay, input, results);
		})
				.e(executor, e -> {
					self.handleFailure(graphicOverlay, e);
				});

	}

	private void handleSuccess(GraphicOverlay graphicOverlay, Bitmap outputBitmap, Object results) {
		graphicOverlay.clear();

		if (outputBitmap != null) {
			GraphicOverlay.OverlayGraphic substitutedBitmap = new OverlayBitmap(graphicOverlay, outputBitmap);
			graphicOverlay.addGraphic(substitutedBitmap);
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

	protected abstract l_2 createTask(a_2 image);

	@Override
	public void analyzeFrame(androidx.camera.core.n_2 frame, GraphicOverlay graphicOverlay, PreviewView previewView) {
		if (stopped) {
			frame.close();
			return;
		}

		Logger.log(StringLookup.get("", "") + creationTime);
		Bitmap bitmap = rotateBitmap(
				frame.r0(),
				frame.n0().d());
		lastBitmap = bitmap;
		a_2 image;

		if (cropRect == null)
			cropRect = frame.K();

		if (this.previewView == null)
			this.previewView = previewView;

		image = a_2.a(bitmap, 0);

		l_2 task = processImage(image, graphicOverlay, bitmap);

		task.b(v -> {
			frame.close();
		});

	}

	private l_2 processImage(a_2 image, GraphicOverlay graphicOverlay, Bitmap bitmap) {

		l_2 task = createTask(image);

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
