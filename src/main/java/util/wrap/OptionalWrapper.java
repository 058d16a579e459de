/*
 * Returns a Deferred unchanged when its state is complete; otherwise it returns the Deferred
 * wrapped in a DeferredWrapper.
 */
package util.wrap;

import deferred.Deferred;

import wrappers.DeferredWrapper;

public abstract class OptionalWrapper {
    public static final Deferred wrapUnlessComplete(Deferred deferred) {
        return deferred.getState().isComplete() ? deferred : new DeferredWrapper(deferred);
    }
}
