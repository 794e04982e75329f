/*
 * Static layout and view helpers. resolveDimensions pins a child's horizontal and vertical anchors
 * inside its parent through system and records the resulting position and size. hasFlag tests bit
 * masks, and sendStateEvent dispatches an f18 for a view through its qsb context. The static flags
 * array holds three shared entries.
 */
package unnamed;

import android.content.Context;

public abstract class LayoutHelper {
    public static final boolean[] flags = new boolean[3];

    /**
     * Each axis is resolved on its own, and only when the parent's o0 entry is not 2 and the
     * child's is 4; otherwise the child's n or o stays -1. Example: parent.n() 1000, left.g 16 and
     * right.g 24 give X 16 and T 960, raised to a0 if a0 is larger.
     */
    public static void resolveDimensions(z22 parent, oh6 system, y22 child) {
        child.n = -1;
        i22 baseline = child.L;
        i22 bottom = child.K;
        i22 top = child.I;
        i22 right = child.J;
        i22 left = child.H;
        child.o = -1;
        int[] parentDims = parent.o0;
        int[] childDims = child.o0;

        if (parentDims[0] != 2) {
            if (childDims[0] == 4) {

                int l = left.g;
                int m = parent.n() - right.g;

                // Each anchor's i is filled from system.k first, because system.d is then given
                // that value together with the computed position.
                left.i = system.k(left);
                right.i = system.k(right);

                system.d(left.i, l);
                system.d(right.i, m);

                child.n = 2;
                child.X = l;
                int width = m - l;
                child.T = width;

                int minWidth = child.a0;
                if (width < minWidth) {
                    child.T = minWidth;
                }
            }
        }

        if (parentDims[1] != 2) {
            if (childDims[1] == 4) {

                int l = top.g;
                int m = parent.k() - bottom.g;

                top.i = system.k(top);
                bottom.i = system.k(bottom);

                system.d(top.i, l);
                system.d(bottom.i, m);

                // The baseline anchor is also pinned at l + Z when Z is positive or f0 is 8.
                if (child.Z > 0 || child.f0 == 8) {
                    baseline.i = system.k(baseline);
                    system.d(baseline.i, l + child.Z);
                }

                child.o = 2;
                child.Y = l;
                int height = m - l;
                child.U = height;

                int minHeight = child.b0;
                if (height < minHeight) {
                    child.U = minHeight;
                }
            }
        }
    }

    /**
     * True only when every bit of i2 is set in i. hasFlag(6, 2) is true, hasFlag(6, 3) is false,
     * and an i2 of zero is always true.
     */
    public static final boolean hasFlag(int i, int i2) {
        return (i & i2) == i2;
    }

    public static final void sendStateEvent(gr6 view, boolean z) {
        // The view's context must be a qsb or the cast throws ClassCastException. The event
        // carries the context's b, the view id, 0 and z.
        Context context = view.getContext();
        qsb reactContext = (qsb) context;
        view.getId();
        aaf.a(reactContext).c(new f18(reactContext.b, view.getId(), 0, z));
    }
}
