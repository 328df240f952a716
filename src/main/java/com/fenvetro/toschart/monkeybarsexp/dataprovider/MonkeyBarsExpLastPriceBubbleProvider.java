/*
 * Publishes a last-price bubble for a subgraph's symbol indicator from expanded monkey-bars
 * profile data. register stores the first symbol indicator and binds the bubble holder to the
 * storage agent under LAST_PRICE_BUBBLE. The returned closeable clears the indicator and closes
 * the agent. Each baseDataChanged then writes into the holder a bubble built from the newest item
 * that has both a profile value and a numeric close, or null if there is none. Before register or
 * after close, baseDataChanged leaves the holder untouched.
 */
package com.fenvetro.toschart.monkeybarsexp.dataprovider;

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
import com.fenvetro.toschart.regular.model.LastPriceBubbleModel;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.fenvetro.toschart.thinkscript.model.profiles.monkeybarsexp.MonkeyBarsExpandedValue;

public class MonkeyBarsExpLastPriceBubbleProvider implements AdditionalDataProvider<ThinkscriptIndicatorModel>, AdditionalDataProviderLoopbacks {
    /**
     * Bound to the agent in register and written only by baseDataChanged; consumers read the
     * bubble through that binding.
     */
    private final MutableObjectHolder<LastPriceBubbleModel> bubbleHolder = new SimpleObjectHolder<LastPriceBubbleModel>();


    private final ChartData chartData;

    /**
     * Null until register finds a symbol indicator and again after close, which is what makes
     * baseDataChanged return early.
     */
    private ThinkscriptIndicatorModel symbolIndicatorModel;

    public MonkeyBarsExpLastPriceBubbleProvider(ChartData chartData) {
        this.chartData = chartData;
    }

    @Override
    public CloseableValue<AdditionalDataProviderLoopbacks> register(final DataStorageAgent agent,
            SubgraphModel<ThinkscriptIndicatorModel> subgraphModel)
    {
        // Only the first symbol indicator is used; if there is none, nothing is bound and the
        // returned value carries no close action.
        for (ThinkscriptIndicatorModel indicatorModel : subgraphModel.getIndicators()) {
            if (indicatorModel.getType() == IndicatorType.SYMBOL) {
                symbolIndicatorModel = indicatorModel;
                agent.bind(SymbolUtil.LAST_PRICE_BUBBLE, bubbleHolder);
                return new CloseableValue<AdditionalDataProviderLoopbacks>(this, new Closeable() {
                    @Override
                    public void close() {
                        symbolIndicatorModel = null;
                        agent.close();
                    }
                });
            }
        }
        return new CloseableValue<AdditionalDataProviderLoopbacks>(this);
    }

    @Override
    public int getWantedRightExpansion(long lastDataTime, FakeTimeCalculator fakeTimeCalculator) {
        // Never asks for extra space to the right of the last data point.
        return 0;
    }

    @Override
    public void baseDataChanged(int count, LongSeq timeSeq) {
        if (symbolIndicatorModel == null) {
            return;
        }
        ItemObjectKey<MonkeyBarsExpandedValue> profileKey =
                symbolIndicatorModel.getUiSettings().getMonkeyBarsExp().getProfileKey();
        // Scans from the newest item backward; with count 5, item 4 having a NaN close and item 3
        // a profile value and close 101.5, the bubble gets 101.5 and item 3's close colour.
        for (int i = count - 1; i >= 0; i--) {
            double close = chartData.getItem(i).getValue(SymbolUtil.CLOSE);
            MonkeyBarsExpandedValue value = chartData.getItem(i).getValue(profileKey);
            if (value != null && !Double.isNaN(close)) {
                LastPriceBubbleModel bubble = new LastPriceBubbleModel(value.getCloseColor(), close);
                bubbleHolder.putValue(bubble);
                return;
            }
        }
        // Reached when no item qualifies, including count 0, so a stale bubble from earlier data
        // is cleared.
        bubbleHolder.putValue(null);
    }

}
