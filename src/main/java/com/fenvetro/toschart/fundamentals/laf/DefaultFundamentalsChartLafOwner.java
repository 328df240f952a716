/*
 * Gathers the fundamentals chart's look-and-feel parts into one owner object. The constructor
 * builds each part once; all but the fundamentals colors are built from the current Swing
 * UIManager defaults. The getters then return those same instances on every call, so every caller
 * shares them.
 */
package com.fenvetro.toschart.fundamentals.laf;

import com.fenvetro.toschart.bubbles.laf.BubbleLaf;
import com.fenvetro.toschart.bubbles.laf.DefaultBubbleLaf;
import com.fenvetro.toschart.laf.BackgroundLookAndFeel;
import com.fenvetro.toschart.laf.DefaultBackgroundLookAndFeel;
import com.fenvetro.toschart.laf.DefaultFontLookAndFeel;
import com.fenvetro.toschart.laf.DefaultFontSizeConverter;
import com.fenvetro.toschart.laf.FontLookAndFeel;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.laf.FractionalPipsLookAndFeel;
import com.fenvetro.toschart.laf.YAxisLookAndFeel;
import com.fenvetro.toschart.xaxis.laf.DefaultXAxisLookAndFeel;
import com.fenvetro.toschart.xaxis.laf.XAxisLookAndFeel;
import com.fenvetro.toschart.yaxis.laf.DefaultYAxisLookAndFeel;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class DefaultFundamentalsChartLafOwner implements FundamentalsChartLafOwner {
    private final BackgroundLookAndFeel backgroundLookAndFeel;
    private final FontLookAndFeel fontLookAndFeel;
    private final FontSizeConverter fontSizeConverter;
    private final XAxisLookAndFeel xAxisLookAndFeel;
    private final YAxisLookAndFeel yAxisLookAndFeel;
    private final FundamentalsChartLaf fundamentalsChartLaf;
    private final BubbleLaf bubbleLaf;

    /**
     * The default parts that take UI defaults all share the one UIDefaults table fetched here.
     */
    public DefaultFundamentalsChartLafOwner() {
        UIDefaults uiDefaults = UIManager.getDefaults();
        backgroundLookAndFeel = new DefaultBackgroundLookAndFeel(uiDefaults);
        fontLookAndFeel = new DefaultFontLookAndFeel(uiDefaults);
        xAxisLookAndFeel = new DefaultXAxisLookAndFeel(uiDefaults);
        yAxisLookAndFeel = new DefaultYAxisLookAndFeel(uiDefaults);
        fontSizeConverter = new DefaultFontSizeConverter(uiDefaults);
        bubbleLaf = new DefaultBubbleLaf(uiDefaults);
        // Takes no UI defaults, so these colors stay fixed whatever the Swing look and feel.
        fundamentalsChartLaf = new DefaultFundamentalsChartLaf();
    }

    @Override
    public BackgroundLookAndFeel getBackgroundLookAndFeel() {
        return backgroundLookAndFeel;
    }

    @Override
    public FontLookAndFeel getFontLookAndFeel() {
        return fontLookAndFeel;
    }

    @Override
    public XAxisLookAndFeel getXAxisLookAndFeel() {
        return xAxisLookAndFeel;
    }

    @Override
    public YAxisLookAndFeel getYAxisLookAndFeel() {
        return yAxisLookAndFeel;
    }

    @Override
    public FontSizeConverter getFontSizeConverter() {
        return fontSizeConverter;
    }

    @Override
    public FractionalPipsLookAndFeel getFractionalPipsLookAndFeel() {
        // No fractional-pips look and feel is built here; callers of this getter receive null.
        return null;
    }

    @Override
    public FundamentalsChartLaf getFundamentalsChartLaf() {
        return fundamentalsChartLaf;
    }

    @Override
    public BubbleLaf getBubbleLaf() {
        return bubbleLaf;
    }
}
