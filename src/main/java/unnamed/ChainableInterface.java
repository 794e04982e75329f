/*
 * Marker interface that adds nothing to ChainElement except a separate type.
 */
package unnamed;

public interface ChainableInterface extends ChainElement {
}
