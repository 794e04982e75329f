/*
 * Presents a multimap as a Set in one of two modes chosen by the constructor. Kind 0 holds the
 * MultimapAsMap view, and its elements are key-to-collection entries. Kind 1 holds the backing
 * map, and its elements are keys. Reads delegate to the held map. Removal takes the key out of the
 * backing map and empties the removed collection. For kind 0, removeAll and retainAll first try
 * the generic path and fall back to per-element work if that throws UnsupportedOperationException.
 */
package unnamed;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public final class MultimapViewSet extends MultimapViewBase {
    public final int kind;
    public final Map map;

    /**
     * Builds key mode; map must be the backing map whose values are Collections, because remove
     * casts them.
     */
    public MultimapViewSet(MapBackedMultimap multimap, Map map) {
        super(1);
        this.kind = 1;
        this.map = map;
    }

    @Override
    public final void clear() {
        switch (this.kind) {
            case 0:
                ((MultimapAsMap) this.map).clear();
                return;
            default:
                // Key mode removes each key through its iterator rather than calling map.clear(),
                // ending when hasNext is false.
                Iterator it2 = iterator();
                while (true) {
                    KeyIterator keyIterator = (KeyIterator) it2;
                    if (keyIterator.hasNext()) {
                        keyIterator.next();
                        keyIterator.remove();
                    } else {
                        return;
                    }
                }
        }
    }

    @Override
    public final boolean contains(Object obj) {
        int i = this.kind;
        Map map = this.map;
        switch (i) {
            case 0: {
                // An element of an incompatible type, or null where the entry set rejects it,
                // counts as absent rather than throwing.
                Collection entries = ((MultimapAsMap) map).submap.entrySet();
                Objects.requireNonNull(entries);
                try {
                    return entries.contains(obj);
                } catch (ClassCastException | NullPointerException e) {
                    // an incompatible element is treated as absent
                    return false;
                }
            }
            default:
                return map.containsKey(obj);
        }
    }

    @Override
    public boolean containsAll(Collection collection) {
        switch (this.kind) {
            case 1:
                return this.map.keySet().containsAll(collection);
            default:
                return super.containsAll(collection);
        }
    }

    @Override
    public boolean equals(Object obj) {
        switch (this.kind) {
            case 1:
                // Equality and hash in key mode go through the map's key set, so this view equals
                // any Set with the same keys.
                return this == obj || this.map.keySet().equals(obj);
            default:
                return super.equals(obj);
        }
    }

    @Override
    public int hashCode() {
        switch (this.kind) {
            case 1:
                return this.map.keySet().hashCode();
            default:
                return super.hashCode();
        }
    }

    @Override
    public final boolean isEmpty() {
        switch (this.kind) {
            case 0:
                return ((MultimapAsMap) this.map).isEmpty();
            default:
                return this.map.isEmpty();
        }
    }

    @Override
    public final Iterator iterator() {
        int i = this.kind;
        Map map = this.map;
        switch (i) {
            case 0:
                return new AsMapEntryIterator((MultimapAsMap) map, (byte) 0);
            default:
                return new KeyIterator(this, map.entrySet().iterator());
        }
    }

    @Override
    public final boolean remove(Object obj) {
        int i = this.kind;
        boolean z = false;
        Map map = this.map;
        switch (i) {
            case 0:
                // The entry is removed only if that exact key-and-collection pair is present. The
                // key is then dropped from the multimap's backing map and its collection emptied,
                // and true is returned even if the backing remove found nothing.
                if (contains(obj)) {
                    Map.Entry entry = (Map.Entry) obj;
                    Objects.requireNonNull(entry);
                    MultimapAsMap asMap = (MultimapAsMap) map;
                    Object removed = null;
                    try {
                        removed = ((MapBackedMultimap) asMap.multimap).backingMap.remove(entry.getKey());
                    } catch (ClassCastException | NullPointerException e) {
                        // an incompatible key is treated as absent
                    }
                    Collection collection = (Collection) removed;
                    if (collection != null) {
                        collection.size();
                        collection.clear();
                    }
                    z = true;
                }
                return z;
            default:
                // The key is removed in any case, but true is returned only if its collection held
                // elements. A key mapped to an empty collection therefore reports false.
                Collection collection2 = (Collection) map.remove(obj);
                if (collection2 != null) {
                    int size = collection2.size();
                    collection2.clear();
                    if (size > 0) {
                        z = true;
                    }
                }
                return z;
        }
    }

    @Override
    public boolean removeAll(Collection collection) {
        switch (this.kind) {
            case 0:
                try {
                    // A null collection throws NullPointerException before either path runs.
                    if (collection == null) {
                        throw null;
                    }
                    return SetOperations.removeAllImpl(this, (Collection) collection);
                } catch (UnsupportedOperationException e) {
                    Iterator it2 = collection.iterator();
                    boolean z = false;
                    while (it2.hasNext()) {
                        z |= remove(it2.next());
                    }
                    return z;
                }
            default:
                return super.removeAll(collection);
        }
    }

    @Override
    public boolean retainAll(Collection collection) {
        switch (this.kind) {
            case 0:
                try {
                    if (collection == null) {
                        throw null;
                    }
                    return super.retainAll((Collection) collection);
                } catch (UnsupportedOperationException e) {
                    // Fallback path: collects the keys of entries that are present and retains
                    // only those keys in the multimap's keys view. The HashSet is sized so it need
                    // not grow at load factor 0.75. Sizes under 3 use size + 1. Otherwise
                    // ceil(size / 0.75) is used, so 6 gives 8, and sizes of 2^30 or more use
                    // Integer.MAX_VALUE.
                    int size = collection.size();
                    int i;
                    if (size >= 3) {
                        if (size < 1073741824) {
                            i = (int) Math.ceil(size / 0.75d);
                        } else {
                            i = Integer.MAX_VALUE;
                        }
                    } else if (size < 0) {
                        Assertions2.illegalArgument(TextConcat.concat(size, "expectedSize cannot be negative but was: "));
                        return false;
                    } else {
                        i = size + 1;
                    }
                    HashSet hashSet = new HashSet(i);
                    Iterator it2 = collection.iterator();
                    while (it2.hasNext()) {
                        Object next = it2.next();
                        if (contains(next) && (next instanceof Map.Entry)) {
                            hashSet.add(((Map.Entry) next).getKey());
                        }
                    }
                    return ((MultimapViewBase) ((MapBackedMultimap) ((MultimapAsMap) this.map).multimap).keys()).retainAll(hashSet);
                }
            default:
                return super.retainAll(collection);
        }
    }

    @Override
    public final int size() {
        int i = this.kind;
        Map map = this.map;
        switch (i) {
            case 0:
                return ((MultimapAsMap) map).submap.size();
            default:
                return map.size();
        }
    }

    /**
     * Builds entry mode over the MultimapAsMap view.
     */
    public MultimapViewSet(MultimapAsMap asMap) {
        super(1);
        this.kind = 0;
        this.map = asMap;
    }
}
