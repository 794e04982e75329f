/*
 * Holds a table of paired opening and closing markers and a helper that connects a c6a stored on a
 * holder to a lifecycle and a registry.
 */
package unnamed;

public abstract class ViewModelHelper {
    /**
     * Each longer marker comes before the shorter markers it begins with (*** before ** before *),
     * so trying entries in order checks the longest first.
     */
    public static final bm5[] delimiters = {new bm5("***", "***", true, true), new bm5("**", "**", true, true), new bm5("*", "*", true, true), new bm5("_", "_", true, true), new bm5("~~", "~~", true, true), new bm5("||", "||", true, false), new bm5("`", "`", true, false), new bm5("[", "]", false, false)};

    public static final void attachLifecycleObserver(prc holder, l6a registry, qf6 lifecycle) {
        registry.getClass();
        lifecycle.getClass();
        qrc impl = holder.a;
        AutoCloseable closeable;
        if (impl != null) {
            synchronized (impl.a) {
                closeable = (AutoCloseable) impl.b.get("androidx.lifecycle.savedstate.vm.tag");
            }
        } else {
            closeable = null;
        }
        c6a controller = (c6a) closeable;
        // Nothing happens when no object is stored under the tag or its c flag is already set.
        if (controller != null && !controller.c) {
            controller.b(lifecycle, registry);
            of6 currentState = ((hg6) lifecycle).d;
            // When the state is still INITIALIZED or has already reached STARTED, registry.d runs
            // immediately. Otherwise a dr2 observer is added to the lifecycle.
            if (currentState == of6.INITIALIZED || currentState.compareTo(of6.STARTED) >= 0) {
                registry.d();
            } else {
                lifecycle.a(new dr2(lifecycle, registry));
            }
        }
    }
}
