/*
 * Lists the outcomes a face check can give a frame, each tied to a string resource for the
 * instruction. getText looks the resource up through the app context on every call, so that
 * context must be set before the first call.
 */
package app.capture;

import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.R;

/** What the face check found in a frame, with the instruction shown to the user for it. */
public enum FaceState {
    OK(R.string.face_state_ok),
    NO_FACE(R.string.face_state_no_face),
    DONE(R.string.face_state_done),
    TOO_SMALL(R.string.face_state_too_small),
    TOO_LARGE(R.string.face_state_too_large),
    HEAD_YAW(R.string.face_state_head_yaw),
    HEAD_PITCH(R.string.face_state_head_pitch),
    HEAD_ROLL(R.string.face_state_head_roll),
    NOT_CENTERED_VERTICAL(R.string.face_state_not_centered_vertical),
    NOT_CENTERED_HORIZONTAL(R.string.face_state_not_centered_horizontal),
    EYES_CLOSED(R.string.face_state_eyes_closed),
    VALID(R.string.face_state_valid),
    INVALID(R.string.face_state_invalid);

    private final int textId;

    FaceState(int textId) {
        this.textId = textId;
    }

    public String getText() {
        return LannoTix.getContext().getString(textId);
    }
}
