/*
 * Wraps a SparseBooleanArray and queries which int keys map to true. equals and hashCode delegate
 * to the wrapped array.
 */
package unnamed;

import android.util.SparseBooleanArray;

public final class SparseBoolSet {
    public final SparseBooleanArray values;

    public SparseBoolSet(SparseBooleanArray sparseBooleanArray) {
        this.values = sparseBooleanArray;
    }

    /**
     * Returns true at the first flag that maps to true. Absent keys read as false, and an empty
     * argument list returns false.
     */
    public final boolean containsAny(int... flags) {
        for (int i : flags) {
            if (this.values.get(i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * i is a position in the array's key order, not a key. Assertions.checkIndex checks it against
     * the size before keyAt runs.
     */
    public final int keyAt(int i) {
        SparseBooleanArray sparseBooleanArray = this.values;
        Assertions.checkIndex(i, sparseBooleanArray.size());
        return sparseBooleanArray.keyAt(i);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SparseBoolSet)) {
            return false;
        }
        return this.values.equals(((SparseBoolSet) obj).values);
    }

    @Override
    public final int hashCode() {
        return this.values.hashCode();
    }
}
