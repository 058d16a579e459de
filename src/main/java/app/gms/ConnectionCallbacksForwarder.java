/*
 * Adapts ServiceClient's connection listener to a ConnectionHandler, forwarding connection hints
 * and suspension causes unchanged to handleConnected and handleSuspended.
 */
package app.gms;

import android.os.Bundle;

import app.connection.ConnectionHandler;

final class ConnectionCallbacksForwarder implements ServiceClient.ConnectionListener {
    final ConnectionHandler delegate;

    ConnectionCallbacksForwarder(ConnectionHandler delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        this.delegate.handleSuspended(cause);
    }

    @Override
    public final void onConnected(Bundle connectionHint) {
        this.delegate.handleConnected(connectionHint);
    }
}
