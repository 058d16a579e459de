/*
 * Checked exception for a missing or mistyped parameter, with an optional cause.
 */
package app.support;

public class ParameterException extends Exception {

    public ParameterException(String message) {
        super(message);
    }

    public ParameterException(String message, Throwable cause) {
        super(message, cause);
    }

}
