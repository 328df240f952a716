/*
 * Static colour helpers for chart painting. They pick black or white text and translucent borders
 * by luma contrast, derive inverted, translucent, highlighted and brightened colours, compare
 * colours by a LabConverter distance, and recolour a BufferedImage pixel by pixel with blend
 * effects against one background grey. The image path unpacks each ARGB pixel with the channel
 * helpers, rewrites only the RGB bytes and repacks them with the original alpha from
 * KEEP_ALPHA_MASK. isColorDark is the shared dark/light test behind both contrast methods.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.gui.LabConverter;

import java.awt.Color;
import java.awt.image.BufferedImage;

public class ColorUtils {
    /**
     * Private constructor: every member is static, so no instance is needed.
     */
    private ColorUtils() {}

    /**
     * Equals 0xFF000000. It selects the alpha byte of a packed ARGB int without shifting it, both
     * to skip fully transparent pixels and to carry alpha into the recomposed pixel.
     */
    private static final int KEEP_ALPHA_MASK = 0xFF << 24;

    public static final Color TRANSPARENT = new Color(0, 0, 0, 0);

    /**
     * Alpha 85 of 255 makes the border roughly one-third opaque, so it contrasts without hiding
     * what lies beneath.
     */
    private final static Color BORDER_COLOR_IN_DARK = new Color(255, 255, 255, 85);
    private final static Color BORDER_COLOR_IN_LIGHT = new Color(0, 0, 0, 85);
    /**
     * A dark input gets the light border and a light input gets the dark one, by the luma
     * threshold in isColorDark.
     */
    public static Color getContrastMonochromeBorderColor(Color color) {
        if (isColorDark(color))
            return BORDER_COLOR_IN_DARK;
        else
            return BORDER_COLOR_IN_LIGHT;
    }

    public static Color getContrastMonochromeTextColor(Color color) {
        if (isColorDark(color))
            return Color.WHITE;
        else
            return Color.BLACK;
    }

    /**
     * Each RGB channel becomes 255 minus itself, e.g. (10, 200, 255) gives (245, 55, 0). The
     * three-argument Color constructor makes the result opaque whatever the input alpha.
     */
    public static Color getOppositeColor(Color color){
        return new Color(255 - color.getRed(), 255 - color.getGreen(), 255 - color.getBlue());
    }


    /**
     * Alpha is expected in 0..1 and is scaled and rounded, e.g. 0.5 gives round(127.5) = 128.
     * Values outside that range give an int that java.awt.Color rejects with
     * IllegalArgumentException.
     */
    public static Color createTransparentColor(Color color, double aplha) {
        int intAlpha = (int) Math.round(aplha * 255);
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), intAlpha);
    }

    /**
     * The threshold is strict, so a distance of exactly 15 counts as not similar.
     */
    public static boolean isTwoColorsSimilar(Color c1, Color c2) {
        double deltaE = LabConverter.getDeltaE(c1.getRGB(), c2.getRGB());
        return deltaE < 15;
    }

    /**
     * NONE has no case in the switch below, so it leaves the channels unchanged.
     */
    public static enum Effect { INVERT, SCREEN, MULTIPLY, DIFFERENCE, NEGATION, OVERLAY, NONE };

    /**
     * Uses the Rec. 601 luma weights and ignores alpha. Pure red gives 76.2 (dark), while pure
     * green gives 149.7 (light).
     */
    public static boolean isColorDark(Color bgColor) {
        assert bgColor != null;
        double luma = 0.299 * bgColor.getRed() + 0.587 * bgColor.getGreen() + 0.114 * bgColor.getBlue();
        return luma < 128;
    }

    /**
     * True for black, white and every grey in between; alpha is ignored.
     */
    public static boolean isGray(Color color) {
        return color.getRed() == color.getGreen() && color.getGreen() == color.getBlue();
    }

    /**
     * Mutates img in place and returns the same instance. Effects run in the given order on the
     * running channel values, so INVERT then MULTIPLY differs from MULTIPLY then INVERT. With no
     * effects, each visible pixel is written back unchanged.
     */
    public static BufferedImage applyEffectToImage(BufferedImage img, int backgroundRGB, Effect... effects){
        int rBack = getRed(backgroundRGB);
        int gBack = getGreen(backgroundRGB);
        int bBack = getBlue(backgroundRGB);
        // The background collapses once to a truncated luma grey, e.g. 0x336699 gives 51*0.299 +
        // 102*0.587 + 153*0.114 = 92.57, so 92.
        int grey = (int) (0.299 * rBack + 0.587 * gBack + 0.114 * bBack);
        for (int x = 0; x < img.getWidth(); x++){
            for (int y = 0; y < img.getHeight(); y++){
                int rgb = img.getRGB(x, y);
                int alpha = rgb & KEEP_ALPHA_MASK;
                // Pixels with a zero alpha byte keep their RGB untouched.
                if (alpha == 0) continue;
                int r = getRed(rgb);
                int g = getGreen(rgb);
                int b = getBlue(rgb);
                for (Effect effect: effects) {
                    switch (effect){
                        case INVERT:
                            // XOR with 0xff equals 255 minus the value for 0..255.
                            r = r ^ 0xff;
                            g = g ^ 0xff;
                            b = b ^ 0xff;
                            break;
                        case MULTIPLY:
                            // Integer division truncates, e.g. r = 200 with grey 128 gives 100.
                            r = r * grey / 255;
                            g = g * grey / 255;
                            b = b * grey / 255;
                            break;
                        case SCREEN:
                            r = screenCC(r, grey);
                            g = screenCC(g, grey);
                            b = screenCC(b, grey);
                            break;
                        case OVERLAY:
                            r = overlayCC(r, grey);
                            g = overlayCC(g, grey);
                            b = overlayCC(b, grey);
                            break;
                        case DIFFERENCE:
                            r = Math.abs(r - grey);
                            g = Math.abs(g - grey);
                            b = Math.abs(b - grey);
                            break;
                        case NEGATION:
                            r = negate(r, grey);
                            g = negate(g, grey);
                            b = negate(b, grey);
                            break;
                    }
                }
                img.setRGB(x, y, composeRGB(rgb, r, g, b));
            }
        }
        return img;
    }

    /**
     * Every effect above keeps each channel within 0..255, so the shifted values never spill into
     * a neighbouring byte.
     */
    private static int composeRGB(int rgb, int r, int g, int b){
        return (rgb & KEEP_ALPHA_MASK) | (r<<16) | (g<<8) | b;
    }

    private static int getBlue(int backgroundRGB) {
        return backgroundRGB & 255;
    }

    private static int getGreen(int backgroundRGB) {
        return (backgroundRGB >> 8) & 255;
    }

    /**
     * The parameter name notwithstanding, these helpers unpack any packed pixel, not only the
     * background.
     */
    private static int getRed(int backgroundRGB) {
        return (backgroundRGB >> 16) & 255;
    }

    /**
     * Screen blend. For example, t = 100 with b = 128 gives 255 - 155*127/255 = 255 - 77 = 178.
     */
    private static int screenCC(int t, int b){
        return 255 - (255 - t) * (255 - b) / 255;
    }

    /**
     * The branch depends on the background grey, not the pixel. Both branches stay within 0..255,
     * e.g. t = 200 with b = 64 gives 25600/255 = 100.
     */
    private static int overlayCC(int t, int b){
        if (b < 128)
            return (2 * t * b / 255);
        else
            return (255 - 2 * (255 - t) * (255 - b) / 255);
    }

    /**
     * For example, t = 200 with b = 100 gives 255 - 45 = 210, and t = 50 with b = 50 gives 255 -
     * 155 = 100.
     */
    private static int negate(int t, int b){
        return 255 - Math.abs(255 - t - b);
    }

    /**
     * Near-maximum brightness (above 0.95) cannot be raised, so saturation is halved and
     * brightness set to 1 to whiten instead. Otherwise brightness is multiplied by 1.4 and capped,
     * e.g. 0.5 becomes 0.7 and 0.8 becomes 1.0. getHSBColor returns an opaque colour.
     */
    public static Color createHighlightColor(Color color) {
        float[] colorInHSB = Color.RGBtoHSB(color.getRed(), color.getGreen(), color.getBlue(), null);
        float hue = colorInHSB[0];
        float saturation = colorInHSB[1];
        float brightness = colorInHSB[2];

        boolean hasMaximumBrightness = brightness > 0.95;
        return hasMaximumBrightness ? Color.getHSBColor(hue, 0.5f * saturation, 1.0f) :
                Color.getHSBColor(hue, saturation, Math.min(1.0f, 1.4f * brightness));
    }

    /**
     * Out-of-range input returns 0. Below 240 the value is raised 20%, truncated and capped, e.g.
     * 100 gives 120 and 230 gives 276, capped to 255. From 240 to 255 it is lowered 20%, e.g. 250
     * gives 200.
     */
    public static int brighterOrDarker(int colorComponent){
        if (colorComponent < 0 || colorComponent > 255)
            return 0;
        if (colorComponent < 240){
            int color = (int) (colorComponent * 1.2);
            if (color > 255) return 255;
            return color;
        } else {
            return (int) (colorComponent * 0.8);
        }
    }
}
