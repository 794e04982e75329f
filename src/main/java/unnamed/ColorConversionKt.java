/*
 * Converts CIE lightness (L*) to packed ARGB colours, and 8-bit sRGB channels to linear values on
 * a 0–100 scale, using the reference white and the matrices in the static fields.
 * labLightnessToArgb runs the whole path itself: L* to XYZ, the matrix to linear RGB, then
 * linearToSrgbChannel for each channel. lightnessToArgb clamps the extremes and hands XYZ to
 * ColorMath.argbFromXyz. The rounding helpers report NaN through Failures.fail.
 */
package unnamed;

public final class ColorConversionKt {
    /**
     * Reference white X, Y, Z, scaled so that Y is 100; the lightness conversions multiply the
     * normalised components by it.
     */
    public static final float[] whitePoint = {95.047F, 100.0F, 108.883F};
    public static final double[][] srgbToXyzMatrix = {{0.41233895, 0.35762064, 0.18051042}, {0.2126, 0.7152, 0.0722},
            {0.01932141, 0.11916382, 0.95034478}};
    public static final double[][] xyzToSrgbMatrix = {{3.2413774792388685, -1.5376652402851851, -0.49885366846268053},
            {-0.9691452513005321, 1.8758853451067872, 0.04156585616912061},
            {0.05562093689691305, -0.20395524564742123, 1.0571799111220335}};
    public static final float[][] xyzToLmsMatrix = {{0.401288F, 0.650173F, -0.051461F}, {-0.250268F, 1.204414F, 0.045854F},
            {-0.002079F, 0.048952F, 0.953127F}};
    public static final float[][] lmsToXyzMatrix = {{1.8620678F, -1.0112547F, 0.14918678F}, {0.38752654F, 0.62144744F, -0.00897398F},
            {-0.0158415F, -0.03412294F, 1.0499644F}};

    public static final int labLightnessToArgb(double d) {
        // With a* = b* = 0 the three f values all equal (L*+16)/116, so X and Z share one test.
        // For example, L* = 50 gives fy³ ≈ 0.18419, XYZ ≈ (17.51, 18.42, 20.06), linear RGB ≈
        // 18.42 for each channel, and 0xFF777777.
        double fy = (d + 16.0d) / 116.0d;
        double yNorm = d > 8.0d ? fy * fy * fy : d / 903.2962962962963d;
        double fy3 = fy * fy * fy;
        boolean aboveEpsilon = fy3 > 0.008856451679035631d;
        double xNorm = aboveEpsilon ? fy3 : d / 903.2962962962963d;
        double zNorm = aboveEpsilon ? fy3 : d / 903.2962962962963d;
        double x = xNorm * whitePoint[0];
        double y = yNorm * whitePoint[1];
        double z = zNorm * whitePoint[2];
        double r = (xyzToSrgbMatrix[0][0] * x) + (xyzToSrgbMatrix[0][1] * y) + (xyzToSrgbMatrix[0][2] * z);
        double g = (xyzToSrgbMatrix[1][0] * x) + (xyzToSrgbMatrix[1][1] * y) + (xyzToSrgbMatrix[1][2] * z);
        double b = (xyzToSrgbMatrix[2][0] * x) + (xyzToSrgbMatrix[2][1] * y) + (xyzToSrgbMatrix[2][2] * z);
        int R = linearToSrgbChannel(r);
        int G = linearToSrgbChannel(g);
        int B = linearToSrgbChannel(b);
        // Alpha is fixed at 255; each channel is already clamped to 0–255, so the masks only keep
        // the packing tidy.
        return (255 << 24) | ((R & 255) << 16) | ((G & 255) << 8) | (B & 255);
    }

    public static final int linearToSrgbChannel(double c) {
        // Input is linear on 0–100. At or below 0.0031308 the linear segment applies, otherwise
        // the 1/2.4 power curve. Negative input clamps to 0, and input above 100 clamps to 255.
        double c2 = c / 100.0d;
        double srgb = c2 <= 0.0031308d ? 12.92d * c2 : (1.055d * Math.pow(c2, 0.4166666666666667d)) - 0.055d;
        int intSrgb = (int) Math.round(255.0d * srgb);
        if (intSrgb < 0) {
            return 0;
        }
        if (intSrgb > 255) {
            return 255;
        }
        return intSrgb;
    }

    public static final float linearized(int i) {
        float f = i / 255.0f;
        // Inverse sRGB transfer. For example, i = 10 gives 0.0392, which is at most 0.04045, so it
        // is divided by 12.92 and returned as ≈ 0.30. i = 255 returns 100.
        float linear = f <= 0.04045f ? f / 12.92f : (float) Math.pow((f + 0.055f) / 1.055f, 2.4000000953674316d);
        return linear * 100.0f;
    }

    public static final int lightnessToArgb(float f) {
        // L* below 1 returns opaque black (0xFF000000), and L* above 99 returns opaque white
        // (0xFFFFFFFF), both without conversion.
        if (f < 1.0f) {
            return -16777216;
        }
        if (f > 99.0f) {
            return -1;
        }
        float fy = (f + 16.0f) / 116.0f;
        float yNorm = f > 8.0f ? fy * fy * fy : f / 903.2963f;
        // 116·fy − 16 equals the input f, so the linear branch divides L* itself.
        float fx = (116.0f * fy) - 16.0f;
        float xNorm = (fy * fy * fy) > 0.008856452f ? fy * fy * fy : fx / 903.2963f;
        float fz = (116.0f * fy) - 16.0f;
        float zNorm = (fy * fy * fy) > 0.008856452f ? fy * fy * fy : fz / 903.2963f;
        float x = xNorm * whitePoint[0];
        float y = yNorm * whitePoint[1];
        float z = zNorm * whitePoint[2];
        return ColorMath.argbFromXyz(x, y, z);
    }

    public static final boolean isNullResult(NullableValue isNullResult) {
        NullableValue $this$isNullResult = isNullResult;
        // getClass() throws NullPointerException for a null argument before getValue is read.
        $this$isNullResult.getClass();
        return $this$isNullResult.getValue() == null;
    }

    public static final int roundDoubleToInt(double roundDoubleToInt) {
        double value = roundDoubleToInt;
        if (Double.isNaN(value)) {
            Failures.fail("Cannot round NaN value.");
            return 0;
        }
        // Values beyond the int range saturate, so 3e9 gives Integer.MAX_VALUE. Inside the range,
        // the long from Math.round fits in an int.
        if (value > 2.147483647E9d) {
            return Integer.MAX_VALUE;
        }
        if (value < -2.147483648E9d) {
            return Integer.MIN_VALUE;
        }
        return (int) Math.round(value);
    }

    public static final int roundFloatToInt(float roundFloatToInt) {
        float value = roundFloatToInt;
        if (Float.isNaN(value)) {
            Failures.fail("Cannot round NaN value.");
            return 0;
        }
        return Math.round(value);
    }

    public static final long roundDoubleToLong(double roundDoubleToLong) {
        double value = roundDoubleToLong;
        if (Double.isNaN(value)) {
            Failures.fail("Cannot round NaN value.");
            return 0L;
        }
        return Math.round(value);
    }
}
