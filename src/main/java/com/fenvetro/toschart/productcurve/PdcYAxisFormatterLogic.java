/*
 * Picks the Y-axis formatter per subgraph: one shared percent formatter when PdcUtils allows
 * percent, otherwise the generic Y formatter from the converters.
 */
package com.fenvetro.toschart.productcurve;

import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.productcurve.core.PdcIndicatorModel;
import com.fenvetro.toschart.yaxis.api.YAxisFormatterLogic;

public class PdcYAxisFormatterLogic implements YAxisFormatterLogic<PdcIndicatorModel> {
    private final ProductCurveSettings settings;
    private final PdcPercentFormatter percentFormatter;

    public PdcYAxisFormatterLogic(ProductCurveSettings settings) {
        this.settings = settings;
        // Built once and reused; its time formatter reads the settings on each call, so later
        // changes still apply.
        percentFormatter = new PdcPercentFormatter(new PdcTimeFormatter(settings));
    }

    @Override
    public ChartFormatter chooseFormatter(SubgraphModel<PdcIndicatorModel> subgraphModel, ConvertersAndFormatters converters) {
        if (PdcUtils.usePercent(subgraphModel, settings)) {
            return percentFormatter;
        } else {
            return converters.getYFormatter(null);
        }
    }
}
