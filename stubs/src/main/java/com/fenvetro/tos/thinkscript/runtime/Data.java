// Stand-in for the thinkScript engine's bar data set of one symbol and aggregation period.
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.data.MIRecord;
import com.fenvetro.tos.thinkscript.runtime.storage.DataStorage;
import com.fenvetro.tos.thinkscript.runtime.storage.DataStorageFactory;
import com.fenvetro.tos.thinkscript.runtime.storage.DoubleDataStorage;
import com.fenvetro.tos.thinkscript.version.RecalculationVersion;
import com.fenvetro.tos.thinkscript.version.VersionFamily;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * The bars of one symbol and aggregation period, oldest first. Incoming records are merged by time and
 * sequence; listeners are told which bars changed.
 */
public class Data implements Timeline {
    private static volatile DataStorageFactory factory = DoubleDataStorage.FACTORY;

    protected volatile DataStorage miData;

    private final String symbol;
    private final ChartAggregationPeriod aggregationPeriod;
    private final RecalculationVersion version;
    private final List<TSDataListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<FundamentalType, IFundamentalDataHolder> holders = new EnumMap<>(FundamentalType.class);
    private final CorpActionsHolder corpActions = new CorpActionsHolder();
    private boolean hasError;
    /** The size before the last merge; a change at or after its last bar is incremental. */
    private int sizeBeforeChange;

    public Data(String symbol, ChartAggregationPeriod aggregationPeriod, VersionFamily versionFamily) {
        this(symbol, aggregationPeriod, new RecalculationVersion(versionFamily));
    }

    public Data(String symbol, ChartAggregationPeriod aggregationPeriod, RecalculationVersion version) {
        this.symbol = symbol;
        this.aggregationPeriod = aggregationPeriod;
        this.version = version;
        this.miData = factory.create(0);
    }

    public static void setFactory(DataStorageFactory storageFactory) {
        factory = storageFactory;
    }

    public static DataStorageFactory getFactory() {
        return factory;
    }

    public ChartAggregationPeriod getAggregationPeriod() {
        return aggregationPeriod;
    }

    /** The name of the data: its symbol. */
    public String takeName() {
        return symbol;
    }

    public DataStorage getDataStorage() {
        return miData;
    }

    @Override
    public int getSize() {
        return miData.size();
    }

    public int getTimeLength() {
        return miData.size();
    }

    public long getTimeValue(int index) {
        return miData.getTime(index);
    }

    public double getSequenceValue(int index) {
        return miData.getValue(index, FundamentalType.SEQUENCE);
    }

    @Override
    public long getTime(int index) {
        return index >= 0 && index < miData.size() ? miData.getTime(index) : 0;
    }

    protected static boolean isTimeEquals(long time1, long time2) {
        return time1 == time2;
    }

    /**
     * Merges the records into the bars: a record with the time and sequence of a bar replaces it, an empty
     * record removes it, any other is inserted in time order. Listeners are told from the first changed bar.
     */
    public void addRecords(List<MIRecord> records) {
        int firstChanged;
        synchronized (this) {
            List<MIRecord> bars = miData.asMiRecordList();
            sizeBeforeChange = bars.size();
            firstChanged = Integer.MAX_VALUE;
            for (MIRecord source : records) {
                if (source.isEmpty() || isRecordRemovedByCorrection(source)) {
                    int removed = indexOfTime(bars, source.getTime());
                    if (removed >= 0) {
                        bars.remove(removed);
                        firstChanged = Math.min(firstChanged, removed);
                    }
                    continue;
                }
                int index = Collections.binarySearch(bars, source, MIRecord.MI_RECORD_BY_TIME_COMPARATOR);
                MIRecord record = applyCorrection(source);
                if (index >= 0) {
                    bars.set(index, record);
                } else {
                    index = -index - 1;
                    bars.add(index, record);
                }
                firstChanged = Math.min(firstChanged, index);
            }
            if (firstChanged == Integer.MAX_VALUE)
                return;
            miData = toStorage(bars);
        }
        onDataChanged(firstChanged);
    }

    private static int indexOfTime(List<MIRecord> bars, long time) {
        int low = 0;
        int high = bars.size() - 1;
        while (low <= high) {
            int mid = (low + high) >>> 1;
            long t = bars.get(mid).getTime();
            if (t < time)
                low = mid + 1;
            else if (t > time)
                high = mid - 1;
            else {
                while (mid > 0 && bars.get(mid - 1).getTime() == time)
                    mid--;
                return mid;
            }
        }
        return -1;
    }

    /** Replaces all bars by the records, oldest first. */
    public void setData(List<MIRecord> records) {
        miData = toStorage(records);
    }

    public void setData(DataStorage storage) {
        miData = storage;
    }

    private static DataStorage toStorage(List<MIRecord> records) {
        DataStorage storage = factory.create(records.size());
        for (int i = 0; i < records.size(); i++) {
            MIRecord r = records.get(i);
            storage.setTime(i, r.getTime());
            storage.setValue(i, FundamentalType.SEQUENCE, r.getSequence());
            storage.setValue(i, FundamentalType.OPEN, r.getOpen());
            storage.setValue(i, FundamentalType.HIGH, r.getHigh());
            storage.setValue(i, FundamentalType.LOW, r.getLow());
            storage.setValue(i, FundamentalType.CLOSE, r.getClose());
            storage.setValue(i, FundamentalType.VOLUME, r.getVolume());
            storage.setValue(i, FundamentalType.IMP_VOLATILITY, r.getImpVol());
            storage.setValue(i, FundamentalType.OPEN_INTEREST, r.getOpenInt());
            storage.setValue(i, FundamentalType.VWAP, r.getVWAP());
            storage.setValue(i, FundamentalType.TICK_COUNT, r.getCount());
        }
        return storage;
    }

    /** Hook: the record as it is stored (e.g. with a correction applied). */
    protected MIRecord applyCorrection(MIRecord record) {
        return record;
    }

    /** Hook: whether the record is dropped (e.g. removed by a correction). */
    protected boolean isRecordRemovedByCorrection(MIRecord record) {
        return false;
    }

    /** Whether a change from that bar touches only the last bar or appends bars. */
    protected boolean isIncrementalChange(int changedFrom) {
        return changedFrom > 0 && changedFrom >= sizeBeforeChange - 1;
    }

    /** Bumps the version and tells the listeners that the bars from changedFrom on changed. */
    protected void onDataChanged(int changedFrom) {
        incVersion();
        if (isIncrementalChange(changedFrom))
            fireIncrementalDataChanged();
        else
            fireDataChanged(changedFrom);
    }

    protected void fireIncrementalDataChanged() {
        for (TSDataListener listener : listeners)
            listener.onIncrementalChange(this);
    }

    protected void fireDataChanged(int changedFrom) {
        for (TSDataListener listener : listeners)
            listener.onDataChanged(this, changedFrom);
    }

    public void incVersion() {
        version.increment();
    }

    public long getVersion() {
        return version.getVersion();
    }

    public boolean isHasError() {
        return hasError;
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
        if (hasError) {
            for (TSDataListener listener : listeners)
                listener.onError(this);
        }
    }

    public void addMiDataListener(TSDataListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeMiDataListener(TSDataListener listener) {
        listeners.remove(listener);
    }

    /** Drops the listeners. */
    public void dispose() {
        listeners.clear();
    }

    /**
     * The values of a type per bar. The holder reads the current bars, so it stays valid when they change.
     */
    public IFundamentalDataHolder provide(FundamentalType type) {
        synchronized (holders) {
            return holders.computeIfAbsent(type, SeriesHolder::new);
        }
    }

    /** Merges corporate actions and tells the listeners. */
    public void addCorpActions(CorpActionsHolder actions) {
        if (actions == null || actions.isEmpty())
            return;
        synchronized (corpActions) {
            corpActions.addAll(actions);
        }
        for (TSDataListener listener : listeners)
            listener.onCorpActionsChange(this);
    }

    public ICorpActionHolder provideSplitActions() {
        return corpHolder(CorpActionsHolder::getSplitRecords, CorpActionsHolder::getRemovedSplitRecords);
    }

    public ICorpActionHolder provideDividendActions() {
        return corpHolder(CorpActionsHolder::getDividendRecords, CorpActionsHolder::getRemovedDividendRecords);
    }

    public ICorpActionHolder provideEarningsActions() {
        return corpHolder(CorpActionsHolder::getEarningsRecords, CorpActionsHolder::getRemovedEarningsRecords);
    }

    public ICorpActionHolder provideConferenceCallActions() {
        return corpHolder(CorpActionsHolder::getConfCallRecords, CorpActionsHolder::getRemovedConfCallRecords);
    }

    private ICorpActionHolder corpHolder(Function<CorpActionsHolder, List<CorporateActionAdapter>> added,
        Function<CorpActionsHolder, List<CorporateActionAdapter>> removed)
    {
        return () -> {
            synchronized (corpActions) {
                NavigableSet<CorporateActionAdapter> result = new TreeSet<>();
                List<CorporateActionAdapter> list = added.apply(corpActions);
                if (list != null)
                    result.addAll(new ArrayList<>(list));
                List<CorporateActionAdapter> gone = removed.apply(corpActions);
                if (gone != null)
                    result.removeAll(gone);
                return result;
            }
        };
    }

    /**
     * A series of one type over the current bars; derived prices (hl2, hlc3, ohlc4) are computed.
     */
    private class SeriesHolder implements IFundamentalDataHolder {
        private final FundamentalType type;

        SeriesHolder(FundamentalType type) {
            this.type = type;
        }

        @Override
        public double take(int index) {
            DataStorage storage = miData;
            if (index < 0 || index >= storage.size())
                return Double.NaN;
            switch (type) {
            case TIME:
                return storage.getTime(index);
            case HL2:
                return (v(storage, index, FundamentalType.HIGH) + v(storage, index, FundamentalType.LOW)) / 2;
            case HLC3:
                return (v(storage, index, FundamentalType.HIGH) + v(storage, index, FundamentalType.LOW)
                    + v(storage, index, FundamentalType.CLOSE)) / 3;
            case OHLC4:
                return (v(storage, index, FundamentalType.OPEN) + v(storage, index, FundamentalType.HIGH)
                    + v(storage, index, FundamentalType.LOW) + v(storage, index, FundamentalType.CLOSE)) / 4;
            default:
                if (type.ordinal() >= DataStorage.DIMENSION)
                    return Double.NaN;
                return storage.getValue(index, type);
            }
        }

        private double v(DataStorage storage, int index, FundamentalType t) {
            return storage.getValue(index, t);
        }

        @Override
        public double takeValue(int index) {
            return take(index);
        }

        @Override
        public double takeValue2(int index, int offset) {
            return take(index + offset);
        }

        @Override
        public String toString() {
            return type.getName();
        }
    }
}
