/*
 * Base for nodes that hold a boolean flag and report to a shared UpdateGroup. Each change of the
 * flag moves the group's count up or down by one, and a node whose flag turns true is added to the
 * group. Subclasses define isActive and may handle events or detach, and the default hooks do
 * nothing. version starts at -1.
 */
package unnamed;

public abstract class ObservableNode {
    public final UpdateGroup group;
    public final Owner owner;
    public int version;
    public boolean value;

    public ObservableNode(UpdateGroup updateGroup, Owner owner) {
        this.group = updateGroup;
        this.version = -1;
        this.owner = owner;
    }

    public void onDetached() {
    }

    public boolean onEvent(UpdateEvent updateEvent) {
        return false;
    }

    /**
     * Setting the current value again does nothing. Otherwise, when running is false, the loop
     * re-reads count until two reads agree. For example, count 2 turned true becomes 3: the first
     * pass sees 2 against 3, and the second sees 3 against 3 and exits. running is cleared on both
     * normal exit and exception. Turning false does not remove the node from the group here.
     */
    public final void setValue(boolean v) {
        if (v != this.value) {
            this.value = v;
            int delta = 1;
            if (!v) {
                delta = -1;
            }
            UpdateGroup updateGroup = this.group;
            int previousCount = updateGroup.count;
            updateGroup.count += delta;
            if (!updateGroup.running) {
                updateGroup.running = true;
                int seenCount = previousCount;
                // Spin until the count stops changing
                while (true) {
                    try {
                        int currentCount = updateGroup.count;
                        if (seenCount == currentCount) {
                            break;
                        }
                        seenCount = currentCount;
                    } catch (Throwable th) {
                        updateGroup.running = false;
                        throw th;
                    }
                }
                updateGroup.running = false;
            }
            if (this.value) {
                this.group.add(this);
            }
        }
    }

    public abstract boolean isActive();
}
