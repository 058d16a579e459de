package selection;

/** The states of the face-capture screen, held by its view model. */
public enum LivenessState {
    INITIAL,
    CAPTURING,
    PROCESSING,
    SUBMITTING,
    VERIFYING,
    READY,
    IDLE,
    STOPPED,
    RETRY,
    BLOCKED
}
