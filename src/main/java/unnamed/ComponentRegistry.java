/*
 * Holds a fixed set of collaborators in public final fields that are set once and never
 * reassigned. The full constructor stores most arguments as given. It fixes four fields to shared
 * defaults: the time source, service registry, transformers and dispatcher. It then builds a
 * RegistryBuilder from the finished instance. The shorter constructor fills the exception
 * interceptor, component set and listener list with defaults, picks the request policy and event
 * sink from bits of flags, and delegates to the full constructor.
 */
package unnamed;

import java.util.List;

public final class ComponentRegistry {
    public final TaskScheduler scheduler;
    public final FetcherProvider fetcherProvider;
    public final TickSource timeSource;
    public final ConnectivityWatcher connectivityWatcher;
    public final CacheConfig cacheConfig;
    public final FileSystemSet fileSystems;
    public final ServiceRegistry serviceRegistry;
    public final ExceptionInterceptor exceptionInterceptor;
    public final Transformers transformers;
    public final ComponentSet components;
    public final Iterable queue;
    public final LoaderService loaderService;
    public final TaskDispatcher dispatcher;
    public final UtilSet util;
    public final BoundsTransformer boundsTransformer;
    public final TileDispatcher tileDispatcher;
    public final RequestPolicy requestPolicy;
    public final List listeners;
    public final EventSink eventSink;
    public final RegistryBuilder builder;

    public ComponentRegistry(TaskScheduler scheduler, FetcherProvider fetcherProvider, ConnectivityWatcher connectivityWatcher, CacheConfig cacheConfig, FileSystemSet fileSystems, ExceptionInterceptor exceptionInterceptor, ComponentSet components, Iterable queue, LoaderService loaderService, UtilSet util, BoundsTransformer boundsTransformer, TileDispatcher tileDispatcher, RequestPolicy requestPolicy, LoaderOptions options, List listeners, EventSink eventSink) {
        this.scheduler = scheduler;
        this.fetcherProvider = fetcherProvider;
        // This value comes from no argument, and the same holds for ServiceRegistry.DEFAULT,
        // Transformers.EMPTY and DispatcherDefaults.DEFAULT below, so callers of either
        // constructor cannot choose these four fields.
        this.timeSource = TickSource.SYSTEM;
        this.connectivityWatcher = connectivityWatcher;
        this.cacheConfig = cacheConfig;
        this.fileSystems = fileSystems;
        this.serviceRegistry = ServiceRegistry.DEFAULT;
        this.exceptionInterceptor = exceptionInterceptor;
        this.transformers = Transformers.EMPTY;
        this.components = components;
        this.queue = queue;
        this.loaderService = loaderService;
        this.dispatcher = DispatcherDefaults.DEFAULT;
        this.util = util;
        this.boundsTransformer = boundsTransformer;
        this.tileDispatcher = tileDispatcher;
        this.requestPolicy = requestPolicy;
        this.listeners = listeners;
        this.eventSink = eventSink;
        // This is assigned last, so every other field is already set when the builder receives
        // this instance; moving it earlier would hand the builder a registry whose later fields
        // are still unset.
        this.builder = new RegistryBuilder(this);
    }

    // bits of flags select the default request policy and event sink
    public ComponentRegistry(TaskScheduler scheduler, FetcherProvider fetcherProvider, DefaultConnectivityWatcher connectivityWatcher, DefaultCacheConfig cacheConfig, FileSystemSet fileSystems, Iterable queue, LoaderService loaderService, UtilSet util, BoundsTransformer boundsTransformer, TileDispatcher tileDispatcher, RequestPolicy requestPolicy, LoaderOptions options, int flags) {
        // Example: flags 0x90000 has both bits set and gives RequestPolicies.DEFAULT and
        // NoOpEventSink, while flags 0 keeps the caller's requestPolicy and uses
        // EventSinks.DEFAULT. No other bit of flags is read, and the listener list always holds
        // just DefaultListener.INSTANCE.
        this(scheduler, fetcherProvider, connectivityWatcher, cacheConfig, fileSystems, ExceptionInterceptor.NONE, DefaultComponents.INSTANCE, queue, loaderService, util, boundsTransformer, tileDispatcher,
                (flags & 0x10000) != 0 ? RequestPolicies.DEFAULT : requestPolicy,
                options,
                ListHelpers.singleton(DefaultListener.INSTANCE),
                (flags & 0x80000) != 0 ? NoOpEventSink.INSTANCE : EventSinks.DEFAULT);
    }
}
