package com.fenvetro.toschart.corporateactions.dataprovider;

import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.chartdata.EarningsData;
import com.fenvetro.tos.thinkscript.runtime.CorporateActionAdapter;
import com.fenvetro.tos.thinkscript.runtime.TimeZoneProvider;
import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.AdditionalDataProviderLoopbacks;
import com.fenvetro.toschart.base.FixedRightExpansionLoopbacks;
import com.fenvetro.toschart.charttime.FakeTimeCalculator;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.LongSeq;
import com.fenvetro.toschart.core.dataprovider.MapObjectSeq;
import com.fenvetro.toschart.core.dataprovider.MutableObjectSeq;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.corporateactions.CorporateActionsMixinModel;
import com.fenvetro.toschart.corporateactions.api.CorporateActionInfo;
import com.fenvetro.toschart.corporateactions.api.CorporateActionsKey;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.regular.model.RawCorporateActionsKey;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionProvider;
import com.dxfeed.event.candle.CandleType;

import java.util.EnumMap;
import java.util.Map;
import java.util.NavigableSet;

/**
 * Base class for providers of corporate actions data.
 *
 * @param <I> indicator model type
 */
public abstract class CorporateActionsDataProvider<I extends IndicatorModel> implements AdditionalDataProvider<I>,
    AdditionalDataProviderLoopbacks {
    /**
     * Limit on how many slots past the last real bar the chart may grow for corporate actions. It
     * also sets barrierTime, so actions beyond it never count toward expansion.
     */
    protected static final int MAX_EXPANSION = 50;

    /**
     * Size, checksum and last action time per raw key, used to skip rebuilding unchanged
     * sequences.
     */
    private final Map<RawCorporateActionsKey, UpdateMetaInfo> lastUpdateMeta = new EnumMap<>(RawCorporateActionsKey.class);
    protected final Map<CorporateActionsKey, CorporateActionsInfoExtractor> infoExtractors;
    protected final Map<CorporateActionsKey, MutableObjectSeq<CorporateActionInfo>> seqsMap;
    private final CorporateActionsMixinModel mixinModel;
    private final ChartData chartData;
    private final RegularSubscriptionProvider subscriptionProvider;
    private int itemsCount;
    private LongSeq timeSeq;
    /**
     * Time of the slot MAX_EXPANSION past the last real item. It is refreshed on every
     * baseDataChanged.
     */
    long barrierTime;
    /**
     * Latest in-range action time over all raw keys, or 0 when there is none. It is compared
     * against the last bar time to decide expansion.
     */
    long lastActionTime;

    protected CorporateActionsDataProvider(CorporateActionsMixinModel mixinModel, ChartData chartData,
                                           RegularSubscriptionProvider subscriptionProvider, TimeZoneProvider timeZoneProvider) {
        this.mixinModel = mixinModel;
        this.chartData = chartData;
        this.subscriptionProvider = subscriptionProvider;
        this.infoExtractors = collectInfoExtractors(timeZoneProvider);
        seqsMap = collectSeqs();
    }

    @Override
    public CloseableValue<AdditionalDataProviderLoopbacks> register(DataStorageAgent agent, SubgraphModel<I> subgraphModel) {
        // Sequences are bound only when the subgraph has a SYMBOL indicator. Otherwise nothing is
        // bound and no expansion is requested.
        for (I indicator : subgraphModel.getIndicators()) {
            if (indicator.getType() == IndicatorType.SYMBOL) {
                for (Map.Entry<CorporateActionsKey, MutableObjectSeq<CorporateActionInfo>> entry : seqsMap.entrySet()) {
                    agent.bind(entry.getKey().getKey(), entry.getValue());
                }

                return onRegister(agent);
            }
        }

        return new CloseableValue<>(FixedRightExpansionLoopbacks.NO_EXPANSION);
    }

    /**
     * Notifies provider about its registration in data storage.
     * Implementation must return value with {@link AdditionalDataProviderLoopbacks} implementation that provides
     * corporate actions and with {@link DataStorageAgent} as closeable.
     *
     * @param agent data storage agent, to be used as a closeable
     * @return additional data provider loopback implementation
     */
    protected abstract CloseableValue<AdditionalDataProviderLoopbacks> onRegister(DataStorageAgent agent);

    @Override
    public int getWantedRightExpansion(long lastTime, FakeTimeCalculator fakeTimeCalculator) {
        if (lastTime == 0) {
            return 0;
        }

        // if we shouldn't show corporate actions - we shouldn't expand
        if (!mixinModel.isCorporateActionsShown() || !mixinModel.isAutoExpansion()) {
            return 0;
        }

        // no corporate actions to the right - we don't need to expand
        if (lastActionTime <= lastTime) {
            return 0;
        }

        // for TICK chart expansion is not applicable
        if (subscriptionProvider.getSubscriptionKey().getCandlePeriod().getType() == CandleType.TICK) {
            return 0;
        }

        // The fractional future offset is rounded to the nearest slot, e.g. 3.6 gives 4.
        int expansion = (int) Math.round(fakeTimeCalculator.calculateFutureIndexOffset(lastActionTime, lastTime));
        assert expansion <= MAX_EXPANSION : "corporate actions expansion is too great: " + expansion;

        return expansion;
    }

    @Override
    public void baseDataChanged(int count, LongSeq timeSeq) {
        this.itemsCount = count;
        this.timeSeq = timeSeq;
        // Must be set before updateSeqs, because findLastCorpActionTime reads it. timeSeq has to
        // hold values up to realItemsSize + MAX_EXPANSION.
        this.barrierTime = timeSeq.getValue(chartData.getRealItemsSize() + MAX_EXPANSION);

        updateSeqs();
    }

    protected abstract NavigableSet<CorporateActionAdapter> getRawCorpActions(RawCorporateActionsKey key);

    /**
     * Updates sequences of corporate actions.
     *
     * @return true if any of sequences was updated, false otherwise
     */
    protected boolean updateSeqs() {
        boolean updated = false;

        for (RawCorporateActionsKey rawDataKey : RawCorporateActionsKey.values()) {
            // Non-short-circuit |= so every raw key is processed even after one reports a change.
            updated |= updateCorpActionData(rawDataKey);
        }

        if (updated) {
            // Recomputed only on change, as the max over all keys. It is 0 when every key is
            // empty.
            lastActionTime = lastUpdateMeta.values().stream()
                .mapToLong(v -> v.lastActionTime)
                .max()
                .orElse(0L);
        }

        return updated;
    }

    /**
     * Clears sequences which are related to given raw corporate action key.
     *
     * @param rawDataKey raw corporate action key
     */
    private void clearSeqsForRawKey(RawCorporateActionsKey rawDataKey) {
        // Earnings feed two sequences, confirmed and unconfirmed, so both are cleared together.
        switch (rawDataKey) {
            case EARNINGS:
                seqsMap.get(CorporateActionsKey.EARNINGS).clear();
                seqsMap.get(CorporateActionsKey.EARNINGS_UNCONFIRMED).clear();
                break;
            case DIVIDENDS:
                seqsMap.get(CorporateActionsKey.DIVIDEND).clear();
                break;
            case CONFERENCE_CALLS:
                seqsMap.get(CorporateActionsKey.CONFERENCE_CALL).clear();
                break;
            case SPLITS:
                seqsMap.get(CorporateActionsKey.SPLIT).clear();
                break;
            default:
                throw new IllegalStateException("Illegal corporate action key: " + rawDataKey);
        }
    }

    private boolean updateCorpActionData(RawCorporateActionsKey rawDataKey) {
        NavigableSet<CorporateActionAdapter> records = getRawCorpActions(rawDataKey);
        UpdateMetaInfo lastMetaInfo = lastUpdateMeta.computeIfAbsent(rawDataKey, k -> new UpdateMetaInfo());

        // Null and empty are treated alike. Sequences are cleared every time, but a change is
        // reported only once, after records disappear.
        if (records == null || records.isEmpty()) {
            clearSeqsForRawKey(rawDataKey);
            if (lastMetaInfo.size == 0) {
                // nothing to update, we are fine until there are no records and last update meta info shows that update
                // was already performed
                return false;
            }

            lastMetaInfo.clear();
            return true;
        }

        // Checksum considers both the records and the items count.
        int recordsChecksum = 31 * records.hashCode() + this.itemsCount;

        if (!(records.size() != lastMetaInfo.size || recordsChecksum != lastMetaInfo.checksum)) {
            // No need to update if checksum is not changed
            return false;
        }

        clearSeqsForRawKey(rawDataKey);

        // save new meta info
        lastMetaInfo.size = records.size();
        lastMetaInfo.checksum = recordsChecksum;
        lastMetaInfo.lastActionTime = findLastCorpActionTime(records);

        // records are iterated in sorted order, so the search for each record starts from the last found index
        int lastIndex = 0;
        for (CorporateActionAdapter record : records) {
            long time = record.getTime();

            // A record goes to bar i when timeSeq[i] <= time < timeSeq[i + 1]. Example: bars at
            // 100, 200, 300 put a record at 250 on bar 1. Records earlier than the scanned bar are
            // dropped. Reading i + 1 needs timeSeq to hold itemsCount + 1 values.
            for (int i = lastIndex; i < itemsCount; i++) {
                long indexTime = timeSeq.getValue(i);

                // doesn't fit current index
                if (time < indexTime) {
                    // due to items are sorted and they are iterating accordingly, here we can break
                    // and move to next record.
                    break;
                }

                long nextTime = timeSeq.getValue(i + 1);
                if (time < nextTime) {
                    // Stays at i rather than i + 1 because several records may fall into the same
                    // bar.
                    lastIndex = i;
                    CorporateActionsKey key = chooseActionKey(rawDataKey, record);

                    MutableObjectSeq<CorporateActionInfo> seq = seqsMap.get(key);
                    seq.addTillEnd(i, new CorporateActionInfo[]{infoExtractors.get(key).extractInfo(record)});

                    // this record was successfully processed
                    break;
                }
            }
        }

        return true;
    }

    /**
     * Earnings are split by estimated type: UNCONFIRMED goes to its own key, everything else to
     * EARNINGS.
     */
    private static CorporateActionsKey chooseActionKey(RawCorporateActionsKey key, CorporateActionAdapter record) {
        switch (key) {
            case EARNINGS:
                CorporateAction action = record.getAction();
                assert action instanceof EarningsData : "action must be earnings data";
                EarningsData earningsData = (EarningsData) action;
                boolean isUnconfirmed = earningsData.getEstimatedEtype() == EarningsData.Etype.UNCONFIRMED;
                return isUnconfirmed ? CorporateActionsKey.EARNINGS_UNCONFIRMED : CorporateActionsKey.EARNINGS;
            case DIVIDENDS:
                return CorporateActionsKey.DIVIDEND;
            case CONFERENCE_CALLS:
                return CorporateActionsKey.CONFERENCE_CALL;
            case SPLITS:
                return CorporateActionsKey.SPLIT;
            default:
                throw new IllegalStateException("Illegal corporate action key: " + key);
        }
    }

    /**
     * Returns the latest record time not after barrierTime, or 0 if all are beyond it. Later
     * actions would need more than MAX_EXPANSION slots.
     */
    private long findLastCorpActionTime(NavigableSet<CorporateActionAdapter> records) {
        for (CorporateActionAdapter record : records.descendingSet()) {
            long actionTime = record.getTime();

            if (actionTime <= barrierTime) {
                return actionTime;
            }
        }

        return 0L;
    }

    /**
     * Every key chooseActionKey can return needs an entry here, or extraction hits a null
     * extractor. One instance is shared between keys.
     */
    private static Map<CorporateActionsKey, CorporateActionsInfoExtractor> collectInfoExtractors(TimeZoneProvider provider) {
        Map<CorporateActionsKey, CorporateActionsInfoExtractor> map = new EnumMap<>(CorporateActionsKey.class);

        DefaultInfoExtractor defaultInfoExtractor = new DefaultInfoExtractor(provider);
        EarningsInfoExtractor earningsInfoExtractor = new EarningsInfoExtractor(provider);
        ConferenceCallInfoExtractor conferenceCallInfoExtractor = new ConferenceCallInfoExtractor(provider);

        map.put(CorporateActionsKey.DIVIDEND, defaultInfoExtractor);
        map.put(CorporateActionsKey.SPLIT, defaultInfoExtractor);
        map.put(CorporateActionsKey.EARNINGS, earningsInfoExtractor);
        map.put(CorporateActionsKey.EARNINGS_UNCONFIRMED, earningsInfoExtractor);
        map.put(CorporateActionsKey.CONFERENCE_CALL, conferenceCallInfoExtractor);

        return map;
    }

    /**
     * Creates a sequence for every key up front, so seqsMap.get never returns null.
     */
    private static Map<CorporateActionsKey, MutableObjectSeq<CorporateActionInfo>> collectSeqs() {
        Map<CorporateActionsKey, MutableObjectSeq<CorporateActionInfo>> map = new EnumMap<>(CorporateActionsKey.class);

        // need to create sequence for each corp. action type
        for (CorporateActionsKey key : CorporateActionsKey.values()) {
            map.put(key, new MapObjectSeq<>());
        }

        return map;
    }

    /**
     * Size, checksum and last action time of the records processed last for a raw corporate action key.
     */
    private static class UpdateMetaInfo {
        /**
         * 0 means nothing has been processed since the last clear.
         */
        private int size;
        private int checksum;
        private long lastActionTime;

        public void clear() {
            size = 0;
            checksum = 0;
            lastActionTime = 0L;
        }
    }
}
