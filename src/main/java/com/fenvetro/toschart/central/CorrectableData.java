/*
 * Holds one symbol's candle series for one aggregation period and lets corrections edit it in
 * place. A change correction overwrites open, high, low, close and volume at the first record that
 * matches its time and sequence. A remove correction deletes the matching record, and cancelling
 * it re-inserts a record built from the correction's old values. Each in-place edit bumps the
 * recalculation version and fires a change event from the touched index. The
 * shouldApplyCorrections flag gates the correction methods, and addRecords trims history against
 * the subscription filter's record limit.
 */
package com.fenvetro.toschart.central;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartSymbolUtil;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.qdext.CandleRecordUtil;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.tos.qdext.records.TradeHistoryRecord;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.fenvetro.tos.thinkscript.runtime.Data;
import com.fenvetro.tos.thinkscript.runtime.storage.CorrectableDoubleDataStorage;
import com.fenvetro.tos.thinkscript.runtime.storage.DataStorage;
import com.fenvetro.tos.thinkscript.version.RecalculationVersion;
import com.fenvetro.tos.thinkscript.version.VersionFamily;
import com.fenvetro.toschart.model.BaseUtils;
import com.fenvetro.toschart.model.Correction;
import com.fenvetro.toschart.model.CorrectionsHelper;
import com.fenvetro.toschart.model.CorrectionsMap;
import com.fenvetro.toschart.util.QDTool;

import java.util.List;
import java.util.Set;

public class CorrectableData extends Data implements Correctable {
    private static final Logging log = Logging.getLogging(CorrectableData.class);

    /**
     * Ordinals of FundamentalType, compared against the dimension counter in insertRecord to pick
     * which correction field fills each column; COUNT is the TICK_COUNT ordinal.
     */
    public static final int OPEN = FundamentalType.OPEN.ordinal();
    public static final int HIGH = FundamentalType.HIGH.ordinal();
    public static final int CLOSE = FundamentalType.CLOSE.ordinal();
    public static final int VOLUME = FundamentalType.VOLUME.ordinal();
    public static final int TIME = FundamentalType.TIME.ordinal();
    public static final int IMP_VOLATILITY = FundamentalType.IMP_VOLATILITY.ordinal();
    public static final int OPEN_INTEREST = FundamentalType.OPEN_INTEREST.ordinal();
    public static final int COUNT = FundamentalType.TICK_COUNT.ordinal();
    public static final int SEQUENCE = FundamentalType.SEQUENCE.ordinal();

    private final CompositeCandleSymbol cachedSymbol;

    /**
     * Checked first by both applyCorrection overloads, cancelCorrection and
     * isRecordRemovedByCorrection; while false they leave data and the correction's applied flag
     * untouched.
     */
    protected boolean shouldApplyCorrections;
    private final boolean unlimitedRecordCount;
    /**
     * Record cap from the default history subscription filter; Integer.MAX_VALUE means no cap, and
     * addRecords then never trims.
     */
    private final int maxRecordCount;

    static {
        log.configureDebugEnabled(true);
        // Runs once at class initialization. insertRecord casts storage made by getFactory(), and
        // removeRecord casts miData, to CorrectableDataStorage, so the storages this factory
        // builds must implement that interface or those casts throw ClassCastException.
        setFactory(CorrectableDoubleDataStorage.FACTORY);
    }

    public CorrectableData(ChartAggregationPeriod aggregation_period, String symbol_name, boolean shouldApplyCorrections, VersionFamily versionFamily) {
        super(symbol_name, aggregation_period, new RecalculationVersion(versionFamily));
        cachedSymbol = CompositeCandleSymbol.parseComposite(symbol_name);
        this.shouldApplyCorrections = shouldApplyCorrections;
        // The limit is looked up for the candle record type that matches this period, with the
        // symbol both encoded by the default codec and as a plain string.
        BaseCandleRecord recordByPeriod = CandleRecordUtil.getRecordByPeriod(aggregation_period.getPeriod());
        maxRecordCount = QDTool.getDefaultHistorySubscriptionFilter()
            .getMaxRecordCount(
                recordByPeriod,
                QDTool.getDefaultCodec().encode(symbol_name),
                symbol_name
            );
        unlimitedRecordCount = maxRecordCount == Integer.MAX_VALUE;
    }

    @Override
    public void addRecords(List<MIRecord> records) {
        super.addRecords(records);
        if (unlimitedRecordCount) return;
        int size = getSize();
        // Trimming waits until the count reaches twice the cap, so it happens in batches rather
        // than on every add. With a cap of 1000, 1999 records are kept as they are, while 2000 are
        // cut to subList(1000, 2000), the last 1000.
        if (size >= maxRecordCount * 2) {
            if (log.debugEnabled()) {
                log.debug("Number of historical records exceed twice the limit. Records will be truncated.");
                log.debug("Current record count: " + size + "; will be truncated to: " + maxRecordCount);
            }
            final List<MIRecord> truncatedList = getDataStorage().asMiRecordList().subList(size - maxRecordCount, size);
            setData(truncatedList);
            // Every remaining record has shifted to a lower index, so listeners are told the data
            // changed from index 0.
            onDataChanged(0);
        }

    }

    @Override
    public String takeName() {
        TradeHistoryRecord record = TradeHistoryRecord.getInstanceByAggregationPeriod(getAggregationPeriod().getValue());
        // The name is resolved from the parsed composite symbol and the trade-history record for
        // this period; when parsing gave null, the name is the empty string.
        return cachedSymbol == null ? "" : ChartSymbolUtil.getRequiredSymbol(cachedSymbol, record);
    }

    /**
     * Enable application of corrections for this data storage.
     */
    public void enableCorrection() {
        this.shouldApplyCorrections = true;
    }

    /**
     * Temporarily set corrections application on hold.
     */
    public void disableCorrection() {
        this.shouldApplyCorrections = false;
    }

    @Override
    public void applyCorrection(Correction cor, int index) {
        if (!shouldApplyCorrections) return;
        // An empty series or an index outside 0 to length minus 1 returns without bumping the
        // version or marking the correction applied.
        if (getTimeLength() == 0 || index < 0x00 || index > getTimeLength() - 1) {
            return;
        }
        // The version is bumped before any lookup, so it advances even when no record matches.
        incVersion();
        if (cor.isRemoveCorrection()) {
            //If the requested index exactly points to the correction
            if ( isTimeEquals(cor.getTime(), getTimeValue(index))) {
                removeRecord(index);
            } else {
                //do full search
                findAndApplyRemoveCorrection(cor);
            }
        } else {
            // Change corrections ignore the caller's index and search by time and sequence
            // instead; -1 means no record matched, and nothing is written.
            int cIndex = findIndex(cor);
            if (cIndex != -1) {
                double[] values = cor.getNewValues();
                applyValues(values, cIndex);
                // Fires the incremental event when the base class reports cIndex as an incremental
                // change, and a change from cIndex otherwise.
                if (isIncrementalChange(cIndex))
                    fireIncrementalDataChanged();
                else
                    fireDataChanged(cIndex);
            }
        }
        // Set whenever the earlier guards passed, whether or not a record matched.
        cor.setApplied(true);
    }

    @Override
    public void cancelCorrection(Correction cor) {
        if (!shouldApplyCorrections) return;
        incVersion();

        if (cor.isRemoveCorrection()) {
            // Finds the insertion point by time. Index ends at the first record later than the
            // correction, or at the last index when none is later. With an empty series the loop
            // never runs and index stays 0.
            int index = 0;
            for (int i = 0;i < getTimeLength();i++) {
                index = i;
                if (getTimeValue(i) > cor.getTime())
                    break;
            }
            // The correction is later than every record, so the restored record is appended. For
            // times [10, 20] and a correction at 30, index becomes 2.
            if (getTimeLength() > 0 && getTimeValue(getTimeLength() - 1) < cor.getTime())
                index = getTimeLength();

            //lookup all order from that index to find appropriate sequence
            for (int i = index;i != 0; ) {
                i--;
                long curTime = getTimeValue(i);
                double curSeq = getSequenceValue(i);
                if (curSeq < cor.getSequence()) {
                    index = i + 1;
                    break;
                }
                if (curTime != cor.getTime())
                    break;
            }
            insertRecord(cor, index);
        } else {
            int index = findIndex(cor);
            if (index != -1) {
                double[] values = cor.getOldValues();
                applyValues(values, index);
                if (isIncrementalChange(index))
                    fireIncrementalDataChanged();
                else
                    fireDataChanged(index);
            }
        }
        cor.setApplied(false);
    }

    /**
     * Patches an incoming record with a change correction found in the shared CorrectionsMap for
     * this name, time, sequence and period. The record is returned unchanged when corrections are
     * off or none matches.
     */
    protected MIRecord applyCorrection(MIRecord record) {
        if (!shouldApplyCorrections) return record;
        Correction cor = CorrectionsHelper.findChangeCorrection(takeName(), record.getTime(), record.getSequence(), getAggregationPeriod().getPeriod(), CorrectionsMap.getInstance());
        if (cor == null) return record;
        double[] data = cor.getNewValues();
        // Time, sequence, tick count and event flags come from the incoming record. The five new
        // values are passed in index order 0 to 4, and implied volatility, open interest and VWAP
        // come from the correction.
        return new MIRecord(
            record.getTime(),
            record.getSequence(),
            data[0],
            data[1],
            data[2],
            data[3],
            data[4],
            cor.getImpVol(),
            cor.getOpenInt(),
            cor.getVWAP(),
            record.getCount(),
            record.getEventFlags()
        );
    }

    protected boolean isRecordRemovedByCorrection(MIRecord mir) {
        Set<Correction> removeCorrections =
            CorrectionsMap.getInstance().getRemoveCorrections(takeName());
        if (removeCorrections.isEmpty()) return false;
        if (!shouldApplyCorrections) return false;
        for (Correction correction : removeCorrections) {
            if (correction.appliesToPeriod(getAggregationPeriod().getPeriod())) {
                // Uses exact time equality rather than isTimeEquals and ignores sequence, so any
                // remove correction for this period at that time drops the record.
                if (mir.getTime() == correction.getTime())
                    return true;
            }
        }
        return false;
    }

    private void findAndApplyRemoveCorrection(Correction cor) {
        int index = -1;
        for (int i = 0;i < getTimeLength();i++) {
            if (isTimeEquals(cor.getTime(), getTimeValue(i))) {
                index = i;
                break;
            }
        }
        if (index >= 0)
            removeRecord(index);
    }

    private void removeRecord(int index) {
        // removeIndex returns a storage that replaces the current one through setData, and the
        // change is reported from the removed index.
        DataStorage new_data = ((CorrectableDataStorage) miData).removeIndex(index);
        setData(new_data);
        fireDataChanged(index);
    }

    private int findIndex(Correction cor) {
        int index = -1;
        for (int i = 0;i < getTimeLength();i++) {
            // Times are compared with the correction's daily flag, and the sequence must be at
            // least the correction's; the first such record wins.
            if ( BaseUtils.equalTimes(getTimeValue(i), cor.getTime(), cor.isDaily())
                && getSequenceValue(i) >= cor.getSequence()) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Values are in the order open, high, low, close, volume at indices 0 to 4, matching
     * getNewValues and getOldValues as used in this class.
     */
    private void applyValues(double[] values, int index) {
        miData.setValue(index, FundamentalType.LOW, values[2]);
        miData.setValue(index, FundamentalType.HIGH, values[1]);
        miData.setValue(index, FundamentalType.OPEN, values[0]);
        miData.setValue(index, FundamentalType.CLOSE, values[3]);
        miData.setValue(index, FundamentalType.VOLUME, values[4]);
    }

    /**
     * Inserts a record at <code>index</code> restored from the old values of the remove correction
     */
    private void insertRecord(Correction cor, int index) {
        // Builds a storage one larger than the current one; insertTime fills the times with the
        // correction's time placed at index.
        DataStorage new_data = getFactory().create(miData.size() + 1);
        ((CorrectableDataStorage) new_data).insertTime(index, miData, cor.getTime());
        FundamentalType[] values = FundamentalType.values();
        // For each dimension the column is copied with a gap at index, and the gap is filled from
        // the correction. Old values 0 to 4 fill open, high, low, close and volume, and the other
        // fields fill their own columns. Dimensions that match none of these branches keep
        // whatever copyDataAndInsert left there.
        for (int i = 0; i < DataStorage.DIMENSION;i++) {
            ((CorrectableDataStorage) new_data).copyDataAndInsert(miData, index, i);

            if (i == IMP_VOLATILITY)
                new_data.setValue(index, FundamentalType.IMP_VOLATILITY, cor.getImpVol());
            else if (i == OPEN_INTEREST)
                new_data.setValue(index, FundamentalType.OPEN_INTEREST, cor.getOpenInt());
            else if (i == FundamentalType.VWAP.ordinal())
                new_data.setValue(index, FundamentalType.VWAP, cor.getVWAP());
            else if (i == TIME) {
                // The time slot is written again here even though insertTime already placed the
                // same time.
                new_data.setTime(index, cor.getTime());
            } else if (i == SEQUENCE)
                new_data.setValue(index, FundamentalType.SEQUENCE, cor.getSequence());
            else if (i == COUNT)
                new_data.setValue(index, FundamentalType.TICK_COUNT, cor.getCount());
            else if (i == FundamentalType.OPEN.ordinal())
                new_data.setValue(index, values[i], cor.getOldValues()[0]);
            else if (i == FundamentalType.HIGH.ordinal())
                new_data.setValue(index, values[i], cor.getOldValues()[1]);
            else if (i == FundamentalType.LOW.ordinal())
                new_data.setValue(index, values[i], cor.getOldValues()[2]);
            else if (i == FundamentalType.CLOSE.ordinal())
                new_data.setValue(index, values[i], cor.getOldValues()[3]);
            else if (i == FundamentalType.VOLUME.ordinal())
                new_data.setValue(index, values[i], cor.getOldValues()[4]);
        }
        setData(new_data);
        fireDataChanged(index);
    }
}
