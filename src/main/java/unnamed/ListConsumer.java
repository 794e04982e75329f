/*
 * Abstract receiver of an ArrayList, with an active flag that the no-argument constructor sets to
 * false.
 */
package unnamed;

import java.util.ArrayList;

public abstract class ListConsumer {
    public boolean active;

    public ListConsumer(boolean p) {
        this.active = p;
    }

    public ListConsumer() {
        this(false);
    }

    public abstract void consume(ArrayList list);
}
