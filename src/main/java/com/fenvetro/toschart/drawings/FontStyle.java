package com.fenvetro.toschart.drawings;

import com.fenvetro.tos.thinkscript.data.CustomColor;

import java.awt.Font;

/**
 * Font and color of a drawing's text. The undefined style (no font) stands for "use the chart's
 * default"; a bean, so saved charts keep the color and font.
 */
public class FontStyle {

    private CustomColor color;
    private Font font;

    /**
     * Makes the undefined style.
     */
    public FontStyle() {
    }

    public FontStyle(CustomColor color, Font font) {
        this.color = color;
        this.font = font;
    }

    public static FontStyle createUndefinedFontStyle() {
        return new FontStyle();
    }

    public boolean isUndefined() {
        return font == null;
    }

    public CustomColor getColor() {
        return color;
    }

    public void setColor(CustomColor color) {
        this.color = color;
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FontStyle that = (FontStyle) o;
        return (color != null ? color.equals(that.color) : that.color == null)
                && (font != null ? font.equals(that.font) : that.font == null);
    }

    @Override
    public int hashCode() {
        int result = color != null ? color.hashCode() : 0;
        return 31 * result + (font != null ? font.hashCode() : 0);
    }
}
