/*
 * Immutable holder grouping four SourceComponent values in a fixed order, first through fourth,
 * with no behavior of its own.
 */
package unnamed;

public final class QuadSource
{
	public final SourceComponent first;
	public final SourceComponent second;
	public final SourceComponent third;
	public final SourceComponent fourth;

	public QuadSource(final SourceComponent first, final SourceComponent second, final SourceComponent third, final SourceComponent fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
