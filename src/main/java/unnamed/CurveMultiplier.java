package unnamed;

import java.math.BigInteger;

/**
 * A table of {@link Curve} points stored as consecutive x/y coordinate blocks.
 */
public final class CurveMultiplier extends ShareCodec {

    /**
     * shares holds pointCount entries of 2 * blockSize bytes each: x coordinate bytes, then y
     * coordinate bytes.
     */
    public final Curve curve;
    public final int pointCount;
    public final int blockSize;
    public final byte[] shares;

    public CurveMultiplier(Curve curve, int pointCount, int blockSize, byte[] shares) {
        this.curve = curve;
        this.pointCount = pointCount;
        this.blockSize = blockSize;
        this.shares = shares;
    }

    @Override
    public int getSize() {
        return pointCount;
    }

    @Override
    public CurvePoint recover(int index) {
        byte[] xBytes = new byte[blockSize];
        byte[] yBytes = new byte[blockSize];
        int offset = 0;
        // Visits every entry and keeps only the one at index via a mask, so the access pattern does not depend on index
        for (int i = 0; i < pointCount; i++) {
            // If i equals index, (0 - 1) >> 31 is -1 and every bit is kept. Otherwise, for
            // non-negative values, i ^ index is positive, so the mask is 0.
            int mask = ((i ^ index) - 1) >> 31;
            for (int j = 0; j < blockSize; j++) {
                xBytes[j] ^= shares[offset + j] & mask;
                yBytes[j] ^= shares[offset + blockSize + j] & mask;
            }
            offset += blockSize * 2;
        }
        // Coordinates are read as unsigned big-endian magnitudes.
        BigInteger xRaw = new BigInteger(1, xBytes);
        BigInteger yRaw = new BigInteger(1, yBytes);
        return curve.combine(curve.toField(xRaw), curve.toField(yRaw));
    }
}
