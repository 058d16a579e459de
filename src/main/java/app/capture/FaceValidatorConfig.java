/*
 * Immutable set of thresholds that DefaultFrameAnalyzer checks a detected face against. They cover
 * eye-open probability, head rotation ranges about the Y, X and Z axes, face size relative to the
 * overlay, how the face box is resized before checking, and the overlay fractions the box must
 * stay within. The second constructor takes a bit mask that swaps chosen arguments for defaults,
 * which is how the analyzer's no-argument constructor gets a fully defaulted config. equals,
 * hashCode and toString cover all fifteen fields.
 */
package app.capture;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FaceValidatorConfig {

    // Minimum open probability each eye must reach
    private final double minEyeOpenProbability;
    /**
     * Allowed yaw range in degrees, inclusive at both ends; a value outside it yields HEAD_YAW.
     * Defaults are 8 and -8.
     */
    private final double maxHeadEulerAngleY;
    private final double minHeadEulerAngleY;
    /**
     * Allowed pitch range, checked the same way and yielding HEAD_PITCH; defaults 8 and -8.
     */
    private final double maxHeadEulerAngleX;
    private final double minHeadEulerAngleX;
    /**
     * Allowed roll range, yielding HEAD_ROLL; defaults 8 and -8.
     */
    private final double maxHeadEulerAngleZ;
    private final double minHeadEulerAngleZ;

    /**
     * How much face dimension is related to video frame dimension
     */
    private final double maxDimensionFactor;
    /**
     * How much face dimension is related to video frame dimension
     */
    private final double minDimensionFactor;

    /**
     * How much to change width of face rect
     */
    private final double faceRectWidthAdjustFactor;

    /**
     * How much to change height of face rect
     */
    private final double faceRectHeightAdjustFactor;

    /**
     * Fractions of overlay width and height bounding the scaled face box: its left and top must be
     * at least the min fraction, its right and bottom at most the max. With defaults a 1080x1920
     * overlay allows x from 72 to 1008 and y from 128 to 1792.
     */
    private final double minFrameWidthFactor;
    private final double minFrameHeightFactor;
    private final double maxFrameWidthFactor;
    private final double maxFrameHeightFactor;


    /**
     * Values are stored unchecked; if a minimum exceeds its maximum, the matching check in
     * DefaultFrameAnalyzer rejects every face. The dimension factors bound the ratio of face size
     * to the overlay's shorter side, giving TOO_SMALL below the min and TOO_LARGE above the max.
     */
    public FaceValidatorConfig(
            double minEyeOpenProbability,
            double maxHeadEulerAngleY,
            double minHeadEulerAngleY,
            double maxHeadEulerAngleX,
            double minHeadEulerAngleX,
            double maxHeadEulerAngleZ,
            double minHeadEulerAngleZ,
            double maxDimensionFactor,
            double minDimensionFactor,
            double faceRectWidthAdjustFactor,
            double faceRectHeightAdjustFactor,
            double minFrameWidthFactor,
            double minFrameHeightFactor,
            double maxFrameWidthFactor,
            double maxFrameHeightFactor
    ) {
        this.minEyeOpenProbability = minEyeOpenProbability;
        this.maxHeadEulerAngleY = maxHeadEulerAngleY;
        this.minHeadEulerAngleY = minHeadEulerAngleY;
        this.maxHeadEulerAngleX = maxHeadEulerAngleX;
        this.minHeadEulerAngleX = minHeadEulerAngleX;
        this.maxHeadEulerAngleZ = maxHeadEulerAngleZ;
        this.minHeadEulerAngleZ = minHeadEulerAngleZ;
        this.maxDimensionFactor = maxDimensionFactor;
        this.minDimensionFactor = minDimensionFactor;
        this.faceRectWidthAdjustFactor = faceRectWidthAdjustFactor;
        this.faceRectHeightAdjustFactor = faceRectHeightAdjustFactor;
        this.minFrameWidthFactor = minFrameWidthFactor;
        this.minFrameHeightFactor = minFrameHeightFactor;
        this.maxFrameWidthFactor = maxFrameWidthFactor;
        this.maxFrameHeightFactor = maxFrameHeightFactor;
    }

    // Each bit set in mask replaces the matching argument with its default value
    public FaceValidatorConfig(
            double minEyeOpenProbability,
            double maxHeadEulerAngleY,
            double minHeadEulerAngleY,
            double maxHeadEulerAngleX,
            double minHeadEulerAngleX,
            double maxHeadEulerAngleZ,
            double minHeadEulerAngleZ,
            double maxDimensionFactor,
            double minDimensionFactor,
            double faceRectWidthAdjustFactor,
            double faceRectHeightAdjustFactor,
            double minFrameWidthFactor,
            double minFrameHeightFactor,
            double maxFrameWidthFactor,
            double maxFrameHeightFactor,
            int mask,
            DefaultConstructorMarker marker
    ) {
        // Parameters map to bits in order: 1 for minEyeOpenProbability, 2 for maxHeadEulerAngleY,
        // doubling up to 16384 for maxFrameHeightFactor. Mask 6 replaces only the yaw bounds with
        // 8 and -8, and 32767 replaces all fifteen. The marker argument is not read. The default
        // adjust factors 0.8 and 1.0 narrow the face box horizontally and leave its height alone.
        this(
                (mask & 1) != 0 ? 0.4 : minEyeOpenProbability,
                (mask & 2) != 0 ? 8.0 : maxHeadEulerAngleY,
                (mask & 4) != 0 ? -8.0 : minHeadEulerAngleY,
                (mask & 8) != 0 ? 8.0 : maxHeadEulerAngleX,
                (mask & 16) != 0 ? -8.0 : minHeadEulerAngleX,
                (mask & 32) != 0 ? 8.0 : maxHeadEulerAngleZ,
                (mask & 64) != 0 ? -8.0 : minHeadEulerAngleZ,
                (mask & 128) != 0 ? 0.7 : maxDimensionFactor,
                (mask & 256) != 0 ? 0.4 : minDimensionFactor,
                (mask & 512) != 0 ? 0.8 : faceRectWidthAdjustFactor,
                (mask & 1024) != 0 ? 1.0 : faceRectHeightAdjustFactor,
                (mask & 2048) != 0 ? 0.06666666666666667 : minFrameWidthFactor,
                (mask & 4096) != 0 ? 0.06666666666666667 : minFrameHeightFactor,
                (mask & 8192) != 0 ? 0.9333333333333333 : maxFrameWidthFactor,
                (mask & 16384) != 0 ? 0.9333333333333333 : maxFrameHeightFactor
        );
    }

    /**
     * Used with the width factor by scaleAroundCenter to resize the face box about its centre
     * before any size or placement check.
     */
    public final double getFaceRectHeightAdjustFactor() {
        return this.faceRectHeightAdjustFactor;
    }

    public final double getFaceRectWidthAdjustFactor() {
        return this.faceRectWidthAdjustFactor;
    }

    public final double getMaxDimensionFactor() {
        return this.maxDimensionFactor;
    }

    public final double getMaxFrameHeightFactor() {
        return this.maxFrameHeightFactor;
    }

    public final double getMaxFrameWidthFactor() {
        return this.maxFrameWidthFactor;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof FaceValidatorConfig)) {
            return false;
        } else {
            FaceValidatorConfig that = (FaceValidatorConfig) other;
            // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==.
            if (Double.compare(this.minEyeOpenProbability, that.minEyeOpenProbability) != 0) {
                return false;
            } else if (Double.compare(this.maxHeadEulerAngleY, that.maxHeadEulerAngleY) != 0) {
                return false;
            } else if (Double.compare(this.minHeadEulerAngleY, that.minHeadEulerAngleY) != 0) {
                return false;
            } else if (Double.compare(this.maxHeadEulerAngleX, that.maxHeadEulerAngleX) != 0) {
                return false;
            } else if (Double.compare(this.minHeadEulerAngleX, that.minHeadEulerAngleX) != 0) {
                return false;
            } else if (Double.compare(this.maxHeadEulerAngleZ, that.maxHeadEulerAngleZ) != 0) {
                return false;
            } else if (Double.compare(this.minHeadEulerAngleZ, that.minHeadEulerAngleZ) != 0) {
                return false;
            } else if (Double.compare(this.maxDimensionFactor, that.maxDimensionFactor) != 0) {
                return false;
            } else if (Double.compare(this.minDimensionFactor, that.minDimensionFactor) != 0) {
                return false;
            } else if (Double.compare(this.faceRectWidthAdjustFactor, that.faceRectWidthAdjustFactor) != 0) {
                return false;
            } else if (Double.compare(this.faceRectHeightAdjustFactor, that.faceRectHeightAdjustFactor) != 0) {
                return false;
            } else if (Double.compare(this.minFrameWidthFactor, that.minFrameWidthFactor) != 0) {
                return false;
            } else if (Double.compare(this.minFrameHeightFactor, that.minFrameHeightFactor) != 0) {
                return false;
            } else if (Double.compare(this.maxFrameWidthFactor, that.maxFrameWidthFactor) != 0) {
                return false;
            } else {
                return Double.compare(this.maxFrameHeightFactor, that.maxFrameHeightFactor) == 0;
            }
        }
    }

    public final double getMaxHeadEulerAngleX() {
        return this.maxHeadEulerAngleX;
    }

    public final double getMaxHeadEulerAngleY() {
        return this.maxHeadEulerAngleY;
    }

    public final double getMaxHeadEulerAngleZ() {
        return this.maxHeadEulerAngleZ;
    }

    public int hashCode() {
        // Folds each field's Double.hashCode with multiplier 31 in declaration order, consistent
        // with the Double.compare checks in equals.
        return (((((((((((((Double.hashCode(this.minEyeOpenProbability) * 31 + Double.hashCode(this.maxHeadEulerAngleY)) * 31 + Double.hashCode(this.minHeadEulerAngleY)) * 31 + Double.hashCode(this.maxHeadEulerAngleX)) * 31 + Double.hashCode(this.minHeadEulerAngleX)) * 31 + Double.hashCode(this.maxHeadEulerAngleZ)) * 31 + Double.hashCode(this.minHeadEulerAngleZ)) * 31 + Double.hashCode(this.maxDimensionFactor)) * 31 + Double.hashCode(this.minDimensionFactor)) * 31 + Double.hashCode(this.faceRectWidthAdjustFactor)) * 31 + Double.hashCode(this.faceRectHeightAdjustFactor)) * 31 + Double.hashCode(this.minFrameWidthFactor)) * 31 + Double.hashCode(this.minFrameHeightFactor)) * 31 + Double.hashCode(this.maxFrameWidthFactor)) * 31 + Double.hashCode(this.maxFrameHeightFactor);
    }

    public final double getMinDimensionFactor() {
        return this.minDimensionFactor;
    }

    /**
     * Compared against each eye separately, so one eye below it gives EYES_CLOSED; default 0.4.
     */
    public final double getMinEyeOpenProbability() {
        return this.minEyeOpenProbability;
    }

    public final double getMinFrameHeightFactor() {
        return this.minFrameHeightFactor;
    }

    public final double getMinFrameWidthFactor() {
        return this.minFrameWidthFactor;
    }

    public final double getMinHeadEulerAngleX() {
        return this.minHeadEulerAngleX;
    }

    public final double getMinHeadEulerAngleY() {
        return this.minHeadEulerAngleY;
    }

    public final double getMinHeadEulerAngleZ() {
        return this.minHeadEulerAngleZ;
    }

    public String toString() {
        // Lists every field by name, in declaration order.
        return "FaceValidatorConfig(minEyeOpenProbability=" + this.minEyeOpenProbability + ", maxHeadEulerAngleY=" + this.maxHeadEulerAngleY + ", minHeadEulerAngleY=" + this.minHeadEulerAngleY + ", maxHeadEulerAngleX=" + this.maxHeadEulerAngleX + ", minHeadEulerAngleX=" + this.minHeadEulerAngleX + ", maxHeadEulerAngleZ=" + this.maxHeadEulerAngleZ + ", minHeadEulerAngleZ=" + this.minHeadEulerAngleZ + ", maxDimensionFactor=" + this.maxDimensionFactor + ", minDimensionFactor=" + this.minDimensionFactor + ", faceRectWidthAdjustFactor=" + this.faceRectWidthAdjustFactor + ", faceRectHeightAdjustFactor=" + this.faceRectHeightAdjustFactor + ", minFrameWidthFactor=" + this.minFrameWidthFactor + ", minFrameHeightFactor=" + this.minFrameHeightFactor + ", maxFrameWidthFactor=" + this.maxFrameWidthFactor + ", maxFrameHeightFactor=" + this.maxFrameHeightFactor + ")";
    }
}
