/*
 * Supplies the sparkline's look-and-feel: a font and a font-size converter built from the Swing UI
 * defaults captured when the instance is created, plus constant colors. The last-price dot is
 * yellow, the initial price line gray and the background black.
 */
package com.fenvetro.toschart.simplechart.laf;

import com.fenvetro.toschart.laf.BackgroundLookAndFeel;
import com.fenvetro.toschart.laf.DefaultFontLookAndFeel;
import com.fenvetro.toschart.laf.DefaultFontSizeConverter;
import com.fenvetro.toschart.laf.FontLookAndFeel;
import com.fenvetro.toschart.laf.FontSizeConverter;

import java.awt.Color;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class DefaultSparklineLaf implements SparklineLaf {

    private final UIDefaults defaults = UIManager.getDefaults();
    private final FontSizeConverter converter = new DefaultFontSizeConverter(defaults);
    private final FontLookAndFeel fontLaf = new DefaultFontLookAndFeel(defaults);

    @Override
    public FontSizeConverter getFontSizeConverter() {
        return converter;
    }

    @Override
    public FontLookAndFeel getFontLookAndFeel() {
        return fontLaf;
    }

    @Override
    public Color getLastPriceDotColor() {
        return Color.YELLOW;
    }

    @Override
    public Color getInitialPriceLineColor() {
        return Color.GRAY;
    }

    @Override
    public BackgroundLookAndFeel getBackgroundLookAndFeel() {
        // Each call returns a new lambda that always yields black, the same background as the
        // simple chart.
        return () -> Color.black;
    }

}
