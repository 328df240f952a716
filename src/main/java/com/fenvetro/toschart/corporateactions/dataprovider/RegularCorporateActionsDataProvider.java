/*
 * Feeds the corporate actions base provider from values already held in the chart data, with no
 * subscription of its own. The raw records for each kind are read from chartData's common values
 * by that kind's key. Any change in the mixin model triggers a chart data recalculation.
 */
package com.fenvetro.toschart.corporateactions.dataprovider;

import com.fenvetro.tos.thinkscript.runtime.CorporateActionAdapter;
import com.fenvetro.tos.thinkscript.runtime.TimeZoneProvider;
import com.fenvetro.toschart.base.AdditionalDataProviderLoopbacks;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.RecalculateChartDataTrigger;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.corporateactions.CorporateActionsMixinModel;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.regular.model.RawCorporateActionsKey;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionProvider;

import java.util.NavigableSet;

public class RegularCorporateActionsDataProvider<I extends IndicatorModel> extends CorporateActionsDataProvider<I> {
    private final ChartData chartData;

    public RegularCorporateActionsDataProvider(CorporateActionsMixinModel mixinModel, ChartData chartData,
                                               RegularSubscriptionProvider subscriptionProvider, TimeZoneProvider timeZoneProvider,
                                               RecalculateChartDataTrigger trigger) {
        super(mixinModel, chartData, subscriptionProvider, timeZoneProvider);
        this.chartData = chartData;

        // Every mixin model event requests a chart data recalculation, whatever the event changed.
        mixinModel.addListener(event -> trigger.recalculate());
    }

    @Override
    protected CloseableValue<AdditionalDataProviderLoopbacks> onRegister(DataStorageAgent agent) {
        // The storage agent itself is the closeable, so closing the returned value only closes the
        // agent.
        return new CloseableValue<>(this, agent);
    }

    @Override
    protected NavigableSet<CorporateActionAdapter> getRawCorpActions(RawCorporateActionsKey key) {
        // The base class handles a null or empty result by clearing that kind's sequences.
        return chartData.getCommonValue(key.getKey());
    }
}
