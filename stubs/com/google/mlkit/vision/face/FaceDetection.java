// Stand-in for ML Kit's com.google.mlkit.vision.face.FaceDetection (ML Kit is not served on Maven Central):
// hands out the detector stand-in.
package com.google.mlkit.vision.face;

/** Entry point that creates face detectors. */
public class FaceDetection {

    private FaceDetection() {
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector(options);
    }
}
