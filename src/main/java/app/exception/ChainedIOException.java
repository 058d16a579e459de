package app.exception;

import java.io.IOException;

public abstract class ChainedIOException extends IOException {
    private final Throwable cause;

    public ChainedIOException(String str, Throwable th) {
        super(str);
        this.cause = th;
    }

    @Override // java.lang.Throwable
    public Throwable getCause() {
        return this.cause;
    }
}
