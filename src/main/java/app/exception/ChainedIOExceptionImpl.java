/*
 * A concrete ChainedIOException that only forwards the message and the cause.
 */
package app.exception;

public class ChainedIOExceptionImpl extends ChainedIOException {
    public ChainedIOExceptionImpl(String message, Throwable cause) {
        super(message, cause);
    }
}
