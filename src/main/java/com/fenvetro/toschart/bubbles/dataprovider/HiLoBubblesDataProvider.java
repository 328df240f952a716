/*
 * Finds, across all loaded chart items, where the lowest and highest values sit and publishes each
 * as a single-point sequence for bubble markers. register binds six sequences to the storage agent
 * when the subgraph has a symbol indicator, and reruns the scan whenever the anchor keys change.
 * baseDataChanged runs the same scan on new data. Each scan reads top, bottom, close and open
 * through the anchor key provider, then clears and refills all six sequences.
 */
package com.fenvetro.toschart.bubbles.dataprovider;

import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.AdditionalDataProviderLoopbacks;
import com.fenvetro.toschart.bubbles.api.BubbleKey;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.LongSeq;
import com.fenvetro.toschart.core.dataprovider.MapObjectSeq;
import com.fenvetro.toschart.core.dataprovider.MutableObjectSeq;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.facade.mixins.CloseableMultiplexor;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.regular.model.hloc.AnchorKeyProvider;

import java.util.Arrays;

public class HiLoBubblesDataProvider<I extends IndicatorModel> implements AdditionalDataProvider<I>, AdditionalDataProviderLoopbacks {
    /**
     * Each sequence holds at most one entry: the item index of the extreme and its value.
     */
    private final MutableObjectSeq<Double> highSeq = new MapObjectSeq<>();
    private final MutableObjectSeq<Double> lowSeq = new MapObjectSeq<>();

    private final MutableObjectSeq<Double> highCloseSeq = new MapObjectSeq<>();
    private final MutableObjectSeq<Double> lowCloseSeq = new MapObjectSeq<>();

    private final MutableObjectSeq<Double> highNoWicksSeq = new MapObjectSeq<>();
    private final MutableObjectSeq<Double> lowNoWicksSeq = new MapObjectSeq<>();

    private final ChartData chartData;
    /**
     * Supplies the keys for reading top, bottom, open and close from an item; its change events
     * trigger a rescan because new keys change the extremes.
     */
    private final AnchorKeyProvider anchorKeyProvider;

    public HiLoBubblesDataProvider(ChartData chartData, AnchorKeyProvider anchorKeyProvider) {
        this.chartData = chartData;
        this.anchorKeyProvider = anchorKeyProvider;
    }

    @Override
    public CloseableValue<AdditionalDataProviderLoopbacks> register(DataStorageAgent agent, SubgraphModel<I> subgraphModel) {
        // Only the first symbol-type indicator matters: binding happens once and the method
        // returns, so later indicators are never examined.
        for (IndicatorModel indicatorModel : subgraphModel.getIndicators()) {
            if (indicatorModel.getType() == IndicatorType.SYMBOL) {
                agent.bind(BubbleKey.HIGH.getKey(), highSeq);
                agent.bind(BubbleKey.LOW.getKey(), lowSeq);
                agent.bind(BubbleKey.HIGH_CLOSE.getKey(), highCloseSeq);
                agent.bind(BubbleKey.LOW_CLOSE.getKey(), lowCloseSeq);
                agent.bind(BubbleKey.HIGH_NO_WICKS.getKey(), highNoWicksSeq);
                agent.bind(BubbleKey.LOW_NO_WICKS.getKey(), lowNoWicksSeq);
                Closeable listener = anchorKeyProvider.addListener(event -> updateSeqs());
                // Bundles the agent's close and the listener into one Closeable returned alongside
                // this provider.
                CloseableMultiplexor multiplexor = new CloseableMultiplexor(Arrays.asList(agent::close, listener));
                return new CloseableValue<>(this, multiplexor);
            }
        }
        // With no symbol indicator, nothing is bound and no anchor listener is added.
        return new CloseableValue<>(this);
    }

    /*
    Каждая з точек должна была быть рассчитана так:
    - для high и low: max(high), min(low)
    - для high и low (no wicks): max(open, close), min(open, close)
    - для high close (превышение свечей): max(close)
    - для low close (провал свечей): min(close)
   */
    @Override
    public void baseDataChanged(int count, LongSeq timeSeq) {
        // The count and time sequence are ignored; the whole of chartData is rescanned on every
        // change.
        updateSeqs();
    }

    /**
     * Single pass keeping a running minimum and maximum, with item index, for bottom, top, close
     * and open. Strict comparisons keep the earliest index on ties, e.g. tops 5, 7, 7 give
     * maxIndex 1; NaN never passes a comparison, so it is skipped.
     */
    private void updateSeqs() {
        // The ±Double.MAX_VALUE starts let the first item win; on empty chartData they survive and
        // putValue leaves the sequences empty.
        double min = Double.MAX_VALUE;
        int minIndex = 0;

        double max = -Double.MAX_VALUE;
        int maxIndex = 0;

        double closeMin = Double.MAX_VALUE;
        int closeMinIndex = 0;

        double closeMax = -Double.MAX_VALUE;
        int closeMaxIndex = 0;

        double openMin = Double.MAX_VALUE;
        int openMinIndex = 0;

        double openMax = -Double.MAX_VALUE;
        int openMaxIndex = 0;

        for (int i = 0; i < chartData.size(); i++) {
            ChartItem chartItem = chartData.getItem(i);
            double currMax = chartItem.getValue(anchorKeyProvider.getTopAnchorKey());
            double currMin = chartItem.getValue(anchorKeyProvider.getBottomAnchorKey());
            double currClose = chartItem.getValue(anchorKeyProvider.getCloseAnchorKey());
            double currOpen = chartItem.getValue(anchorKeyProvider.getOpenAnchorKey());

            if (currMin < min) {
                min = currMin;
                minIndex = i;
            }

            if (currMax > max) {
                max = currMax;
                maxIndex = i;
            }

            if (currClose < closeMin) {
                closeMin = currClose;
                closeMinIndex = i;
            }

            if (currClose > closeMax) {
                closeMax = currClose;
                closeMaxIndex = i;
            }

            if (currOpen < openMin) {
                openMin = currOpen;
                openMinIndex = i;
            }

            if (currOpen > openMax) {
                openMax = currOpen;
                openMaxIndex = i;
            }
        }

        // Body-only extremes: opens 10, 12 with closes 11, 9 give minNoWicks 9 from a close and
        // maxNoWicks 12 from an open.
        double minNoWicks = Math.min(openMin, closeMin);
        double maxNoWicks = Math.max(openMax, closeMax);

        // On a tie the low takes the open's index and the high takes the close's.
        int minNoWicksIndex = closeMin < openMin ? closeMinIndex : openMinIndex;
        int maxNoWicksIndex = openMax > closeMax ? openMaxIndex : closeMaxIndex;

        putValue(lowSeq, minIndex, min);
        putValue(highSeq, maxIndex, max);

        putValue(lowCloseSeq, closeMinIndex, closeMin);
        putValue(highCloseSeq, closeMaxIndex, closeMax);

        putValue(lowNoWicksSeq, minNoWicksIndex, minNoWicks);
        putValue(highNoWicksSeq, maxNoWicksIndex, maxNoWicks);
    }

    /**
     * Clears the sequence, then adds one point at index unless the value still equals a starting
     * sentinel, meaning no item was seen.
     */
    private static void putValue(MutableObjectSeq<Double> seq, int index, double value) {
        seq.clear();
        if (value != Double.MAX_VALUE && value != -Double.MAX_VALUE) {
            //noinspection unchecked
            seq.addTillEnd(index, value);
        }
    }
}
