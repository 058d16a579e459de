/*
 * Maps one detected face and the overlay to a FaceState verdict.
 */
package app.capture;

import com.google.mlkit.vision.face.Face;

import br.gov.tordetra.lannotix.recognizers.GraphicOverlay;

public interface FrameAnalyzer {
    FaceState classify(Face face, GraphicOverlay graphicOverlay);
}
