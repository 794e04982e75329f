/*
 * Immutable key and value pair usable as a Map.Entry. With kind 0 it follows the entry contract
 * for equality, hashing and toString; any other kind falls back to Object identity and the default
 * toString. setValue throws whatever the kind.
 */
package unnamed;

import java.util.Map;

// Read-only view of a map entry
public class ReadOnlyEntry implements Map.Entry, CursorMarker {
    public final Object key;
    public final Object value;
    public final int kind;

    public ReadOnlyEntry(Object key, Object value, int kind) {
        this.kind = kind;
        this.key = key;
        this.value = value;
    }

    @Override public boolean equals(Object other) {
        switch(this.kind) {
            case 0:
                Map.Entry otherEntry = null;
                if (other instanceof Map.Entry) {
                    otherEntry = (Map.Entry)other;
                }
                // Accepts any Map.Entry, not just this class, comparing both key and value through
                // ObjectsUtil.areEqual.
                return otherEntry != null && ObjectsUtil.areEqual(otherEntry.getKey(), this.key) && ObjectsUtil.areEqual(otherEntry.getValue(), this.getValue());
            default:
                return super.equals(other);
        }
    }
    @Override public final Object getKey() {
        // Both branches return the same field, so kind has no effect on reading the key or the
        // value.
        switch(this.kind) {
            case 0:
                return this.key;
            default:
                return this.key;
        }
    }
    @Override public Object getValue() {
        switch(this.kind) {
            case 0:
                return this.value;
            default:
                return this.value;
        }
    }
    @Override public int hashCode() {
        switch(this.kind) {
            case 0:
                Object key = this.key;
                int k = key != null ? key.hashCode() : 0;
                Object value = this.getValue();
                // A null key or value contributes 0, so key "a" with a null value hashes to
                // "a".hashCode().
                return value != null ? (k ^ value.hashCode()) : k;
            default:
                return super.hashCode();
        }
    }
    @Override public Object setValue(Object value) {
        switch(this.kind) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }
    @Override public String toString() {
        switch(this.kind) {
            case 0:
                Object value = this.getValue();
                return this.key + "=" + value;
            default:
                return super.toString();
        }
    }
}
