/*
 * An immutable value of six float fields, a to f, whose equality and hashing cover all six.
 */
package unnamed;

public final class AffineTransform {
    public final float a;
    public final float b;
    public final float c;
    public final float d;
    public final float e;
    public final float f;

    public AffineTransform(float f, float f2, float f3, float f4, float f5, float f6) {
        this.a = f;
        this.b = f2;
        this.c = f3;
        this.d = f4;
        this.e = f5;
        this.f = f6;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || !(obj instanceof AffineTransform)) {
            return false;
        }
        AffineTransform affineTransform = (AffineTransform) obj;
        // Two instances are equal only when y93.b holds for each of the six pairs, checked a to f
        // and stopping at the first pair that fails.
        return y93.b(this.a, affineTransform.a) && y93.b(this.b, affineTransform.b) && y93.b(this.c, affineTransform.c) && y93.b(this.d, affineTransform.d) && y93.b(this.e, affineTransform.e) && y93.b(this.f, affineTransform.f);
    }

    @Override
    public final int hashCode() {
        // The hash starts from Float.hashCode(a) times 31, is threaded through ubb.d with b, c and
        // d (each call also given 31), and Float.hashCode(f) is added last.
        return Float.hashCode(this.f) + ubb.d(this.d, ubb.d(this.c, ubb.d(this.b, Float.hashCode(this.a) * 31, 31), 31), 31);
    }
}
