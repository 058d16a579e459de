// Stand-in for ML Kit's com.google.mlkit.vision.face.FaceDetector (ML Kit is not served on Maven Central):
// there is no face model here, so every frame yields the faces a test has set with setFaces (none by default).
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

/** Face detector: answers each frame with the faces set for it. */
public class FaceDetector implements Closeable {

    private static final List<Face> faces = new ArrayList<>();

    private final FaceDetectorOptions options;
    private boolean closed;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    /** Sets the faces that every detector finds in the frames that follow. */
    public static synchronized void setFaces(List<Face> found) {
        faces.clear();
        if (found != null) {
            faces.addAll(found);
        }
    }

    public Task<List<Face>> process(InputImage image) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("detector closed"));
        }
        synchronized (FaceDetector.class) {
            return Tasks.forResult(new ArrayList<>(faces));
        }
    }

    @Override
    public void close() {
        closed = true;
    }
}
