/*
 * Holds the matrices and white point used to move colours between linear sRGB, XYZ and the CAM16
 * cone space. Two helpers turn 8-bit channels and L* into the 0-100 scale the matrices expect.
 */
package app.colorspace;

/**
 * sRGB, CIE XYZ and CAM16 constants for the colour appearance model in app.color. XYZ values are
 * on the 0-100 scale.
 */
public final class ColorSpaceConstants {

    public static final float[][] RGB_TO_XYZ = {
            {0.41233895f, 0.35762064f, 0.18051042f},
            {0.2126f, 0.7152f, 0.0722f},
            {0.01932141f, 0.11916382f, 0.95034478f}
    };

    /**
     * XYZ to the CAM16 cone-like RGB space; RGB_TRANSFORM is the same matrix.
     */
    public static final float[][] XYZ_TO_CONE = {
            {0.401288f, 0.650173f, -0.051461f},
            {-0.250268f, 1.204414f, 0.045854f},
            {-0.002079f, 0.048952f, 0.953127f}
    };
    /**
     * The same array object, so writing into one changes the other.
     */
    public static final float[][] RGB_TRANSFORM = XYZ_TO_CONE;

    /**
     * The inverse of XYZ_TO_CONE.
     */
    public static final float[][] CONE_TO_XYZ = {
            {1.86206786f, -1.01125463f, 0.14918677f},
            {0.38752654f, 0.62144744f, -0.00897398f},
            {-0.01584150f, -0.03412294f, 1.04996444f}
    };

    /**
     * D65 white in XYZ.
     */
    public static final float[] WHITE_POINT = {95.047f, 100.0f, 108.883f};

    /**
     * An 8-bit sRGB channel to linear light on 0-100, undoing the sRGB transfer curve.
     */
    public static float linearize(int channel) {
        float normalized = channel / 255.0f;
        // E.g. channel 10: 10 / 255 ≈ 0.0392, which is under 0.04045, so the linear branch gives
        // 0.0392 / 12.92 × 100 ≈ 0.30.
        if (normalized <= 0.04045f) {
            return normalized / 12.92f * 100.0f;
        }
        return (float) Math.pow((normalized + 0.055f) / 1.055f, 2.4f) * 100.0f;
    }

    /**
     * CIE lightness L* to relative luminance Y on 0-100; L* 50 gives about 18.42.
     */
    public static float yFromLightness(float lightness) {
        // Both branches meet at 8: the cube gives (24 / 116)³ × 100 ≈ 0.886, and the linear branch
        // gives 8 / (24389 / 27) × 100 ≈ 0.886.
        if (lightness > 8.0f) {
            return (float) Math.pow((lightness + 16.0) / 116.0, 3) * 100.0f;
        }
        return lightness / (24389.0f / 27.0f) * 100.0f;
    }
}
