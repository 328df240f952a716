/*
 * Paints every seasonality indicator in the subgraph: for each one, the average line if present,
 * then each year's line, with the current year drawn by a painter that adds the end dot. Y
 * conversion depends on percentage mode. With it off, every plot uses the indicator's base
 * converter. With it on, each plot gets a wrapper that maps its values through PercentageUtils
 * using the plot's own zero level and the current year's zero level. A fresh YConverterMapper is
 * built per indicator on every paint and computes the current-year zero level once, in its
 * constructor.
 */
package com.fenvetro.toschart.seasonality.painter;

import com.fenvetro.toschart.base.painter.DataSequencePainter;
import com.fenvetro.toschart.base.painter.PainterMultiplexor;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.laf.PaletteColorConverter;
import com.fenvetro.toschart.regular.laf.PaletteLafOwner;
import com.fenvetro.toschart.regular.model.RegularPlotModel;
import com.fenvetro.toschart.seasonality.PercentageUtils;
import com.fenvetro.toschart.seasonality.model.SeasonalityIndicatorModel;
import com.fenvetro.toschart.seasonality.model.SeasonalityMixinModel;
import com.fenvetro.toschart.seasonality.model.SeasonalityPlotModel;
import com.fenvetro.toschart.seasonality.model.SeasonalityPlotPaintingSettings;
import com.fenvetro.toschart.thinkscript.painter.plot.SimpleLinePainter;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;

import java.util.Arrays;

public class SeasonalityPainter implements BackgroundPainter<PaletteLafOwner> {

    /**
     * Plain line painter used for the average plot and for past years.
     */
    public static final DataSequencePainter<PaletteLafOwner, RegularPlotModel<PaletteBasedColor, SeasonalityPlotPaintingSettings>> LINE_PAINTER =
        new SimpleLinePainter<>(PaletteColorConverter.converter());
    /**
     * Combined painter for the current year's plot: the line plus the end dot.
     */
    public static final DataSequencePainter<PaletteLafOwner, RegularPlotModel<PaletteBasedColor, SeasonalityPlotPaintingSettings>> CURRENT_YEAR_PAINTER =
        new PainterMultiplexor<>(Arrays.asList(
                LINE_PAINTER,
                CurrentYearSeasonalityPainter.INSTANCE
        ));

    private final SubgraphModel<SeasonalityIndicatorModel> subgraphModel;
    private final ConvertersAndFormatters converters;
    private final SeasonalityMixinModel mixinModel;
    private final ChartData data;

    public SeasonalityPainter(
        SubgraphModel<SeasonalityIndicatorModel> subgraphModel,
        ConvertersAndFormatters converters,
        SeasonalityMixinModel mixinModel,
        ChartData data
    ) {
        this.subgraphModel = subgraphModel;
        this.converters = converters;
        this.mixinModel = mixinModel;
        this.data = data;
    }

    @Override
    public void paint(ChartGraphics<? extends PaletteLafOwner> graphics, VisibleChartData visibleData) {
        ReadOnlyList<SeasonalityIndicatorModel> indicators = subgraphModel.getIndicators();
        XAxisConverter xConverter = converters.getXConverter();

        for (SeasonalityIndicatorModel model : indicators) {
            // Formatter and converter mapping are taken per indicator, since each indicator has
            // its own Y converter.
            ChartFormatter formatter = converters.getYFormatter(model);
            YConverterMapper yConverterMapper = new YConverterMapper(model);

            RegularPlotModel<PaletteBasedColor, SeasonalityPlotPaintingSettings> averagePlot = model.getAveragePlot();
            // The average plot is optional and is drawn before the yearly lines.
            if (averagePlot != null) {
                LINE_PAINTER.paintBackground(
                    graphics,
                    averagePlot,
                    visibleData,
                    xConverter,
                    yConverterMapper.getConverter(averagePlot),
                    formatter
                );
            }

            // Year offset 0 selects the current-year painter; every negative offset gets the plain
            // line.
            for (SeasonalityPlotModel plotModel : model.getSeasonalityPlots()) {
                DataSequencePainter<PaletteLafOwner, RegularPlotModel<PaletteBasedColor, SeasonalityPlotPaintingSettings>> linePainter =
                    plotModel.getYearOffset() == 0 ? CURRENT_YEAR_PAINTER : LINE_PAINTER;

                linePainter.paintBackground(
                    graphics,
                    plotModel,
                    visibleData,
                    xConverter,
                    yConverterMapper.getConverter(plotModel),
                    formatter
                );
            }
        }
    }

    /**
     * Y converter wrapper that maps a plot's values into the base converter's value space through
     * PercentageUtils before converting to pixels, and maps back when converting pixels to values.
     * Pixel height passes through unchanged.
     */
    private static class PercentageYAxisConverterWrapper implements YAxisConverter {
        private final YAxisConverter converter;
        private final double zeroLevel;
        private final double currentYearZeroLevel;

        private PercentageYAxisConverterWrapper(
            YAxisConverter converter,
            double zeroLevel,
            double currentYearZeroLevel
        ) {
            this.converter = converter;
            this.zeroLevel = zeroLevel;
            this.currentYearZeroLevel = currentYearZeroLevel;
        }

        @Override
        public double convertCoordinateToValue(double pixel) {
            // This is the inverse of convertValueToCoordinate: pixel to base value, then to this
            // plot's value, so reading the axis at a pixel matches how the plot was drawn.
            double currentYearValue = converter.convertCoordinateToValue(pixel);
            return PercentageUtils.convertFromCurrentYearValue(currentYearValue, zeroLevel, currentYearZeroLevel);
        }

        @Override
        public double convertValueToCoordinate(double value) {
            double currentYearValue = PercentageUtils.convertToCurrentYearValue(value, zeroLevel, currentYearZeroLevel);
            return converter.convertValueToCoordinate(currentYearValue);
        }

        @Override
        public int getPixelHeight() {
            return converter.getPixelHeight();
        }
    }

    private class YConverterMapper {
        private final YAxisConverter baseConverter;
        /**
         * Stays NaN when the indicator has no plot with offset 0, and the wrappers then receive
         * NaN as the current-year level.
         */
        private double currentYearZeroLevel = Double.NaN;

        public YConverterMapper(SeasonalityIndicatorModel model) {
            baseConverter = converters.getYConverter(model);

            // Only the first plot with offset 0 is used.
            for (SeasonalityPlotModel plotModel : model.getSeasonalityPlots()) {
                if (plotModel.getYearOffset() == 0) {
                    currentYearZeroLevel = PercentageUtils.calculateZeroLevelValue(data, plotModel);
                    break;
                }
            }
        }

        public YAxisConverter getConverter(RegularPlotModel<?, ?> plotModel) {
            // The mode is read on each call, so toggling it takes effect on the next paint.
            if (mixinModel.isPercentageMode()) {
                return wrapBaseConverter(plotModel);
            } else {
                return baseConverter;
            }
        }

        private YAxisConverter wrapBaseConverter(RegularPlotModel<?, ?> plotModel) {
            // The zero level is recomputed for each plot on every paint from the whole ChartData
            // passed to the painter.
            double zeroLevelValue = PercentageUtils.calculateZeroLevelValue(data, plotModel);
            return new PercentageYAxisConverterWrapper(baseConverter, zeroLevelValue, currentYearZeroLevel);
        }
    }
}
