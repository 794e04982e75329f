/*
 * An immutable multiset view built over counted entries. Membership and equality read counts
 * through the concrete go9's e.b, so subclasses must be go9. The entry set and the list form are
 * built on first use and cached in transient fields, so neither is serialized and both are rebuilt
 * after deserialization. Iteration, toString, hashing and array copying all go through the cached
 * entry set. Each distinct element appears in it once, with its count.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

public abstract class ImmutableMultiset extends jg5 implements Collection {

    public static final int d;

    public transient ao9 cachedAsList;
    public transient eh5 cachedEntrySet;

    static {
        d = 0;
    }

    @Override
    public final qg5 c() {
        qg5 list = this.cachedAsList;
        if (list == null) {
            list = super.c();
            this.cachedAsList = (ao9) list;
        }
        return list;
    }

    @Override
    public final boolean contains(Object object) {
        // True only when e.b returns more than zero for the object, so an element with count zero
        // reads as absent.
        return ((go9) this).e.b(object) > 0;
    }

    // Fills the array with each element repeated by its count, returning the next free index.
    @Override
    public final int d(int i, Object[] objArr) {
        Iterator iterator = entrySet().q_3();
        while (iterator.hasNext()) {
            ez7 entry = (ez7) iterator.next();
            // Example: for entries x with count 2 and then y with count 1, starting at i = 0,
            // slots 0 and 1 get x, slot 2 gets y, and 3 is returned. The array must have room for
            // the total count.
            Arrays.fill(objArr, i, entry.a() + i, entry.a);
            i += entry.a();
        }
        return i;
    }

    public abstract eh5 r();

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ImmutableMultiset)) {
            return false;
        }
        ImmutableMultiset immutableMultiset = (ImmutableMultiset) obj;
        // The total counts and the number of distinct entries must both match before any per-entry
        // count is compared. Together with equal counts for each of the other multiset's entries,
        // this proves equality.
        if (((go9) this).size() != immutableMultiset.size() || entrySet().size() != immutableMultiset.entrySet().size()) {
            return false;
        }
        Iterator iterator = immutableMultiset.entrySet().iterator();
        while (iterator.hasNext()) {
            ez7 entry = (ez7) iterator.next();
            if (((go9) this).e.b(entry.a) != entry.a()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return bxe.e(entrySet());
    }

    // Lazily creates and caches the set of entries.
    public final eh5 entrySet() {
        eh5 set = this.cachedEntrySet;
        if (set == null) {
            eh5 created;
            // An empty multiset uses the static ho9.j rather than building an ah5 view over
            // itself.
            if (isEmpty()) {
                created = ho9.j;
            } else {
                created = new ah5(this, 0);
            }
            set = created;
            this.cachedEntrySet = set;
        }
        return set;
    }

    @Override
    public final dac q_3() {
        return new yg5((dac) entrySet().q_3());
    }

    @Override
    public final String toString() {
        return entrySet().toString();
    }
}
