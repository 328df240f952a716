/*
 * Supplies the FitAll chart styling as a set of delegate look-and-feel objects, either passed in
 * or built by the no-argument constructor from Swing UIManager defaults and fixed dark colors. It
 * adds three constant label and bubble colors. Each getter returns the stored delegate or constant
 * unchanged, so one instance hands the same objects to every caller. Delegates are not
 * null-checked, so a null passed to the full constructor comes back as null from its getter.
 */
package com.fenvetro.toschart.earnings.fitallchart.laf;

import com.fenvetro.toschart.crosshair.laf.CrosshairLookAndFeel;
import com.fenvetro.toschart.crosshair.laf.DefaultCrosshairLookAndFeel;
import com.fenvetro.toschart.earnings.common.laf.EarningsPaletteUtil;
import com.fenvetro.toschart.laf.BackgroundLookAndFeel;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.laf.DefaultBackgroundLookAndFeel;
import com.fenvetro.toschart.laf.DefaultComponentFactory;
import com.fenvetro.toschart.laf.DefaultFontLookAndFeel;
import com.fenvetro.toschart.laf.DefaultFontSizeConverter;
import com.fenvetro.toschart.laf.DefaultHighlightSubgraphLaf;
import com.fenvetro.toschart.laf.FontLookAndFeel;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.laf.FractionalPipsLookAndFeel;
import com.fenvetro.toschart.laf.HighlightSubgraphLaf;
import com.fenvetro.toschart.laf.YAxisLookAndFeel;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.widgets.DefaultFractionalPipsLookAndFeel;
import com.fenvetro.toschart.yaxis.laf.DefaultYAxisLookAndFeel;

import java.awt.Color;

import javax.swing.UIManager;

public class DefaultFitAllChartLookAndFeel implements FitAllChartLookAndFeel {
    /**
     * Delegates behind the inherited owner interfaces; they are final, so an instance's styling
     * objects stay the same after construction.
     */
    private final BackgroundLookAndFeel backgroundLaf;
    private final CrosshairLookAndFeel crosshairLaf;
    private final PaletteLookAndFeel paletteLookAndFeel;
    private final YAxisLookAndFeel yAxisLookAndFeel;
    private final FractionalPipsLookAndFeel fractionalPipsLaf;
    private final FontLookAndFeel fontLaf;
    private final ComponentFactory componentFactory;
    private final HighlightSubgraphLaf highlightSubgraphLaf;
    private final FontSizeConverter fontSizeConverter;

    /**
     * These colors are not constructor parameters, so both constructors yield the same
     * quarter-label and bubble colors for every instance.
     */
    private static final Color QUARTER_BG_COLOR = Color.GRAY;
    private static final Color QUARTER_FG_COLOR = Color.WHITE;
    private static final Color HLOC_BUBBLE_BG_COLOR = Color.GRAY;

    /**
     * Builds the default dark theme from a near-black background and a palette made from two dark
     * grays via EarningsPaletteUtil. The crosshair, y-axis, pips, font and font-size delegates are
     * all read from the current UIManager defaults. The look and feel installed before this call
     * therefore shapes them.
     */
    public DefaultFitAllChartLookAndFeel() {
        this(
            new DefaultBackgroundLookAndFeel(new Color(22, 22, 22)),
            new DefaultCrosshairLookAndFeel(UIManager.getDefaults()),
            EarningsPaletteUtil.buildPaletteLaf(
                new Color(30, 30, 30),
                new Color(50, 50, 50)
            ),
            new DefaultYAxisLookAndFeel(UIManager.getDefaults()),
            new DefaultFractionalPipsLookAndFeel(UIManager.getDefaults()),
            new DefaultFontLookAndFeel(UIManager.getDefaults()),
            new DefaultComponentFactory(),
            new DefaultHighlightSubgraphLaf(),
            new DefaultFontSizeConverter(UIManager.getDefaults())
        );
    }

    /**
     * Stores every delegate as given, with no copying or checks. This lets a caller replace any
     * single part of the theme while supplying the rest.
     */
    public DefaultFitAllChartLookAndFeel(BackgroundLookAndFeel backgroundLaf, CrosshairLookAndFeel crosshairLaf,
                                         PaletteLookAndFeel paletteLookAndFeel, YAxisLookAndFeel yAxisLookAndFeel,
                                         FractionalPipsLookAndFeel fractionalPipsLaf,
                                         FontLookAndFeel fontLaf, ComponentFactory componentFactory,
                                         HighlightSubgraphLaf highlightSubgraphLaf,
                                         FontSizeConverter fontSizeConverter) {
        this.backgroundLaf = backgroundLaf;
        this.crosshairLaf = crosshairLaf;
        this.paletteLookAndFeel = paletteLookAndFeel;
        this.yAxisLookAndFeel = yAxisLookAndFeel;
        this.fractionalPipsLaf = fractionalPipsLaf;
        this.fontLaf = fontLaf;
        this.componentFactory = componentFactory;
        this.highlightSubgraphLaf = highlightSubgraphLaf;
        this.fontSizeConverter = fontSizeConverter;
    }

    @Override
    public ComponentFactory getComponentFactory() {
        return componentFactory;
    }

    @Override
    public BackgroundLookAndFeel getBackgroundLookAndFeel() {
        return backgroundLaf;
    }

    @Override
    public CrosshairLookAndFeel getCrosshairLookAndFeel() {
        return crosshairLaf;
    }

    @Override
    public PaletteLookAndFeel getPaletteLookAndFeel() {
        return paletteLookAndFeel;
    }

    @Override
    public YAxisLookAndFeel getYAxisLookAndFeel() {
        return yAxisLookAndFeel;
    }

    @Override
    public FontLookAndFeel getFontLookAndFeel() {
        return fontLaf;
    }

    @Override
    public FractionalPipsLookAndFeel getFractionalPipsLookAndFeel() {
        return fractionalPipsLaf;
    }

    @Override
    public HighlightSubgraphLaf getHighlightSubgraphLaf() {
        return highlightSubgraphLaf;
    }

    @Override
    public FontSizeConverter getFontSizeConverter() {
        return fontSizeConverter;
    }

    @Override
    public Color getTimeAndQuarterBgColor() {
        return QUARTER_BG_COLOR;
    }

    @Override
    public Color getTimeAndQuarterFgColor() {
        return QUARTER_FG_COLOR;
    }

    /**
     * Uses the same gray as the quarter label background, so bubbles and quarter labels share one
     * fill.
     */
    @Override
    public Color getHlocBubbleBackgroundColor() {
        return HLOC_BUBBLE_BG_COLOR;
    }
}
