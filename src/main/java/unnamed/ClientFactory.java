/*
 * Factory function that builds one of four client types from an options object, chosen by kind: 0
 * gives ModuleClient, 1 BasicClient, 2 PackageClient and any other value NamedClient. Each branch
 * casts the options to the matching type, takes the context and the ServiceDependency component
 * from the AppRegistry singleton, and passes them to the client constructor, together with a
 * loader, a name or both. The basic branch also initializes the delivery runtime with the context
 * before building its client.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;

public final class ClientFactory extends DriveConfig {
    public final int kind;

    public ClientFactory(int i) {
        super(2);
        this.kind = i;
    }

    @Override
    public final Object invoke(Object options) {
        // If the options object is the wrong type for the selected kind, the first cast in the
        // branch throws ClassCastException.
        switch (kind) {
            case 0: {
                ModuleOptions componentsHolder = (ModuleOptions) options;
                Object shared = ModuleClient.SHARED;
                AppRegistry app = AppRegistry.getInstance();
                Context context0 = AppRegistry.getInstance().getContext();
                ModuleLoader loader = new ModuleLoader(context0, componentsHolder);
                Context context1 = app.getContext();
                ServiceDependency dependency = (ServiceDependency) app.getComponent(ServiceDependency.class);
                return new ModuleClient(context1, dependency, loader);
            }
            case 1: {
                BasicOptions basicOptions = (BasicOptions) options;
                Object shared = BasicClient.SHARED;
                AppRegistry app = AppRegistry.getInstance();

                Context context0 = AppRegistry.getInstance().getContext();

                ArrayList callbacks = new ArrayList<>();
                TaskCallback callback = new TaskCallback(17);
                TransportDestination destination = TransportDestination.INSTANCE;
                // The runtime is initialized with the context before getInstance is called on it
                // to create a factory for the destination.
                DeliveryRuntime.initialize(context0);
                DeliveryRuntime.getInstance().newFactory(destination);
                TransportDestination.SUPPORTED_ENCODINGS.contains(new Encoding("json"));
                callbacks.add(callback);

                Context context1 = app.getContext();
                ServiceDependency dependency = (ServiceDependency) app.getComponent(ServiceDependency.class);
                return new BasicClient(context1, dependency);
            }
            case 2: {
                PackageOptions packageOptions = (PackageOptions) options;
                Object shared = PackageClient.SHARED;
                AppRegistry app = AppRegistry.getInstance();

                Context context0 = AppRegistry.getInstance().getContext();

                // The package loader receives the context and the options, and the options' name
                // is also passed on to the client.
                PackageLoader loader = new PackageLoader(context0, packageOptions, 0);
                String name = packageOptions.name;

                Context context1 = app.getContext();
                ServiceDependency dependency = (ServiceDependency) app.getComponent(ServiceDependency.class);
                return new PackageClient(context1, dependency, loader, name);
            }
            // Every kind other than 0, 1 and 2 lands here, so an out-of-range kind yields a
            // NamedClient and requires NamedOptions.
            default:
                NamedOptions namedOptions = (NamedOptions) options;
                Object shared = NamedClient.SHARED;
                AppRegistry app = AppRegistry.getInstance();

                Context context0 = AppRegistry.getInstance().getContext();

                NamedLoader loader = new NamedLoader(context0, namedOptions);
                String name = namedOptions.name;
                Context context1 = app.getContext();

                ServiceDependency dependency = (ServiceDependency) app.getComponent(ServiceDependency.class);
                return
                        new NamedClient(context1, dependency, loader, name);
        }
    }
}
