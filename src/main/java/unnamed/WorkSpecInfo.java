package unnamed;

import java.util.Set;
import java.util.UUID;

/**
 * Passes the id, work spec and set unchanged to the superclass.
 */
public final class WorkSpecInfo extends y0d {
    public WorkSpecInfo(UUID uuid, a1d workSpec, Set set) {
        super(uuid, workSpec, set);
    }
}
