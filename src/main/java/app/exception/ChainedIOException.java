/*
 * An IOException that keeps its cause in a final field set by the constructor and returned from
 * getCause.
 */
package app.exception;

import java.io.IOException;

public abstract class ChainedIOException extends IOException {
    private final Throwable cause;

    public ChainedIOException(String message, Throwable cause) {
        super(message);
        this.cause = cause;
    }

    @Override // java.lang.Throwable
    public Throwable getCause() {
        return this.cause;
    }
}
