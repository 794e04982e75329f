/*
 * Map view over a source map that runs each value through an EntryTransformer, with its key, when
 * it is read. Keys, size, clear and remove act on the source itself, and the entry and value views
 * come from helper view classes.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public final class TransformedMap extends AbstractMap {
    public final Map source;
    public final EntryTransformer transformer;

    public TransformedMap(Map map, EntryTransformer entryTransformer) {
        // Throws NullPointerException for a null source; the transformer is stored unchecked.
        map.getClass();
        this.source = map;
        this.transformer = entryTransformer;
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final void clear() {
        this.source.clear();
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final boolean containsKey(Object obj) {
        return this.source.containsKey(obj);
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final Set entrySet() {
        return new MapEntrySetView(this, 1);
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final Object get(Object obj) {
        Map source = this.source;
        Object value = source.get(obj);
        // Tells a stored null apart from an absent key. With source {a=null}, get("a") calls
        // transform("a", null), while get("b") returns null untransformed.
        if (value == null && !source.containsKey(obj)) {
            return null;
        }
        return this.transformer.transform(obj, value);
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final Set keySet() {
        return this.source.keySet();
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final Object remove(Object obj) {
        Map source = this.source;
        if (source.containsKey(obj)) {
            // Removes the entry from the source but returns the transformed old value. An absent
            // key returns null without calling the transformer.
            return this.transformer.transform(obj, source.remove(obj));
        }
        return null;
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final int size() {
        return this.source.size();
    }

    @Override // java.util.AbstractMap, java.util.Map
    public final Collection values() {
        return new MapValuesView(this, 3);
    }
}
