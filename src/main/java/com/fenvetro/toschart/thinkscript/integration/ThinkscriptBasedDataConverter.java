/*
 * Keeps the chart's fundamental sequences and time sequence in step with market data for a
 * thinkscript calculator. updateSeqs(from) copies close, high, low, open, volume and tick count
 * from the data logic's time machine into the shared CalculationData from that index on. It then
 * refreshes the zero-volume flag and runs the Heikin-Ashi calculation. The subscription key set
 * through setKey drives the zero-volume rule and the right-side time expansion. Lifecycle methods
 * forward to the calculator and then recount historical bars over all studies and strategies.
 */
package com.fenvetro.toschart.thinkscript.integration;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartDataUtils;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.ChartSymbolUtil;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.calculation.ThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.runtime.IFundamentalDataHolder;
import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;
import com.fenvetro.tos.thinkscript.runtime.recalculation.MixedThinkScriptCalculator;
import com.fenvetro.toschart.core.HistoricalBarsState;
import com.fenvetro.toschart.core.dataprovider.ArrayDoubleSeq;
import com.fenvetro.toschart.core.dataprovider.CalculationData;
import com.fenvetro.toschart.core.dataprovider.MutableObjectHolder;
import com.fenvetro.toschart.core.dataprovider.TimeSeq;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.model.ChartAggregationType;
import com.fenvetro.toschart.regular.model.SymbolUtil;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.script.ScriptsStorage;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptCalculationListener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NonNls;

public abstract class ThinkscriptBasedDataConverter {
    /**
     * Fraction of bars that must be zero or NaN volume before the series counts as zero-volume.
     * The comparison is strict: 5 of 10 bars gives 0.5 and sets the flag, while 4 of 10 gives
     * exactly 0.4 and does not.
     */
    private static final double ZERO_VOLUME_THRESHOLD = 0.4;
    protected final ScriptsStorage scriptsStorage;
    protected final ThinkscriptCalculationListener listener;

    /**
     * Shared with the HeikinAshiCalculator built in the constructor; callers add and remove
     * sequences through putAllSeqs and removeAllSeqs.
     */
    protected final CalculationData data = new CalculationData();
    protected final TimeSeq timeSeq;

    protected final MarketDataLogic dataLogic;
    protected final HistoricalBarsState historicalBarsState;
    protected final ThinkScriptCalculator calculator;
    private final HeikinAshiCalculator heikinAshiCalculator;
    @NonNls
    private RegularSubscriptionKey key =
        new RegularSubscriptionKey(CompositeCandleSymbol.parseComposite("IBM"), ChartAggregationPeriod.DAY,
            ChartRange.YEAR1);

    protected ThinkscriptBasedDataConverter(ScriptCoreApi coreApi,
        ScriptsStorage scriptsStorage,
        TimeSeq timeSeq,
        MarketDataLogic dataLogic,
        HistoricalBarsState historicalBarsState,
        ThinkscriptCalculationListener listener)
    {
        this.calculator = new MixedThinkScriptCalculator(coreApi);
        this.scriptsStorage = scriptsStorage;
        this.timeSeq = timeSeq;
        this.dataLogic = dataLogic;
        this.historicalBarsState = historicalBarsState;
        this.listener = listener;
        this.heikinAshiCalculator = new HeikinAshiCalculator(data, dataLogic);
    }

    /**
     * Studies and strategies are merged into one set, so a script present in both lists is passed
     * only once.
     */
    public void calculateHistoricalBarsCount() {
        Set<ScriptPublicApi> scripts = new HashSet<>();
        scripts.addAll(calculator.studies());
        scripts.addAll(calculator.strategies());
        historicalBarsState.calculate(scripts);
    }

    public void putAllSeqs(CalculationData data) {
        this.data.addData(data);
    }

    public void removeAllSeqs(CalculationData data) {
        this.data.removeData(data);
    }

    public void reinitAll() {
        calculator.reinitAll();
        calculateHistoricalBarsCount();
    }

    public void resetAllScripts() {
        resetScriptsByCondition(script -> true);
    }

    /**
     * Matching studies and strategies are reset with primary signal 0; resetAllScripts passes a
     * predicate that matches every script.
     */
    public void resetScriptsByCondition(Predicate<ScriptPublicApi> resetCondition) {
        calculator.studies().stream()
            .filter(resetCondition)
            .forEach(script -> script.resetByPrimarySignal(0));
        calculator.strategies().stream()
            .filter(resetCondition)
            .forEach(script -> script.resetByPrimarySignal(0));
    }

    /**
     * The bar count is recalculated after removal so the historical state reflects the now empty
     * calculator.
     */
    public void removeAll() {
        calculator.removeAll();
        calculateHistoricalBarsCount();
    }

    public void updateSeqs(int from) {
        syncFundamentals(from);
        heikinAshiCalculator.calculate(from);
    }

    /**
     * Reports an empty range (0, 0) to the listener after clearing the time sequence.
     */
    public void clean() {
        timeSeq.clear();
        listener.afterCalculation(0, 0);
    }

    private void syncFundamentals(int start) {
        syncFundamental(start, FundamentalType.CLOSE, SymbolUtil.CLOSE);
        syncFundamental(start, FundamentalType.HIGH, SymbolUtil.HIGH);
        syncFundamental(start, FundamentalType.LOW, SymbolUtil.LOW);
        syncFundamental(start, FundamentalType.OPEN, SymbolUtil.OPEN);
        syncFundamental(start, FundamentalType.VOLUME, SymbolUtil.VOLUME);
        syncFundamental(start, FundamentalType.TICK_COUNT, SymbolUtil.COUNT);
        syncZeroVolumeState();
    }

    /**
     * Does nothing when no sequence is registered under the key or no time machine exists. An
     * empty time machine clears the sequence. Otherwise bars from the clamped start up to size - 1
     * are copied.
     */
    private void syncFundamental(int from, FundamentalType type, DoubleKey key) {
        ArrayDoubleSeq seq = data.getDoubles(key);
        if (seq == null) {
            return;
        }
        ITimeMachine miData = dataLogic.getMiData();
        if (miData == null) {
            return;
        }
        int size = miData.getSize();
        IFundamentalDataHolder dataHolder = miData.provide(type);
        // Clamps the start into [0, updated index]. For example, 120 with an updated index of 95
        // becomes 95, and -3 becomes 0.
        from = Math.max(0, Math.min(from, dataLogic.getUpdatedIndex()));

        boolean noData = size == 0; //return seq to first state
        if (noData) {
            seq.clear();
            return;
        }
        if (from < size) {
            updateData(seq, from, size, dataHolder);
        }
    }

    /**
     * Counts bars whose volume is NaN or zero and compares their share with ZERO_VOLUME_THRESHOLD;
     * an empty volume sequence gives false. For price-range subscriptions, bars with a zero tick
     * count are left out of the count but stay in the denominator. With 10 bars, 5 of zero volume
     * and 2 of those with zero count, the share is 3/10 = 0.3, so the result is false.
     */
    private static boolean isZeroVolume(ArrayDoubleSeq volume, boolean priceSubscription, ArrayDoubleSeq count) {
        assert volume.length() == count.length() : "number of items in volume and count seqs should be equal";
        boolean zeroVolume = false;
        int volumeLength = volume.length();
        if (volumeLength != 0) {
            int zeroCount = 0;
            for (int i = 0; i < volumeLength; i++) {
                if ((!priceSubscription || !TosMath.equals(count.getValue(i), 0.0))
                        && (Double.isNaN(volume.getValue(i)) || TosMath.equals(volume.getValue(i), 0.0)))
                {
                    zeroCount++;
                }
            }
            double result = zeroCount / (double) volumeLength;
            if (result > ZERO_VOLUME_THRESHOLD) {
                zeroVolume = true;
            }
        }
        return zeroVolume;
    }

    /**
     * Skips when no zero-volume holder or no volume sequence is registered. The price-range rule
     * depends on the current key's aggregation type.
     */
    private void syncZeroVolumeState() {
        MutableObjectHolder<Boolean> zeroVolumeHolder = data.getCommonObject(SymbolUtil.ZERO_VOLUME);
        if (zeroVolumeHolder == null) {
            return;
        }
        ArrayDoubleSeq volume = data.getDoubles(SymbolUtil.VOLUME);
        if (volume != null) {
            ArrayDoubleSeq count = data.getDoubles(SymbolUtil.COUNT);
            boolean priceSubscription = key.getType() == ChartAggregationType.PRICE_RANGE;
            zeroVolumeHolder.putValue(isZeroVolume(volume, priceSubscription, count));
        }
    }

    /**
     * Value i of the array comes from index from + i, and addTillEnd writes the block starting at
     * from. With from 98 and size 100, two values are copied.
     */
    private static void updateData(ArrayDoubleSeq seq, int from, int totalDataSize, IFundamentalDataHolder dataHolder) {
        double[] values = new double[totalDataSize - from];
        for (int i = 0; i < values.length; i++) {
            values[i] = dataHolder.take(from + i);
        }
        seq.addTillEnd(from, values);
    }

    /**
     * Appends expansionTimeSize future timestamps after the last historical one, so when expansion
     * is non-zero historicalTimeSize must be at least 1. A flat future repeats the last time.
     * Otherwise each time steps from the previous one, so three slots after time T hold next(T),
     * next(next(T)) and the one after.
     */
    protected final void calculateExpansionAndUpdateTimeSeq(int historicalTimeSize, int expansionTimeSize,
            boolean flatFuture)
    {
        if (expansionTimeSize == 0) {
            return;
        }
        long[] expansionValues = new long[expansionTimeSize];
        long lastItemTime = timeSeq.getValue(historicalTimeSize - 1);
        if (flatFuture) {
            Arrays.fill(expansionValues, lastItemTime);
        } else {
            expansionValues[0] = getNextExpansionTime(lastItemTime);
            for (int i = 1; i < expansionValues.length; i++) {
                expansionValues[i] = getNextExpansionTime(expansionValues[i - 1]);
            }
        }
        timeSeq.addTillEnd(historicalTimeSize, expansionValues);
    }

    /**
     * The step uses the current key's aggregation period and base composite symbol, and whether
     * the full symbol is tho according to ChartSymbolUtil.isTho.
     */
    private long getNextExpansionTime(long lastTime) {
        CompositeCandleSymbol symbol = getKey().getSymbol();
        return ChartDataUtils.getNextTimeForRightExpansion(getKey().getPeriod(), symbol.getBaseComposite(),
            lastTime, ChartSymbolUtil.isTho(symbol.getFullSymbol()));
    }

    /**
     * Also publishes the key through the CURRENT_SUBSCRIPTION_KEY holder, which must already be
     * registered in data for this to succeed.
     */
    public void setKey(RegularSubscriptionKey key) {
        this.key = key;
        this.data.getCommonObject(RegularSubscriptionKey.CURRENT_SUBSCRIPTION_KEY).putValue(key);
    }

    protected RegularSubscriptionKey getKey() {
        return key;
    }
}
