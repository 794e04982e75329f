/*
 * A FixedCapacity subclass that passes its capacity straight to the parent constructor.
 */
package unnamed;

public final class FixedCapacityTask extends FixedCapacity {
    public FixedCapacityTask(int capacity) {
        super(capacity);
    }
}
