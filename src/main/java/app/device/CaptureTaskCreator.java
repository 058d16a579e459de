/*
 * Overrides b to build one chained entry for n_2.k. The chain calls a() on the pre-capture task's
 * result, then delegate.submit, then b() on that same result, and each lambda ignores its input v.
 */
package app.device;

import A.A_2;
import A.P_2;
import A.d0_2;

import D.n_2;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Forwards to the wrapped control and runs a single capture configuration
 * through the delegate between the two steps of the pre-capture task.
 */
public class CaptureTaskCreator extends d0_2  {

    /**
     * Called once per b call, with the maximum count first and the minimum count second.
     */
    private final CaptureSharing.Delegate delegate;

    CaptureTaskCreator(A_2 implementation, CaptureSharing.Delegate delegate) {
        super(implementation);
        this.delegate = delegate;
    }

    @Override
    public G3.d_2 b(List<P_2> configurations, int rotationDegrees, int format) {
        // The condition holds only for exactly one configuration, which matches the steps below
        // that read only get(0).
        o0.h_2.b(configurations.size() == 1, "Only support one capture config.");
        // Created once and captured by both lambdas, so a() and b() act on the result of the same
        // task.
        G3.d_2 preCaptureTask = g(rotationDegrees, format);
        return n_2.k(
                Collections.singletonList(D.d_2.a(preCaptureTask)
                        .f(v -> ((z.j_2) preCaptureTask.get()).a(),
                                C.a_2.a())
                        .f(v -> {
                            // The count looked up with the literal 100 is the maximum and the one
                            // looked up with 0 is the minimum. requireNonNull in each helper
                            // throws NullPointerException if the lookup returns null.
                            int maxImages = getMaxCaptures(configurations.get(0));
                            int minImages = getMinCaptures(configurations.get(0));
                            return delegate.submit(maxImages, minImages);
                        }, C.a_2.a())
                        .f(v -> ((z.j_2) preCaptureTask.get()).b(),
                                C.a_2.a())));
    }

    private int getMaxCaptures(P_2 configuration) {
        Integer numCaptures = configuration.g().h(P_2.j, 100);
        return Objects.requireNonNull(numCaptures);
    }

    private int getMinCaptures(P_2 configuration) {
        Integer numCaptures = configuration.g().h(P_2.i, 0);
        return Objects.requireNonNull(numCaptures);
    }
}
