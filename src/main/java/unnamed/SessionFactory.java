/*
 * Single-method factory that builds a dg1 from a u81, a map and a kg1.
 */
package unnamed;

import java.util.Map;

public interface SessionFactory {
    dg1 create(u81 cameraController, Map surfaces, kg1 callback);
}
