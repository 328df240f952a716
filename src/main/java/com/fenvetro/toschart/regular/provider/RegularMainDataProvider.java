/*
 * Holds eight value sequences (open, high, low, close, volume, implied volatility, VWAP, open
 * interest) alongside the inherited time sequence, binds them under SymbolUtil names, and fills
 * them from each record batch. processRecords compares the newest record with the first stored
 * item. If the newest record is not older, it writes the batch over the tail; otherwise it
 * prepends the batch as history. It then signals the buffer trigger. Both paths write every
 * sequence with the same index and length, so one index means the same bar in all of them.
 * Afterwards the chart item count is updated and the visible window adjusted. subscribe clears the
 * sequences only when a new subscription was made.
 */
package com.fenvetro.toschart.regular.provider;

import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.charttime.FakeTimeCalculator;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.data.SimpleChartData;
import com.fenvetro.toschart.core.dataprovider.ArrayDoubleSeq;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.SimpleAllDataStorage;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.regular.model.SymbolUtil;

import java.util.List;

public class RegularMainDataProvider extends QdDataProvider {

    /**
     * All eight sequences stay index-aligned with timeSeq; any new write path must update every
     * one of them the same way.
     */
    private final ArrayDoubleSeq open = new ArrayDoubleSeq();
    private final ArrayDoubleSeq high = new ArrayDoubleSeq();
    private final ArrayDoubleSeq low = new ArrayDoubleSeq();
    private final ArrayDoubleSeq close = new ArrayDoubleSeq();
    private final ArrayDoubleSeq volume = new ArrayDoubleSeq();
    private final ArrayDoubleSeq impVolatility = new ArrayDoubleSeq();
    private final ArrayDoubleSeq vwap = new ArrayDoubleSeq();
    private final ArrayDoubleSeq openInterest = new ArrayDoubleSeq();

    public RegularMainDataProvider(QdAgentProvider agentProvider, BufferTrigger trigger) {
        super(agentProvider, trigger);
    }

    @Override
    protected void processRecords(RecordSource source) {
        List<MIRecord> miRecords = getMiRecords(source);

        if (miRecords.isEmpty()) {
            return;
        }

        MIRecord lastRecord = miRecords.get(miRecords.size() - 1);

        if (chartData.size() > 0 && lastRecord.getTime() >=
            chartData.getItem(0).getTime())
        {
            // the newest record is not older than the first loaded item
            processTickingUpdate(miRecords);
        } else {
            // Reached when nothing is loaded yet or the whole batch is older than the first stored
            // item, so a chart's first batch also goes through the prepend path.
            processHistoricalRecords(miRecords);
        }

        // Runs after either path so the buffers rebuilt from the sequences pick up the change.
        trigger.needBufferUpdate();
    }

    protected void processTickingUpdate(List<MIRecord> miRecords) {
        // The batch is sorted, so this is its oldest time.
        long firstNewTime = miRecords.get(0).getTime();

        int insertIndex;
        // Scans back for the last stored time strictly older than the batch. Example: stored times
        // 10, 20, 30 and firstNewTime 20 stop at index 0 (10 < 20), giving insertIndex 1. The
        // batch then goes in from the second item on, so bars 20 and 30 are re-sent values. If no
        // time is older, the loop ends at -1.
        for (insertIndex = timeSeq.length() - 1; insertIndex >= 0; insertIndex--) {
            if (timeSeq.getValue(insertIndex) < firstNewTime) {
                insertIndex++;
                break;
            }
        }

        // no stored time is older than the first new record: replace from the start
        insertIndex = Math.max(0, insertIndex);

        int recordsSize = miRecords.size();

        long[] newTimes = new long[recordsSize];
        for (int i = 0; i < recordsSize; i++) {
            newTimes[i] = miRecords.get(i).getTime();
        }
        // Every sequence receives the batch at the same insertIndex, keeping them aligned.
        timeSeq.addTillEnd(insertIndex, newTimes);

        // One array is reused for each field in turn, filled with that field's values before each
        // call.
        double[] values = new double[recordsSize];
        for (int i = 0; i < recordsSize; i++) {
            values[i] = miRecords.get(i).getOpen();
        }
        open.addTillEnd(insertIndex, values);

        for (int i = 0; i < recordsSize; i++) {
            values[i] = miRecords.get(i).getHigh();
        }
        high.addTillEnd(insertIndex, values);

        for (int i = 0; i < recordsSize; i++) {
            values[i] = miRecords.get(i).getLow();
        }
        low.addTillEnd(insertIndex, values);

        for (int i = 0; i < recordsSize; i++) {
            values[i] = miRecords.get(i).getClose();
        }
        close.addTillEnd(insertIndex, values);

        for (int i = 0; i < recordsSize; i++) {
            values[i] = miRecords.get(i).getVolume();
        }
        volume.addTillEnd(insertIndex, values);

        for (int i = 0; i < recordsSize; i++) {
            values[i] = miRecords.get(i).getOpenInt();
        }
        openInterest.addTillEnd(insertIndex, values);

        for (int i = 0; i < recordsSize; i++) {
            values[i] = miRecords.get(i).getVWAP();
        }
        vwap.addTillEnd(insertIndex, values);

        for (int i = 0; i < recordsSize; i++) {
            values[i] = miRecords.get(i).getImpVol();
        }
        impVolatility.addTillEnd(insertIndex, values);

        int oldItemsCount = chartData.size();
        int itemsCount = timeSeq.length();
        chartData.setItems(itemsCount);

        final int visibleItemsCount = visibleData.getVisibleItems().size();
        final int startIndex = visibleData.getStartIndex();
        // If the view ended at the last old item, it slides to follow the new tail. Example: with
        // 100 old items and a view starting at 80 with 20 items, 103 items move the start to 83.
        // Otherwise the view keeps its start and size.
        if (visibleItemsCount + startIndex == oldItemsCount) {
            visibleData.setVisibleInterval(startIndex + itemsCount - oldItemsCount, visibleItemsCount);
        } else {
            visibleData.setVisibleInterval(startIndex, visibleItemsCount);
        }
    }

    protected void processHistoricalRecords(List<MIRecord> miRecords) {
        int size = miRecords.size();

        long[] times = new long[size];
        for (int i = 0; i < size; i++) {
            times[i] = miRecords.get(i).getTime();
        }
        // The batch goes in front of all stored items, which matches the branch condition that its
        // newest record is older than the first stored item.
        timeSeq.addToStart(times);

        double[] values = new double[size];
        for (int i = 0; i < size; i++) {
            values[i] = miRecords.get(i).getOpen();
        }
        open.addToStart(values);

        for (int i = 0; i < size; i++) {
            values[i] = miRecords.get(i).getHigh();
        }
        high.addToStart(values);

        for (int i = 0; i < size; i++) {
            values[i] = miRecords.get(i).getLow();
        }
        low.addToStart(values);

        for (int i = 0; i < size; i++) {
            values[i] = miRecords.get(i).getClose();
        }
        close.addToStart(values);

        for (int i = 0; i < size; i++) {
            values[i] = miRecords.get(i).getVolume();
        }
        volume.addToStart(values);

        for (int i = 0; i < size; i++) {
            values[i] = miRecords.get(i).getOpenInt();
        }
        openInterest.addToStart(values);

        for (int i = 0; i < size; i++) {
            values[i] = miRecords.get(i).getVWAP();
        }
        vwap.addToStart(values);

        for (int i = 0; i < size; i++) {
            values[i] = miRecords.get(i).getImpVol();
        }
        impVolatility.addToStart(values);

        int oldItemsCount = chartData.size();
        int itemsCount = timeSeq.length();
        // The visible size and start are read before setItems, so they still describe the view
        // over the old items.
        final int visibleItemsCount = visibleData.getVisibleItems().size();
        final int startIndex = visibleData.getStartIndex();
        chartData.setItems(itemsCount);
        // A zoomed view is shifted by the number of prepended items so the same items stay in
        // view; a view of all items goes on showing all of them.
        if (visibleItemsCount > 0 && visibleItemsCount < oldItemsCount) {
            visibleData.setVisibleInterval(startIndex + itemsCount - oldItemsCount, visibleItemsCount);
        }
    }

    @Override
    protected SimpleChartData createChartData(FakeTimeCalculator fakeTimeCalculator, SimpleAllDataStorage allDataProvider) {
        return new SimpleChartData(100, allDataProvider, fakeTimeCalculator);
    }

    @Override
    protected Closeable init(DataStorageAgent mainAgent) {
        // Binding these names lets consumers of the data storage read the eight sequences; nothing
        // here needs releasing, so a no-op Closeable is returned.
        mainAgent.bind(SymbolUtil.OPEN, open);
        mainAgent.bind(SymbolUtil.HIGH, high);
        mainAgent.bind(SymbolUtil.LOW, low);
        mainAgent.bind(SymbolUtil.CLOSE, close);
        mainAgent.bind(SymbolUtil.VOLUME, volume);
        mainAgent.bind(SymbolUtil.IMP_VOLATILITY, impVolatility);
        mainAgent.bind(SymbolUtil.VWAP, vwap);
        mainAgent.bind(SymbolUtil.OPEN_INTEREST, openInterest);

        return CloseableValue.DO_NOTHING;
    }

    @Override
    public boolean subscribe(RegularSubscriptionKey key) {
        if (!super.subscribe(key))
            return false;

        // Runs only after the base class accepted a new key and cleared the time sequence and
        // chart data, so all sequences restart empty together.
        open.clear();
        high.clear();
        low.clear();
        close.clear();
        volume.clear();
        impVolatility.clear();
        vwap.clear();
        openInterest.clear();

        return true;
    }
}
