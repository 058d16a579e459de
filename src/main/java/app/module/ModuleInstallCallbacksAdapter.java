/*
 * Makes onInstallResponse the only callback a subclass must write. The status, install result and
 * availability callbacks throw UnsupportedOperationException, so any of those arriving at a
 * subclass that does not override them fails.
 */
package app.module;

import com.google.android.gms.common.api.Status;

public abstract class  ModuleInstallCallbacksAdapter extends ModuleInstallCallbacksStub {

    @Override
    public void onInstallResult(Status status, z2.e_2 installStatus) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onStatusResult(Status status) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onAvailabilityResult(Status status, z2.b_2 response) {
        throw new UnsupportedOperationException();
    }
}
