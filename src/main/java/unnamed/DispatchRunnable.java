/*
 * A single Task class runs one of four cleanup actions, chosen by kind, and casts target, key and
 * value to the types that action needs. Kind 0 invokes a callback and then removes an observer
 * from an owner's lifecycle, and kind 1 removes a key from a map holder and stops tracking it.
 * Kind 2 drops a cache entry, and any other kind saves an entry's state into a registry. Passing
 * objects of the wrong types for a kind throws ClassCastException in run.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class DispatchRunnable implements Task {
    public final int kind;
    public final Object target;
    public final Object key;
    public final Object value;

    public DispatchRunnable(Object target, Object key, Object value, int kind) {
        this.kind = kind;
        this.target = target;
        this.key = key;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                CallbackHandler handler = (CallbackHandler) target;
                handler.invoke();
                fg6 owner = (fg6) key;
                ObserverWrapper observer = (ObserverWrapper) value;
                owner.getLifecycle().removeObserver(observer);
                break;
            case 1:
                MapHolder mapHolder = (MapHolder) target;
                mapHolder.remove(key);
                ResourceHolder resourceHolder = (ResourceHolder) value;
                resourceHolder.tracker.untrack(key);
                break;
            case 2:
                Cache cache = (Cache) target;
                String hash = (String) key;
                Map map = cache.pending;
                hash.getClass();
                value.getClass();
                LinkedHashMap cache2 = cache.active;
                // This is an identity check: if the hash now maps to a different value, the task
                // is stale and changes nothing.
                if (cache2.get(hash) == value) {
                    map.remove(hash);
                    cache2.remove(hash);
                    // current is cleared only once no pending entries remain.
                    if (map.isEmpty()) {
                        cache.current = null;
                    }
                    cache.refresh();
                }
                break;
            default:
                Registry registry = (Registry) target;
                Object table = registry.providers.lookup(key);
                Entry entry = (Entry) value;
                if (table == entry) {
                    Map tableMap = registry.restored;
                    Map values = entry.save();
                    // An empty save removes the key instead of storing an empty map.
                    if (!values.isEmpty()) {
                        tableMap.put(key, values);
                    } else {
                        tableMap.remove(key);
                    }
                }
        }
    }
}
