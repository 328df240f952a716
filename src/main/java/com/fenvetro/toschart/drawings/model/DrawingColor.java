package com.fenvetro.toschart.drawings.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

/**
 * Defines a color value for drawings.
 */
public class DrawingColor implements Serializable {

    /**
     * Marks a color given by explicit value rather than by palette index.
     */
    public static final int NOT_DEFINED_INDEX = -1;
    public static final DrawingColorPalette DEFAULT_PALETTE = DrawingColorPalette.SIMPLE;

    /**
     * The default colors are plain indexed colors; equality with them depends only on index and
     * palette.
     */
    private static final int DEFAULT_LINE_COLOR_INDEX = 10000;

    private static final int DEFAULT_FILL_COLOR_INDEX = 10001;

    private static final long serialVersionUID = 1L;

    /** The color number in the palette ({@link #NOT_DEFINED_INDEX} if the color is given explicitly) */
    @SerializedName("idx")
    private final int index;

    /** The explicit color value (null if the color is given by index) */
    private final Color color;

    /** This argument represents the color palette, this is a value from the DrawingColorPalette (may be undefined) */
    @SerializedName("p")
    private final DrawingColorPalette palette;

    /**
     * Creates drawing color from the specified color.
     */
    public DrawingColor(Color color) {
        // An explicit color has no palette and index NOT_DEFINED_INDEX, so it never equals an
        // indexed color.
        this(NOT_DEFINED_INDEX, null, Objects.requireNonNull(color));
    }

    /**
     * Creates drawing color from specified index using default {@link #DEFAULT_PALETTE palette}.
     */
    public DrawingColor(int index) {
        // Unlike the two-argument form, the index is not checked here, so the default indices and
        // any other value pass through unchanged.
        this(index, DEFAULT_PALETTE, null);
    }

    /**
     * Creates drawing color from index and palette.
     */
    public DrawingColor(int index, DrawingColorPalette palette) {
        // The palette is not null-checked; a null palette is kept and compared as null.
        this(checkIndex(index), palette, null);
    }

    private DrawingColor(int index, DrawingColorPalette palette, Color color) {
        this.index = index;
        this.palette = palette;
        this.color = color;
    }

    private static int checkIndex(int index) {
        if (index < 0) {
            throw new IllegalArgumentException("index should be positive or equals to 0");
        }
        return index;
    }

    /**
     * Creates default line color for the drawing.
     */
    public static DrawingColor createDefaultLineColor() {
        return new DrawingColor(DEFAULT_LINE_COLOR_INDEX);
    }

    /**
     * Creates default fill color for the drawing.
     */
    public static DrawingColor createDefaultFillColor() {
        return new DrawingColor(DEFAULT_FILL_COLOR_INDEX);
    }

    public int getIndex() {
        return index;
    }

    public Color getColor() {
        return color;
    }

    public DrawingColorPalette getPalette() {
        return palette;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DrawingColor that = (DrawingColor) o;

        if (index != that.index) return false;
        if (!Objects.equals(color, that.color)) return false;
        return palette == that.palette;
    }

    @Override
    public int hashCode() {
        int result = index;
        result = 31 * result + (color != null ? color.hashCode() : 0);
        result = 31 * result + (palette != null ? palette.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DrawingColor{" +
            "index=" + index +
            ", palette=" + palette +
            ", color=" + color +
            '}';
    }
    
    /**
     * Defines color represented in RGB with alpha channel.
     */
    public static class Color implements Serializable {
        private static final long serialVersionUID = 1L;

        /** The 24-31 bits are the alpha value, 16-23 red, 8-15 green, 0-7 blue */
        @SerializedName("v")
        int value;

        public Color(int r, int g, int b, int alpha) {
            verifyValue(r, "red");
            verifyValue(g, "green");
            verifyValue(b, "blue");
            verifyValue(alpha, "alpha");
            // Each channel is masked to 8 bits. Example: r=255, g=128, b=0, alpha=255 gives
            // 0xFFFF8000, which is negative as an int.
            value = ((alpha & 0xff) << 24) |
                ((r & 0xff) << 16) |
                ((g & 0xff) << 8) |
                ((b & 0xff));
        }

        private static void verifyValue(int value, String valueName) {
            // Bounds are inclusive: 0 and 255 pass, -1 and 256 throw.
            if (value >= 0 && value <= 255) {
                return;
            }
            throw new IllegalArgumentException(valueName + " should be in the range (0-255)");
        }

        /**
         * @return alpha ranged from 0 to 255.
         */
        public int getAlpha() {
            // The & 255 removes the sign bits that >> copies in: for 0xFFFF8000, >> 24 gives -1
            // and the mask turns it into 255.
            return ((getRGB() >> 24) & 255);
        }

        /**
         * @return R component ranged from 0 to 255.
         */
        public int getR() {
            return ((getRGB() >> 16) & 255);
        }

        /**
         * @return G component ranged from 0 to 255.
         */
        public int getG() {
            return ((getRGB() >> 8) & 255);
        }

        /**
         * @return B component ranged from 0 to 255.
         */
        public int getB() {
            return ((getRGB()) & 255);
        }

        /**
         * Returns {@code int} encoded of 32 bit color value from alpha, R, G and B components.
         *
         * @return 32 bit encoded {@code int} representation of color.
         */
        public int getRGB() {
            return value;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Color color = (Color) o;

            return value == color.value;
        }

        @Override
        public int hashCode() {
            // The packed value differs for every color, so it serves directly as the hash.
            return value;
        }

        @Override
        public String toString() {
            return "Color{" +
                "r=" + getR() +
                ", g=" + getG() +
                ", b=" + getB() +
                ", alpha=" + getAlpha() +
                '}';
        }
    }
}
