/*
 * Loads an earnings model into the chart's data storage: each per-item price and volatility field
 * becomes a double series, the quarter, release time, release index and estimate extremes become
 * single-object values, and each estimate source gets its own object key. setData first clears
 * everything, then binds the new values, fills the time sequence, sets the item count and requests
 * a buffer update. init must have supplied the storage agent before setData runs, and the
 * Closeable it returns clears the data again.
 */
package com.fenvetro.toschart.earnings.fitallchart.provider;

import com.fenvetro.toschart.base.MainDataProvider;
import com.fenvetro.toschart.charttime.ConstantFakeTimeCalculator;
import com.fenvetro.toschart.charttime.FakeTimeCalculator;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.data.SimpleChartData;
import com.fenvetro.toschart.core.dataprovider.ArrayDoubleSeq;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.SimpleAllDataStorage;
import com.fenvetro.toschart.core.dataprovider.SimpleObjectHolder;
import com.fenvetro.toschart.core.model.item.CommonObjectKey;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.earnings.fitallchart.model.DataKeys;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateData;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateDataSource;
import com.fenvetro.toschart.earnings.fitallchart.model.EstimateType;
import com.fenvetro.toschart.earnings.fitallchart.model.FitAllChartExternalModel;
import com.fenvetro.toschart.earnings.fitallchart.model.FitAllChartItem;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;

import org.jetbrains.annotations.NotNull;

/**
 * {@link MainDataProvider} for Fit All Earnings Chart.
 *
 * @see #setData(FitAllChartExternalModel) for more info.
 */
public class FitAllChartDataProvider extends MainDataProvider<SimpleChartData, FakeTimeCalculator> {
    /**
     * Set by init; cleared and replaced if init runs again.
     */
    private DataStorageAgent dataStorageAgent;

    /**
     * Per estimate type, the generated storage key for each source's data; only types with
     * estimate data get an entry, and it is rebuilt on every setData.
     */
    private final Map<EstimateType, Map<EstimateDataSource, CommonObjectKey<EstimateData>>> estimateDataMappings
            = new EnumMap<>(EstimateType.class);
    /**
     * Kept so setData can request a buffer update after binding new data.
     */
    private final BufferTrigger bufferTrigger;

    public FitAllChartDataProvider(BufferTrigger bufferTrigger) {
        super(ConstantFakeTimeCalculator.INSTANCE, bufferTrigger);
        this.bufferTrigger = bufferTrigger;
    }

    /**
     * Sets the data for the chart.<br>
     * Call of this method clears all previous data and sets the new one.
     * If called with empty model then clears the chart.
     *
     * @param model model to be set.
     */
    public void setData(@NotNull FitAllChartExternalModel model) {
        // Clearing first drops the previous model's keys and times, so a model with no items
        // leaves the chart empty.
        clearData();

        List<FitAllChartItem> dataItems = model.getDataItems();
        bindDataFromItems(dataItems, DataKeys.OPEN, FitAllChartItem::getOpen);
        bindDataFromItems(dataItems, DataKeys.CLOSE, FitAllChartItem::getClose);
        bindDataFromItems(dataItems, DataKeys.HIGH, FitAllChartItem::getHigh);
        bindDataFromItems(dataItems, DataKeys.LOW, FitAllChartItem::getLow);
        bindDataFromItems(dataItems, DataKeys.INDEX_OFFSET, FitAllChartItem::getIndexOffset);
        bindDataFromItems(dataItems, DataKeys.IMP_VOLATILITY, FitAllChartItem::getImpVolatility);
        bindDataFromItems(dataItems, DataKeys.HISTORIC_VOLATILITY, FitAllChartItem::getHistoricVolatility);
        bindDataFromItems(dataItems, DataKeys.STRADDLE, FitAllChartItem::getStraddle);

        dataStorageAgent.bind(DataKeys.QUARTER, new SimpleObjectHolder<>(model.getQuarter()));
        dataStorageAgent.bind(DataKeys.RELEASE_TIME, new SimpleObjectHolder<>(model.getReleaseTime()));

        // The release index is the first item whose index offset is 0; if no item has offset 0, no
        // index is bound for this model.
        for (int i = 0; i < dataItems.size(); i++) {
            if (dataItems.get(i).getIndexOffset() == 0) {
                dataStorageAgent.bind(DataKeys.RELEASE_TIME_INDEX, new SimpleObjectHolder<>(i));
                break;
            }
        }

        // A type without estimate data gets no entry in either extremes map.
        Map<EstimateType, Double> maxHighValues = new EnumMap<>(EstimateType.class);
        Map<EstimateType, Double> minLowValues = new EnumMap<>(EstimateType.class);

        for (EstimateType estimateType : EstimateType.values()) {
            Map<EstimateDataSource, EstimateData> estimateDataBySource = model.getEstimateData(estimateType);
            if (!estimateDataBySource.isEmpty()) {
                Map<EstimateDataSource, CommonObjectKey<EstimateData>> keyBySource = new HashMap<>();
                for (Map.Entry<EstimateDataSource, EstimateData> entry : estimateDataBySource.entrySet()) {
                    // A fresh key per source; callers find this data again only through the
                    // mapping stored below and getEstimateDataMappings.
                    CommonObjectKey<EstimateData> dataKey = new CommonObjectKey<>(EstimateData.class);
                    dataStorageAgent.bind(dataKey, new SimpleObjectHolder<>(entry.getValue()));
                    keyBySource.put(entry.getKey(), dataKey);
                }
                // Stored read-only so callers of getEstimateDataMappings cannot alter it.
                estimateDataMappings.put(estimateType, Collections.unmodifiableMap(keyBySource));

                maxHighValues.put(estimateType, model.getMaxHigh(estimateType));
                minLowValues.put(estimateType, model.getMinLow(estimateType));
            }
        }

        dataStorageAgent.bind(DataKeys.MAX_ESTIMATE_VALUE, new SimpleObjectHolder<>(maxHighValues));
        dataStorageAgent.bind(DataKeys.MIN_ESTIMATE_VALUE, new SimpleObjectHolder<>(minLowValues));

        // Times are written from index 0 in item order, one per item, matching the item count set
        // next.
        timeSeq.addTillEnd(0, dataItems.stream().mapToLong(FitAllChartItem::getTime).toArray());
        chartData.setItems(dataItems.size());

        // Signals that the chart's buffer has to be rebuilt from the newly bound data.
        bufferTrigger.needBufferUpdate();
    }

    public Map<EstimateDataSource, CommonObjectKey<EstimateData>> getEstimateDataMappings(EstimateType type) {
        // A type with no estimate data yields an empty map rather than null.
        return estimateDataMappings.getOrDefault(type, Collections.emptyMap());
    }

    private void bindDataFromItems(Collection<? extends FitAllChartItem> items,
                                   DoubleKey key, ToDoubleFunction<FitAllChartItem> mappingFunction) {
        @SuppressWarnings("MismatchedQueryAndUpdateOfCollection") // This collection is stored inside ArrayDoubleSeq.
        ArrayDoubleSeq doubleSeq = new ArrayDoubleSeq(items.stream()
                .mapToDouble(mappingFunction)
                .toArray());
        dataStorageAgent.bind(key, doubleSeq);
    }

    @Override
    protected SimpleChartData createChartData(FakeTimeCalculator fakeTimeCalculator, SimpleAllDataStorage allDataProvider) {
        // Starts with zero items; setData later sets the real count.
        return new SimpleChartData(0, allDataProvider, fakeTimeCalculator);
    }

    @Override
    protected Closeable init(DataStorageAgent mainAgent) {
        // A previously held agent is cleared before it is replaced so its bindings are not left
        // behind.
        if (dataStorageAgent != null) {
            dataStorageAgent.clear();
        }
        dataStorageAgent = mainAgent;
        // Closing the returned handle clears the data bound through the new agent.
        return this::clearData;
    }

    /**
     * Besides the agent's bindings, this also empties the estimate key mappings and the time
     * sequence, which are held outside the agent.
     */
    private void clearData() {
        dataStorageAgent.clear();
        estimateDataMappings.clear();
        timeSeq.clear();
    }
}
