/*
 * Builds one shared set of viewing-condition values, DEFAULT, from ColorSpaceConstants when the
 * class loads, for a background of lightness 50. The static block maps the white point through
 * RGB_TRANSFORM and derives a degree of adaptation, a luminance-level factor fL, a background
 * ratio n and an induction factor. It then compresses the adapted white to get the achromatic
 * response. The constructor only stores the values it is given, so any other instance holds
 * whatever its caller computed.
 */
package app.color;

import app.colorspace.ColorSpaceConstants;

public final class ColorViewingConditions {

    public static final ColorViewingConditions DEFAULT;
    public final float backgroundRatio;
    public final float achromaticResponse;
    public final float brightnessInduction;
    public final float chromaticInduction;
    public final float surroundImpact;
    public final float colorfulnessFactor;
    public final float[] rgbFactors;
    public final float luminanceAdaptation;
    public final float fLRoot;
    public final float zFactor;

    // Default conditions, adapted to a background of lightness 50
    static {
        final float[] whitePoint = ColorSpaceConstants.WHITE_POINT;
        final float adaptingLuminance = (float) (ColorSpaceConstants.yFromLightness(50.0F) * 63.66197723675813 / 100.0);
        final float[][] matrix = ColorSpaceConstants.RGB_TRANSFORM;

        // Each white channel is the dot product of one RGB_TRANSFORM row with the three white
        // point components, which gives the white in the matrix's RGB space.
        float rW = whitePoint[0] * matrix[0][0] + whitePoint[1] * matrix[0][1] + whitePoint[2] * matrix[0][2];
        float gW = whitePoint[0] * matrix[1][0] + whitePoint[1] * matrix[1][1] + whitePoint[2] * matrix[1][2];
        float bW = whitePoint[0] * matrix[2][0] + whitePoint[1] * matrix[2][1] + whitePoint[2] * matrix[2][2];

        // The condition compares two constants and is always true, so surroundImpact is always
        // 0.69.
        final float surroundImpact = 1.0F >= 0.9 ? 0.69F : 0.655F;
        // Degree of adaptation is 1 minus a decaying exponential of the adapting luminance; the
        // checks below keep it within [0, 1].
        float degree = (1.0F - (float) Math.exp((-adaptingLuminance - 42.0F) / 92.0F) * 0.2777778F) * 1.0F;
        final double degreeD = degree;
        if (degreeD > 1.0) {
            degree = 1.0F;
        } else if (degreeD < 0.0) {
            degree = 0.0F;
        }

        // Each channel blends full adaptation (100 divided by the white channel) with no
        // adaptation (1) by degree; for example, degree 1 with rW 95 gives about 1.053, and degree
        // 0 gives 1.
        final float[] rgbD = {
                100.0F / rW * degree + 1.0F - degree,
                100.0F / gW * degree + 1.0F - degree,
                100.0F / bW * degree + 1.0F - degree
        };
        // k and its fourth power build fL: the first term grows with the cube root of 5 times
        // adaptingLuminance, weighted by (1 - k^4)^2, and the second adds k^4 times
        // adaptingLuminance.
        final float k = 1.0F / (5.0F * adaptingLuminance + 1.0F);
        final float k4 = k * k * k * k;
        final float k4F = 1.0F - k4;
        final float fL = 0.1F * k4F * k4F * (float) Math.cbrt(adaptingLuminance * 5.0) + k4 * adaptingLuminance;
        // n is the background's relative luminance, Y at lightness 50 divided by the white point's
        // Y; it becomes backgroundRatio and drives both z and nbb.
        final float n = ColorSpaceConstants.yFromLightness(50.0F) / whitePoint[1];
        final double nD = n;
        final float z = (float) Math.sqrt(nD) + 1.48F;
        // nbb, 0.725 divided by n^0.2, serves as both brightnessInduction and chromaticInduction.
        final float nbb = 0.725F / (float) Math.pow(nD, 0.2);

        final float[] rgbWp = new float[3];
        // Each adapted white channel is scaled by fL, raised to 0.42, then compressed by x*400/(x
        // + 27.13), which stays below 400 however large x gets.
        rgbWp[0] = (float) Math.pow(rgbD[0] * fL * rW / 100.0, 0.42);
        rgbWp[1] = (float) Math.pow(rgbD[1] * fL * gW / 100.0, 0.42);
        rgbWp[2] = (float) Math.pow(rgbD[2] * fL * bW / 100.0, 0.42);
        final float[] rgbAFactors = {rgbWp[0] * 400.0F / (rgbWp[0] + 27.13F),
                                    rgbWp[1] * 400.0F / (rgbWp[1] + 27.13F),
                                    rgbWp[2] * 400.0F / (rgbWp[2] + 27.13F)};
        // The white's achromatic response is 2R + G + 0.05B of the compressed channels, times nbb.
        final float weightedSum = rgbAFactors[0] * 2.0F + rgbAFactors[1];
        final float achromaticResponse = (rgbAFactors[2] * 0.05F + weightedSum) * nbb;
        // The arguments follow the constructor order: n becomes backgroundRatio,
        // colorfulnessFactor is 1, and fLRoot is the fourth root of fL.
        DEFAULT = new ColorViewingConditions(
                n, achromaticResponse, nbb, nbb, surroundImpact,
                1.0F, rgbD, fL, (float) Math.pow(fL, 0.25), z
        );
    }

    public ColorViewingConditions(
          float backgroundRatio,  float achromaticResponse, float brightnessInduction,  float chromaticInduction, float surroundImpact,  float colorfulnessFactor, final float[] rgbFactors,  float luminanceAdaptation,  float fLRoot,  float zFactor) {
        this.backgroundRatio = backgroundRatio;
        this.achromaticResponse = achromaticResponse;
        this.brightnessInduction        = brightnessInduction;
        this.chromaticInduction        = chromaticInduction;
        this.surroundImpact          = surroundImpact;
        this.colorfulnessFactor      = colorfulnessFactor;
        // The array reference is stored as given, so later writes to the caller's array show
        // through this field.
        this.rgbFactors              = rgbFactors;
        this.luminanceAdaptation = luminanceAdaptation;
        this.fLRoot    = fLRoot;
        this.zFactor          = zFactor;
    }
}
