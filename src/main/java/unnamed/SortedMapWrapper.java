/*
 * Wraps a SortedMap that belongs to a BackingMultimap and forwards ordering queries to it.
 * headMap, subMap and tailMap each wrap the delegate's range view in a new wrapper with the same
 * owner. The key set is created on first request and then cached per wrapper, so each range view
 * builds its own.
 */
package unnamed;

import java.util.Comparator;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

public class SortedMapWrapper extends MapWrapper implements SortedMap {
    public SortedSet cachedKeySet;
    public final BackingMultimap owner;

    public SortedMapWrapper(BackingMultimap owner, SortedMap map) {
        super(owner, map, 0);
        this.owner = owner;
    }

    /**
     * Subclasses may override this. getCachedKeySet calls it only while no key set is cached.
     */
    public SortedSet createKeySet() {
        return new SortedKeySet(this.owner, getSortedMap());
    }

    /**
     * The first call creates and stores the key set, and later calls return that same object.
     */
    public SortedSet getCachedKeySet() {
        SortedSet sortedSet = this.cachedKeySet;
        if (sortedSet != null) {
            return sortedSet;
        }
        SortedSet sortedSetCreateKeySet = createKeySet();
        this.cachedKeySet = sortedSetCreateKeySet;
        return sortedSetCreateKeySet;
    }

    @Override
    public final Comparator comparator() {
        return getSortedMap().comparator();
    }

    /**
     * Casts the inherited delegate. The constructor passes in a SortedMap, which this cast relies
     * on.
     */
    public SortedMap getSortedMap() {
        return (SortedMap) this.delegate;
    }

    @Override
    public final Object firstKey() {
        return getSortedMap().firstKey();
    }

    /**
     * Each call returns a new wrapper with an empty key-set cache.
     */
    @Override
    public SortedMap headMap(Object toKey) {
        return new SortedMapWrapper(this.owner, getSortedMap().headMap(toKey));
    }

    @Override
    public Set keySet() {
        return getCachedKeySet();
    }

    @Override
    public final Object lastKey() {
        return getSortedMap().lastKey();
    }

    @Override
    public SortedMap subMap(Object fromKey, Object toKey) {
        return new SortedMapWrapper(this.owner, getSortedMap().subMap(fromKey, toKey));
    }

    @Override
    public SortedMap tailMap(Object fromKey) {
        return new SortedMapWrapper(this.owner, getSortedMap().tailMap(fromKey));
    }
}
