/*
 * Wraps another executor and stops work once shutdown() is called: later execute calls are
 * dropped, and commands already handed to the delegate check the flag again and are skipped. The
 * flag is never reset.
 */
package app.capture;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public class GuardedExecutor implements Executor {

    private final Executor delegate;
    private final AtomicBoolean shutdownRequested = new AtomicBoolean();

    public GuardedExecutor(Executor delegate) {
        super();
        this.delegate = delegate;
    }

    private void runIfActive(final Runnable command) {
        if (shutdownRequested.get()) {
            return;
        }
        command.run();
    }

    @Override
    public void execute(final Runnable command) {
        if (shutdownRequested.get()) {
            return;
        }

        delegate.execute(() -> runIfActive(command));
    }

    public void shutdown() {
        shutdownRequested.set(true);
    }
}
