/*
 * Adapts ServiceClient's failure listener to a FailureHandler by passing each ConnectionOutcome
 * straight to handleFailure.
 */
package app.gms;

import app.common.ConnectionOutcome;
import app.connection.FailureHandler;

final class ConnectionFailedForwarder implements ServiceClient.FailureListener {
    final FailureHandler delegate;

    ConnectionFailedForwarder(FailureHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onConnectionFailed(ConnectionOutcome result) {
        this.delegate.handleFailure(result);
    }
}
