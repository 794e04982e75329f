/*
 * A dhc whose a returns null for every input.
 */
package unnamed;

public final class NullComponentFactory implements dhc {
    @Override
    public final r02 a(chc packedValue, int i) {
        return null;
    }
}
