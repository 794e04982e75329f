/*
 * Subtype of Source that adds no members of its own.
 */
package unnamed;

public interface ContentSource extends Source {
}
