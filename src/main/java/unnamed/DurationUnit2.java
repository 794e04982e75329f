/*
 * An int wrapper where equality and hash use only value. toString names 0 as Hour and 1 as Minute,
 * and any other value gets an empty name.
 */
package unnamed;

public final class DurationUnit2 {
    public final int value;

    public DurationUnit2(int i) {
        this.value = i;
    }

    public final boolean equals(Object obj) {
        return (obj instanceof DurationUnit2) && this.value == ((DurationUnit2) obj).value;
    }

    public final int hashCode() {
        return Integer.hashCode(this.value);
    }

    public final String toString() {
        int i = this.value;
        return i == 0 ? "Hour" : i == 1 ? "Minute" : "";
    }
}
