/*
 * Holds a list of CastValue items and, for count and description, acts as its single element,
 * failing whenever the list does not hold exactly one.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

public final class CastValueArray extends CastValue implements Iterable {
    /**
     * Items are added through this public list, and equality and hash code depend only on its
     * contents.
     */
    public final ArrayList items = new ArrayList();

    @Override
    public final int getCount() {
        // Delegates to the sole item, so an empty list or one with two or more items fails through
        // single.
        return single().getCount();
    }

    @Override
    public final String getDescription() {
        return single().getDescription();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        return (obj instanceof CastValueArray) && ((CastValueArray) obj).items.equals(this.items);
    }

    @Override
    public final int hashCode() {
        return this.items.hashCode();
    }

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        return this.items.iterator();
    }

    public final CastValue single() {
        ArrayList arrayList = this.items;
        int size = arrayList.size();
        if (size == 1) {
            return (CastValue) arrayList.get(0);
        }
        // The failure message includes the actual size.
        CoroutineErrors.fail(ConcatUtils.concat(size, "Array must have size 1, but has size "));
        return null;
    }
}
