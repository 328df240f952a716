/*
 * Paints each indicator of a subgraph as a line or area series, picking for each model a shared
 * painter keyed on that model's current style. The same choice is exposed statically for filling
 * Y-axis data, so range calculation matches drawing. The two painters are created once in a static
 * map and reused by every instance.
 */
package com.fenvetro.toschart.fred.chart.painters;

import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.fred.chart.model.FredHlocModel;
import com.fenvetro.toschart.fred.chart.model.FredIndicatorModel;
import com.fenvetro.toschart.fred.ui.chart.FredLookAndFeel;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.model.hloc.ChartHlocStyle;
import com.fenvetro.toschart.regular.painter.hloc.HlocPainter;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.util.EnumMap;
import java.util.Map;

public class FredPlotPainter implements BackgroundPainter<FredLookAndFeel> {
    /**
     * EnumMap keyed by style with entries only for LINE and AREA, so every other style has no
     * painter.
     */
    private static final Map<ChartHlocStyle, HlocPainter<ChartColor, FredLookAndFeel, FredHlocModel>> PAINTER_MAP = new EnumMap<>(ChartHlocStyle.class);

    static {
        PAINTER_MAP.put(ChartHlocStyle.LINE, new FredLinePainter());
        PAINTER_MAP.put(ChartHlocStyle.AREA, new FredAreaPainter());
    }

    private final SubgraphModel<FredIndicatorModel> subgraphModel;
    private final ConvertersAndFormatters converters;

    public FredPlotPainter(SubgraphModel<FredIndicatorModel> subgraphModel, ConvertersAndFormatters converters) {
        this.subgraphModel = subgraphModel;
        this.converters = converters;
    }

    @Override
    public void paint(ChartGraphics<? extends FredLookAndFeel> chartGraphics, VisibleChartData visibleData) {
        // The X converter is fetched once for all indicators, while the Y converter and formatter
        // are requested per indicator.
        XAxisConverter xConverter = converters.getXConverter();
        for (FredIndicatorModel indicator : subgraphModel.getIndicators()) {
            YAxisConverter yConverter = converters.getYConverter(indicator);
            ChartFormatter yFormatter = converters.getYFormatter(indicator);

            FredHlocModel hlocModel = indicator.getHlocModel();
            // The style is read at paint time through the model's supplier, so a style change
            // takes effect on the next paint without rebuilding this painter.
            HlocPainter<ChartColor, FredLookAndFeel, FredHlocModel> hlocPainter = choosePainter(hlocModel);
            hlocPainter.paintBackground(chartGraphics, hlocModel, visibleData, xConverter, yConverter, yFormatter);
        }
    }

    /**
     * Applies the same painter choice as paint, so Y data is gathered the way the series is drawn,
     * and it throws for an unsupported style just as paint does.
     */
    public static void fillYDataAccumulator(YDataAccumulator result,
                                            FredHlocModel hlocModel,
                                            VisibleChartData visibleChartData,
                                            TimeAxisConverter timeAxisConverter,
                                            FredLookAndFeel lafOwner)
    {
        HlocPainter<ChartColor, FredLookAndFeel, FredHlocModel> hlocPainter = choosePainter(hlocModel);
        hlocPainter.fillYDataAccumulator(result, hlocModel, visibleChartData, timeAxisConverter, lafOwner);
    }

    private static HlocPainter<ChartColor, FredLookAndFeel, FredHlocModel> choosePainter(FredHlocModel model) {
        ChartHlocStyle hlocStyle = model.getHlocStyle();
        HlocPainter<ChartColor, FredLookAndFeel, FredHlocModel> hlocPainter = PAINTER_MAP.get(hlocStyle);
        // A missing entry means the style has no painter here, and failing with the style in the
        // message points to it directly instead of a later null dereference.
        if (hlocPainter == null) {
            throw new IllegalStateException("Unexpected FRED hloc style: " + hlocStyle);
        }

        return hlocPainter;
    }
}
