// Stand-in for the platform's CIE L*a*b* colour conversion.
package com.fenvetro.gui;

/**
 * Converts sRGB colours to CIE L*a*b* (D65 white) and measures how different two colours look.
 */
public final class LabConverter {

    private LabConverter() {
    }

    /**
     * CIE76 colour difference: the Euclidean distance of the two colours in L*a*b*. Alpha is
     * ignored. About 2.3 is the smallest difference people notice.
     */
    public static double getDeltaE(int rgb1, int rgb2) {
        double[] a = toLab(rgb1);
        double[] b = toLab(rgb2);
        double dl = a[0] - b[0];
        double da = a[1] - b[1];
        double db = a[2] - b[2];
        return Math.sqrt(dl * dl + da * da + db * db);
    }

    private static double[] toLab(int rgb) {
        double r = linear((rgb >> 16) & 0xFF);
        double g = linear((rgb >> 8) & 0xFF);
        double b = linear(rgb & 0xFF);
        double x = (0.4124 * r + 0.3576 * g + 0.1805 * b) / 0.95047;
        double y = 0.2126 * r + 0.7152 * g + 0.0722 * b;
        double z = (0.0193 * r + 0.1192 * g + 0.9505 * b) / 1.08883;
        double fx = f(x);
        double fy = f(y);
        double fz = f(z);
        return new double[] {116 * fy - 16, 500 * (fx - fy), 200 * (fy - fz)};
    }

    private static double linear(int channel) {
        double c = channel / 255.0;
        return c <= 0.04045 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
    }

    private static double f(double t) {
        return t > 216.0 / 24389 ? Math.cbrt(t) : (24389.0 / 27 * t + 16) / 116;
    }
}
