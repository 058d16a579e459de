/*
 * Supplies the connection object for the module install API: b ignores the options object and
 * builds a ModuleInstallGmsClient from the context, looper, settings and both connection
 * listeners.
 */
package app.module;

import android.content.Context;
import android.os.Looper;

final class ModuleInstallClientFactory extends u2.a_2.a_3 {

    @Override
    public final u2.a_2.f_2 b(Context context, Looper looper,
                              w2.d_2 clientSettings, Object optionsObject,
                              v2.d_2 connectedListener, v2.k_2 connectionFailedListener) {
        u2.a_2.f_2 c = new ModuleInstallGmsClient(context, looper, clientSettings,
                connectedListener, connectionFailedListener);

        return c;
    }
}
