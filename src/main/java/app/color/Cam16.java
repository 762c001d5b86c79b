/*
 * Holds nine floats that serve two roles: a colour in a colour appearance model, or, with layout
 * 1, a 3x3 perspective matrix. fromInt takes an sRGB int through linearisation, XYZ, cone space,
 * adaptation and compression under ColorViewingConditions.DEFAULT. fromJch fills the same fields
 * from given lightness, chroma and hue. toInt runs the colour path backwards under a caller-chosen
 * condition. squareToQuadrilateral builds a matrix, and quadrilateralToQuadrilateral chains an
 * inverted one with a plain one.
 */
package app.color;

import android.graphics.Color;

import app.colorspace.ColorSpaceConstants;
import androidx.core.graphics.ColorUtils;

public class Cam16 {
    public final float hue;
    public final float chroma;
    public final float lightness;
    public final float brightness;
    public final float colorfulness;
    public final float saturation;
    /**
     * In the colour role, jstar, astar and bstar hold values derived from lightness, colorfulness
     * and hue by the closing formulas of fromInt. In the matrix role, all nine fields are matrix
     * entries.
     */
    public final float jstar;
    public final float astar;
    public final float bstar;

    // Maps the quadrilateral of the first four points onto the quadrilateral of the last four points.
    public static Cam16 quadrilateralToQuadrilateral(
            float origin1x,
            float origin1y,
            float origin2x,
            float origin2y,
            float target2x,
            float target2y,
            float target1x,
            float target1y,
            float origin1x_,
            float origin1y_,
            float origin2x_,
            float origin2y_,
            float target2x_,
            float target2y_,
            float target1x_,
            float target1y_) {
        // aV maps the unit square onto the first quadrilateral. Its adjugate serves as the inverse
        // because a projective matrix gives the same mapping at any non-zero scale, so no division
        // by the determinant is needed.
        Cam16 aV = Cam16.squareToQuadrilateral(origin1x, origin1y, origin2x, origin2y, target2x, target2y, target1x, target1y);
        // adjugate of the first mapping
        Cam16 aInv = new Cam16(
                aV.colorfulness * aV.bstar - aV.saturation * aV.astar,
                aV.saturation * aV.jstar - aV.brightness * aV.bstar,
                aV.brightness * aV.astar - aV.colorfulness * aV.jstar,
                aV.lightness * aV.astar - aV.chroma * aV.bstar,
                aV.bstar * aV.hue - aV.lightness * aV.jstar,
                aV.jstar * aV.chroma - aV.astar * aV.hue,
                aV.chroma * aV.saturation - aV.lightness * aV.colorfulness,
                aV.lightness * aV.brightness - aV.saturation * aV.hue,
                aV.hue * aV.colorfulness - aV.chroma * aV.brightness,
                1);
        // bV maps the unit square onto the second quadrilateral, so the product below goes from
        // the first quadrilateral to the square and then to the second quadrilateral.
        Cam16 bV = Cam16.squareToQuadrilateral(origin1x_, origin1y_, origin2x_, origin2y_, target2x_, target2y_, target1x_, target1y_);
        // Each argument is an entry of bV times aInv. The entries are passed row-major with layout
        // 1, so the result keeps the same transposed field order as its inputs.
        return new Cam16(
                bV.brightness * aInv.chroma + bV.hue * aInv.hue + bV.jstar * aInv.lightness,
                bV.brightness * aInv.colorfulness + bV.hue * aInv.brightness + bV.jstar * aInv.saturation,
                bV.jstar * aInv.bstar + (bV.brightness * aInv.astar + bV.hue * aInv.jstar),
                bV.astar * aInv.lightness + (bV.colorfulness * aInv.chroma + bV.chroma * aInv.hue),
                bV.astar * aInv.saturation + (bV.colorfulness * aInv.colorfulness + bV.chroma * aInv.brightness),
                bV.colorfulness * aInv.astar + bV.chroma * aInv.jstar + bV.astar * aInv.bstar,
                aInv.lightness * bV.bstar + (aInv.chroma * bV.saturation + aInv.hue * bV.lightness),
                aInv.saturation * bV.bstar + (aInv.colorfulness * bV.saturation + aInv.brightness * bV.lightness),
                bV.bstar * aInv.bstar + (bV.saturation * aInv.astar + bV.lightness * aInv.jstar),
                1);
    }

    // Perspective transform taking the unit square onto the quadrilateral of the four points.
    public static Cam16 squareToQuadrilateral(
            float origin1x,
            float origin1y,
            float origin2x,
            float origin2y,
            float target2x,
            float target2y,
            float target1x,
            float target1y) {
        // sumX and sumY are both zero exactly when the four corners, taken in order, form a
        // parallelogram. That case needs no perspective terms.
        float sumX = origin1x - origin2x + target2x - target1x;
        float sumY = origin1y - origin2y + target2y - target1y;

        // For example, corners (0,0), (1,0), (1,1), (0,1) give sumX = sumY = 0 and the arguments
        // 1, 0, 0, 0, 1, 0, 0, 0, 1, which form the identity matrix.
        if (sumX == 0.0f && sumY == 0.0f) {
            // affine case
            return new Cam16(
                    origin2x - origin1x,
                    target2x - origin2x,
                    origin1x,
                    origin2y - origin1y,
                    target2y - origin2y,
                    origin1y,
                    0.0f,
                    0.0f,
                    1.0f,
                    1);
        }

        float dx1 = origin2x - target2x;
        float dx2 = target1x - target2x;
        float dy1 = origin2y - target2y;
        float dy2 = target1y - target2y;
        // det is zero when origin2, target2 and target1 are collinear. Float division then yields
        // infinite or NaN perspective terms rather than an exception.
        float det = dx1 * dy2 - dx2 * dy1;
        float a13 = (dy2 * sumX - dx2 * sumY) / det;
        float a23 = (dx1 * sumY - sumX * dy1) / det;

        // Read as a row-major matrix applied to (u, v, 1), corner (1, 0) gives origin2 scaled by 1
        // + a13 with weight 1 + a13, which divides back to origin2. Corner (0, 1) likewise lands
        // on target1.
        return new Cam16(
                a13 * origin2x + (origin2x - origin1x),
                a23 * target1x + (target1x - origin1x),
                origin1x,
                a13 * origin2y + (origin2y - origin1y),
                a23 * target1y + (target1y - origin1y),
                origin1y,
                a13,
                a23,
                1.0f,
                1);
    }

    /**
     * The alpha channel is ignored; only red, green and blue are read.
     */
    public static Cam16 fromInt(int i) {
        ColorViewingConditions vc = ColorViewingConditions.DEFAULT;
        float red = ColorSpaceConstants.linearize(Color.red(i));
        float green = ColorSpaceConstants.linearize(Color.green(i));
        float blue = ColorSpaceConstants.linearize(Color.blue(i));
        
        final float[][] matrix = ColorSpaceConstants.RGB_TO_XYZ;
        
        final float matrix0x = matrix[0][0];
        final float matrix0y = matrix[0][1];
        final float matrix0z = matrix[0][2];
        final float matrix1x = matrix[1][0];
        final float matrix1y = matrix[1][1];
        final float matrix1z = matrix[1][2];
        final float matrix2x = matrix[2][0];
        final float matrix2y = matrix[2][1];
        final float matrix2z = matrix[2][2];
        
        float x = matrix0x * red + matrix0y * green + matrix0z * blue;
        float y = matrix1x * red + matrix1y * green + matrix1z * blue;
        float z = matrix2x * red + matrix2y * green + matrix2z * blue;

        float[] xyz = new float[]{x, y, z};
        float r = ColorSpaceConstants.XYZ_TO_CONE[0][0] * xyz[0]
                + ColorSpaceConstants.XYZ_TO_CONE[0][1] * xyz[1]
                + ColorSpaceConstants.XYZ_TO_CONE[0][2] * xyz[2];
        float g = ColorSpaceConstants.XYZ_TO_CONE[1][0] * xyz[0]
                + ColorSpaceConstants.XYZ_TO_CONE[1][1] * xyz[1]
                + ColorSpaceConstants.XYZ_TO_CONE[1][2] * xyz[2];
        float b = ColorSpaceConstants.XYZ_TO_CONE[2][0] * xyz[0]
                + ColorSpaceConstants.XYZ_TO_CONE[2][1] * xyz[1]
                + ColorSpaceConstants.XYZ_TO_CONE[2][2] * xyz[2];
        float rD = vc.rgbFactors[0] * r;
        float gD = vc.rgbFactors[1] * g;

        float bD = vc.rgbFactors[2] * b;
        
        // Each adapted cone response is compressed: its magnitude goes through a 0.42 power and
        // then 400x / (x + 27.13). signum restores the sign, so negative responses stay negative.
        float rAF = (float) Math.pow((vc.luminanceAdaptation * Math.abs(rD)) / 100.0, 0.42);
        float gAF = (float) Math.pow((vc.luminanceAdaptation * Math.abs(gD)) / 100.0, 0.42);
        float bAF = (float) Math.pow((vc.luminanceAdaptation * Math.abs(bD)) / 100.0, 0.42);
        float rA = (Math.signum(rD) * 400.0f * rAF) / (rAF + 27.13f);
        float gA = (Math.signum(gD) * 400.0f * gAF) / (gAF + 27.13f);
        float bA = (Math.signum(bD) * 400.0f * bAF) / (bAF + 27.13f);
        // a and bOpponent are the two opponent axes. u feeds chroma's denominator and p2 feeds
        // lightness.
        float a = (float) ((11.0 * rA) + (-12.0 * gA) + bA) / 11.0f;
        float bOpponent = (float) (rA + gA - 2.0 * bA) / 9.0f;
        float u = (20.0f * rA + 20.0f * gA + 21.0f * bA) / 20.0f;
        float p2 = (40.0f * rA + 20.0f * gA + bA) / 20.0f;
        float atanA = (float) Math.atan2(bOpponent, a);
        // The hue is converted to degrees, and negative atan2 results wrap, so -90 becomes 270.
        float h = (atanA * 180.0f) / 3.1415927f;

        if (h < 0.0f) {
            h += 360.0f;
        } else if (h >= 360.0f) {
            h -= 360.0f;
        }

        float hRad = (h * 3.1415927f) / 180.0f;
        // This local jstar is the lightness and is stored in the lightness field. The jstar field
        // receives jstarOut instead.
        float jstar = 100.0f * (float) Math.pow((p2 * vc.brightnessInduction) / vc.achromaticResponse, vc.surroundImpact * vc.zFactor);
        float brightness = (4.0f / vc.surroundImpact) * (float) Math.sqrt(jstar / 100.0f) * (vc.achromaticResponse + 4.0f) * vc.fLRoot;
        // Hues below 20.14 are raised by 360 before the cosine in eT, so 10 is evaluated as 370.
        float hTmp = h < 20.14 ? h + 360.0f : h;
        float eT = (float) (Math.cos((hTmp * Math.PI) / 180.0 + 2.0) + 3.8) * 0.25f * 3846.1538f
                * vc.colorfulnessFactor * vc.chromaticInduction;
        float p1 = (eT * (float) Math.sqrt(a * a + bOpponent * bOpponent)) / (u + 0.305f);
        // The background factor multiplied in here is divided back out in toInt.
        float t = (float) Math.pow(p1, 0.9) * (float) Math.pow(1.64 - Math.pow(0.29, vc.backgroundRatio), 0.73);
        float chroma = t * (float) Math.sqrt(jstar / 100.0);
        float colorfulness = chroma * vc.fLRoot;
        float saturation = 50.0f * (float) Math.sqrt((t * vc.surroundImpact) / (vc.achromaticResponse + 4.0f));
        // For example, lightness 50 gives 85 / 1.35 ≈ 62.96.
        float jstarOut = (1.7f * jstar) / (1.0f + 0.007f * jstar);
        // Zero colorfulness gives log(1) = 0, so astar and bstar are both 0 for achromatic input.
        float mstar = (float) Math.log(0.0228f * colorfulness + 1.0f) * 43.85965f;
        float astar = mstar * (float) Math.cos(hRad);
        float bstar = mstar * (float) Math.sin(hRad);

        return new Cam16(
                h,
                chroma,
                jstar,
                brightness,
                colorfulness,
                saturation,
                jstarOut,
                astar,
                bstar,
                0);
    }

    /**
     * Builds the same fields as fromInt from lightness j, chroma c and hue h in degrees under
     * DEFAULT, without going through RGB. h is stored as given, with no wrap into 0 to 360.
     */
    public static Cam16 fromJch(float j, float c, float h) {
        ColorViewingConditions vc = ColorViewingConditions.DEFAULT;
        float brightness = (4.0f / vc.surroundImpact) * (float) Math.sqrt(j / 100.0) * (vc.achromaticResponse + 4.0f) * vc.fLRoot;
        float mp = c * vc.fLRoot;
        // With j = 0 the divisor sqrt(j / 100) is zero, so float division gives an infinite or NaN
        // saturation.
        float saturation =
                50.0f * (float) Math.sqrt((c / (float) Math.sqrt(j / 100.0)) * vc.surroundImpact / (vc.achromaticResponse + 4.0f));
        float jstarOut = (1.7f * j) / (1.0f + 0.007f * j);
        float m = (float) Math.log(mp * 0.0228 + 1.0) * 43.85965f;
        float hRad = (h * 3.1415927f) / 180.0f;
        float astar = m * (float) Math.cos(hRad);
        float bstar = m * (float) Math.sin(hRad);
        return new Cam16(
                h,
                c,
                j,
                brightness,
                mp,
                saturation,
                jstarOut,
                astar,
                bstar,
                0);
    }

    /**
     * Any layout value other than 1 stores the arguments in field order. The matrix methods pass
     * 1.
     */
    public Cam16(
            float hue,
            float chroma,
            float lightness,
            float brightness,
            float colorfulness,
            float saturation,
            float jstar,
            float astar,
            float bstar,
            int layout) {
        if (layout != 1) {
            this.hue = hue;
            this.chroma = chroma;
            this.lightness = lightness;
            this.brightness = brightness;
            this.colorfulness = colorfulness;
            this.saturation = saturation;
            this.jstar = jstar;
            this.astar = astar;
            this.bstar = bstar;
            return;
        }
        // layout 1: the nine values are a row-major 3x3 matrix, stored transposed
        this.hue = hue;
        this.chroma = brightness;
        this.lightness = jstar;
        this.brightness = chroma;
        this.colorfulness = colorfulness;
        this.saturation = astar;
        this.jstar = lightness;
        this.astar = saturation;
        this.bstar = bstar;
    }

    /**
     * Rebuilds a colour int from hue, chroma and lightness only; the other six fields are not
     * read. Pass ColorViewingConditions.DEFAULT to reverse values made by fromInt or fromJch.
     */
    public int toInt(ColorViewingConditions vc) {
        float chroma = this.chroma;
        float alpha;
        // Zero chroma or zero lightness forces alpha to 0, which avoids dividing by sqrt(0) and
        // makes t = 0.
        if (chroma != 0.0 && this.lightness != 0.0) {
            alpha = chroma / (float) Math.sqrt(this.lightness / 100.0);
        } else {
            alpha = 0.0f;
        }
        // The exponent 1.1111 is 1 / 0.9, which undoes the 0.9 power that fromInt applies to p1.
        float t =
                (float)
                        Math.pow(
                                alpha / Math.pow(1.64 - Math.pow(0.29, vc.backgroundRatio), 0.73),
                                1.1111111111111112);
        double hRad = this.hue * 3.1415927f / 180.0f;
        float eHue = (float) (Math.cos(2.0 + hRad) + 3.8) * 0.25f;
        // ac reverses fromInt's lightness power. For example, lightness 100 makes ac equal to
        // achromaticResponse.
        float ac =
                vc.achromaticResponse
                        * (float)
                        Math.pow(this.lightness / 100.0, 1.0 / vc.surroundImpact / vc.zFactor);
        float p1 = eHue * 3846.1538f * vc.colorfulnessFactor * vc.chromaticInduction;
        float p2 = ac / vc.brightnessInduction;
        float hsin = (float) Math.sin(hRad);
        float hcos = (float) Math.cos(hRad);

        // gamma is the scale of the opponent pair. With t = 0 it is 0, so a = b = 0 and u, v and w
        // all equal p2 * 460 / 1403.
        float gamma = (0.305f + p2) * 23.0f * t / (t * 108.0f * hsin + (11.0f * t * hcos + p1 * 23.0f));
        float a = hcos * gamma;
        float b = gamma * hsin;
        float p460 = p2 * 460.0f;
        float u = (288.0f * b + (451.0f * a + p460)) / 1403.0f;
        float v = (p460 - 891.0f * a - 261.0f * b) / 1403.0f;
        float w = (p460 - a * 220.0f - b * 6300.0f) / 1403.0f;
        // Each of u, v and w undoes the 400x / (x + 27.13) compression. When |u| exceeds 400 the
        // base turns negative and max clamps it to 0. The exponent 2.3809 is 1 / 0.42.
        float uBase = (float) Math.max(0.0, Math.abs(u) * 27.13 / (400.0 - Math.abs(u)));
        float u1 = 100.0f / vc.luminanceAdaptation * Math.signum(u) * (float) Math.pow(uBase, 2.380952380952381);
        float vBase = (float) Math.max(0.0, Math.abs(v) * 27.13 / (400.0 - Math.abs(v)));
        float v1 = 100.0f / vc.luminanceAdaptation * Math.signum(v) * (float) Math.pow(vBase, 2.380952380952381);
        float wBase = (float) Math.max(0.0, Math.abs(w) * 27.13 / (400.0 - Math.abs(w)));
        float w1 = 100.0f / vc.luminanceAdaptation * Math.signum(w) * (float) Math.pow(wBase, 2.380952380952381);
        // Dividing by rgbFactors undoes the adaptation scaling, and CONE_TO_XYZ then maps back to
        // XYZ for ColorUtils.XYZToColor.
        float r = u1 / vc.rgbFactors[0];
        float g = v1 / vc.rgbFactors[1];

        float bCone = w1 / vc.rgbFactors[2];

        float x = ColorSpaceConstants.CONE_TO_XYZ[0][0] * r
                + ColorSpaceConstants.CONE_TO_XYZ[0][1] * g
                + ColorSpaceConstants.CONE_TO_XYZ[0][2] * bCone;
        float y = ColorSpaceConstants.CONE_TO_XYZ[1][0] * r
                + ColorSpaceConstants.CONE_TO_XYZ[1][1] * g
                + ColorSpaceConstants.CONE_TO_XYZ[1][2] * bCone;
        float z = ColorSpaceConstants.CONE_TO_XYZ[2][0] * r
                + ColorSpaceConstants.CONE_TO_XYZ[2][1] * g
                + ColorSpaceConstants.CONE_TO_XYZ[2][2] * bCone;

        return ColorUtils.XYZToColor(x, y, z);
    }
}
