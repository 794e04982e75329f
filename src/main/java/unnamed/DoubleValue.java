/*
 * An ifd subtype carrying one immutable double value.
 */
package unnamed;

public final class DoubleValue extends ifd {

    public final double value;

    public DoubleValue(double d) {
        this.value = d;
    }
}
