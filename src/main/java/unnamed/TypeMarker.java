package unnamed;

/**
 * Extends Marker without declaring any members of its own.
 */
public interface TypeMarker extends Marker {
}
