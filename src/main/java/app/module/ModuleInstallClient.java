/*
 * Entry point for module install requests. b turns a z2.f_2 request into a
 * ModuleAvailabilityResponse and, when it lists features, submits a task whose
 * ModuleInstallExecutor sends it to the service. The static API, factory and key are shared by
 * every instance.
 */
package app.module;

import V2.o;

import android.content.Context;

public final class ModuleInstallClient extends u2.e_2 implements z2.d_2  {

    private static final u2.a_2.g_2 CLIENT_KEY = new u2.a_2.g_2();

    private static final u2.a_2.a_3 CLIENT_FACTORY = new ModuleInstallClientFactory();

    private static final u2.a_2 API =
            new u2.a_2("ModuleInstall.API", CLIENT_FACTORY, CLIENT_KEY);

    public ModuleInstallClient(Context context) {
        super(context, API, u2.a_2.d_2.a, u2.e_2.a_2.c);
    }

    @Override
    public final V2.l_2 b(final z2.f_2 request) {
        ModuleAvailabilityResponse apiRequest = ModuleAvailabilityResponse.fromResponse(request);

        request.b();
        request.c();

        // Nothing to install: complete at once
        if (apiRequest.getItems().isEmpty()) {
            // With no features the service is never contacted; for example, a request whose
            // modules carry no features yields this finished task at once.
            return o.f(new z2.g_2(0));
        } else {
            v2.o.a_2 builder = v2.o.a();
            builder.d(H2.i_2.a);
            builder.c(true);
            builder.e(27304);
            builder.b(
                    new ModuleInstallExecutor(this, apiRequest));
            return e(builder.a());
        }
    }
}
