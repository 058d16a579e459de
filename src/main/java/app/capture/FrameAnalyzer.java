package app.capture;

import Q4.a_2;

import br.gov.tordetra.lannotix.recognizers.GraphicOverlay;

public interface FrameAnalyzer {
    FaceState classify(a_2 face, GraphicOverlay graphicOverlay);
}
