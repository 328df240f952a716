/*
 * Holds an immutable font made of a name, a style and a size, validated on construction and
 * compared by value.
 */
package com.fenvetro.toschart.drawings.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

/**
 * Defines a font/text properties for drawings parameters.
 */
public class DrawingFont implements Serializable {
    /**
     * Serialization version 2; instances serialized under another value cannot be read back.
     */
    private static final long serialVersionUID = 2L;

    /**
     * Shared placeholder font; size 1 is the smallest size the constructor accepts.
     */
    public static final DrawingFont UNDEFINED_FONT = new DrawingFont("", Style.PLAIN, 1);

    public enum Style {
        /**
         * Gson writes these short codes instead of the constant names.
         */
        @SerializedName("P") PLAIN,
        @SerializedName("B") BOLD,
        @SerializedName("I") ITALIC,
        @SerializedName("BI") BOLD_ITALIC
    }

    private final String name;
    private final Style style;
    private final int size;

    /**
     * Creates the font with the specified name, style and size.
     *
     * @param name the font name
     * @param style the font style
     * @param size the font size
     */
    public DrawingFont(String name, Style style, int size) {
        // Null checks run before the size check, so a null name with size 0 throws
        // NullPointerException, not IllegalArgumentException. Sizes of 0 and below are rejected,
        // and 1 is accepted.
        this.name = Objects.requireNonNull(name);
        this.style = Objects.requireNonNull(style);
        if (size <= 0) {
            throw new IllegalArgumentException("size should be positive");
        }
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public Style getStyle() {
        return style;
    }

    public int getSize() {
        return size;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DrawingFont that = (DrawingFont) o;

        if (size != that.size) return false;
        // Name is compared by content and style by identity; hashCode combines the same three
        // fields.
        if (!name.equals(that.name)) return false;
        return style == that.style;
    }

    @Override
    public int hashCode() {
        int result = name.hashCode();
        result = 31 * result + style.hashCode();
        result = 31 * result + size;
        return result;
    }

    @Override
    public String toString() {
        return "DrawingFont{" +
            "name='" + name + '\'' +
            ", style=" + style +
            ", size=" + size +
            '}';
    }
}
