/*
 * Contract for handling one camera frame against the overlay and preview view, and for stopping.
 */
package app.capture;

import androidx.camera.view.PreviewView;

import br.gov.tordetra.lannotix.recognizers.GraphicOverlay;

public interface PreviewAnalyzer {
    void analyzeFrame(
            androidx.camera.core.ImageProxy image,
            GraphicOverlay graphicOverlay,
            PreviewView viewFinder
    );

    void stop();
}
