/*
 * Turns an EccExternalModel into chart series held by a DataStorageAgent. For each DataType and
 * quarter it builds one value per item, binds the array under a DoubleKey named after the quarter,
 * and fills the time sequence with the item offsets. init must run before setData or clearData,
 * because both use the agent it stores. getDataMapping tells callers which key holds each type and
 * quarter series.
 */
package com.fenvetro.toschart.earnings.comparechart.provider;

import com.fenvetro.toschart.base.MainDataProvider;
import com.fenvetro.toschart.charttime.ConstantFakeTimeCalculator;
import com.fenvetro.toschart.charttime.FakeTimeCalculator;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.data.SimpleChartData;
import com.fenvetro.toschart.core.dataprovider.ArrayDoubleSeq;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.SimpleAllDataStorage;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;
import com.fenvetro.toschart.earnings.comparechart.model.DataType;
import com.fenvetro.toschart.earnings.comparechart.model.EccExternalModel;
import com.fenvetro.toschart.earnings.comparechart.model.EccItem;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class EarningsCompareDataProvider extends MainDataProvider<SimpleChartData, FakeTimeCalculator> {
    /**
     * Rebuilt on every setData. clearData empties it first, so each load creates fresh DoubleKey
     * objects.
     */
    private final Map<DataType, Map<EarningsQuarter, DoubleKey>> allKeysByType = new EnumMap<>(DataType.class);
    /**
     * Null until init runs. clearData dereferences it.
     */
    private DataStorageAgent dataStorageAgent;

    public EarningsCompareDataProvider(BufferTrigger bufferTrigger) {
        super(ConstantFakeTimeCalculator.INSTANCE, bufferTrigger);
    }

    @Override
    protected SimpleChartData createChartData(FakeTimeCalculator timeCalculator, SimpleAllDataStorage dataProvider) {
        return new SimpleChartData(0, dataProvider, timeCalculator);
    }

    @Override
    protected Closeable init(DataStorageAgent agent) {
        // On a repeat init, the previous agent's data is cleared before the new agent replaces it.
        if (dataStorageAgent != null) {
            dataStorageAgent.clear();
        }
        this.dataStorageAgent = agent;
        // The Closeable reads the field when it is closed, so it clears whichever agent is current
        // at that time, along with the time sequence and the key map.
        return this::clearData;
    }

    private void clearData() {
        dataStorageAgent.clear();
        timeSeq.clear();
        allKeysByType.clear();
    }

    /**
     * Unlike clearData alone, this also sets the item count to zero.
     */
    public void removeAllData() {
        clearData();
        chartData.setItems(0);
    }

    public void setData(@NotNull EccExternalModel eccExternalModel) {
        // Clearing first drops the previous load's series, times and keys.
        clearData();

        List<EccItem> data = eccExternalModel.getDataItems();

        for (DataType dataType : DataType.values()) {
            Map<EarningsQuarter, DoubleKey> keysByQuarters = allKeysByType.computeIfAbsent(dataType, unused -> new HashMap<>());
            for (EarningsQuarter quarter : eccExternalModel.getQuarters()) {
                // A quarter listed twice in getQuarters reuses the same key and gets bound twice.
                DoubleKey doubleKey = keysByQuarters.computeIfAbsent(quarter, unused -> new DoubleKey(quarter.toString()));
                // One value per item, in item order, so array index i matches time index i.
                double[] values = data.stream()
                        .mapToDouble(item -> dataType.getItemFunction().applyAsDouble(item, quarter))
                        .toArray();
                // For example, prices 50, 55 and 45 become 0, 10 and -10.
                if (dataType.equals(DataType.STOCK_PRICE_CHANGE)) {
                    calculatePricePercentChange(values);
                }
                ArrayDoubleSeq doubleSeq = new ArrayDoubleSeq(values);
                dataStorageAgent.bind(doubleKey, doubleSeq);
            }
        }

        // Offsets are written from index 0 to line up with the value arrays.
        timeSeq.addTillEnd(0, data.stream().mapToLong(EccItem::getTimeOffset).toArray());
        // The item count is set last, after every series and time is in place.
        chartData.setItems(data.size());
    }

    /**
     * Converts prices in place to percent change from the first price. initPrice is captured
     * before the loop, which rewrites prices[0] to 0. A first price of 0 gives NaN or infinities.
     * An empty array is left unchanged.
     */
    private static void calculatePricePercentChange(double... prices) {
        if (prices.length == 0) {
            return;
        }
        double initPrice = prices[0];
        for (int i = 0; i < prices.length; i++) {
            prices[i] = (prices[i] - initPrice) / initPrice * 100.0;
        }
    }

    public Map<DataType, Map<EarningsQuarter, DoubleKey>> getDataMapping() {
        // Both the outer and inner maps are copied, so changes made by a caller do not touch the
        // provider's mapping. The DoubleKey objects themselves are shared.
        Map<DataType, Map<EarningsQuarter, DoubleKey>> defensiveCopy = new EnumMap<>(DataType.class);
        allKeysByType.forEach((dataType, keysByQuarters) ->
            defensiveCopy.put(dataType, new HashMap<>(keysByQuarters)));

        return defensiveCopy;
    }
}
