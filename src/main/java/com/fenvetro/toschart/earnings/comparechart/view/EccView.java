/*
 * Builds a chart view whose subgraphs are laid out with equal sizes, and gives each subgraph its
 * own y-axis choosing logic. For every subgraph it reads the data type of the first
 * EccIndicatorModel and wraps that type's value formatting, together with the view's time
 * formatter, in a private formatter. That formatter, the view's tick size and DEFAULT_OFFSET then
 * go to SimpleYAxisChoosingLogic. The tick size and time formatter given to the constructor are
 * shared by the axis logic of every subgraph.
 */
package com.fenvetro.toschart.earnings.comparechart.view;

import com.fenvetro.toschart.base.SimpleYAxisChoosingLogic;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.warnings.WarningsStorage;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.earnings.comparechart.indicator.EccIndicatorModel;
import com.fenvetro.toschart.earnings.comparechart.laf.EccLookAndFeel;
import com.fenvetro.toschart.earnings.comparechart.model.DataType;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.MutableYAxisChoosingLogic;
import com.fenvetro.toschart.facade.painters.TimeFormatter;
import com.fenvetro.toschart.model.Value;
import com.fenvetro.toschart.subgraph.SubgraphFactory;
import com.fenvetro.toschart.ticksize.CurrentTickSize;
import com.fenvetro.toschart.view.ChartView;
import com.fenvetro.toschart.view.container.PredefinedSubgraphsContainerFactories;

import java.util.List;
import java.util.function.DoubleFunction;

/**
 * Chart view with equally sized subgraphs. Each subgraph's y-axis labels use the format of its own
 * data type.
 */
public class EccView extends ChartView<IndicatorModel, EccLookAndFeel> {
    /**
     * Holds the same instance for the lifetime of the view and hands it to every axis logic that
     * createYAxisChoosingLogic builds.
     */
    private final CurrentTickSize currentTickSize;
    private final TimeFormatter timeFormatter;

    public EccView(SubgraphFactory<IndicatorModel, ?, EccLookAndFeel> subgraphFactory,
                   WarningsStorage warningsStorage,
                   List<WholeComponentMixin<EccLookAndFeel>> wholeComponentMixins,
                   CurrentTickSize currentTickSize, TimeFormatter timeFormatter) {
        // The container factory is fixed to EQUALLY_SIZED here, so callers cannot choose a
        // different subgraph layout for this view.
        super(subgraphFactory, PredefinedSubgraphsContainerFactories.EQUALLY_SIZED, warningsStorage, wholeComponentMixins);
        this.currentTickSize = currentTickSize;
        this.timeFormatter = timeFormatter;
    }

    @Override
    protected MutableYAxisChoosingLogic createYAxisChoosingLogic(SubgraphModel<IndicatorModel> subgraphModel) {
        // Requires at least one EccIndicatorModel in the subgraph. Only the first one's data type
        // decides the label format.
        EccIndicatorModel eccIndicatorModel = subgraphModel.getIndicatorsByClass(EccIndicatorModel.class).get(0);
        // The data type is read once, when the axis logic is created, so the formatter keeps this
        // type from then on.
        DataType dataType = eccIndicatorModel.getDataType();

        // The method reference is bound to this subgraph's dataType, so each subgraph gets a
        // formatter that formats values by its own type.
        final EccFormatter eccFormatter = new EccFormatter(timeFormatter, dataType::formatValue);
        return new SimpleYAxisChoosingLogic(subgraphModel, currentTickSize, eccFormatter, DEFAULT_OFFSET);
    }

    /**
     * Axis formatter. Times go through the given TimeFormatter, and values go through the data
     * type's formatter with no pips.
     */
    private static class EccFormatter implements ChartFormatter {
        /**
         * Shared with the enclosing view, so time labels look the same in every subgraph.
         */
        private final TimeFormatter timeFormatter;
        private final DoubleFunction<String> valueFormatter;

        private EccFormatter(TimeFormatter timeFormatter, DoubleFunction<String> valueFormatter) {
            this.timeFormatter = timeFormatter;
            this.valueFormatter = valueFormatter;
        }

        @Override
        public String formatTime(long timeValue) {
            // Passes the time straight through, so time labels do not depend on the data type.
            return timeFormatter.formatTime(timeValue);
        }

        @Override
        public Value formatValue(double price) {
            // The data type's text is wrapped as a Value with no pips part, so no digits of the
            // label are marked as pips.
            return Value.withoutPips(valueFormatter.apply(price));
        }

        /**
         * Boolean formatting and text parsing are not supported. Any call to either throws
         * UnsupportedOperationException.
         */
        @Override
        public String formatBoolean(double price) {
            throw new UnsupportedOperationException("Not supported in EC chart");
        }

        @Override
        public double parseValue(String text) {
            throw new UnsupportedOperationException("Not supported in EC chart");
        }
    }
}
