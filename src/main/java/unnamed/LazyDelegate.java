/*
 * Forwards get to the current delegate, which is read fresh on each call through a volatile field.
 */
package unnamed;

public final class LazyDelegate implements ValueSource {
	public volatile ValueSource delegate;
	public InitBlock initializer;

	@Override
	public final Object get() {
		return this.delegate.get();
	}
}
