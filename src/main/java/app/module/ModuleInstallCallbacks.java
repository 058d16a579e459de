/*
 * Declares the four results that ModuleInstallCallbacksStub dispatches, each carrying a Status
 * and, for three of them, a response object.
 */
package app.module;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;

public interface ModuleInstallCallbacks extends IInterface {

    void onStatusResult(Status status);

    void onInstallResult(Status status, z2.e_2 installStatus);

    void onAvailabilityResult(Status status, z2.b_2 response);

    void onInstallResponse(Status status, z2.g_2 response);
}
