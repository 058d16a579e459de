/*
 * Base for pending callbacks that turn a service status code and extras into client state changes
 * and failure reports.
 */
package app.gms;

import android.app.PendingIntent;
import android.os.Bundle;

import app.common.ConnectionOutcome;

abstract class ResultCallbackBase extends PendingCallback {
    final ServiceClient client;
    public final int statusCode;
    public final Bundle extras;

    protected ResultCallbackBase(ServiceClient client, int code, Bundle extras) {
        super(client, true);
        this.client = client;
        this.statusCode = code;
        this.extras = extras;
    }

    /**
     * Status 0 reports a failure with outcome code 8 only when the subclass has no resolution. Any
     * nonzero status updates the client state to 1 and reports that status with the extras'
     * pendingIntent, or with null when extras is null.
     */
    @Override
    protected final void deliver(Object object) {
        if (this.statusCode == 0) {
            if (!hasResolution()) {
                ServiceClient.updateState(this.client, 1, null);

                onFailure(new ConnectionOutcome(8, null));
            }
        } else {
            ServiceClient.updateState(this.client, 1, null);

            PendingIntent pendingIntent = null;

            if (extras != null) {
                pendingIntent = (PendingIntent) extras.getParcelable("pendingIntent");
            }

            onFailure(new ConnectionOutcome(statusCode, pendingIntent));
        }
    }

    @Override
    protected final void onDeliveryFailed() {
        return;
    }

    protected abstract void onFailure(ConnectionOutcome b);

    protected abstract boolean hasResolution();
}
