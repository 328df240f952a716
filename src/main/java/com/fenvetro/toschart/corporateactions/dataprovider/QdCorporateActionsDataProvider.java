/*
 * Feeds the corporate actions base provider from a QD history subscription. On registration, and
 * again on each symbol change, it closes the old agent, subscribes to corporate actions for the
 * base symbol from the start of the current UTC year, and collects incoming records into sorted
 * sets, one per raw kind. Record batches are processed on the Swing event thread. After each batch
 * the base class rebuilds its sequences, and a buffer update is requested if anything changed.
 * getRawCorpActions reads those sets directly.
 */
package com.fenvetro.toschart.corporateactions.dataprovider;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.qd.util.RecordProcessor;
import com.fenvetro.tos.chartdata.ChartDataUtils;
import com.fenvetro.tos.chartdata.ConferenceCallData;
import com.fenvetro.tos.chartdata.CorporateAction;
import com.fenvetro.tos.chartdata.DividendData;
import com.fenvetro.tos.chartdata.EarningsData;
import com.fenvetro.tos.chartdata.SplitData;
import com.fenvetro.tos.qdext.records.ConferenceCallHistoryRecord;
import com.fenvetro.tos.qdext.records.DividendHistoryRecord;
import com.fenvetro.tos.qdext.records.EarningsHistoryRecord;
import com.fenvetro.tos.qdext.records.RecordVisitor;
import com.fenvetro.tos.qdext.records.SplitHistoryRecord;
import com.fenvetro.tos.thinkscript.runtime.CorporateActionAdapter;
import com.fenvetro.tos.thinkscript.runtime.TimeZoneProvider;
import com.fenvetro.toschart.base.AdditionalDataProviderLoopbacks;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.corporateactions.CorporateActionsMixinModel;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.regular.model.RawCorporateActionsKey;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionProvider;
import com.fenvetro.toschart.util.QDTool;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.Year;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TreeSet;

import javax.swing.SwingUtilities;

public class QdCorporateActionsDataProvider<I extends IndicatorModel> extends CorporateActionsDataProvider<I> {
    /**
     * Sorted sets, one per raw kind, filled only by CorpActionsExtractor and cleared on a symbol
     * change. A kind that has received no records yet has no entry.
     */
    private final Map<RawCorporateActionsKey, NavigableSet<CorporateActionAdapter>> corpActionsStorage =
        new EnumMap<>(RawCorporateActionsKey.class);

    private final QdAgentProvider qdAgentProvider;
    private final BufferTrigger bufferTrigger;
    /**
     * Kept here as well because the parent's copy is private.
     */
    private final RegularSubscriptionProvider subscriptionProvider;
    private QDAgent qdAgent;

    public QdCorporateActionsDataProvider(QdAgentProvider qdAgentProvider, CorporateActionsMixinModel mixinModel,
                                          BufferTrigger bufferTrigger, ChartData chartData,
                                          RegularSubscriptionProvider subscriptionProvider, TimeZoneProvider timeZoneProvider) {
        super(mixinModel, chartData, subscriptionProvider, timeZoneProvider);
        this.qdAgentProvider = qdAgentProvider;
        this.bufferTrigger = bufferTrigger;
        this.subscriptionProvider = subscriptionProvider;
    }

    @Override
    protected CloseableValue<AdditionalDataProviderLoopbacks> onRegister(DataStorageAgent agent) {
        // On a symbol change the old agent is closed and the stored records are discarded before
        // resubscribing, so records from the previous symbol are not kept.
        Closeable symbolListenerCloser = subscriptionProvider.addSymbolChangeListener(event -> {
            closeQDAgent();
            corpActionsStorage.clear();
            getDataFromQdAgent();
        });

        // Closing first means a repeated registration does not leave an earlier agent subscribed.
        closeQDAgent();
        getDataFromQdAgent();

        // Closing the returned value removes the symbol listener, then closes the storage agent,
        // then closes the QD agent.
        return new CloseableValue<>(this, () -> {
            symbolListenerCloser.close();
            agent.close();
            closeQDAgent();
        });
    }

    private void closeQDAgent() {
        if (qdAgent != null) {
            qdAgent.close();
            qdAgent = null;
        }
    }

    @Override
    protected NavigableSet<CorporateActionAdapter> getRawCorpActions(RawCorporateActionsKey key) {
        // A missing kind yields an empty set, which the base class treats as no data and answers
        // by clearing that kind's sequences.
        return corpActionsStorage.getOrDefault(key, Collections.emptyNavigableSet());
    }

    private void getDataFromQdAgent() {
        String baseSymbol = subscriptionProvider.getSubscriptionKey().getSymbol().getBaseSymbol();
        // With an empty base symbol no agent is created and qdAgent stays null.
        if (baseSymbol.isEmpty()) {
            return;
        }

        qdAgent = qdAgentProvider.createAgent();

        RecordBuffer subBuffer = new RecordBuffer(RecordMode.HISTORY_SUBSCRIPTION);

        // Subscribe starting from the beginning of the current year (UTC).
        Instant yearBegin = ZonedDateTime.of(LocalDate.ofYearDay(Year.now(ZoneOffset.UTC).getValue(), 1), LocalTime.MIDNIGHT, ZoneOffset.UTC).toInstant();
        // The epoch milliseconds of January 1 at 00:00 UTC are converted to QD time for the
        // subscription.
        long millis = yearBegin.toEpochMilli();
        ChartDataUtils.subscribeCorporateActions(subBuffer, baseSymbol, QDTool.msToQdTime(millis));

        qdAgent.setSubscription(subBuffer);

        // Each record batch is handed to SwingUtilities.invokeLater, so the storage changes and
        // updateSeqs run on the Swing event thread.
        new RecordProcessor(SwingUtilities::invokeLater) {
            @Override
            protected void process(RecordSource source) {
                new CorpActionsExtractor().process(source);
                // updateSeqs returns true only when some kind's record count or checksum changed,
                // and only then is a buffer refresh requested.
                if (updateSeqs()) {
                    bufferTrigger.needBufferUpdate();
                }
            }
        }.startProcessing(qdAgent);
    }

    /**
     * Routes each record in a batch to a visit method by its record type and stores it as an
     * adapter in the matching sorted set.
     */
    private class CorpActionsExtractor extends RecordVisitor {
        @Override
        public void visitSplitHistoryRecord(SplitHistoryRecord rec, RecordCursor cur) {
            SplitData splitData = SplitData.createFrom(cur);
            // Splits, conference calls and dividends are only added. If an equal element is
            // already in the TreeSet, the stored one is kept and the new one is dropped.
            corpActionsStorage
                .computeIfAbsent(RawCorporateActionsKey.SPLITS, key -> new TreeSet<>())
                .add(new CorporateActionAdapter(splitData));
        }

        @Override
        public void visitEarningsHistoryRecord(EarningsHistoryRecord rec, RecordCursor cur) {
            EarningsData earningsData = EarningsData.createFrom(cur);
            // An equal stored record is replaced; cancelled earnings remove it and are not stored.
            NavigableSet<CorporateActionAdapter> earnings =
                corpActionsStorage.computeIfAbsent(RawCorporateActionsKey.EARNINGS, key -> new TreeSet<>());
            CorporateActionAdapter adapter = new CorporateActionAdapter(earningsData);
            // TreeSet removal relies on the adapter's ordering, so an equal record here is one
            // that compares as zero, not one whose fields are all identical.
            earnings.remove(adapter);
            if (earningsData.getStatus() != CorporateAction.Status.CANCELLED) {
                earnings.add(adapter);
            }
        }

        @Override
        public void visitConferenceCallHistoryRecord(ConferenceCallHistoryRecord rec, RecordCursor cur) {
            ConferenceCallData conferenceCallData = ConferenceCallData.createFrom(cur);
            corpActionsStorage
                .computeIfAbsent(RawCorporateActionsKey.CONFERENCE_CALLS, key -> new TreeSet<>())
                .add(new CorporateActionAdapter(conferenceCallData));
        }

        @Override
        public void visitDividendHistoryRecord(DividendHistoryRecord rec, RecordCursor cur) {
            DividendData dividendData = DividendData.createFrom(cur);
            corpActionsStorage
                .computeIfAbsent(RawCorporateActionsKey.DIVIDENDS, key -> new TreeSet<>())
                .add(new CorporateActionAdapter(dividendData));
        }
    }
}
