/*
 * Holds a Context and uses it in two ways. get returns the platform ConnectivityManager for that
 * context, and buildGraph wires a ComponentGraph of singleton providers around it. buildGraph
 * fills the graph's fields before reading them back as inputs to later providers. One adapter
 * provider is reused by the provider factory, builder, service and wiring objects.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;

import javax.inject.Provider;

public final class ConnectivityManagerProvider implements DependencyProvider {
    public Context context;

    public ConnectivityManagerProvider(Context context, int index) {
        // Only index 2 keeps the given context as it is. Every other index stores
        // getApplicationContext instead, which needs a non-null context.
        switch (index) {
            case 2:
                this.context = context;
                break;
            default:
                this.context = context.getApplicationContext();
                break;
        }
    }

    public ComponentGraph buildGraph() {
        Context context = this.context;
        // The no-argument constructor leaves context null, so building fails here with a clear
        // message instead of inside one of the factories.
        if (context == null) {
            throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
        }
        ComponentGraph graphState = new ComponentGraph();
        graphState.contextSupplier = SingletonProvider.of(BaseProvider.INSTANCE);
        ContextFactory contextFactory = new ContextFactory(29, context);
        graphState.contextHolder = contextFactory;
        RecyclableHolder holder = new RecyclableHolder(8, contextFactory);
        graphState.connectivityProvider = SingletonProvider.of(new ConnectivityAdapter(contextFactory, holder, 29));
        ContextFactory contextHolder = graphState.contextHolder;
        graphState.lazyContext = new LazyContextProvider(contextHolder);
        // This provider is stored on the graph and also kept locally, because the registry below
        // takes it as an input.
        Provider managerProvider = graphState.managerProvider = SingletonProvider.of(new RecyclableHolder(14, contextHolder));
        LazyContextProvider lazyContext = graphState.lazyContext;
        Provider adapterProvider = SingletonProvider.of(new ConnectivityRegistry(lazyContext, managerProvider, 7));
        graphState.connectivityAdapter = adapterProvider;
        ProviderCache cache = new ProviderCache();
        ContextFactory sharedContext = graphState.contextHolder;
        ProviderFactory providerFactory = new ProviderFactory(sharedContext, adapterProvider, cache, 0);
        Provider contextSupplier = graphState.contextSupplier;
        Provider connectivityProvider = graphState.connectivityProvider;
        GraphBuilder builder = new GraphBuilder(0);
        builder.contextSupplier = contextSupplier;
        builder.connectivityProvider = connectivityProvider;
        builder.factory = providerFactory;
        builder.adapter = adapterProvider;
        builder.fallbackAdapter = adapterProvider;
        ApiService service = new ApiService(sharedContext, connectivityProvider, adapterProvider, providerFactory,
                contextSupplier, adapterProvider, adapterProvider, 12);
        ServiceWiring wiring = new ServiceWiring();
        wiring.contextSupplier = contextSupplier;
        wiring.adapter = adapterProvider;
        wiring.factory = providerFactory;
        wiring.secondaryAdapter = adapterProvider;
        // The top-level graph provider combines the builder, service and wiring, which share the
        // same provider factory and adapter provider.
        graphState.graph = SingletonProvider.of(new ProviderFactory(builder, service, wiring, 3));
        return graphState;
    }

    @Override
    public Object get() {
        // Looks up the system service under the "connectivity" name and casts it. A null context
        // from the no-argument constructor throws NullPointerException here.
        return (ConnectivityManager) context.getSystemService("connectivity");
    }

    public ConnectivityManagerProvider() {
    }
}
