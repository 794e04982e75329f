/*
 * Immutable holder for a single int, set once in the constructor.
 */
package unnamed;

public final class IntBox2 {
	public final int value;

	public IntBox2(int value) {
		this.value = value;
	}
}
