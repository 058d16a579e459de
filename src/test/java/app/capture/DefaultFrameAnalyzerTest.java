/*
 * Checks DefaultFrameAnalyzer.classify with a new analyzer each time, a 300x600 overlay, and faces
 * built from a box, head angles and eye-open values. One case passes, and each other case breaks a
 * single rule while keeping the rest, so the expected FaceState shows which rule fired.
 */
package app.capture;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import br.gov.tordetra.lannotix.recognizers.GraphicOverlay;

import com.google.mlkit.vision.face.Face;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The frame rules of the face capture with its default limits, on faces made here over a 300x600 overlay. */
@RunWith(RobolectricTestRunner.class)
public class DefaultFrameAnalyzerTest {

    private static FaceState classify(Rect box, float pitch, float yaw, float roll, float leftEye, float rightEye) {
        GraphicOverlay overlay = new GraphicOverlay(RuntimeEnvironment.getApplication(), null);
        overlay.layout(0, 0, 300, 600);
        return new DefaultFrameAnalyzer().classify(new Face(box, pitch, yaw, roll, leftEye, rightEye), overlay);
    }

    private static FaceState classify(Rect box) {
        // Head straight and both eyes at 0.9, so only the box can fail.
        return classify(box, 0f, 0f, 0f, 0.9f, 0.9f);
    }

    @Test
    public void aFaceOfTheRightSizeFacingTheCameraInsideTheOvalPasses() {
        // the box is narrowed to 80% of its width: 200 px wide is 160/300 of the overlay's width
        assertEquals(FaceState.OK, classify(new Rect(50, 200, 250, 400)));
        // 8 degrees on each axis, with mixed signs, and both eyes at 0.4 still pass.
        assertEquals(FaceState.OK, classify(new Rect(50, 200, 250, 400), 8f, -8f, 8f, 0.4f, 0.4f));
    }

    @Test
    public void eachRuleNamesWhatIsWrong() {
        // 100 px narrowed to 80 px is 80/300 of the width, and the 300 px box below gives 240/300,
        // so the allowed size lies between these.
        assertEquals(FaceState.TOO_SMALL, classify(new Rect(100, 250, 200, 350)));
        assertEquals(FaceState.TOO_LARGE, classify(new Rect(0, 150, 300, 450)));
        // 8.5 degrees fails where 8 passed, so each angle limit lies between the two.
        assertEquals(FaceState.HEAD_YAW, classify(new Rect(50, 200, 250, 400), 0f, 8.5f, 0f, 0.9f, 0.9f));
        assertEquals(FaceState.HEAD_PITCH, classify(new Rect(50, 200, 250, 400), -8.5f, 0f, 0f, 0.9f, 0.9f));
        assertEquals(FaceState.HEAD_ROLL, classify(new Rect(50, 200, 250, 400), 0f, 0f, 8.5f, 0.9f, 0.9f));
        // The passing box centres at y 300, the overlay's middle; these two boxes centre at 120
        // and 490.
        assertEquals(FaceState.NOT_CENTERED_VERTICAL, classify(new Rect(50, 20, 250, 220)));
        assertEquals(FaceState.NOT_CENTERED_VERTICAL, classify(new Rect(50, 400, 250, 580)));
        assertEquals(FaceState.NOT_CENTERED_HORIZONTAL, classify(new Rect(-10, 200, 190, 400)));
        // One eye at 0.3 is enough to fail.
        assertEquals(FaceState.EYES_CLOSED, classify(new Rect(50, 200, 250, 400), 0f, 0f, 0f, 0.9f, 0.3f));
    }
}
