/*
 * Draws the crosshair highlight for thinkscript studies, but only in the subgraph that holds the
 * crosshair. The public paint asks the IndicatorFilter for highlightable indicators and walks them
 * twice. The first pass covers every base-symbol indicator that shows a hloc other than LINE or
 * AREA. The second covers the other indicators in list order until one is hit. For each candidate,
 * the private paint checks visibility and isMouseOver. It then builds a PaintLambda that calls
 * paintForeground with the crosshair point and hands it, with the converters and painters held
 * here, to StudyBackgroundPainter.paintStudy.
 */
package com.fenvetro.toschart.thinkscript.painter;

import com.fenvetro.toschart.base.painter.DataSequencePainter;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.ForegroundPainter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.laf.PaletteColorConverter;
import com.fenvetro.toschart.regular.model.hloc.ChartHlocStyle;
import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;
import com.fenvetro.toschart.regular.painter.hloc.HlocPaintersByType;
import com.fenvetro.toschart.regular.painter.hloc.RegularHlocPainter;
import com.fenvetro.toschart.thinkscript.IndicatorFilter;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.CloudModel;
import com.fenvetro.toschart.thinkscript.model.OrderModel;
import com.fenvetro.toschart.thinkscript.model.PaintingStyle;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUISettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;
import com.fenvetro.toschart.thinkscript.painter.cloud.CloudPainter;
import com.fenvetro.toschart.thinkscript.painter.plot.PlotPaintersByStyles;
import com.fenvetro.toschart.thinkscript.runtime.ThinkscriptPlotRuntimeUtil;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;

import java.awt.geom.Point2D;
import java.util.Map;

import org.jetbrains.annotations.NonNls;

public class StudyForegroundPainter<L extends ToschartThinkScriptLafOwner> implements ForegroundPainter<L> {
    /**
     * Built once from the palette color converter and shared by all instances; isMouseOver looks
     * up hloc painters here by style, not in the hlocPainters field.
     */
    private static final Map<ChartHlocStyle, RegularHlocPainter<PaletteBasedColor, ToschartThinkScriptLafOwner>>
        HLOC_PAINTER_MAP = HlocPaintersByType.create(
        PaletteColorConverter.converter());

    private final IndicatorFilter indicatorFilter;
    /**
     * Passed on to paintStudy and shown by toString.
     */
    private final ThinkscriptPaintingType type;
    private final ConvertersAndFormatters converters;
    /**
     * Handed unchanged to paintStudy for drawing; hit-testing in isMouseOver does not use it.
     */
    private final Map<ChartHlocStyle, RegularHlocPainter<PaletteBasedColor, L>> hlocPainters;
    private final DataSequencePainter<ToschartThinkScriptLafOwner, OrderModel> orderPainter;
    private final PlotPaintersByStyles plotPainters;


    public StudyForegroundPainter(ThinkscriptPaintingType type, IndicatorFilter indicatorFilter,
            ConvertersAndFormatters converters,
            Map<ChartHlocStyle, RegularHlocPainter<PaletteBasedColor, L>> hlocPainters,
            DataSequencePainter<ToschartThinkScriptLafOwner, OrderModel> orderPainter,
            PlotPaintersByStyles plotPainters) {
        this.type = type;
        this.indicatorFilter = indicatorFilter;
        this.converters = converters;
        this.hlocPainters = hlocPainters;
        this.orderPainter = orderPainter;
        this.plotPainters = plotPainters;
    }

    @Override
    public void paint(ChartGraphics<? extends L> chartGraphics, VisibleChartData visibleData,
            CrosshairPoint crosshairPoint) {
        // A crosshair outside the current subgraph leaves nothing to highlight here.
        if (crosshairPoint.getLocation() != CrosshairPoint.Location.IN_CURRENT_SUBGRAPH) {
            return;
        }
        Point2D point = crosshairPoint.toPoint();

        ReadOnlyList<ThinkscriptIndicatorModel> highlightableIndicators = indicatorFilter
            .filterHighlightableIndicators(visibleData);

        // search first in base symbol indicators
        for (ThinkscriptIndicatorModel indicator : highlightableIndicators) {
            if (indicator.getType() != IndicatorType.SYMBOL) {
                continue;
            }

            // Example: a symbol indicator with a CANDLE hloc is painted at its first such hloc,
            // and the break keeps a second candle hloc from painting it again. One with only LINE
            // or AREA hlocs is skipped here and, being SYMBOL, in the next loop too. The boolean
            // result is ignored, so every qualifying symbol indicator gets a try.
            for (RegularHlocModel<?> hloc : indicator.getUiSettings().getHlocs()) {
                if (hloc.getType() != ChartHlocStyle.LINE && hloc.getType() != ChartHlocStyle.AREA) {
                    paint(chartGraphics, visibleData, point, indicator);
                    break;
                }
            }
        }

        // now search in not base symbol indicators in right order (first to last)
        for (ThinkscriptIndicatorModel indicator : highlightableIndicators) {
            // Only the first non-symbol indicator that is visible and under the point is painted;
            // later ones stay unhighlighted even if they are also hovered.
            if (indicator.getType() != IndicatorType.SYMBOL &&
                    paint(chartGraphics, visibleData, point, indicator)) {
                break;
            }
        }
    }

    /**
     * Returns true only when the indicator was painted, which lets the second loop of the public
     * paint stop; hidden or unhovered indicators return false with nothing drawn.
     */
    private boolean paint(final ChartGraphics<? extends L> chartGraphics, final VisibleChartData visibleData, Point2D point,
            ThinkscriptIndicatorModel indicatorModel) {
        ThinkscriptIndicatorUISettings uiSettings = indicatorModel.getUiSettings();


        if (uiSettings.isHidden()) {
            return false;
        }
        if (!isMouseOver(visibleData, point, indicatorModel, uiSettings, chartGraphics.getLookAndFeel())) {
            return false;
        }

        final XAxisConverter xConverter = converters.getXConverter();
        final Point2D finalPoint = point;
        // Binds the graphics, visible data, x converter and crosshair point, so the caller
        // supplies only painter, model, y converter and formatter, and each painter given to it is
        // asked for its foreground at that point.
        ThinkscriptPaintingType.PaintLambda<L> paintLambda = new ThinkscriptPaintingType.PaintLambda<L>() {
            @Override
            public <T> void paint(DataSequencePainter<? super L, T> painter, T model, YAxisConverter yConverter,
                    ChartFormatter formatter) {
                painter.paintForeground(chartGraphics, model, visibleData, xConverter, yConverter, formatter, finalPoint);
            }
        };

        StudyBackgroundPainter.paintStudy(indicatorModel, type, converters, paintLambda, hlocPainters,
                orderPainter, visibleData, plotPainters);
        return true;
    }

    /**
     * Checks whether the point is over any visible plot, hloc, cloud or order of the indicator.
     */
    public boolean isMouseOver(VisibleChartData visibleData, Point2D point, ThinkscriptIndicatorModel model,
            ThinkscriptIndicatorUISettings uiSettings, L laf) {
        YAxisConverter yAxisConverter = converters.getYConverter(model);
        ChartFormatter formatter = converters.getYFormatter(model);
        XAxisConverter xAxisConverter = converters.getXConverter();

        for (ThinkscriptPlotModel plotModel : uiSettings.getPlots()) {
            // Plots hidden for the current visible data cannot be hit.
            if (ThinkscriptPlotRuntimeUtil.isHidden(plotModel, visibleData)) {
                continue;
            }
            PaintingStyle style = plotModel.getPaintingSettings().getPaintingStyle();
            if (plotPainters.getPainter(style)
                .isMouseOver(point, plotModel, visibleData, xAxisConverter, yAxisConverter, formatter, laf)) {
                return true;
            }
        }

        for (RegularHlocModel<PaletteBasedColor> hlocModel : uiSettings.getHlocs()) {
            // The static map is typed for ToschartThinkScriptLafOwner; the raw-type double cast
            // retypes the painter to L so it accepts laf, and generic erasure means nothing is
            // checked at runtime.
            @SuppressWarnings("unchecked") RegularHlocPainter<PaletteBasedColor, L> hlocPainter =
                (RegularHlocPainter<PaletteBasedColor, L>) (RegularHlocPainter) HLOC_PAINTER_MAP.get(hlocModel.getType());

            if (hlocPainter.isMouseOver(point, hlocModel, visibleData, xAxisConverter, yAxisConverter, formatter, laf)) {
                return true;
            }
        }

        for (CloudModel cloudModel : uiSettings.getClouds()) {
            if (CloudPainter.INSTANCE.isMouseOver(point, cloudModel, visibleData, xAxisConverter, yAxisConverter, formatter,
                    laf)) {
                return true;
            }
        }

        for (OrderModel orderModel : uiSettings.getOrders()) {
            if (orderPainter.isMouseOver(point, orderModel, visibleData, xAxisConverter, yAxisConverter, formatter,
                    laf)) {
                return true;
            }
        }

        return false;

    }


    @NonNls
    @Override
    public String toString() {
        return "StudyForegroundPainter{" +
            "type=" + type +
            '}';
    }
}
