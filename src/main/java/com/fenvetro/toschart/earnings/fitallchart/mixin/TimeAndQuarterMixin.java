/*
 * Supplies the quarter or time label painters for a fit-all subgraph, chosen by the special type
 * of its first fit-all indicator. Stock price subgraphs get the quarter painter in the buffer
 * layer and the quarter highlight in the quick layer, estimate subgraphs get the time painter and
 * time highlight, and every other type gets no painters. Each painter is a method reference on
 * TimeAndQuarterPainter wrapped in a one-element set with a fixed priority.
 */
package com.fenvetro.toschart.earnings.fitallchart.mixin;

import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.earnings.fitallchart.indicator.FitAllChartIndicator;
import com.fenvetro.toschart.earnings.fitallchart.indicator.FitAllChartIndicatorType;
import com.fenvetro.toschart.earnings.fitallchart.laf.FitAllChartLookAndFeel;
import com.fenvetro.toschart.earnings.fitallchart.painter.TimeAndQuarterPainter;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.ForegroundPainter;

import java.util.Collections;
import java.util.Set;

public class TimeAndQuarterMixin extends SubgraphMixin<IndicatorModel, FitAllChartLookAndFeel> {

    /**
     * Fixed priorities for the label painters; each layer returns at most one painter.
     */
    private static final int BG_PRIORITY = 1300;

    private static final int FG_PRIORITY = 5000;

    @Override
    public Set<Prioritized<? extends BackgroundPainter<? super FitAllChartLookAndFeel>>> createBufferLayerPainters(SubgraphModel<IndicatorModel> model, ConvertersAndFormatters converters) {
        FitAllChartIndicatorType type = getFitAllChartIndicatorType(model);
        // Volatility and every other type fall to default, and a subgraph without a fit-all
        // indicator is treated as VOLATILITY, so it also gets an empty set.
        switch (type) {
            case STOCK_PRICE:
                // The cast gives the method reference a target type so that wrap can infer P.
                return wrap(BG_PRIORITY, (BackgroundPainter<FitAllChartLookAndFeel>) TimeAndQuarterPainter::paintQuarter);
            case ESTIMATE:
                return wrap(BG_PRIORITY, (BackgroundPainter<FitAllChartLookAndFeel>) TimeAndQuarterPainter::paintTime);
            default:
                return Collections.emptySet();
        }
    }

    @Override
    public Set<Prioritized<? extends ForegroundPainter<? super FitAllChartLookAndFeel>>> createQuickLayerPainters(SubgraphModel<IndicatorModel> model, ConvertersAndFormatters converters) {
        FitAllChartIndicatorType type = getFitAllChartIndicatorType(model);
        switch (type) {
            case STOCK_PRICE:
                return wrap(FG_PRIORITY, (ForegroundPainter<FitAllChartLookAndFeel>) TimeAndQuarterPainter::highlightQuarter);
            case ESTIMATE:
                return wrap(FG_PRIORITY, (ForegroundPainter<FitAllChartLookAndFeel>) TimeAndQuarterPainter::highlightTime);
            default:
                return Collections.emptySet();
        }
    }

    /**
     * Collections.singleton returns an immutable set, so callers cannot add to it.
     */
    private static <P> Set<Prioritized<? extends P>> wrap(int priority, P painter) {
        return Collections.singleton(Prioritized.create(priority, painter));
    }

    /**
     * When no fit-all indicator exists, or its special type is null, Optional.map yields empty and
     * VOLATILITY is returned, so the switches above never receive null.
     */
    private static FitAllChartIndicatorType getFitAllChartIndicatorType(SubgraphModel<IndicatorModel> model) {
        return model.getIndicatorsByClass(FitAllChartIndicator.class)
                .stream()
                .findFirst()
                .map(FitAllChartIndicator::getSpecialType)
                .orElse(FitAllChartIndicatorType.VOLATILITY);
    }

}
