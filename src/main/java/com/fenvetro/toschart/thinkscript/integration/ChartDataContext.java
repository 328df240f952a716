/*
 * Supplies the script runtime's data context for a chart. Range, period and symbol come from a
 * subscription key, the begin date comes from the value stored alongside it, and MI data comes
 * from the market data logic. updateSubscriptionParameters replaces key and begin date together;
 * until then the context reports a default daily, one-year key and a begin date of zero.
 * Corrections are always enabled.
 */
package com.fenvetro.toschart.thinkscript.integration;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.thinkscript.DataContextImpl;
import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;
import com.fenvetro.tos.thinkscript.version.VersionFamily;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;

import org.jetbrains.annotations.NonNls;

public class ChartDataContext extends DataContextImpl {

    /**
     * Created once with the context and returned by every getPrimaryMiDataGroupVersion call, so
     * callers share this one instance.
     */
    private final VersionFamily primary = new VersionFamily();
    private final MarketDataLogic dataLogic;
    @NonNls
    private RegularSubscriptionKey key = new RegularSubscriptionKey(
        CompositeCandleSymbol.parseComposite("IBM"), ChartAggregationPeriod.DAY, ChartRange.YEAR1);
    private long originalBeginDate;

    public ChartDataContext(MarketDataLogic dataLogic) {
        this.dataLogic = dataLogic;
    }

    @Override
    public boolean shouldApplyCorrections() {
        return true;
    }

    public ChartAggregationPeriod getAggregationPeriod() {
        return key.getPeriod();
    }

    @Override
    public VersionFamily getPrimaryMiDataGroupVersion() {
        return primary;
    }

    @Override
    public ChartRange getDateRange() {
        return key.getRange();
    }

    @Override
    public long getBeginDate() {
        return originalBeginDate;
    }

    public String getSymbolName() {
        return key.getSymbol().toString();
    }

    public CompositeCandleSymbol getChartSymbol() {
        return key.getSymbol();
    }

    public ITimeMachine getMiData() {
        return dataLogic.getMiData();
    }

    /**
     * Both values are assigned together so that getDateRange and getBeginDate describe the same
     * subscription.
     */
    public void updateSubscriptionParameters(RegularSubscriptionKey key, long originalBeginDate) {
        this.key = key;
        this.originalBeginDate = originalBeginDate;
    }
}
