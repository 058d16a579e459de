/*
 * Produces the JPEG bytes of a camera image. It converts through the device's
 * IncorrectJpegMetadataQuirk when the quirk set holds one, and otherwise copies the first plane's
 * buffer.
 */
package camera.quirks;

import cameraimpl.QuirkSet;

import androidx.camera.core.internal.compat.quirk.IncorrectJpegMetadataQuirk;
import androidx.camera.core.ImageProxy;

import java.nio.ByteBuffer;

public class JpegMetadataFixer {
    private final IncorrectJpegMetadataQuirk quirk;

    public JpegMetadataFixer(QuirkSet quirks) {
        // Null when the quirk set has no entry for this quirk, which selects the plain copy below.
        this.quirk = (IncorrectJpegMetadataQuirk) quirks.get(IncorrectJpegMetadataQuirk.class);
    }

    public byte[] getCorrectedBytes(ImageProxy image) {
        if (this.quirk != null) {
            return this.quirk.jpegImageToJpegByteArray(image);
        }
        ByteBuffer buffer = image.o()[0].e();
        // The copy spans the buffer's whole capacity from position zero, after rewind resets the
        // position.
        byte[] data = new byte[buffer.capacity()];
        buffer.rewind();
        buffer.get(data);
        return data;
    }
}
