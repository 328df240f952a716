/*
 * Swing component that draws one chart pane from the painters and hooks supplied by a list of
 * mixins. The constructor gathers each mixin's background and foreground painters and orders them
 * by priority. render recomputes the X and Y axis converters from the current width and the
 * indicators' accumulated data, then runs the background painters on the given graphics.
 * paintComponent runs the foreground painters with the current crosshair point. Tooltips are
 * assembled from every mixin's HTML pieces, and the converters object is shared with the mixins,
 * the mouse controller, the factory and the mouse data.
 */
package com.fenvetro.toschart.subgraph;

import com.fenvetro.toschart.control.mousehandling.MouseData;
import com.fenvetro.toschart.core.BufferedPaintable;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.facade.HtmlPiece;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.ForegroundPainter;
import com.fenvetro.toschart.facade.painters.MutableXAxisConverter;
import com.fenvetro.toschart.facade.painters.MutableYAxisChoosingLogic;
import com.fenvetro.toschart.facade.painters.MutableYAxisConverter;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.view.ImageCache;
import com.fenvetro.toschart.yaxis.YDataAccumulator;
import com.fenvetro.util.Histogram;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ToolTipManager;

import org.jetbrains.annotations.NonNls;

public class Subgraph<I extends IndicatorModel, L> extends BufferedPaintable
{
    @NonNls
    public static final String COMPONENT_NAME = "Subgraph";
    /**
     * Passed to every ChartGraphics, both background and foreground, and closed in close.
     */
    private final ImageCache imageCache = new ImageCache();

    /**
     * Sorted by priority once in the constructor and unmodifiable afterwards; renderBackground
     * runs them in that order.
     */
    private final List<Prioritized<? extends BackgroundPainter<? super L>>> backgroundPainters;
    private final List<Prioritized<? extends ForegroundPainter<? super L>>> foregroundPainters;
    protected final SubgraphModel<I> model;
    protected final VisibleChartData visibleChartData;
    private final ChartData chartData;
    private final MutableXAxisConverter xAxisConverter;
    protected final MouseData mouseData;
    private final MutableYAxisChoosingLogic yAxisChoosingLogic;
    /**
     * The same list supplies painters, Y data, tooltips and hooks, and MouseController reads it
     * for drags and clicks.
     */
    protected final List<SubgraphMixin<I, L>> mixins;
    protected final L laf;
    /**
     * Wraps the same X converter and Y choosing logic instances held in the fields, so the values
     * set in calculateConverters reach everything that uses this object.
     */
    private final ConvertersAndFormatters converters;

    protected Subgraph(SubgraphModel<I> model, VisibleChartData visibleChartData,
                       ChartData chartData, MutableXAxisConverter xAxisConverter,
                       TimeAxisConverter timeAxisConverter,
                       MutableYAxisChoosingLogic yAxisChoosingLogic,
                       MouseData mouseData, List<SubgraphMixin<I, L>> mixins, L laf)
    {
        setName(COMPONENT_NAME);
        this.model = model;
        this.visibleChartData = visibleChartData;
        this.chartData = chartData;
        this.xAxisConverter = xAxisConverter;
        this.mouseData = mouseData;
        this.yAxisChoosingLogic = yAxisChoosingLogic;
        this.mixins = mixins;
        this.laf = laf;
        // Built before the painter loops because every mixin receives it when it creates its
        // painters.
        this.converters = new ConvertersAndFormatters(xAxisConverter, timeAxisConverter, yAxisChoosingLogic);
        final List<Prioritized<? extends BackgroundPainter<? super L>>> bg = new ArrayList<>();
        for (SubgraphMixin<I, L> mixin : mixins) {
            bg.addAll(mixin.createBufferLayerPainters(model, converters));
        }
        backgroundPainters = sort(bg);
        final List<Prioritized<? extends ForegroundPainter<? super L>>> fg = new ArrayList<>();
        for (SubgraphMixin<I, L> mixin : mixins) {
            fg.addAll(mixin.createQuickLayerPainters(model, converters));
        }
        foregroundPainters = sort(fg);
        setMinimumSize(new Dimension(1, 80));
        // Registration makes Swing call getToolTipText for this component; close undoes it.
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    /**
     * Sorts the given list in place and wraps it, so callers must pass a freshly built list that
     * they no longer modify.
     */
    private static <T> List<Prioritized<? extends T>> sort(List<Prioritized<? extends T>> bg) {
        bg.sort(Prioritized.COMPARATOR);
        return Collections.unmodifiableList(bg);
    }

    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        final ChartGraphics<L> chartGraphics =
                new ChartGraphics<>(getHeight(), getWidth(), g, this, laf, imageCache);
        long now = System.currentTimeMillis();
        // Computed once per paint so that every layer sees the same crosshair.
        CrosshairPoint crosshairPoint = mouseData.getCrosshairPoint(model);
        for (Prioritized<? extends ForegroundPainter<? super L>> layer : foregroundPainters) {
            long localNow = System.currentTimeMillis();
            ForegroundPainter<? super L> painter = layer.getValue();
            painter.paint(chartGraphics, visibleChartData, crosshairPoint);
            // Elapsed time for each painter is recorded under its class name, and the total for
            // all foreground layers is recorded below.
            Histogram.addValue("Subgraph foregroundPainter." + painter.getClass().getSimpleName(), System.currentTimeMillis() - localNow);
        }
        Histogram.addValue("Subgraph foregroundPainter.all", System.currentTimeMillis() - now);
    }

    public void render(Graphics2D g) {
        // Works on a copy so that state changed by painters does not leak into the caller's
        // Graphics; the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        // Must run before the mixin hooks and painters, since the converters depend on the current
        // width and data.
        calculateConverters();
        paintBorder(g2);
        for (SubgraphMixin<I, L> mixin : mixins) {
            // Each mixin gets a hook after the converters are set and before any background layer
            // paints.
            mixin.beforeBackgroundPaint(model, converters);
        }
        renderBackground(g2);
        g2.dispose();
    }

    // Groups indicators by their Y axis converter and resets each converter from the accumulated data
    private void calculateConverters() {
        TimeAxisConverter timeAxisConverter = this.converters.getTimeAxisConverter();
        // Shadows the converters field. Keys are compared by the converter's equals and hashCode,
        // so indicators sharing one axis are accumulated together; for example, three indicators
        // mapped to two converters cause two resets.
        final Map<MutableYAxisConverter, Set<I>> converters = new HashMap<>();
        // The width is set first so the X mapping matches the current component size.
        xAxisConverter.setPixelAmount(getWidth());
        for (I indicator : model.getIndicators()) {
            MutableYAxisConverter yConverter = yAxisChoosingLogic.createConverter(indicator, this);
            assert yConverter != null;
            Set<I> indicators = converters.get(yConverter);
            if (indicators == null)
                converters.put(yConverter, indicators = new HashSet<>());
            indicators.add(indicator);
        }
        for (Map.Entry<MutableYAxisConverter, Set<I>> entry : converters.entrySet()) {
            // A fresh accumulator for each converter group: every mixin adds its Y data for the
            // group's indicators, then the converter is reset from the result.
            final YDataAccumulator accumulator = new YDataAccumulator();
            for (SubgraphMixin<I, L> mixin : mixins) {
                mixin.fillYDataAccumulator(accumulator, entry.getValue(), visibleChartData,
                        chartData, timeAxisConverter, laf);
            }
            entry.getKey().reset(accumulator);
        }
    }

    protected void renderBackground(Graphics2D g) {
        ChartGraphics<L> chartGraphics = new ChartGraphics<>(getHeight(), getWidth(), g, this, laf, imageCache);
        long now = System.currentTimeMillis();
        for (Prioritized<? extends BackgroundPainter<? super L>> layer : backgroundPainters) {
            long localNow = System.currentTimeMillis();
            BackgroundPainter<? super L> painter = layer.getValue();
            painter.paint(chartGraphics, visibleChartData);
            Histogram.addValue("Subgraph backgroundPainter." + painter.getClass().getSimpleName(),
                    System.currentTimeMillis() - localNow);
        }
        Histogram.addValue("Subgraph backgroundPainter.all", System.currentTimeMillis() - now);
    }

    /**
     * Always reports ready; rendering waits on nothing.
     */
    public boolean isReadyForRendering() {
        return true;
    }

    /**
     * Unregisters tooltips and releases the image cache before the superclass close runs.
     */
    public void close() {
        ToolTipManager.sharedInstance().unregisterComponent(this);
        imageCache.close();
        super.close();
    }

    public String getToolTipText(MouseEvent e) {
        final Point point = e.getPoint();
        final List<HtmlPiece> htmlPieces = new ArrayList<>();
        for (SubgraphMixin<I, L> mixin : mixins) {
            htmlPieces.addAll(mixin.getTooltip(laf, model, point, visibleChartData, converters));
        }
        // Pieces from all mixins are folded into one tooltip text.
        return HtmlPiece.fullFold(htmlPieces);
    }

    /**
     * Package-private so that MouseController, SubgraphFactory and SubgraphMouseData use this
     * subgraph's own converters.
     */
    ConvertersAndFormatters getConverters() {
        return converters;
    }
}
