/*
 * Proxy for the remote module install service: requestModules writes the callbacks, the feature
 * set and the options into a Parcel and sends it as transaction 2.
 */
package app.module;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public final class ModuleInstallServiceClient extends H2.a_2 implements IInterface {

    ModuleInstallServiceClient(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.common.moduleinstall.internal.IModuleInstallService");
    }

    public final void requestModules(
            ModuleInstallCallbacks moduleInstallCallbacks,
            ModuleAvailabilityResponse moduleStates,
            ModuleInstallOptions options) {
        Parcel d = f();
        // The write order must stay callbacks, states, options, since a Parcel is read back in the
        // order it was written.
        H2.c_2.d(d, moduleInstallCallbacks);
        H2.c_2.c(d, moduleStates);
        H2.c_2.d(d, options);
        g(2, d);
    }
}
