/*
 * Function applied to a t36 that feeds it a run of values taken from a bz shape, framed by startX
 * first and endY last; kind picks the order of the values in between, and the result is always
 * Unit.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PathShapeFunction implements Function1 {
    public final int kind;
    public final float startX;
    public final bz shape;
    public final float endY;

    public PathShapeFunction(float startX, bz shape, float endY, int kind) {
        this.kind = kind;
        this.startX = startX;
        this.shape = shape;
        this.endY = endY;
    }

    @Override
    public final Object invoke(Object object) {
        switch (kind) {
            case 0 -> {
                t36 path = (t36) object;
                // Only the first and last calls pass true; every value taken from the shape passes
                // false.
                path.a(startX, true);
                bz shape = this.shape;
                // Kind 0 emits the counts as given: g copies of f, then e copies of d, then c
                // copies of b.
                int middleCount = shape.g;
                for (int i = 0; i < middleCount; i++) {
                    path.a(shape.f, false);
                }
                int next = shape.e;
                for (int i = 0; i < next; i++) {
                    path.a(shape.d, false);
                }
                int outerCount = shape.c;
                for (int i = 0; i < outerCount; i++) {
                    path.a(shape.b, false);
                }
                path.a(endY, true);
                return Unit.INSTANCE;
            }
            default -> {
                t36 path = (t36) object;
                path.a(startX, true);
                bz shape = this.shape;
                int outerCount = shape.c;
                float center = shape.d;
                int next = shape.e;
                float width = shape.b;
                // Other kinds place b and d runs on both sides of the f run using integer halves,
                // c / 2 and e / 2 per side; with c = 5, e = 3 and g = 2 the sequence is b b d f f
                // d b b, four b values and two d values.
                for (int i = 0; i < (outerCount) / 2; i += 1) {
                    path.a((float) width, false);
                }
                for (int j = 0; j < (next) / 2; j += 1) {
                    path.a(center, false);
                }
                int middleCount = shape.g;
                for (int k = 0; k < middleCount; k += 1) {
                    path.a(shape.f, false);
                }
                for (int j2 = 0; j2 < (next) / 2; j2 += 1) {
                    path.a(center, false);
                }
                for (int i2 = 0; i2 < (outerCount) / 2; i2 += 1) {
                    path.a((float) width, false);
                }
                path.a(endY, true);
                return Unit.INSTANCE;
            }
        }
    }
}
