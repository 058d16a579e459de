/*
 * Passes an install response, with its status and the stored V2.m_2, to p_2.a;
 * ModuleInstallExecutor creates one per request around its task source.
 */
package app.module;

import com.google.android.gms.common.api.Status;

import v2.p_2;

final class ModuleInstallCallbackHolder extends ModuleInstallCallbacksAdapter {

    final V2.m_2 callback;


    ModuleInstallCallbackHolder(ModuleInstallClient mainClient, V2.m_2 callback) {
        super();
        this.callback = callback;
    }

    @Override
    public final void onInstallResponse(Status status, z2.g_2 response) {
        p_2.a(status, response, this.callback);
    }
}
