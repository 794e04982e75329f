package unnamed;

/**
 * Single-method interface, so a lambda can supply the tag lookup.
 */
public interface TouchTargetFinder {
    // Returns the React tag of the element at the given touch point.
    public int reactTagForTouch(float x, float y);
}
