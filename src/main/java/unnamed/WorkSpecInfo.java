/*
 * A concrete WorkRequest built directly from a UUID, a WorkSpec and a set, all passed to the
 * superclass.
 */
package unnamed;

import java.util.Set;
import java.util.UUID;

import androidx.work.WorkRequest;
import androidx.work.impl.model.WorkSpec;

public final class WorkSpecInfo extends WorkRequest {
    public WorkSpecInfo(UUID uuid, WorkSpec workSpec, Set set) {
        super(uuid, workSpec, set);
    }
}
