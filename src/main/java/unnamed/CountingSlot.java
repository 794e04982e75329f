/*
 * A dn2 built from an int, with a mutable public long count.
 */
package unnamed;

public final class CountingSlot extends dn2 {
    public long count;

    public CountingSlot(int i) {
        super(i);
    }
}
