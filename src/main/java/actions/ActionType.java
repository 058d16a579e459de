package actions;

/**
 * The outcome that a broadcast or a task listener hands back: sent as a Serializable extra.
 */
public enum ActionType {
    SUCCESS,
    CANCELLED,
    ERROR,
    FAILURE,
    NOT_ACCEPTABLE,
    PERMISSION_DENIED
}
