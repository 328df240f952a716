/*
 * Publishes a last price bubble for the symbol indicator. Registration remembers the first
 * SYMBOL-type indicator and binds a holder under the last price bubble key. On each base data
 * change, the provider scans the changed items from newest to oldest for that indicator's profile
 * value. It then stores a bubble built from that value's close and close color. Closing the
 * registration forgets the indicator, so later changes leave the holder as it was.
 */
package com.fenvetro.toschart.monkeybars.dataprovider;

import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.AdditionalDataProviderLoopbacks;
import com.fenvetro.toschart.charttime.FakeTimeCalculator;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.LongSeq;
import com.fenvetro.toschart.core.dataprovider.MutableObjectHolder;
import com.fenvetro.toschart.core.dataprovider.SimpleObjectHolder;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.monkeybars.model.MonkeyBarsIndicatorModel;
import com.fenvetro.toschart.regular.model.LastPriceBubbleModel;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.thinkscript.model.profiles.SimpleChartProfileValue;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybars.RealMonkeyBarsValue;

public class MonkeyBarsLastPriceBubbleProvider implements
    AdditionalDataProvider<MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue>>,
    AdditionalDataProviderLoopbacks
{

    /**
     * Bound to the agent once and reused; each change replaces its content, with null when no item
     * carries a profile value.
     */
    private final MutableObjectHolder<LastPriceBubbleModel> bubbleHolder = new SimpleObjectHolder<>();
    private final ChartData chartData;
    /**
     * Null until a SYMBOL indicator registers and again after close; while it is null, base data
     * changes are ignored.
     */
    private MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue> symbolIndicatorModel;


    public MonkeyBarsLastPriceBubbleProvider(ChartData chartData) {
        this.chartData = chartData;
    }

    @Override
    public CloseableValue<AdditionalDataProviderLoopbacks> register(final DataStorageAgent agent,
        SubgraphModel<MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue>> subgraphModel
    ) {
        for (MonkeyBarsIndicatorModel<RealMonkeyBarsValue, SimpleChartProfileValue> indicatorModel : subgraphModel.getIndicators()) {
            // Only the first SYMBOL indicator is used; returning here means any later SYMBOL
            // indicators are never seen.
            if (indicatorModel.getType() == IndicatorType.SYMBOL) {
                symbolIndicatorModel = indicatorModel;
                agent.bind(SymbolUtil.LAST_PRICE_BUBBLE, bubbleHolder);
                return new CloseableValue<>(this, new Closeable() {
                    @Override
                    public void close() {
                        // Clearing the model first makes any change notification that arrives
                        // during or after closing return early.
                        symbolIndicatorModel = null;
                        agent.close();
                    }
                });
            }
        }
        // With no SYMBOL indicator, nothing is bound and there is no close action.
        return new CloseableValue<>(this);
    }

    @Override
    public int getWantedRightExpansion(long mostRightTime, FakeTimeCalculator fakeTimeCalculator) {
        // This provider never asks for right expansion, whatever the time.
        return 0;
    }

    @Override
    public void baseDataChanged(int changesCount, LongSeq idxCache) {
        if (symbolIndicatorModel == null) {
            return;
        }
        ItemObjectKey<RealMonkeyBarsValue> profileKey = symbolIndicatorModel.getProfileModel().getProfileKey();
        // Walks indices from changesCount - 1 down to 0 and keeps the first non-null value. For
        // example, with changesCount 5 it checks items 4, 3, 2, 1, 0.
        for (int i = changesCount - 1; i >= 0; i--) {
            RealMonkeyBarsValue monkeyValue = chartData.getItem(i).getValue(profileKey);
            if (monkeyValue != null) {
                LastPriceBubbleModel lastPriceBubble = new LastPriceBubbleModel(
                    monkeyValue.getCloseColor(), monkeyValue.getClose()
                );
                bubbleHolder.putValue(lastPriceBubble);
                return;
            }
        }
        // Reached when changesCount is zero or none of the scanned items has a profile value,
        // which removes the bubble.
        bubbleHolder.putValue(null);
    }
}
