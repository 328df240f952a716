/*
 * Adapts a bubble painter to the chart's foreground and background painting hooks. Both hooks work
 * on a private copy of the graphics in the same order: set a bold small font, compute bubbles with
 * that font's metrics, remove vertical overlaps, paint, and dispose the copy. The foreground hook
 * draws only when the crosshair is at one of the configured locations.
 */
package com.fenvetro.toschart.facade.painters.painter;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.ForegroundPainter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.laf.FontLafOwner;
import com.fenvetro.toschart.laf.FontScale;
import com.fenvetro.toschart.laf.FontSizeConverterOwner;
import com.fenvetro.toschart.laf.FontStyle;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Paints the bubbles of the wrapped painter, in the foreground for the given crosshair locations and in the background.
 */
public class BubblePainterWrapper<V, L extends FontLafOwner & FontSizeConverterOwner> implements
    ForegroundPainter<L>, BackgroundPainter<L> {

    private final AbstractBubblePainter<V, L> bubblePainter;
    private final ConvertersAndFormatters converters;
    /**
     * Duplicates collapse; if no locations are given, the foreground hook never draws.
     */
    private final Set<CrosshairPoint.Location> locations;

    public BubblePainterWrapper(AbstractBubblePainter<V, L> bubblePainter,
                                ConvertersAndFormatters converters,
                                CrosshairPoint.Location ...locations)
    {
        this.bubblePainter = bubblePainter;
        this.converters = converters;
        this.locations = Stream.of(locations).collect(Collectors.toSet());
    }

    @Override
    public void paint(ChartGraphics<? extends L> chartGraphics, VisibleChartData visibleData, CrosshairPoint crosshairPoint) {
        if (!locations.contains(crosshairPoint.getLocation())) {
            return;
        }
        L laf = chartGraphics.getLookAndFeel();
        Graphics2D g2 = createGraphics(chartGraphics, laf);
        // The metrics come from the same font the text is drawn with, so measured bubble widths
        // match the rendered labels.
        FontMetrics fm = g2.getFontMetrics(g2.getFont());

        AbstractBubblePainter.BubbleSizes params =  new AbstractBubblePainter.BubbleSizes(laf.getFontSizeConverter());

        List<Bubble<V>> bubbles = bubblePainter.calculateBubbles(converters, visibleData, crosshairPoint, fm, params, laf);
        // This must run before painting because it rewrites each bubble's rectangle.
        AbstractBubblePainter.avoidOverlapping(params, bubbles);
        bubblePainter.paintBubbles(g2, fm,  params, bubbles);
        // Releasing the copy keeps its font and color changes off the chart's own graphics object.
        g2.dispose();
    }

    @Override
    public void paint(ChartGraphics<? extends L> chartGraphics, VisibleChartData visibleData) {
        L laf = chartGraphics.getLookAndFeel();
        Graphics2D g2 = createGraphics(chartGraphics, laf);
        FontMetrics fm = g2.getFontMetrics(g2.getFont());

        AbstractBubblePainter.BubbleSizes params =  new AbstractBubblePainter.BubbleSizes(laf.getFontSizeConverter());

        // This uses the variant without a crosshair; the base implementation returns an empty
        // list, so the background shows nothing unless the wrapped painter overrides it.
        List<Bubble<V>> bubbles = bubblePainter.calculateBubbles(converters, visibleData, fm, params, laf);
        AbstractBubblePainter.avoidOverlapping(params, bubbles);
        bubblePainter.paintBubbles(g2, fm,  params, bubbles);
        g2.dispose();
    }

    private Graphics2D createGraphics(ChartGraphics<? extends L> chartGraphics, L laf) {
        // A copy is taken so the antialiasing and font set here stay local to this painter.
        Graphics2D g2 = (Graphics2D) chartGraphics.getGraphics().create();
        GraphicsUtils.enableAntialiasing(g2);
        g2.setFont(laf.getFontLookAndFeel().getFont(FontStyle.BOLD, FontScale.SMALL));
        return g2;
    }


}
