/*
 * Receives binder transactions for the callbacks interface named in the constructor and turns each
 * into a call on ModuleInstallCallbacks. q0 maps codes 1 to 4 to the availability, install
 * response, install result and status callbacks. For each code it unparcels the Status first and
 * then that code's payload with the matching CREATOR.
 */
package app.module;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;

public abstract class ModuleInstallCallbacksStub extends H2.b_2 implements ModuleInstallCallbacks {

    public ModuleInstallCallbacksStub() {
        // This descriptor must match the one the remote side uses for the callbacks interface.
        super("com.google.android.gms.common.moduleinstall.internal.IModuleInstallCallbacks");
    }

    // Dispatches incoming binder transactions to the callback methods
    @Override
    protected final boolean q0(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 1:
                Status status = (Status) H2.c_2.a(data, Status.CREATOR);
                z2.b_2 response = (z2.b_2) H2.c_2.a(data, z2.b_2.CREATOR);
                H2.c_2.b(data);
                onAvailabilityResult(status, response);
                break;
            case 2:
                Status status1 = (Status) H2.c_2.a(data, Status.CREATOR);
                z2.g_2 response1 = (z2.g_2) H2.c_2.a(data, z2.g_2.CREATOR);
                H2.c_2.b(data);
                onInstallResponse(status1, response1);
                break;
            case 3:
                Status status2 = (Status) H2.c_2.a(data, Status.CREATOR);
                z2.e_2 installStatus = (z2.e_2) H2.c_2.a(data, z2.e_2.CREATOR);
                H2.c_2.b(data);
                onInstallResult(status2, installStatus);
                break;
            case 4:
                Status status3 = (Status) H2.c_2.a(data, Status.CREATOR);
                H2.c_2.b(data);
                onStatusResult(status3);
                break;
            // Codes other than 1 to 4 return false instead of true, reporting the transaction as
            // not handled.
            default:
                return false;

        }
        return true;
    }
}
