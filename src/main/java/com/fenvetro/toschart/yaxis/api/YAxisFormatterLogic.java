/*
 * Chooses the ChartFormatter for a subgraph's y-axis values from the subgraph and its converters
 * and formatters.
 */
package com.fenvetro.toschart.yaxis.api;

import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;

public interface YAxisFormatterLogic<I extends IndicatorModel> {

    ChartFormatter chooseFormatter(SubgraphModel<I> subgraphModel, ConvertersAndFormatters convertersAndFormatters);
}
