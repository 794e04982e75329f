/*
 * Lists network usage policies and ties each one to an integer code in a SparseArray.
 */
package unnamed;

import android.util.SparseArray;

public enum NetworkPolicy {
    DEFAULT,
    UNMETERED_ONLY,
    UNMETERED_OR_DAILY,
    FAST_IF_RADIO_AWAKE,
    NEVER,
    UNRECOGNIZED;

    static {
        // Codes 0 to 4 follow declaration order, and UNRECOGNIZED is the only negative code at -1.
        SparseArray<NetworkPolicy> values = new SparseArray<>();
        values.put(0, NetworkPolicy.DEFAULT);
        values.put(1, NetworkPolicy.UNMETERED_ONLY);
        values.put(2, NetworkPolicy.UNMETERED_OR_DAILY);
        values.put(3, NetworkPolicy.FAST_IF_RADIO_AWAKE);
        values.put(4, NetworkPolicy.NEVER);
        values.put(-1, NetworkPolicy.UNRECOGNIZED);
    }
}
