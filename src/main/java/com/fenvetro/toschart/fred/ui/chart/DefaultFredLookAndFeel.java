/*
 * Holds the look-and-feel parts a chart needs; each part is given once at construction and
 * returned unchanged by its getter. All fourteen fields are final, and no getter creates, copies
 * or combines anything, so every caller asking for the same part receives the same instance.
 */
package com.fenvetro.toschart.fred.ui.chart;

import com.fenvetro.toschart.crosshair.laf.CrosshairLookAndFeel;
import com.fenvetro.toschart.fred.ui.laf.FredPanelLaf;
import com.fenvetro.toschart.laf.BackgroundLookAndFeel;
import com.fenvetro.toschart.laf.ChartBorderFactory;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.laf.FontLookAndFeel;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.laf.FractionalPipsLookAndFeel;
import com.fenvetro.toschart.laf.SubgraphBorderLaf;
import com.fenvetro.toschart.laf.YAxisLookAndFeel;
import com.fenvetro.toschart.model.DataBoxLookAndFeel;
import com.fenvetro.toschart.regular.laf.PaletteLookAndFeel;
import com.fenvetro.toschart.xaxis.laf.XAxisLookAndFeel;
import com.fenvetro.toschart.zooming.laf.ZoomingLookAndFeel;

public class DefaultFredLookAndFeel implements FredLookAndFeel {
    private final XAxisLookAndFeel xAxisLookAndFeel;
    private final YAxisLookAndFeel yAxisLookAndFeel;
    private final ZoomingLookAndFeel zoomingLookAndFeel;
    private final CrosshairLookAndFeel crosshairLookAndFeel;
    private final PaletteLookAndFeel paletteLookAndFeel;
    private final FredPanelLaf fredLaf;
    private final FontLookAndFeel fontLookAndFeel;
    private final FontSizeConverter fontSizeConverter;
    private final ComponentFactory componentFactory;
    private final ChartBorderFactory chartBorderFactory;
    private final BackgroundLookAndFeel backgroundLookAndFeel;
    private final FractionalPipsLookAndFeel fractionalPipsLookAndFeel;
    private final DataBoxLookAndFeel dataBoxLookAndFeel;
    private final SubgraphBorderLaf subgraphBorderLaf;

    /**
     * Every parameter has a distinct type, so passing the arguments in the wrong order fails to
     * compile instead of wiring one part into another's slot. Arguments are stored as given
     * without null checks, so a null argument is handed back by the matching getter.
     */
    public DefaultFredLookAndFeel(
            XAxisLookAndFeel xAxisLookAndFeel,
            YAxisLookAndFeel yAxisLookAndFeel,
            ZoomingLookAndFeel zoomingLookAndFeel,
            CrosshairLookAndFeel crosshairLookAndFeel,
            PaletteLookAndFeel paletteLookAndFeel,
            FredPanelLaf fredLaf,
            FontLookAndFeel fontLookAndFeel,
            FontSizeConverter fontSizeConverter,
            ComponentFactory componentFactory,
            ChartBorderFactory chartBorderFactory,
            BackgroundLookAndFeel backgroundLookAndFeel,
            FractionalPipsLookAndFeel fractionalPipsLookAndFeel,
            DataBoxLookAndFeel dataBoxLookAndFeel,
            SubgraphBorderLaf subgraphBorderLaf) {
        this.xAxisLookAndFeel = xAxisLookAndFeel;
        this.yAxisLookAndFeel = yAxisLookAndFeel;
        this.zoomingLookAndFeel = zoomingLookAndFeel;
        this.crosshairLookAndFeel = crosshairLookAndFeel;
        this.paletteLookAndFeel = paletteLookAndFeel;
        this.fredLaf = fredLaf;
        this.fontLookAndFeel = fontLookAndFeel;
        this.fontSizeConverter = fontSizeConverter;
        this.componentFactory = componentFactory;
        this.chartBorderFactory = chartBorderFactory;
        this.backgroundLookAndFeel = backgroundLookAndFeel;
        this.fractionalPipsLookAndFeel = fractionalPipsLookAndFeel;
        this.dataBoxLookAndFeel = dataBoxLookAndFeel;
        this.subgraphBorderLaf = subgraphBorderLaf;
    }

    @Override
    public CrosshairLookAndFeel getCrosshairLookAndFeel() {
        return crosshairLookAndFeel;
    }

    @Override
    public FredPanelLaf getFredLaf() {
        return fredLaf;
    }

    @Override
    public BackgroundLookAndFeel getBackgroundLookAndFeel() {
        return backgroundLookAndFeel;
    }

    @Override
    public ChartBorderFactory getBorderFactory() {
        return chartBorderFactory;
    }

    @Override
    public ComponentFactory getComponentFactory() {
        return componentFactory;
    }

    @Override
    public FontLookAndFeel getFontLookAndFeel() {
        return fontLookAndFeel;
    }

    @Override
    public FontSizeConverter getFontSizeConverter() {
        return fontSizeConverter;
    }

    @Override
    public PaletteLookAndFeel getPaletteLookAndFeel() {
        return paletteLookAndFeel;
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
    public FractionalPipsLookAndFeel getFractionalPipsLookAndFeel() {
        return fractionalPipsLookAndFeel;
    }

    @Override
    public ZoomingLookAndFeel getZoomingLookAndFeel() {
        return zoomingLookAndFeel;
    }

    @Override
    public DataBoxLookAndFeel getDataBoxLookAndFeel() {
        return dataBoxLookAndFeel;
    }

    @Override
    public SubgraphBorderLaf getSubgraphBorderLaf() {
        return subgraphBorderLaf;
    }

}
