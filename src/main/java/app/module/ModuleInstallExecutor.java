/*
 * Runs one request once the connection is ready. accept wraps the task source in a
 * ModuleInstallCallbackHolder and calls requestModules on the connected service interface with no
 * options, so the reply reaches the task source through that holder.
 */
package app.module;

public final class ModuleInstallExecutor implements v2.m_2 {

    public final ModuleInstallClient client;
    public final ModuleAvailabilityResponse request;

    public ModuleInstallExecutor(ModuleInstallClient client, ModuleAvailabilityResponse request) {
        this.client = client;
        this.request = request;
    }

    @Override
    public final void accept(Object o, Object o1) {
        ModuleInstallGmsClient c = (ModuleInstallGmsClient) o;
        V2.m_2 taskSource = (V2.m_2) o1;
        ModuleInstallCallbackHolder cbHolder = new ModuleInstallCallbackHolder(client, taskSource);
        ((ModuleInstallServiceClient) c.D()).requestModules(cbHolder, request, null);
    }
}
