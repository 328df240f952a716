/*
 * Supplies the default styling for the earnings compare chart by holding one delegate for each
 * styling area and returning it from the matching getter. The no-argument constructor builds every
 * delegate from fixed background and palette colors and from the Swing UIDefaults table. The other
 * constructor accepts any set of delegates, so callers can replace single areas. Nothing changes
 * after construction, and no getter builds a new object.
 */
package com.fenvetro.toschart.earnings.comparechart.laf;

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
import com.fenvetro.toschart.xaxis.laf.DefaultXAxisLookAndFeel;
import com.fenvetro.toschart.xaxis.laf.XAxisLookAndFeel;
import com.fenvetro.toschart.yaxis.laf.DefaultYAxisLookAndFeel;
import com.fenvetro.toschart.zooming.laf.DefaultZoomingLaf;
import com.fenvetro.toschart.zooming.laf.ZoomingLookAndFeel;

import java.awt.Color;

import javax.swing.UIManager;

public class DefaultEccLookAndFeel implements EccLookAndFeel {

    /**
     * Each field is set once by the constructor and returned unchanged by its getter; no argument
     * is checked for null, so a null delegate shows up only when a caller uses that getter's
     * result.
     */
    private final BackgroundLookAndFeel backgroundLaf;
    private final FontLookAndFeel fontLaf;
    private final ZoomingLookAndFeel zoomingLaf;
    private final CrosshairLookAndFeel crosshairLaf;
    private final YAxisLookAndFeel yAxisLaf;
    private final XAxisLookAndFeel xAxisLaf;
    private final FractionalPipsLookAndFeel fractionalPipsLaf;
    private final PaletteLookAndFeel paletteLookAndFeel;
    private final ComponentFactory componentFactory;
    private final HighlightSubgraphLaf highlightSubgraphLaf;
    private final FontSizeConverter fontSizeConverter;

    /**
     * Builds the standard delegates: a fixed background color, a palette built by
     * EarningsPaletteUtil from two fixed colors, and the font, crosshair, axis, fractional pips
     * and font size delegates, each given the UIDefaults table that UIManager.getDefaults()
     * returns while this runs.
     */
    public DefaultEccLookAndFeel() {
        this(
            new DefaultBackgroundLookAndFeel(new Color(0x16, 0x16, 0x16)),
            new DefaultFontLookAndFeel(UIManager.getDefaults()),
            new DefaultZoomingLaf(),
            new DefaultCrosshairLookAndFeel(UIManager.getDefaults()),
            new DefaultYAxisLookAndFeel(UIManager.getDefaults()),
            new DefaultXAxisLookAndFeel(UIManager.getDefaults()),
            new DefaultFractionalPipsLookAndFeel(UIManager.getDefaults()),
            EarningsPaletteUtil.buildPaletteLaf(new Color(0x1E, 0x1E, 0x1E), new Color(0x32, 0x32, 0x32)),
            new DefaultComponentFactory(),
            new DefaultHighlightSubgraphLaf(),
            new DefaultFontSizeConverter(UIManager.getDefaults()));
    }

    /**
     * Stores the given delegates as they are, with no copying or defaults, so each getter returns
     * exactly the object passed here.
     */
    public DefaultEccLookAndFeel(
            BackgroundLookAndFeel backgroundLaf,
            FontLookAndFeel fontLaf,
            ZoomingLookAndFeel zoomingLaf,
            CrosshairLookAndFeel crosshairLaf,
            YAxisLookAndFeel yAxisLaf,
            XAxisLookAndFeel xAxisLaf,
            FractionalPipsLookAndFeel fractionalPipsLaf,
            PaletteLookAndFeel paletteLookAndFeel,
            ComponentFactory componentFactory,
            HighlightSubgraphLaf highlightSubgraphLaf,
            FontSizeConverter fontSizeConverter
    ) {
        this.backgroundLaf = backgroundLaf;
        this.fontLaf = fontLaf;
        this.zoomingLaf = zoomingLaf;
        this.crosshairLaf = crosshairLaf;
        this.yAxisLaf = yAxisLaf;
        this.xAxisLaf = xAxisLaf;
        this.fractionalPipsLaf = fractionalPipsLaf;
        this.paletteLookAndFeel = paletteLookAndFeel;
        this.componentFactory = componentFactory;
        this.highlightSubgraphLaf = highlightSubgraphLaf;
        this.fontSizeConverter = fontSizeConverter;
    }

    @Override
    public FontLookAndFeel getFontLookAndFeel() {
        return fontLaf;
    }

    @Override
    public ComponentFactory getComponentFactory() {
        return componentFactory;
    }

    @Override
    public ZoomingLookAndFeel getZoomingLookAndFeel() {
        return zoomingLaf;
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
    public FractionalPipsLookAndFeel getFractionalPipsLookAndFeel() {
        return fractionalPipsLaf;
    }

    @Override
    public YAxisLookAndFeel getYAxisLookAndFeel() {
        return yAxisLaf;
    }

    @Override
    public XAxisLookAndFeel getXAxisLookAndFeel() {
        return xAxisLaf;
    }

    @Override
    public PaletteLookAndFeel getPaletteLookAndFeel() {
        return paletteLookAndFeel;
    }

    @Override
    public HighlightSubgraphLaf getHighlightSubgraphLaf() {
        return highlightSubgraphLaf;
    }

    @Override
    public FontSizeConverter getFontSizeConverter() {
        return fontSizeConverter;
    }
}
