/*
 * Answers questions about doubles from their raw IEEE 754 bits: whether a value is a whole number
 * or a power of two, and the ceiling of its base-2 logarithm. All three build on significand,
 * which adds the implicit leading bit for normal values.
 */
package unnamed;

import java.math.RoundingMode;

public abstract class DoubleUtils {
    public static final int ZERO;

    static {
        ZERO = 0;
        Math.log(2.0d);
    }

    public static boolean isMathematicalInteger(double d) {
        // The value is whole when no fraction bits remain below the exponent. Example: for 6.0 the
        // significand has 51 trailing zeros, and 52 minus 51 is 1, which is at most the exponent
        // 2, so it is whole. For 2.5 the result is 2, which is above the exponent 1, so it is not.
        return FloatingPointUtils.isFinite(d) && (d == 0.0d || 52 - Long.numberOfTrailingZeros(significand(d)) <= Math.getExponent(d));
    }

    public static boolean isPowerOfTwo(double x) {
        // A power of two has exactly one significand bit set, so clearing the lowest set bit
        // leaves zero.
        return x > 0.0d && FloatingPointUtils.isFinite(x) && (significand(x) & (significand(x) - 1)) == 0;
    }

    private static long significand(double d) {
        long bits = FloatingPointUtils.toRawLongBits(d) & 0xfffffffffffffL;
        // An exponent below -1022 means zero or a subnormal value, which has no implicit leading
        // bit.
        return Math.getExponent(d) < -1022 ? bits : bits | 0x10000000000000L;
    }

    public static int log2Ceiling(double x) {
        boolean roundUp = false;
        Assertions.check("x must be positive and finite", x > 0.0d && FloatingPointUtils.isFinite(x));
        int exponent = Math.getExponent(x);
        if (Math.getExponent(x) < -1022) {
            // subnormal values are scaled by 2^52 into the normal range first
            return log2Ceiling(x * 4503599627370496.0d) - 52;
        }
        // The mode is fixed, so only the CEILING branch runs. Example: 5.0 has exponent 2 and is
        // not a power of two, so the result is 3; 8.0 returns 3.
        RoundingMode mode = RoundingMode.CEILING;
        switch (mode) {
            case UNNECESSARY:
                Checks.checkArgument(isPowerOfTwo(x));
                break;
            case DOWN:
                if (exponent < 0) {
                    roundUp = true;
                }
                if (isPowerOfTwo(x)) {
                    roundUp = false;
                }
                break;
            case UP:
                if (exponent >= 0) {
                    roundUp = true;
                }
                if (isPowerOfTwo(x)) {
                    roundUp = false;
                }
                break;
            case CEILING:
                roundUp = !isPowerOfTwo(x);
                break;
            case FLOOR:
                break;
            case HALF_UP:
            case HALF_DOWN:
            case HALF_EVEN:
                double xScaled = Double.longBitsToDouble((Double.doubleToRawLongBits(x) & 0xfffffffffffffL) | 0x3ff0000000000000L);
                if (xScaled * xScaled > 2.0d) {
                    roundUp = true;
                }
                break;
            default:
                ThrowHelper.throwAssertion();
                return 0;
        }
        return roundUp ? exponent + 1 : exponent;
    }
}
