/*
 * Builds the chart view for the fit-all earnings chart, where the Y-axis padding and value labels
 * of each subgraph depend on the type of its first FitAllChartIndicator. The constructor hands the
 * base ChartView a FitAllContainerFactory, which stacks subgraphs with FitAllLayout, and turns a
 * font-relative text block size into a fixed pixel offset. createYAxisChoosingLogic picks the
 * extra top or bottom padding for that type. It also takes the matching value formatter from
 * FitAllValueFormatProvider and wraps it, with a timestamp formatter, in a ChartFormatter that
 * only formats and never parses.
 */
package com.fenvetro.toschart.earnings.fitallchart.view;

import com.fenvetro.toschart.base.SimpleYAxisChoosingLogic;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.warnings.WarningsStorage;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.earnings.fitallchart.indicator.FitAllChartIndicator;
import com.fenvetro.toschart.earnings.fitallchart.indicator.FitAllChartIndicatorType;
import com.fenvetro.toschart.earnings.fitallchart.laf.FitAllChartLookAndFeel;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.MutableYAxisChoosingLogic;
import com.fenvetro.toschart.facade.painters.TimeFormatter;
import com.fenvetro.toschart.laf.FontSizeConverterOwner;
import com.fenvetro.toschart.model.Value;
import com.fenvetro.toschart.subgraph.SubgraphFactory;
import com.fenvetro.toschart.ticksize.CurrentTickSize;
import com.fenvetro.toschart.view.ChartView;

import java.util.List;
import java.util.function.DoubleFunction;

@SuppressWarnings("InstanceOfConcreteClass")
public class FitAllChartView extends ChartView<IndicatorModel, FitAllChartLookAndFeel> {
    /**
     * Height reserved for a text block, in font-size units rather than pixels; the constructor
     * converts it through the FontSizeConverter.
     */
    private static final float TEXT_BLOCK_SIZE = 2.7f;

    private final TimeFormatter timeFormatter;
    private final CurrentTickSize currentTickSize;
    private final FitAllValueFormatProvider fitAllValueFormatProvider;

    private final int textBlockOffset;

    public FitAllChartView(
            SubgraphFactory<IndicatorModel, ?, FitAllChartLookAndFeel> subgraphFactory,
            WarningsStorage warningsStorage,
            List<WholeComponentMixin<FitAllChartLookAndFeel>> lookAndFeelManagers,
            CurrentTickSize currentTickSize,
            FitAllValueFormatProvider fitAllValueFormatProvider,
            FontSizeConverterOwner converterOwner
    ) {
        super(
                subgraphFactory,
                new FitAllContainerFactory(converterOwner.getFontSizeConverter()),
                warningsStorage,
                lookAndFeelManagers
        );

        this.currentTickSize = currentTickSize;
        this.fitAllValueFormatProvider = fitAllValueFormatProvider;

        // Converted once and stored as a final pixel count, so every Y-axis logic built later uses
        // this same offset.
        textBlockOffset = converterOwner.getFontSizeConverter().convertFontSizeToPixels(TEXT_BLOCK_SIZE);
        // Timestamps are shown as the plain decimal digits of the long value, with no date or time
        // formatting.
        timeFormatter = Long::toString;
    }

    @Override
    protected MutableYAxisChoosingLogic createYAxisChoosingLogic(SubgraphModel<IndicatorModel> subgraphModel) {
        // Both offsets start from the base class default, and at most one of them is enlarged
        // below.
        int topOffset = DEFAULT_OFFSET;
        int bottomOffset = DEFAULT_OFFSET;
        // Only the first FitAllChartIndicator in the subgraph decides the type. A subgraph without
        // one is treated as VOLATILITY, which gets no extra padding and the percentage formatter.
        FitAllChartIndicatorType type = subgraphModel.getIndicatorsByClass(FitAllChartIndicator.class).stream()
                .findFirst()
                .map(FitAllChartIndicator::getSpecialType)
                .orElse(FitAllChartIndicatorType.VOLATILITY);

        // STOCK_PRICE reserves room above the plot and ESTIMATE below it; every other type keeps
        // both default offsets. For example, if textBlockOffset converts to 30 px, a STOCK_PRICE
        // subgraph gets a top offset of DEFAULT_OFFSET + 30 and an unchanged bottom offset.
        switch (type) {
            case STOCK_PRICE:
                topOffset += textBlockOffset;
                break;
            case ESTIMATE:
                bottomOffset += textBlockOffset;
                break;
        }

        return new SimpleYAxisChoosingLogic(
                subgraphModel,
                currentTickSize,
                new FitAllChartFormatter(timeFormatter, fitAllValueFormatProvider.getFormatter(type)),
                topOffset, bottomOffset
        );
    }

    /**
     * Adapts a time formatter and a per-type DoubleFunction to the ChartFormatter interface that
     * SimpleYAxisChoosingLogic consumes.
     */
    private static class FitAllChartFormatter implements ChartFormatter {
        private final TimeFormatter timeFormatter;
        private final DoubleFunction<String> valueFormatter;

        private FitAllChartFormatter(TimeFormatter timeFormatter, DoubleFunction<String> valueFormatter) {
            this.timeFormatter = timeFormatter;
            this.valueFormatter = valueFormatter;
        }

        @Override
        public String formatTime(long timestamp) {
            return timeFormatter.formatTime(timestamp);
        }

        @Override
        public Value formatValue(double value) {
            // The formatted string is wrapped with Value.withoutPips, so axis labels carry no pip
            // part.
            return Value.withoutPips(valueFormatter.apply(value));
        }

        @Override
        public String formatBoolean(double v) {
            // Boolean formatting and value parsing are unsupported for this chart and throw, so
            // any Y-axis path that calls them fails at runtime.
            throw new UnsupportedOperationException("Not supported in EC chart");
        }

        @Override
        public double parseValue(String value) {
            throw new UnsupportedOperationException("Not supported in EC chart");
        }
    }

}
