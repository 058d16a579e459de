/*
 * A View that draws a dimmed mask with a clear oval cut-out, an outline whose color follows the
 * current FaceState, and an optional face box and frame rectangle. Callers report the camera image
 * size through setImageSourceInfo. translateX, translateY and translateRect then map image
 * coordinates to view coordinates, using a scale and crop offsets recomputed lazily inside onDraw.
 * Instructions are posted to the UI thread, stored and recolored, then passed to the
 * InstructionListener on every draw. An optional Runnable runs once after the next draw through
 * DrawOnceListener. The graphics list and the image-size fields are changed only while holding
 * lock.
 */
package br.gov.tordetra.lannotix.recognizers;

import com.google.android.gms.common.internal.Preconditions;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import br.gov.tordetra.lannotix.R;

import androidx.core.content.ContextCompat;

import androidx.core.graphics.ColorUtils;

import java.util.ArrayList;
import java.util.List;

import util.Logger;
import util.StringLookup;

import app.capture.FaceState;

public class GraphicOverlay extends View {

	public interface InstructionListener {
		void onInstructionChanged(String instruction, int color);
	}

	public abstract static class OverlayGraphic {

		private GraphicOverlay owner;

		public OverlayGraphic(final GraphicOverlay owner) {
			this.owner = owner;
		}

	}

	/**
	 * These stay null until the first draw calls initDrawingObjects, so drawOverlay must run that
	 * before reading them.
	 */
	private Double ovalLeft;
	private Double ovalRight;
	private Double ovalTop;
	private Double ovalBottom;
	private Double width;
	private Double height;
	private final Object lock = new Object();
	private int imageWidth;
	private int imageHeight;

	private float offsetX;
	private float offsetY;
	private final List graphics = new ArrayList<>();
	private final Matrix transformMatrix = new Matrix();
	private float scale = 1.0f;
	private boolean mirrored;
	private RectF faceBoundingBox;
	/**
	 * Starts true and is set again by layout changes and setImageSourceInfo. updateMatrix clears
	 * it after recomputing the scale and offsets.
	 */
	private boolean needsUpdate = true;
	private InstructionListener listener;
	private String instructionText;
	private Bitmap overlayBitmap;
	private Canvas overlayCanvas;
	private Paint textPaint = new Paint();
	private Paint backgroundPaint = new Paint();
	private Paint outlinePaint = new Paint();
	private Paint clearPaint = new Paint();
	private Double titleOffsetY;
	private Double centerX;
	private Rect overlayFrame;
	private int instructionColor;


	public GraphicOverlay(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		// A change in size makes the stored scale and offsets stale, so the next draw recomputes
		// them.
		addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
			onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
		});
	}

	
	private void drawFaceBox(Canvas canvas) {
		if (faceBoundingBox != null)
			canvas.drawRect(faceBoundingBox, outlinePaint);

	}


	/**
	 * The mask bitmap is rebuilt when it is missing or no longer matches the view size. It is
	 * filled with opaque dim color, and the oval outline is stroked 20 px wide. The oval is then
	 * filled with the CLEAR paint, which wipes the interior and the inner 10 px of the stroke,
	 * leaving a 10 px ring outside the hole. The face box and frame are drawn afterwards so they
	 * stay visible, and the listener is notified on every draw, not only when the text changes.
	 */
	private void drawOverlay(Canvas canvas) {

		if (overlayBitmap == null || overlayBitmap.getWidth() != getWidth() || overlayBitmap.getHeight() != getHeight()) {

			initDrawingObjects();

		}

		overlayCanvas.drawRect(0, 0, width.floatValue(), height.floatValue(), backgroundPaint);
		if (listener != null) {
			listener.onInstructionChanged(instructionText, instructionColor);
		}
		overlayCanvas.drawOval(ovalLeft.floatValue(), ovalTop.floatValue(), ovalRight.floatValue(),
				ovalBottom.floatValue(), outlinePaint);
		overlayCanvas.drawOval(ovalLeft.floatValue(), ovalTop.floatValue(), ovalRight.floatValue(),
				ovalBottom.floatValue(), clearPaint);
		drawFaceBox(overlayCanvas);
		drawFrameBox(overlayCanvas);
		canvas.drawBitmap(overlayBitmap, 0, 0, backgroundPaint);

	}

	private void drawFrameBox(Canvas canvas) {

		if (overlayFrame != null) {
			canvas.drawRect(overlayFrame, outlinePaint);
		}
	}

	/**
	 * Posting lets any thread call this, while the fields are changed only on the UI thread.
	 */
	private void postInstruction(FaceState state, String instruction, Runnable then) {
		post(() -> applyInstruction(instruction, state, then));
	}

	private void applyInstruction(String instruction, FaceState state, Runnable then) {
		Logger.log(StringLookup.get("", "") + instruction);
		instructionText = instruction;

		setInstructionColor(state);

		invalidate();

		// The draw listener is added after invalidate, so the Runnable runs after the frame that
		// shows the new instruction has been drawn.
		if (then != null)
			getViewTreeObserver().addOnDrawListener(new DrawOnceListener(this, instruction, then));

	}

	private void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		needsUpdate = true;

	}


	/**
	 * For a 1080x1920 view, the oval spans 72 to 1008 horizontally and 128 to 1792 vertically,
	 * which is a margin of one fifteenth on every side.
	 */
	private void initDrawingObjects() {
		width = Double.valueOf(getWidth());
		height = Double.valueOf(getHeight());

		ovalLeft = width / 15.0;
		ovalRight = width *14/ 15.0;
		ovalTop = height / 15.0;
		ovalBottom = height *14/ 15.0;
		titleOffsetY = height / 16.0;
		centerX = width / 2.0;


		textPaint.setColor(ContextCompat.getColor(getContext(), R.color.smart_white));
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(56.0f);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setTextAlign(Paint.Align.CENTER);
		int dimColor = ContextCompat.getColor(getContext(), R.color.smart_black_opacity_60);

		// Alpha is forced to 255 so the mask is fully opaque, and only the CLEAR cut-out makes
		// part of it transparent.
		backgroundPaint.setColor(ColorUtils.setAlphaComponent(dimColor, 255));
		// The default outline color is applied only before any instruction has arrived. A rebuild
		// after a resize therefore keeps the color of the current state.
		if (instructionText == null)
			outlinePaint.setColor(ContextCompat.getColor(getContext(), com.google.android.gms.base.R.color.common_google_signin_btn_text_dark));
		outlinePaint.setStrokeWidth(20.0f);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setAntiAlias(true);
		outlinePaint.setDither(true);
		clearPaint.setColor(getResources().getColor(android.R.color.transparent));
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		overlayBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		overlayCanvas = new Canvas(overlayBitmap);
	}

	/**
	 * Scales the image to fill the view and centers the overflow as a crop. For example, a 480x640
	 * image (ratio 0.75) in a 1080x1920 view (ratio 0.5625) takes the else branch. That gives
	 * scale = 1920 / 640 = 3 and offsetX = (1920 * 0.75 - 1080) / 2 = 180. The matrix is rebuilt
	 * only when it is stale and both image dimensions are positive.
	 */
	private void updateMatrix() {

		if (needsUpdate && imageWidth > 0 && imageHeight > 0) {

			// recalcula matrix
			final float ratioImage = (float) imageWidth / imageHeight;
			final float ratioView = (float) getWidth() / getHeight();

			offsetX = offsetY = 0.0f;
			if (ratioView > ratioImage) {
				scale = (float) getWidth() / imageWidth;
				offsetY = ((getWidth() / ratioImage) - getHeight()) / 2.0f;
			} else {
				scale = (float) getHeight() / imageHeight;
				offsetX = ((getHeight() * ratioImage) - getWidth()) / 2.0f;
			}

			transformMatrix.reset();
			transformMatrix.setScale(scale, scale);
			transformMatrix.postTranslate(-offsetX, -offsetY);

			if (mirrored) {
				transformMatrix.postScale(-1f, 1f, getWidth() / 2f, getHeight() / 2f);
			}

			needsUpdate = false;

		}

	}

	/**
	 * VALID and DONE share green, INVALID uses red, and every other state falls through to orange.
	 * The outline paint and the instruction color are always set together.
	 */
	private void setInstructionColor(FaceState state) {
		switch (state) {
			case VALID:
			case DONE:
				outlinePaint.setColor(getResources().getColor(R.color.smart_green));
				instructionColor = getResources().getColor(R.color.smart_green_dark);
				break;
			case INVALID:
				outlinePaint.setColor(getResources().getColor(R.color.smart_red));
				instructionColor = getResources().getColor(R.color.smart_red_dark);
				break;
			default:
				outlinePaint.setColor(getResources().getColor(android.R.color.holo_orange_dark));
				instructionColor = getResources().getColor(android.R.color.holo_orange_dark);
		}
	}

	public void addGraphic(final OverlayGraphic graphic) {
		synchronized (lock) {
			graphics.add(graphic);
		}

	}

	/**
	 * Ends with postInvalidate so it can be called from the analysis callbacks as well as the UI
	 * thread.
	 */
	public void clear() {
		synchronized (lock) {
			graphics.clear();
		}
		postInvalidate();
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public float scaleValue(float value) {
		return value * scale;
	}

	/**
	 * A non-positive width or height fails Preconditions.checkArgument before any field changes.
	 * Otherwise the new size and mirroring take effect at the next draw.
	 */
	public void setImageSourceInfo(int widthIn, int heightIn, boolean mirroredIn) {
		Preconditions.checkArgument(widthIn > 0, StringLookup.get("", ""));
		Preconditions.checkArgument(heightIn > 0, StringLookup.get("", ""));
		synchronized (lock) {
			this.imageWidth = widthIn;
			this.imageHeight = heightIn;
			this.mirrored = mirroredIn;
			needsUpdate = true;
		}
		postInvalidate();
	}

	public void showInstruction(FaceState state, String detail, Runnable then) {
		// When detail is non-null it is appended after a newline below the state's text; otherwise
		// only the state's text is shown.
		String instruction = state.getText() + (detail != null ? "\n" + detail : "");
		postInstruction(state, instruction, then);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		// Holding lock keeps setImageSourceInfo from changing the size or mirroring in the middle
		// of a draw.
		synchronized (lock) {
			updateMatrix();
			drawOverlay(canvas);
		}
	}

	/**
	 * With the numbers from updateMatrix, x = 100 maps to 100 * 3 - 180 = 120, and when mirrored
	 * it maps to 1080 - 120 = 960.
	 */
	public float translateX(float x) {
		return mirrored ? this.getWidth() - (this.scaleValue(x) - this.offsetX) : this.scaleValue(x) - this.offsetX;
	}

	public float translateY(float y) {
		return this.scaleValue(y) - this.offsetY;
	}

	/**
	 * The box is drawn directly in view coordinates with no translation, and null hides it.
	 */
	public void setFaceBoundingBox(RectF faceBoundingBox) {
		this.faceBoundingBox = faceBoundingBox;
		postInvalidate();
	}

	public void setListener(InstructionListener listener) {
		this.listener = listener;
	}

	public void setOverlayFaceFrame(Rect overlayFaceFrame) {
		this.overlayFrame = overlayFaceFrame;
		postInvalidate();
	}

	/**
	 * Only the center point goes through the mirror-aware translation. The size is just scaled,
	 * and integer halving can shrink odd widths or heights by one pixel.
	 */
	public Rect translateRect(Rect rect) {
		int centerX = (int) translateX(rect.centerX());
		int centerY = (int) translateY(rect.centerY());

		int rectWidth = (int) scaleValue(rect.width());
		int rectHeight = (int) scaleValue(rect.height());

		return new Rect(centerX-rectWidth/2,centerY-rectHeight/2,
				centerX+rectWidth/2, centerY+rectHeight/2
				);
	}

}
