/*
 * Wraps either a Surface, with a caller-chosen format passed to the superclass (mode 0), or an adb
 * with a fixed 34 (mode 1).
 */
package unnamed;

import android.util.Size;
import android.view.Surface;

public final class SurfaceRequestOutput extends ou2 {
    public final int mode;
    public final Object source;

    public SurfaceRequestOutput(Surface surface, Size size, int i) {
        super(i, size);
        this.mode = 0;
        this.source = surface;
    }

    public SurfaceRequestOutput(adb surfaceRequest, Size size) {
        super(34, size);
        this.mode = 1;
        this.source = surfaceRequest;
    }

    @Override
    public final vj6 f() {
        Object obj = this.source;
        // mode picks which source type f reads, so a wrong cast cannot occur for either
        // constructor.
        switch (this.mode) {
            case 0:
                return med.e((Surface) obj);
            default:
                return ((adb) obj).h;
        }
    }
}
