/*
 * Checks whether a point lies within a rectangle's bounds, edges included, and wraps a flow
 * listener in an adapter passed to base.A.
 */
package unnamed;

public abstract class RectUtils {
  // Bounds are inclusive on all edges.
  public static final boolean containsPoint(ak9 rect, float x, float y) {
    if (x <= rect.c && rect.a <= x && y <= rect.d && rect.b <= y) {
      return true;
    }
    return false;
  }

  public static lj7 withListener(lj7 base, FlowListener flowListener) {
    return base.A(new ListenerAdapter(flowListener));
  }
}
