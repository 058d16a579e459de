package app.support;

/**
 * Subtype of ParameterException with the same two constructors, so handlers for the parent also
 * catch it.
 */
public class ParameterFailure extends ParameterException {

    public ParameterFailure(String message) {
        super(message);
    }

    public ParameterFailure(String message, Throwable cause) {
        super(message, cause);
    }

}
