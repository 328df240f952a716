/*
 * Holds a chart color in one of two forms: a fixed java.awt.Color, or a palette name plus an
 * index. getColor(PaletteLookAndFeel) resolves the palette form through the look and feel when
 * asked. A fixed-color instance keeps index -1 and palette null, while a palette instance keeps
 * color null, so color != null tells the two forms apart. Equality and hashCode use all three
 * fields, so instances behave consistently as map keys or set members.
 */
package com.fenvetro.toschart.regular.model;

import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.util.JsonColorAdapter;
import com.google.gson.annotations.JsonAdapter;

import java.awt.Color;

import org.jetbrains.annotations.NonNls;

/**
 * immutable
 */
public final class ChartColor implements PaletteBasedColor {
    private final String palette;
    private final int index;

    @JsonAdapter(JsonColorAdapter.class)
    private final Color color;

    public ChartColor(Color color) {
        this.color = color;
        // The value -1 marks a fixed color, and the palette constructor asserts index >= 0, so the
        // two forms never share an index.
        this.index = -1;
        this.palette = null;
    }

    /**
     * @param palette palette name
     * @param index  index in a palette
     */
    public ChartColor(String palette, int index) {
        assert index >= 0;
        this.palette = palette;
        this.index = index;
        this.color = null;
    }

    public int getIndex() {
        return index;
    }

    public Color getColor() {
        return color;
    }

    public String getPalette() {
        return palette;
    }

    @NonNls
    @Override
    public String toString() {
        if (color != null)
            return "ChartColor{" + "color=" + color + '}';
        return "ChartColor{" + "category=" + palette + ", index=" + index + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ChartColor)) {
            return false;
        }

        ChartColor that = (ChartColor) o;

        if (index != that.index) {
            return false;
        }
        if (color != null ? !color.equals(that.color) : that.color != null) {
            return false;
        }
        return palette != null ? palette.equals(that.palette) : that.palette == null;

    }

    @Override
    public int hashCode() {
        int result = palette != null ? palette.hashCode() : 0;
        result = 31 * result + index;
        result = 31 * result + (color != null ? color.hashCode() : 0);
        return result;
    }

    /**
     * A fixed color wins; otherwise the palette and index go to the look and feel, so palette "A"
     * with index 2 yields laf.getColor("A", 2).
     */
    @Override
    public Color getColor(PaletteLookAndFeel laf) {
        if (color != null) {
            return color;
        }
        return laf.getColor(palette, index);
    }
}
