package app.exception;

public class ChainedIOExceptionImpl extends ChainedIOException {
    public ChainedIOExceptionImpl(String str, Throwable th) {
        super(str, th);
    }
}
