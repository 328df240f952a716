/*
 * Supplies the fixed look-and-feel for the simple chart. The font, x-axis, y-axis and font-size
 * converter objects are built once per instance from the Swing UI defaults table read at
 * construction, while every color is a constant. The background is black and text is gray, and the
 * initial price line reuses the text color, so the two always match.
 */
package com.fenvetro.toschart.simplechart.laf;

import com.fenvetro.toschart.laf.BackgroundLookAndFeel;
import com.fenvetro.toschart.laf.DefaultFontLookAndFeel;
import com.fenvetro.toschart.laf.DefaultFontSizeConverter;
import com.fenvetro.toschart.laf.FontLookAndFeel;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.laf.FractionalPipsLookAndFeel;
import com.fenvetro.toschart.laf.YAxisLookAndFeel;
import com.fenvetro.toschart.xaxis.laf.DefaultXAxisLookAndFeel;
import com.fenvetro.toschart.xaxis.laf.XAxisLookAndFeel;
import com.fenvetro.toschart.yaxis.laf.DefaultYAxisLookAndFeel;

import java.awt.Color;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

/**
 * Default implementation of the {@link SimpleChartLaf}.
 * Uses to draw the simple chart.
 */
public class DefaultSimpleChartLaf implements SimpleChartLaf {
    /**
     * Read once when the instance is created and handed to each of the four helper objects below,
     * so they all draw from this one defaults table.
     */
    private final UIDefaults defaults = UIManager.getDefaults();
    private final FontLookAndFeel fontLaf = new DefaultFontLookAndFeel(defaults);
    private final XAxisLookAndFeel xAxisLaf = new DefaultXAxisLookAndFeel(defaults);
    private final YAxisLookAndFeel yAxisLaf = new DefaultYAxisLookAndFeel(defaults);
    private final FontSizeConverter converter = new DefaultFontSizeConverter(defaults);

    @Override
    public FontLookAndFeel getFontLookAndFeel() {
        return fontLaf;
    }

    @Override
    public BackgroundLookAndFeel getBackgroundLookAndFeel() {
        // A new lambda is returned on each call; it always yields black.
        return () -> Color.black;
    }

    @Override
    public FractionalPipsLookAndFeel getFractionalPipsLookAndFeel() {
        return null;
    }

    @Override
    public XAxisLookAndFeel getXAxisLookAndFeel() {
        return xAxisLaf;
    }

    @Override
    public YAxisLookAndFeel getYAxisLookAndFeel() {
        return yAxisLaf;
    }

    @Override
    public FontSizeConverter getFontSizeConverter() {
        return converter;
    }

    @Override
    public Color getTextColor() {
        return Color.GRAY;
    }

    @Override
    public Color getInitialPriceLineColor() {
        return getTextColor();
    }

}
