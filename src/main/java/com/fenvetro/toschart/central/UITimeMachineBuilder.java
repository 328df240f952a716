/*
 * Builds time machines for the chart UI from a ChartContext: ClientData for the subscription's
 * period and extended symbol is wrapped in a CorrectableTimeMachine bounded by the data context's
 * date range.
 */
package com.fenvetro.toschart.central;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.thinkscript.qd.subscription.TradeHistorySubscription;
import com.fenvetro.tos.thinkscript.runtime.DataContext;
import com.fenvetro.tos.thinkscript.version.VersionFamily;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.model.ClientData;

public class UITimeMachineBuilder extends TimeMachineBuilderWithListener {
    private final ChartContext context;

    public UITimeMachineBuilder(ChartContext context) {
        this.context = context;
    }

    @Override
    public CorrectableTimeMachine internalCreate(TradeHistorySubscription subscription, DataContext dataContext) {
        CorrectableData sourceData = createData(subscription, dataContext, context);
        CorrectableTimeMachine correctableTimeMachine =
            new CorrectableTimeMachine(sourceData, dataContext.getDateRange());
        if (listener != null)
            correctableTimeMachine.addMiDataListener(listener);
        return correctableTimeMachine;
    }

    private static CorrectableData createData(TradeHistorySubscription subscription, DataContext dataContext,
        ChartContext context)
    {
        ChartAggregationPeriod aggPeriod = subscription.getAggregationPeriod();
        String symbol = subscription.getExtendedSymbol();
        boolean isRangeAggregationMode = context.isRangeAggregationEnabled();
        // corrections are never applied in range aggregation mode
        boolean applyCorrections = !isRangeAggregationMode && dataContext.shouldApplyCorrections();
        // The data context's primary group version is passed to ClientData unchanged.
        VersionFamily groupVersion = dataContext.getPrimaryMiDataGroupVersion();
        return new ClientData(context, aggPeriod, symbol, applyCorrections, groupVersion);
    }
}
