/*
 * Provides two static helpers. One decides whether an overscroll edge effect takes over a fling.
 * The other moves a cursor offset across a text transformation so that it snaps to an edge of a
 * changed range rather than landing inside it.
 */
package unnamed;

import android.os.Build;
import android.widget.EdgeEffect;

public abstract class EdgeEffectHelper {
    // Lets the edge effect absorb the fling when the fling's travel distance fits within the stretched distance.
    public static float absorbEdgeEffect(EdgeEffect edgeEffect, float velocity, float size, ScreenDensity density) {
        float friction = FlingConstants.friction;
        // The projected fling distance is friction times this coefficient times an exponential of
        // the log-scaled speed. abs drops the velocity's sign.
        double physicalCoefficient = ((density.getDensity() * 386.0878f) * 160.0f) * 0.84f;
        double log = Math.log((Math.abs(velocity) * 0.35f) / (FlingConstants.friction * physicalCoefficient));
        double exp = Math.exp((FlingConstants.decelerationRate / FlingConstants.decelerationDivisor) * log) * (FlingConstants.friction * physicalCoefficient);
        // Before API 31 the threshold is zero, so the fling is absorbed only when the projected
        // distance is not above zero.
        if (((float) exp) <= size * (Build.VERSION.SDK_INT >= 31 ? EdgeEffectApi31.getDistance(edgeEffect) : 0.0f)) {
            int roundedVelocity = MathHelper.roundFloatToInt(velocity);
            if (Build.VERSION.SDK_INT >= 31) {
                edgeEffect.onAbsorb(roundedVelocity);
                return velocity;
            }
            // Before API 31, onAbsorb is called only on a finished effect, yet the velocity is
            // returned as consumed either way.
            if (edgeEffect.isFinished()) {
                edgeEffect.onAbsorb(roundedVelocity);
                return velocity;
            }
            return velocity;
        }
        // Returning 0 tells the caller that nothing was consumed.
        return 0.0f;
    }

    // Maps an offset through the transformation, snapping to the side of a changed range that matches the movement direction.
    public static final long mapDiffIndex(int offset, int previousOffset, TextOffsetMapper mapper) {
        if (offset == -1) {
            // An offset of -1 means no offset: previousOffset goes into the high 32 bits and all
            // ones into the low 32.
            return (((long) previousOffset) << 32) | 0xffffffffL;
        }
        boolean forward = offset > previousOffset;
        long mapped = mapper.mapOffset(offset);
        long range = mapper.mapRange(mapped);
        OffsetMappingKind kind;
        if (PackedRange.isCollapsed(mapped) && PackedRange.isCollapsed(range)) {
            kind = OffsetMappingKind.Untransformed;
        } else if (!PackedRange.isCollapsed(mapped) && !PackedRange.isCollapsed(range)) {
            kind = OffsetMappingKind.Replacement;
        } else if (PackedRange.isCollapsed(mapped) && !PackedRange.isCollapsed(range)) {
            kind = OffsetMappingKind.Insertion;
        } else {
            kind = OffsetMappingKind.Deletion;
        }
        // The cases follow the enum's ordinal order. For example, take a forward move with a range
        // whose high half is 5 and low half is 8: in case 1, offset 5 stays at 5 on the Start
        // side, while offset 6 jumps to 8 on the End side.
        switch (kind.ordinal()) {
            case 0:
                return SelectionOffsets.pack(offset, forward ? WedgeSide.Start : WedgeSide.End);
            case 1:
                if (forward) {
                    if (offset == (int) (range >> 32)) {
                        return SelectionOffsets.pack(offset, WedgeSide.Start);
                    }
                    return SelectionOffsets.pack((int) (range & 0xffffffffL), WedgeSide.End);
                }
                if (offset == (int) (range & 0xffffffffL)) {
                    return SelectionOffsets.pack(offset, WedgeSide.End);
                }
                return SelectionOffsets.pack((int) (range >> 32), WedgeSide.Start);
            case 2:
                if (forward) {
                    return SelectionOffsets.pack((int) (range & 0xffffffffL), WedgeSide.Start);
                }
                return SelectionOffsets.pack((int) (range >> 32), WedgeSide.End);
            case 3:
                // This packs the offset into the high half with all ones in the low half, the same
                // shape as the -1 result.
                return (((long) offset) << 32) | 0xffffffffL;
            default:
                WhenErrors.noBranchMatched();
                return 0L;
        }
    }
}
