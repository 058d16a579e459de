/*
 * Decides whether one detected face is fit for capture by checking it against the thresholds in a
 * FaceValidatorConfig. classify maps the face box through the overlay's translateRect and resizes
 * it around its centre with scaleAroundCenter. It then runs a fixed sequence of checks (size, yaw,
 * pitch, roll, vertical and horizontal placement, eyes) and returns the FaceState of the first one
 * that fails, or OK. The no-argument constructor builds a config in which every field takes its
 * default value.
 */
package app.capture;

import android.graphics.Rect;

import br.gov.tordetra.lannotix.recognizers.GraphicOverlay;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.math.MathKt;
import com.google.mlkit.vision.face.Face;

public final class DefaultFrameAnalyzer implements FrameAnalyzer {

    private final FaceValidatorConfig config;

    public DefaultFrameAnalyzer(FaceValidatorConfig config) {
        this.config = config;
    }

    // Bit 1 of mask selects a config built from all default values
    public DefaultFrameAnalyzer(FaceValidatorConfig config, int mask, DefaultConstructorMarker marker) {
        // The mask 32767 sets all fifteen parameter bits of the config's defaulting constructor,
        // so each 0.0 placeholder is replaced by its default.
        this((mask & 1) != 0 ?
                new FaceValidatorConfig(0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 32767, null) :
                config);
    }

    public DefaultFrameAnalyzer() {
        this(null, 1, null);
    }

    @Override
    public FaceState classify(
            Face face,
            GraphicOverlay graphicOverlay
    ) {
        boolean inverseDimens;

        Rect overlayVisibleRegion = new Rect(
                graphicOverlay.getLeft(),
                graphicOverlay.getTop(),
                graphicOverlay.getRight(),
                graphicOverlay.getBottom()
        );

        double overlayWidth = (double) overlayVisibleRegion.width();
        double overlayHeight = (double) overlayVisibleRegion.height();

        // Placement limits are the overlay's width and height times the config fractions; with
        // default factors a 1080-wide overlay gives horizontal limits of 72 and 1008.
        double maxFrameWidth = (double) overlayVisibleRegion.width() * this.config.getMaxFrameWidthFactor();
        double maxFrameHeight = (double) overlayVisibleRegion.height() * this.config.getMaxFrameHeightFactor();
        double minFrameWidth = (double) overlayVisibleRegion.width() * this.config.getMinFrameWidthFactor();
        double minFrameHeight = (double) overlayVisibleRegion.height() * this.config.getMinFrameHeightFactor();

        // The shorter overlay side is the reference: width when portrait or square, height when
        // landscape. The face is measured along the same axis, so a 480-pixel-wide scaled face in
        // a 1080x1920 overlay gives dimenFactor 480/1080 ≈ 0.44, inside the default 0.4 to 0.7
        // band.
        if (overlayVisibleRegion.width() <= overlayVisibleRegion.height()) {
            inverseDimens = true;
        } else {
            inverseDimens = false;
        }

        double frameSize = inverseDimens ? overlayWidth : overlayHeight;
        Rect faceRect = graphicOverlay.translateRect(face.getBoundingBox());

        Rect scaledRect = this.scaleAroundCenter(faceRect);
        double faceLeft = scaledRect.left;
        double faceTop = scaledRect.top;
        double faceRight = scaledRect.right;
        double faceBottom = scaledRect.bottom;
        int faceWidth = scaledRect.width();
        int faceHeight = scaledRect.height();
        double faceDimen = inverseDimens ? (double) faceWidth : (double) faceHeight;
        double dimenFactor = faceDimen / frameSize;

        // Euler angle of the head around the Y axis (yaw)
        double yaw = face.getHeadEulerAngleY();

        // Euler angle of the head around the X axis (pitch)
        double pitch = face.getHeadEulerAngleX();

        // Euler angle of the head around the Z axis (roll)
        double roll = face.getHeadEulerAngleZ();

        // Unboxing needs both probabilities to be present; FaceDetectionProcessor turns on
        // classification mode, which produces them.
        Float leftEyeProbability = face.getLeftEyeOpenProbability();
        double leftEyeOpenProb = (double) leftEyeProbability;
        Float rightEyeProbability = face.getRightEyeOpenProbability();
        double rightEyeOpenProb = (double) rightEyeProbability;

        // Testing few fact of facial data

        if (dimenFactor < this.config.getMinDimensionFactor()) {
            // Checks run in this order and the first failure wins, so a face that is both too
            // small and turned away reports TOO_SMALL.
            return FaceState.TOO_SMALL;
        } else if (dimenFactor > this.config.getMaxDimensionFactor()) {
            return FaceState.TOO_LARGE;
        } else if (yaw > this.config.getMaxHeadEulerAngleY() || yaw < this.config.getMinHeadEulerAngleY()) {
            return FaceState.HEAD_YAW;
        } else if (pitch > this.config.getMaxHeadEulerAngleX() || pitch < this.config.getMinHeadEulerAngleX()) {
            return FaceState.HEAD_PITCH;
        } else if (roll > this.config.getMaxHeadEulerAngleZ() || roll < this.config.getMinHeadEulerAngleZ()) {
            return FaceState.HEAD_ROLL;
        } else if (faceTop < minFrameHeight || faceBottom > maxFrameHeight) {
            // The scaled box's edges, not its centre, are compared with the limits; an edge
            // exactly on a limit passes.
            return FaceState.NOT_CENTERED_VERTICAL;
        } else if (faceLeft < minFrameWidth || faceRight > maxFrameWidth) {
            return FaceState.NOT_CENTERED_HORIZONTAL;
        } else if (leftEyeOpenProb < this.config.getMinEyeOpenProbability() || rightEyeOpenProb < this.config.getMinEyeOpenProbability()) {
            return FaceState.EYES_CLOSED;
        } else {
            return FaceState.OK;
        }
    }

    /**
     * Keeps the rectangle's centre and scales width and height by the adjust factors, rounding to
     * the nearest integer. Halving uses integer division, so an odd size loses a pixel: a 601-wide
     * box at factor 0.8 becomes 481, half 240, for a final width of 480.
     */
    private Rect scaleAroundCenter(Rect rect) {
        int centerX = rect.centerX();
        int centerY = rect.centerY();
        int newWidth = MathKt.roundToInt((double) rect.width() * this.config.getFaceRectWidthAdjustFactor());
        int newHeight = MathKt.roundToInt((double) rect.height() * this.config.getFaceRectHeightAdjustFactor());
        int topYGap = newHeight / 2;
        int bottomYGap = topYGap;
        int leftXGap = newWidth / 2;
        return new Rect(centerX - leftXGap, centerY - topYGap, centerX + leftXGap, centerY + bottomYGap);
    }
}
