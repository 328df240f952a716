/*
 * Computes Heikin Ashi high, low, open and close bars from the market data's raw OHLC series. The
 * results are written into the four sequences that the calculation data holds under HeikinAshiKey.
 * Work starts at the earlier of the requested bar and the data logic's updated index, and
 * continues to the last bar. Each bar's HA open depends on the previous bar's HA open and close,
 * so those stored values seed the loop. If any target sequence is missing, nothing is done; if the
 * market data is empty, all four sequences are cleared.
 */
package com.fenvetro.toschart.thinkscript.integration;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.runtime.IFundamentalDataHolder;
import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;
import com.fenvetro.toschart.core.dataprovider.ArrayDoubleSeq;
import com.fenvetro.toschart.core.dataprovider.CalculationData;
import com.fenvetro.toschart.regular.model.HeikinAshiKey;

/**
 * Calculates Heikin Ashi values
 */
public class HeikinAshiCalculator {

    private final CalculationData data;
    private final MarketDataLogic dataLogic;

    public HeikinAshiCalculator(final CalculationData data, final MarketDataLogic dataLogic) {
        this.data = data;
        this.dataLogic = dataLogic;
    }

    public void calculate(final int from) {
        ArrayDoubleSeq highHaSeq = data.getDoubles(HeikinAshiKey.HIGH);
        ArrayDoubleSeq lowHaSeq = data.getDoubles(HeikinAshiKey.LOW);
        ArrayDoubleSeq openHaSeq = data.getDoubles(HeikinAshiKey.OPEN);
        ArrayDoubleSeq closeHaSeq = data.getDoubles(HeikinAshiKey.CLOSE);
        if (highHaSeq == null || lowHaSeq == null || openHaSeq == null || closeHaSeq == null) {
            // Early return if we don't have arrays to copy Heikin Ashi data into
            return;
        }

        final int size = dataLogic.getMiData().getSize();
        final boolean noData = size == 0;
        if (noData) {
            // Clear all arrays
            highHaSeq.clear();
            lowHaSeq.clear();
            openHaSeq.clear();
            closeHaSeq.clear();
            return;
        }

        // Clamps the start to the range 0 to the updated index. For example, from 120 with updated
        // index 100 gives 100, and from -5 gives 0. A start at or past size leaves nothing to
        // compute.
        int fromIndex = Math.max(0, Math.min(from, dataLogic.getUpdatedIndex()));
        if (fromIndex >= size) {
            return;
        }

        ITimeMachine miData = dataLogic.getMiData();
        IFundamentalDataHolder miHigh = miData.provide(FundamentalType.HIGH);
        IFundamentalDataHolder miLow = miData.provide(FundamentalType.LOW);
        IFundamentalDataHolder miOpen = miData.provide(FundamentalType.OPEN);
        IFundamentalDataHolder miClose = miData.provide(FundamentalType.CLOSE);

        // Each local array covers bars fromIndex to size - 1, so local index i stands for bar i +
        // fromIndex.
        int updSize = size - fromIndex;

        double[] haHighArray = new double[updSize];
        double[] haLowArray = new double[updSize];
        double[] haOpenArray = new double[updSize];
        double[] haCloseArray = new double[updSize];

        double curClosePrice;
        double curOpenPrice;

        boolean calculateFromFirstBar = fromIndex == 0;
        // The very first bar has no predecessor, so its HA values equal its raw OHLC, and the loop
        // then starts at local index 1.
        if (calculateFromFirstBar) {
            // Initialize HA open/close for very first bar
            haHighArray[0] = miHigh.take(0);
            haLowArray[0] = miLow.take(0);

            curOpenPrice = haOpenArray[0] = miOpen.take(0);
            curClosePrice = haCloseArray[0] = miClose.take(0);
        } else {
            // Initialize HA open/close for previous bar
            curClosePrice = closeHaSeq.getValue(fromIndex - 1);
            curOpenPrice = openHaSeq.getValue(fromIndex - 1);
        }

        // Calculation from previous position (since we looked one value back)
        for (int i = (calculateFromFirstBar ? 1 : 0); i < updSize; i++) {
            final int realIndex = i + fromIndex;

            double high = miHigh.take(realIndex);
            double low = miLow.take(realIndex);
            double open = miOpen.take(realIndex);
            double close = miClose.take(realIndex);

            // For example, a previous HA open of 10 and close of 12 give an HA open of 11. Raw
            // open 11, high 14, low 10, close 13 give an HA close of 12. The HA high is then
            // max(12, 11, 14) = 14 and the HA low is min(12, 11, 10) = 10.
            final double haOpen = (curOpenPrice + curClosePrice) / 2;
            final double haClose = (close + high + low + open) / 4;
            final double haHigh = Math.max(Math.max(haClose, haOpen), high);
            final double haLow = Math.min(Math.min(haClose, haOpen), low);

            curClosePrice = haClose;
            curOpenPrice = haOpen;

            haHighArray[i] = haHigh;
            haLowArray[i] = haLow;
            haOpenArray[i] = haOpen;
            haCloseArray[i] = haClose;
        }

        // The results are written starting at fromIndex, so bars before it keep their stored
        // values.
        highHaSeq.addTillEnd(fromIndex, haHighArray);
        lowHaSeq.addTillEnd(fromIndex, haLowArray);
        openHaSeq.addTillEnd(fromIndex, haOpenArray);
        closeHaSeq.addTillEnd(fromIndex, haCloseArray);
    }

}
