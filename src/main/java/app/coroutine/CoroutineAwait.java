/*
 * Turns a PendingTask into a suspending call. A task that is already complete is answered at once:
 * its stored exception is thrown, a cancelled task throws CancellationException, and otherwise its
 * result is returned. An unfinished task has the continuation wrapped in a cancellable resumable.
 * A completion listener, run on the completing thread, resumes it with the result, the failure or
 * a cancellation. The caller gets either a value already delivered or the suspended marker. An
 * optional cancellation source is cancelled when the coroutine is, and await passes none.
 */
package app.coroutine;

import cancellation.CancellableHandle;
import cancellation.CancellableResumable;

import coroutines.Resumable;

import functions.UnaryFunction;

import intrinsics.SuspendIntrinsics;

import java.util.concurrent.CancellationException;

import probes.SuspendProbes;

import result.Failures;
import result.Outcome;
import result.UnitValue;

import tasks.CancellationSource;
import tasks.CompletionListener;
import tasks.PendingTask;

public abstract class CoroutineAwait {
    public static final Object await(PendingTask task, Resumable continuation) {
        // No cancellation source is passed, so cancelling the coroutine does not cancel the task.
        return awaitInternal(task, null, continuation);
    }

    private static final Object awaitInternal(final PendingTask task, final CancellationSource cancellationSource, Resumable continuation) {
        try {
            if (task.isComplete()) {
                Exception exception = task.getException();
                if (exception != null) {
                    // This is checked before the cancelled flag, so a stored exception wins; it
                    // reaches the caller through the catch below.
                    throw exception;
                }
                if (task.isCanceled()) {
                    throw new CancellationException("Task " + task + " was cancelled normally.");
                }
                return task.getResult();
            }
            CancellableResumable cancellable = new CancellableResumable(SuspendIntrinsics.intercepted(continuation), 1);
            CancellableHandle handle = cancellable;
            // Cancellability is set up before the listener is attached.
            cancellable.initCancellability();
            task.addOnCompleteListener(DirectExecutor.INSTANCE, new CompletionListener() {
                @Override
                public final void onComplete(PendingTask task2) {
                    Exception exception = task2.getException();
                    if (exception == null) {
                        if (task2.isCanceled()) {
                            // A cancelled task with no exception cancels the waiting coroutine
                            // rather than resuming it with a value.
                            CancellableHandle.Defaults.cancel(handle, null, 1, null);
                            return;
                        }
                        Resumable resumable = handle;
                        Outcome.Companion companion = Outcome.COMPANION;
                        resumable.resumeWith(Outcome.of(task2.getResult()));
                        return;
                    }
                    Resumable resumable2 = handle;
                    Outcome.Companion companion2 = Outcome.COMPANION;
                    // The exception is wrapped as a failed outcome, so it is thrown where the
                    // coroutine resumes.
                    resumable2.resumeWith(Outcome.of(Failures.create(exception)));
                }
            });
            if (cancellationSource != null) {
                cancellable.invokeOnCancellation(new UnaryFunction() {
                    @Override
                    public Object invoke(Object obj) {
                        cancel((Throwable) obj);
                        return UnitValue.INSTANCE;
                    }

                    public final void cancel(Throwable th) {
                        cancellationSource.cancel();
                    }
                });
            }
            Object result = cancellable.getResult();
            // getResult yields the value if the listener already resumed; the probe runs only when
            // the call really suspends.
            if (result == SuspendIntrinsics.suspended()) {
                SuspendProbes.probeSuspended(continuation);
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
