/*
 * Supplies the last-price bubble for a seasonality chart. Registration finds the symbol indicator
 * and binds a holder under the last-price-bubble key. After that, each base-data change scans the
 * items backwards for the last non-NaN value of the first seasonality plot. The holder then gets a
 * bubble colored like that plot, or null when no such value exists.
 */
package com.fenvetro.toschart.seasonality.provider;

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
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.LastPriceBubbleModel;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.seasonality.model.SeasonalityIndicatorModel;
import com.fenvetro.toschart.seasonality.model.SeasonalityPlotModel;

public class SeasonalityLastPriceBubbleProvider implements AdditionalDataProvider<SeasonalityIndicatorModel>,
        AdditionalDataProviderLoopbacks {

    /**
     * Holder bound to the agent, so whatever value is put here becomes the chart's bubble.
     */
    private final MutableObjectHolder<LastPriceBubbleModel> bubbleHolder = new SimpleObjectHolder<>();

    private final ChartData chartData;

    /**
     * Stays null until a symbol indicator registers and again after close, and while it is null
     * setLastPriceBubble does nothing.
     */
    private SeasonalityIndicatorModel symbolIndicatorModel;

    public SeasonalityLastPriceBubbleProvider(ChartData chartData) {
        this.chartData = chartData;
    }

    /**
     * Only the first SYMBOL indicator is used. Its closer clears the model and closes the agent;
     * without such an indicator nothing is bound and no bubble is set.
     */
    @Override public CloseableValue<AdditionalDataProviderLoopbacks> register(DataStorageAgent agent, SubgraphModel<SeasonalityIndicatorModel> subgraphModel) {
        for (SeasonalityIndicatorModel indicatorModel : subgraphModel.getIndicators()) {
            if (indicatorModel.getType() == IndicatorType.SYMBOL) {
                symbolIndicatorModel = indicatorModel;
                agent.bind(SymbolUtil.LAST_PRICE_BUBBLE, bubbleHolder);

                // Sets an initial bubble from the data already present, without waiting for the
                // next base-data change.
                setLastPriceBubble(chartData.size());
                return new CloseableValue<>(this, new Closeable() {
                    @Override public void close() {
                        symbolIndicatorModel = null;
                        agent.close();
                    }
                });
            }
        }
        return new CloseableValue<>(this);
    }

    /**
     * The bubble needs no extra space on the right of the chart.
     */
    @Override public int getWantedRightExpansion(long lastTime, FakeTimeCalculator fakeTimeCalculator) { return 0; }

    @Override public void baseDataChanged(int count, LongSeq timeSeq) {
        setLastPriceBubble(count);
    }

    private void setLastPriceBubble(int count) {
        if (symbolIndicatorModel == null)
            return;

        // Always reads the first seasonality plot and uses its values key to look up item values.
        SeasonalityPlotModel currYearPlot = symbolIndicatorModel.getSeasonalityPlots().get(0);
        DoubleKey valuesKey = currYearPlot.getValuesKey();

        // Scans from the newest item backwards and stops at the first real value.
        for (int i = count - 1; i >= 0; i--) {
            double value = chartData.getItem(i).getValue(valuesKey);
            if (!Double.isNaN(value)) {
                LastPriceBubbleModel bubble = new DynamicColorBubble(currYearPlot, value);
                bubbleHolder.putValue(bubble);
                return;
            }
        }
        // Reached when count is 0 or every value is NaN, which clears the bubble.
        bubbleHolder.putValue(null);
    }

    /**
     * The color is read from the plot's painting settings on every getColor call, so a color
     * change shows without creating a new bubble. The superclass therefore gets null as its color.
     */
    private static class DynamicColorBubble extends LastPriceBubbleModel {

        private final SeasonalityPlotModel plotModel;

        private DynamicColorBubble(SeasonalityPlotModel plotModel, double value) {
            super(null, value);
            this.plotModel = plotModel;
        }

        @Override public PaletteBasedColor getColor() {
            return plotModel.getPaintingSettings().getColor();
        }
    }
}
