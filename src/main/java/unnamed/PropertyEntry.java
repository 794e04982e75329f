/*
 * Value holder with three public mutable fields. Equality and hash code compare all three
 * null-safely, so changing a field while an entry is a hash key changes its hash.
 */
package unnamed;

import java.util.List;
import java.util.Objects;

public final class PropertyEntry {
    public String name;
    public String type;
    public List values;

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PropertyEntry)) {
            return false;
        }
        PropertyEntry entry = (PropertyEntry) other;
        return Objects.equals(this.name, entry.name) && Objects.equals(this.type, entry.type) && Objects.equals(this.values, entry.values);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.name, this.type, this.values);
    }
}
