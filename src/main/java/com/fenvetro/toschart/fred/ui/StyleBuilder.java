/*
 * Builds one CSS rule string for a given tag. It starts from the look and feel's font family, font
 * size and text colour, with zero margins, regular weight and no text decoration. The chainable
 * setters replace single properties, and build fills them into a fixed template, so build can be
 * called again after further changes.
 */
package com.fenvetro.toschart.fred.ui;

import com.fenvetro.toschart.fred.ui.laf.FredPanelLafOwner;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.widgets.popup.WebUtils;

import java.awt.Color;
import java.util.Locale;
import java.util.Objects;

import org.jetbrains.annotations.NonNls;

/**
 * Builder for css style.
 */
class StyleBuilder {
    @NonNls
    private static final String TAG_FORMAT = "%s {font-family: %s; font-weight: %s; font-size: %d; color: %s; margin-top: %dpx; " +
            " margin-left: %dpx; margin-bottom: %dpx; margin-right: %dpx; text-decoration: %s}";
    private final String tag;
    private int top;
    private int left;
    private int bottom;
    private int right;
    private int fontSize;
    @NonNls
    private String fontWeight = "regular";
    private String fontColor;
    @NonNls
    private String textDecoration = "none";
    private final String fontFamily;
    private final FontSizeConverter converter;

    public StyleBuilder(FredPanelLafOwner lafOwner, @NonNls String tag) {
        this.tag = Objects.requireNonNull(tag);
        Objects.requireNonNull(lafOwner);
        this.converter = lafOwner.getFontSizeConverter();
        this.fontColor = WebUtils.colorToHexString(lafOwner.getFredLaf().getTextColor());
        this.fontFamily = lafOwner.getFontLookAndFeel().getFont().getFamily();
        // Unlike fontSize(float), this default takes the font's size as it is, without passing it
        // through the converter.
        this.fontSize = lafOwner.getFontLookAndFeel().getFont().getSize();
    }

    /**
     * The arguments are font-relative sizes; each is converted to whole pixels for the px margins
     * in the template.
     */
    StyleBuilder margins(float top, float left, float bottom, float right) {
        this.top = converter.convertFontSizeToPixels(top);
        this.left = converter.convertFontSizeToPixels(left);
        this.bottom = converter.convertFontSizeToPixels(bottom);
        this.right = converter.convertFontSizeToPixels(right);
        return this;
    }

    StyleBuilder fontWeight(String fontWeight) {
        this.fontWeight = fontWeight;
        return this;
    }

    StyleBuilder fontSize(float fontSize) {
        this.fontSize = converter.convertFontSizeToPixels(fontSize);
        return this;
    }

    StyleBuilder fontColor(Color color) {
        this.fontColor = WebUtils.colorToHexString(color);
        return this;
    }

    StyleBuilder textDecoration(@NonNls String textDecoration) {
        this.textDecoration = textDecoration;
        return this;
    }

    String build() {
        // Locale.US keeps number formatting independent of the default locale.
        return String.format(Locale.US, TAG_FORMAT, tag, fontFamily, fontWeight, fontSize, fontColor, top, left, bottom, right, textDecoration);
    }
}
