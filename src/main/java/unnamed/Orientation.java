/*
 * Three fixed choices, Vertical, Horizontal and Both, with no data or behaviour.
 */
package unnamed;

public enum Orientation {
    Vertical, Horizontal, Both
}
