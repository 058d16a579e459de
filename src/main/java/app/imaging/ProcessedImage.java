package app.imaging;

import app.imaging.model.OutputFormat;
import app.imaging.model.ImageUtil;
import app.imaging.exif.ExifData;
import app.imaging.format.FormatUtil;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Size;

import androidx.camera.core.ImageProxy;

import app.common.Preconditions;

/**
 * An image together with its output format, format, size, crop rectangle, rotation, transform
 * and Exif data.
 *
 * <p>ProcessedImage can be created from a Bitmap, an {@link ImageProxy} or a byte array.
 */
public abstract class ProcessedImage {

    /**
     * Creates a ProcessedImage from a Bitmap.
     *
     * <p>The format is always 42 and the size is the size of the bitmap.
     *
     * @param bitmap The Bitmap which the crop rectangle applies to.
     * @param exif   The Exif data for the image.
     */
    public static ProcessedImage ofBitmap(Bitmap bitmap, OutputFormat outputFormat,
                                          Rect cropRect, int rotationDegrees,
                                          Matrix matrix, ExifData exif) {
        return new ProcessedImageImpl(bitmap, outputFormat, 42,
                new Size(bitmap.getWidth(), bitmap.getHeight()), cropRect, rotationDegrees, matrix,
                exif);
    }

    /**
     * Creates a ProcessedImage from an {@link ImageProxy}, using the width and height of the
     * proxy as the size.
     *
     * @param imageProxy    The image.
     * @param outputFormat  The output format, required if the format of the proxy is JPEG.
     * @param cropRect      The crop rectangle.
     * @param rotationDegrees The rotation in degrees.
     * @param matrix         The transformation matrix.
     */
    public static ProcessedImage ofImageProxy(
            ImageProxy imageProxy, OutputFormat outputFormat,
            Rect cropRect, int rotationDegrees, Matrix matrix,
            ExifData exif) {
        return ofImageProxyWithSize(imageProxy, outputFormat,
                new Size(imageProxy.getWidth(), imageProxy.getHeight()), cropRect, rotationDegrees,
                matrix, exif);
    }

    /**
     * Creates a ProcessedImage from an {@link ImageProxy}, with the image size overridden.
     *
     * @param imageProxy    The image.
     * @param outputFormat  The output format, required if the format of the proxy is JPEG.
     * @param size          The image size to use instead of the size of the proxy.
     * @param cropRect      The crop rectangle.
     * @param rotationDegrees The rotation in degrees.
     * @param matrix         The transformation matrix.
     */
    public static ProcessedImage ofImageProxyWithSize(
            ImageProxy imageProxy, OutputFormat outputFormat,
            Size size, Rect cropRect, int rotationDegrees,
            Matrix matrix, ExifData exif) {
        // A JPEG image must come with an output format.
        if (FormatUtil.isJpegFormat(imageProxy.getFormat())) {
            Preconditions.checkNotNull(outputFormat, "JPEG image must have Exif.");
        }
        return new ProcessedImageImpl(imageProxy, outputFormat, imageProxy.getFormat(), size,
                cropRect, rotationDegrees, matrix, exif);
    }

    /**
     * Creates a ProcessedImage from a byte array.
     *
     * @param buffer        The bytes of the image.
     * @param outputFormat  The output format of the image.
     * @param format        The format of the bytes.
     * @param size          The image size.
     * @param cropRect      The crop rectangle.
     * @param rotationDegrees The rotation in degrees.
     * @param matrix         The transformation matrix.
     */
    public static ProcessedImage ofBytes(byte[] buffer,
                                         OutputFormat outputFormat,
                                         int format, Size size,
                                         Rect cropRect, int rotationDegrees,
                                         Matrix matrix, ExifData exif) {
        return new ProcessedImageImpl(buffer, outputFormat, format, size, cropRect, rotationDegrees,
                matrix, exif);
    }

    /**
     * Gets the output format of the image.
     */
    public abstract OutputFormat getOutputFormat();

    /**
     * Gets the size of the image.
     */
    public abstract Size getSize();

    /**
     * Gets the crop rectangle of the image.
     */
    public abstract Rect getCropRect();

    /**
     * Gets the rotation of the image in degrees.
     */
    public abstract int getRotationDegrees();

    /**
     * Gets the transformation matrix of the image.
     */
    public abstract Matrix getTransform();

    /**
     * Gets the format of the image.
     */
    public abstract int getFormat();

    /**
     * Gets the Exif data of the image.
     */
    public abstract ExifData getExifData();

    /**
     * Gets the underlying image.
     */
    public abstract Object getTag();

    /**
     * Gets whether the crop rectangle lies within the image size.
     */
    public boolean isCropRectWithinSize() {
        return ImageUtil.isRectWithinSize(getCropRect(), getSize());
    }
}
