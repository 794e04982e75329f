/*
 * Holds one shared Dispatcher, created by DispatcherFactory.create(0) when the class loads.
 */
package unnamed;

public abstract class DispatcherConstants {
    public static final Dispatcher DEFAULT_DISPATCHER = DispatcherFactory.create(0);
}
