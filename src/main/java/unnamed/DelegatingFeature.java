/*
 * A qlf built around a given slf base, adding nothing further.
 */
package unnamed;

public final class DelegatingFeature extends qlf {
    public DelegatingFeature(slf base) {
        super(base);
    }
}
