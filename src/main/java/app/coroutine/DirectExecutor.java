/*
 * An Executor that runs each command at once on the calling thread, so completion listeners run on
 * whichever thread completes the task.
 */
package app.coroutine;

import java.util.concurrent.Executor;

final class DirectExecutor implements Executor {
    public static final DirectExecutor INSTANCE = new DirectExecutor();

    private DirectExecutor() {
    }

    @Override // java.util.concurrent.Executor
    public void execute(Runnable command) {
        command.run();
    }
}
