/*
 * Picks the Y formatter for a subgraph by ignoring the subgraph model and always asking the
 * converters for getYFormatter(null).
 */
package com.fenvetro.toschart.yaxis;

import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.yaxis.api.YAxisFormatterLogic;

public class DefaultYAxisFormatterLogic<I extends IndicatorModel> implements YAxisFormatterLogic<I> {

    @Override
    public ChartFormatter chooseFormatter(final SubgraphModel<I> subgraphModel, final ConvertersAndFormatters converters) {
        return converters.getYFormatter(null);
    }

}
