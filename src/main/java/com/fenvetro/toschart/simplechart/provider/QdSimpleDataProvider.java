/*
 * Loads candle history for one symbol and period through an agent and turns each record into a
 * time and a value through a supplied extractor. subscribe clears old data, closes the previous
 * agent and starts a new subscription whose records are processed on the Swing event thread. Each
 * batch is merged into the time and value sequences, after which the item count is set, additional
 * providers are told about the new base data and a buffer update is requested.
 */
package com.fenvetro.toschart.simplechart.provider;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.qd.util.RecordProcessor;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.qdext.CandleRecordUtil;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.tos.qdext.records.CandleRecord;
import com.fenvetro.toschart.base.AdditionalDataProviderLoopbacks;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.data.SimpleChartData;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.facade.mixins.CloseableMultiplexor;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.event.candle.CandleSymbolAttribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.ToDoubleBiFunction;
import java.util.function.ToDoubleFunction;
import java.util.function.ToLongFunction;

import javax.swing.SwingUtilities;

public class QdSimpleDataProvider extends BaseSimpleDataProvider {

    private final QdAgentProvider agentProvider;

    /**
     * Reads the value from a cursor using the candle record type chosen for the period.
     */
    private final ToDoubleBiFunction<BaseCandleRecord, RecordCursor> valueExtractor;
    /**
     * Set in subscribe and used by readSimpleRecord to read times and values.
     */
    private BaseCandleRecord candleRecord;

    /**
     * Last subscription, separate from the value key held by the base class.
     */
    private RegularSubscriptionKey key;
    private QDAgent agent;
    private final List<AdditionalDataProviderLoopbacks> additionalDataProviders = new ArrayList<>();

    public QdSimpleDataProvider(BufferTrigger trigger,
                                QdAgentProvider agentProvider,
                                ToDoubleBiFunction<BaseCandleRecord, RecordCursor> valueExtractor,
                                DoubleKey key) {
        super(trigger, key);
        this.agentProvider = agentProvider;
        this.valueExtractor = valueExtractor;
    }

    @Override
    protected Closeable init(DataStorageAgent mainAgent) {
        // Closing runs the base cleanup and then closes the current agent.
        return new CloseableMultiplexor(Arrays.asList(super.init(mainAgent), this::closeAgent));
    }

    public void subscribe(RegularSubscriptionKey key) {
        // Re-subscribing with an equal key does nothing.
        if (key.equals(this.key)) return;
        this.key = key;

        fakeTimeCalculator.setChartData(key.getSymbol().getFullSymbol(), key.getPeriod());

        // Old data and agent are dropped before the blank-symbol check, so a blank symbol leaves
        // an empty chart with no live agent.
        clearData();
        closeAgent();
        CompositeCandleSymbol symbol = key.getSymbol();
        // it is blank chart
        if (symbol.getFullSymbol().toString().isEmpty()) return;

        CandlePeriod period = key.getPeriod().getPeriod();
        // The start of history is computed from the range relative to the current time.
        long beginDate = key.getRange().getBeginDate(System.currentTimeMillis(), key.getSymbol());
        candleRecord = CandleRecordUtil.getRecordByPeriod(period);
        // For a CandleRecord the symbol is rebuilt with the period as an attribute; other record
        // types subscribe with the full symbol as it is.
        CandleSymbol symbolToSubscribe = candleRecord instanceof CandleRecord ? CandleSymbol.valueOf(symbol.toString(), (CandleSymbolAttribute) period) : symbol.getFullSymbol();
        RecordBuffer recordBuffer = new RecordBuffer(RecordMode.HISTORY_SUBSCRIPTION);
        candleRecord.subscribe(recordBuffer, symbolToSubscribe.toString(), beginDate);

        agent = agentProvider.createAgent();
        agent.setSubscription(recordBuffer);
        // Passing invokeLater as the executor makes process run on the Swing event thread, where
        // the sequences are changed.
        new SimpleRecordProcessor(SwingUtilities::invokeLater).startProcessing(agent);
    }

    private void closeAgent() {
        if (agent != null) agent.close();
    }

    public void addDataProvider(AdditionalDataProviderLoopbacks dataProvider) {
        additionalDataProviders.add(dataProvider);
    }

    /**
     * Calculates insertIndex of new data
     *
     * @param firstNewTime time of first new item
     * @return insert index
     */
    private int calcInsertIndex(long firstNewTime) {
        // With no existing times the batch goes in at index 0; otherwise the index comes from a
        // binary search for the batch's first time.
        int insertIndex = 0;
        if (timeSeq.length() != 0) {
            insertIndex = timeSeq.binarySearch(firstNewTime);
        }
        return insertIndex;
    }

    private static long[] extractLongs(List<SimpleRecord> records, ToLongFunction<SimpleRecord> function) {
        return records.stream().mapToLong(function).toArray();
    }

    private static double[] extractDoubles(List<SimpleRecord> records, ToDoubleFunction<SimpleRecord> function) {
        return records.stream().mapToDouble(function).toArray();
    }

    private static class SimpleRecord {
        /**
         * Defaults of -1 and NaN remain if the record type or extractor leaves them unset.
         */
        private long time = -1;
        private double value = Double.NaN;

        public long getTime() {
            return time;
        }

        public double getValue() {
            return value;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setValue(double value) {
            this.value = value;
        }
    }

    private class SimpleRecordProcessor extends RecordProcessor {

        /**
         * Creates recordProcessor with the specified processing executor.
         */
        protected SimpleRecordProcessor(Executor executor) {
            super(executor);
        }

        @Override
        protected void process(RecordSource source) {
            List<SimpleRecord> records = new ArrayList<>();
            RecordCursor next;
            while ((next = source.next()) != null) {
                records.add(readSimpleRecord(next, valueExtractor));
            }
            // A single record is treated as a live update: if its time equals the last item's time
            // the value is overwritten in place, otherwise the record is appended.
            if (records.size() == 1) {
                int lastIndex = chartData.getRealItemsSize() - 1;
                long maxExistingTime = chartData.getItem(lastIndex).getTime();
                SimpleRecord record = records.get(0);
                if (record.getTime() == maxExistingTime) {
                    values.set(lastIndex, record.getValue());
                } else {
                    timeSeq.add(record.getTime());
                    values.add(record.getValue());
                }
            } else {
                // Larger batches are sorted by time before merging.
                records.sort(Comparator.comparingLong(SimpleRecord::getTime));
                SimpleRecord firstRecord = records.get(0);
                long firstNewTime = firstRecord.time;
                SimpleRecord lastRecord = records.get(records.size() - 1);
                // If the newest record is not older than the first existing item, the batch is
                // merged from the insert index onward; for existing times 10, 20, 30 and a batch
                // 25, 40, the search uses 25. A batch 1, 5 is entirely older and is prepended
                // instead.
                if (chartData.size() > 0 && lastRecord.getTime() >= chartData.getItem(0).getTime()) {
                    int insertIndex = calcInsertIndex(firstNewTime);
                    timeSeq.addTillEnd(insertIndex, extractLongs(records, SimpleRecord::getTime));
                    values.addTillEnd(insertIndex, extractDoubles(records, SimpleRecord::getValue));
                } else {
                    timeSeq.addToStart(extractLongs(records, SimpleRecord::getTime));
                    values.addToStart(extractDoubles(records, SimpleRecord::getValue));
                }
            }
            // The item count always follows the time sequence length after either branch.
            int length = timeSeq.length();
            chartData.setItems(length);
            // Additional providers get the new length and times so they can align with the base
            // data.
            additionalDataProviders.forEach(dataProvider -> dataProvider.baseDataChanged(length, timeSeq));
            trigger.needBufferUpdate();
        }

        private SimpleRecord readSimpleRecord(RecordCursor cursor, ToDoubleBiFunction<BaseCandleRecord, RecordCursor> extractor) {
            SimpleRecord simpleRecord = new SimpleRecord();
            // Both time and value are read through the record type chosen in subscribe.
            simpleRecord.setTime(candleRecord.getTime(cursor));
            simpleRecord.setValue(extractor.applyAsDouble(candleRecord, cursor));
            return simpleRecord;
        }
    }

}
