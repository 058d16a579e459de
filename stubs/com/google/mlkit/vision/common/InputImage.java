// Stand-in for ML Kit's com.google.mlkit.vision.common.InputImage (ML Kit is not served on Maven Central):
// holds the frame bitmap and its rotation, as the app builds it.
package com.google.mlkit.vision.common;

import android.graphics.Bitmap;

/** The image handed to the face detector stand-in. */
public class InputImage {

    private final Bitmap bitmap;
    private final int rotationDegrees;

    private InputImage(Bitmap bitmap, int rotationDegrees) {
        this.bitmap = bitmap;
        this.rotationDegrees = rotationDegrees;
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        return new InputImage(bitmap, rotationDegrees);
    }
}
