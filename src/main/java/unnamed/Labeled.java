/*
 * Declares an Item that also provides a text label.
 */
package unnamed;

public interface Labeled extends Item {
	String label();
}
