/*
 * Fetches per-division mention statistics for the chart's current symbol, sums them into one
 * StatsItem per chart bar and publishes them, with the division list and an empty-data flag,
 * through holders bound to a DataStorageAgent. The flow runs from register, which binds the
 * holders and listens to the model, to baseDataChanged and update, which decide whether to request
 * again. The answer goes through onDataResponse to updateSeqs, which rebuilds the sequences with
 * getStatsToTimeMap and distributeStats. A Swing timer asks for newer data every five minutes and
 * merges it into the kept response. lastResponse, lastSubscription, timeSeq and
 * skipNextListenerEvent are shared by these paths, and timeSeq must come from baseDataChanged
 * before any rebuild reads it.
 */
package com.fenvetro.toschart.likefolio.dataprovider;

import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.util.TimeProvider;
import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.AdditionalDataProviderLoopbacks;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.LongSeq;
import com.fenvetro.toschart.core.dataprovider.MapObjectSeq;
import com.fenvetro.toschart.core.dataprovider.MutableObjectHolder;
import com.fenvetro.toschart.core.dataprovider.MutableObjectSeq;
import com.fenvetro.toschart.core.dataprovider.SimpleObjectHolder;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.facade.mixins.CloseableMultiplexor;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.likefolio.LikefolioPeriodUtil;
import com.fenvetro.toschart.likefolio.api.DivisionInfo;
import com.fenvetro.toschart.likefolio.api.LikefolioKey;
import com.fenvetro.toschart.likefolio.api.StatsContent;
import com.fenvetro.toschart.likefolio.api.StatsItem;
import com.fenvetro.toschart.likefolio.model.LikefolioEmptyDataService;
import com.fenvetro.toschart.likefolio.model.LikefolioModel;
import com.fenvetro.toschart.likefolio.model.api.CompanyStats;
import com.fenvetro.toschart.likefolio.model.api.DivisionStats;
import com.fenvetro.toschart.likefolio.model.api.StatsAggregation;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionProvider;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorModel;
import com.dxfeed.event.candle.CandlePeriod;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class LikefolioClientDataProvider implements AdditionalDataProvider<ThinkscriptIndicatorModel>, AdditionalDataProviderLoopbacks {
    /**
     * 1000 * 60 * 5 = 300,000 ms, so incremental refreshes run five minutes apart.
     */
    private static final int INCREMENTAL_UPDATE_PERIOD_MILLIS = 1000 * 60 * 5;

    private final LikefolioModel model;
    private final LikefolioRequestProcessor requestProcessor;
    private final RegularSubscriptionProvider symbolProvider;
    private final BufferTrigger bufferTrigger;
    private final ChartData chartData;
    private final LikefolioEmptyDataService notificationService;

    /**
     * Starts as true, so the data counts as empty until a response with division stats arrives.
     */
    private final MutableObjectHolder<Boolean> emptyDataStateHolder = new SimpleObjectHolder<>(true);
    private final MutableObjectHolder<StatsContent> divisionListHolder = new SimpleObjectHolder<>();
    private final MutableObjectSeq<StatsItem> statsSeq = new MapObjectSeq<>();

    private final Timer updateTimer;
    private final TimeProvider timeProvider;
    /**
     * Key and time of the latest request, full or incremental; needDataUpdate compares against it
     * and updateSeqs takes the ticker from it.
     */
    private LikefolioSubscription lastSubscription;
    /**
     * Null means there is nothing to show; incremental answers are merged into it, and its
     * identity lets stale incremental answers be dropped.
     */
    private LikefolioResponse lastResponse;
    /**
     * Set just before this class changes the model itself, so the listener swallows exactly one
     * following event and clears the flag.
     */
    private boolean skipNextListenerEvent;
    /**
     * Bar start times from baseDataChanged; getTimeSeqIndex reads entries i and i + 1 as the
     * bounds of bar i.
     */
    private LongSeq timeSeq;
    private int lastRealChartItemsCount;
    /**
     * Lets only one subgraph bind the holders at a time; close clears it.
     */
    private boolean registered;

    public LikefolioClientDataProvider(LikefolioModel model,
                                       LikefolioRequestProcessor requestProcessor,
                                       RegularSubscriptionProvider symbolProvider,
                                       BufferTrigger bufferTrigger,
                                       LikefolioEmptyDataService notificationService,
                                       ChartData chartData,
                                       TimeProvider timeProvider) {
        this.model = model;
        this.requestProcessor = requestProcessor;
        this.symbolProvider = symbolProvider;
        this.bufferTrigger = bufferTrigger;
        this.notificationService = notificationService;
        this.chartData = chartData;
        this.timeProvider = timeProvider;
        // A Swing Timer fires on the event dispatch thread, the same thread that receives
        // responses through invokeLater.
        this.updateTimer = new Timer(INCREMENTAL_UPDATE_PERIOD_MILLIS, e -> incrementalUpdate());
    }

    private static boolean isLikefolioIndicator(ThinkscriptIndicatorModel indicator) {
        return "Likefolio".equals(indicator.getCalculateSettings().getId());
    }

    /**
     * Sums the three counters over every aggregation that falls in one bar, e.g. totals 3 and 5
     * give 8 mentions.
     */
    private static StatsItem buildStatsItem(List<StatsAggregation> srcList) {
        int mentionsCount = 0;
        int negativeCount = 0;
        int positiveCount = 0;
        for (StatsAggregation aggregation : srcList) {
            mentionsCount += aggregation.getTotal();
            negativeCount += aggregation.getNegative();
            positiveCount += aggregation.getPositive();
        }
        return new StatsItem(mentionsCount, negativeCount, positiveCount);
    }

    @Override
    public CloseableValue<AdditionalDataProviderLoopbacks> register(DataStorageAgent agent, SubgraphModel<ThinkscriptIndicatorModel> subgraphModel) {
        // Only the first Likefolio indicator binds, and only while not registered; otherwise a
        // value with nothing to close is returned.
        for (ThinkscriptIndicatorModel indicator : subgraphModel.getIndicators()) {
            if (isLikefolioIndicator(indicator) && !registered) {
                agent.bind(LikefolioKey.DIVISIONS_KEY, divisionListHolder);
                agent.bind(LikefolioKey.STATS_KEY, statsSeq);
                agent.bind(LikefolioKey.EMPTY_DATA_KEY, emptyDataStateHolder);
                Closeable modelListenerCloseable = model.addListener(event -> {
                    if (skipNextListenerEvent) {
                        skipNextListenerEvent = false;
                        return;
                    }

                    switch (event) {
                        // The shown divisions changed, so the sequences are rebuilt from the kept
                        // response with the new filter.
                        case DIVISIONS_SET:
                            updateSeqs();
                            break;
                        // A reload makes every division of the last response both known and shown
                        // again; the flag hides the next event caused by these setters.
                        case MODEL_RELOAD:
                            if (lastResponse != null) {
                                skipNextListenerEvent = true;
                                List<Integer> allDivisionIds = lastResponse.getDivisionList().stream()
                                        .map(DivisionInfo::getId)
                                        .collect(Collectors.toList());
                                model.setAllDivisions(allDivisionIds);
                                model.setShownDivisions(allDivisionIds);
                                updateSeqs();
                            }
                            break;
                        default:
                            // Any other event type is rejected.
                            throw new IllegalStateException("Unknown event type");
                    }
                });
                // Closing this closes the agent, stops the timer, clears registered and removes
                // the model listener.
                CloseableMultiplexor closeableMultiplexor = new CloseableMultiplexor(Arrays.asList(agent, this::close, modelListenerCloseable));
                registered = true;
                return new CloseableValue<>(this, closeableMultiplexor);
            }
        }
        return new CloseableValue<>(this);
    }

    @Override
    public void baseDataChanged(int count, LongSeq timeSeq) {
        this.timeSeq = timeSeq;
        update();
    }

    private void close() {
        registered = false;
        updateTimer.stop();
    }

    /**
     * Incremental requests start at the last response's datetime, so only newer data is fetched;
     * full requests start at the chart range's begin date. With an unsupported aggregation period
     * the consumer gets null at once, on the calling thread, which onDataResponse treats as no
     * data.
     */
    private void requestData(RegularSubscriptionKey subscriptionKey, Consumer<CompanyStats> responseConsumer, boolean isIncrementalUpdate, List<DivisionInfo> mandatoryDivisions) {
        String symbol = subscriptionKey.getSymbol().getBaseSymbol();
        ChartRange currRange = subscriptionKey.getRange();
        long currentTime = timeProvider.getTime();
        long beginTime = isIncrementalUpdate ? lastResponse.getDatetime() : currRange.getBeginDate(currentTime, subscriptionKey.getSymbol());
        CandlePeriod currAggregation = subscriptionKey.getPeriod().getPeriod();
        Set<Integer> divisionIds = mandatoryDivisions.stream().
                map(DivisionInfo::getId)
                .collect(Collectors.toSet());

        // Results from the request processor are moved to the event dispatch thread before the
        // consumer runs.
        Consumer<CompanyStats> uiThreadConsumer = companyStats -> {
            SwingUtilities.invokeLater(() -> responseConsumer.accept(companyStats));
        } ;

        if (LikefolioPeriodUtil.isAggregationPeriodSupported(currAggregation)) {
            requestProcessor.doRequest(symbol, beginTime, currentTime, currAggregation, divisionIds, uiThreadConsumer);
        } else {
            responseConsumer.accept(null);
        }
        // Recorded for incremental requests too, so each refresh restarts the one-day window that
        // needDataUpdate checks.
        lastSubscription = new LikefolioSubscription(subscriptionKey, currentTime);
    }

    private void requestData(RegularSubscriptionKey subscriptionKey, Consumer<CompanyStats> responseConsumer) {
        requestData(subscriptionKey, responseConsumer, false, Collections.emptyList());
    }

    /**
     * Only while registered and shown: it requests fresh data, or rebuilds when the bar count
     * changed, and keeps the timer running.
     */
    private void update() {
        if (registered && model.isLikefolioShown()) {
            RegularSubscriptionKey subscriptionKey = symbolProvider.getSubscriptionKey();
            boolean itemsCountChanged = lastRealChartItemsCount != chartData.getRealItemsSize();
            lastRealChartItemsCount = chartData.getRealItemsSize();
            // The old response and sequences are dropped before the new request, so stale stats
            // are not shown while the answer is pending.
            if (needDataUpdate(subscriptionKey)) {
                lastResponse = null;
                clean();
                requestData(subscriptionKey, this::onDataResponse);
            } else if (itemsCountChanged) {
                //  In the general case, if chart data is updated, the same keys are used before and
                //  subscription is not updated explicitly. But data is changed. Thus, response from
                //  the server must be applied again.
                updateSeqs();
            }
            if (!updateTimer.isRunning()) {
                updateTimer.start();
            }
        } else {
            // Resetting the count to 0 forces a rebuild on the next shown update if the chart has
            // any real items.
            lastRealChartItemsCount = 0;
            updateTimer.stop();
        }
    }

    /**
     * True when nothing was requested yet, when the subscription key changed, or when more than
     * one day (CandlePeriod.DAY) passed since the last request; abs also counts a clock moving
     * backwards.
     */
    private boolean needDataUpdate(RegularSubscriptionKey subscriptionKey) {
        if (lastSubscription == null) {
            return true;
        }
        RegularSubscriptionKey lastSubscriptionKey = lastSubscription.getSubscriptionKey();
        if (!lastSubscriptionKey.equals(subscriptionKey)) {
            return true;
        }

        long currentTime = timeProvider.getTime();
        long timeDiff = Math.abs(currentTime - lastSubscription.getSubscriptionTime());
        return timeDiff > CandlePeriod.DAY.getPeriodIntervalMillis();
    }

    private void clean() {
        statsSeq.clear();
        divisionListHolder.putValue(null);
    }

    /**
     * A null answer clears both division sets; otherwise the response is kept and the model's
     * division sets are synced with it.
     */
    private void onDataResponse(CompanyStats response) {
        if (response == null) {
            lastResponse = null;
            skipNextListenerEvent = true;
            model.setAllDivisions(Collections.emptySet());
            model.setShownDivisions(Collections.emptySet());
        } else {
            lastResponse = new LikefolioResponse(response);
            Set<Integer> allDivisionIds = lastResponse.getDivisionList()
                    .stream()
                    .map(DivisionInfo::getId)
                    .collect(Collectors.toSet());
            // If the set of ids changed, e.g. {1,2} to {1,2,3}, every division becomes shown; an
            // unchanged set keeps the user's selection.
            if (!allDivisionIds.equals(model.getAllDivisions())) {
                skipNextListenerEvent = true;
                model.setShownDivisions(allDivisionIds);      // If some of the visible divisions are removed then those which are not shown are shown by default
            }
            model.setAllDivisions(allDivisionIds);
        }
        updateSeqs();
    }

    /**
     * A null incremental answer is ignored, so the data shown before stays.
     */
    private void onIncrementalUpdateResponse(CompanyStats response) {
        if (response != null) {
            lastResponse.merge(response);
            updateSeqs();
        }
    }

    /**
     * The captured response ties the answer to this request: if a full reload replaced
     * lastResponse meanwhile, the answer is dropped.
     */
    private void incrementalUpdate() {
        if (lastResponse != null) {
            RegularSubscriptionKey subscriptionKey = symbolProvider.getSubscriptionKey();
            LikefolioResponse requestedResponse = lastResponse;
            requestData(subscriptionKey, response -> {
                if (lastResponse == requestedResponse) {
                    onIncrementalUpdateResponse(response);
                }
            }, true, lastResponse.getDivisionList());
        }
    }

    /**
     * Data counts as empty when there is no response or it has no division stats; the service is
     * notified only when the flag flips.
     */
    private void updateEmptyDataFlag() {
        boolean currentDataState = emptyDataStateHolder.getValue();
        boolean newDataState = lastResponse == null || lastResponse.getDivisionStats().isEmpty();
        if (currentDataState != newDataState) {
            emptyDataStateHolder.putValue(newDataState);
            notificationService.notifyDataStateChanged();
        }
    }

    /**
     * Scans forward from startIndex for the bar whose [start, next start) holds the time; returns
     * -1 as soon as the time lies before a bar, or after the last real item. E.g. starts 100, 200,
     * 300: time 250 gives 1, time 50 gives -1.
     */
    private int getTimeSeqIndex(int startIndex, long time) {
        assert startIndex >= 0 : "start index can't be negative";
        for (int i = startIndex; i < chartData.getRealItemsSize(); i++) {
            long periodStart = timeSeq.getValue(i);
            long periodEnd = timeSeq.getValue(i + 1);
            if (periodStart <= time && time < periodEnd) {
                return i;
            }
            if (time < periodStart) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Always rebuilds from scratch; lastSubscription is set whenever lastResponse is, since each
     * response follows a requestData call.
     */
    private void updateSeqs() {
        clean();
        updateEmptyDataFlag();
        if (lastResponse != null) {
            List<DivisionInfo> divisionList = lastResponse.getDivisionList();
            SortedMap<Integer, StatsItem> statsTimeMap = getStatsToTimeMap();
            for (Map.Entry<Integer, StatsItem> statsItemEntry : statsTimeMap.entrySet()) {
                statsSeq.addTillEnd(statsItemEntry.getKey(), new StatsItem[]{statsItemEntry.getValue()});
            }
            RegularSubscriptionKey subscriptionKey = lastSubscription.getSubscriptionKey();
            String ticker = subscriptionKey.getSymbol().getBaseSymbol();
            divisionListHolder.putValue(new StatsContent(divisionList, ticker));
            bufferTrigger.needBufferUpdate();
        }
    }

    /**
     * Only divisions the model shows are counted; their aggregations are grouped by bar index and
     * summed, and the TreeMap keeps bars in ascending order.
     */
    private SortedMap<Integer, StatsItem> getStatsToTimeMap() {
        Map<Integer, List<StatsAggregation>> timeMap = new HashMap<>();
        lastResponse.getDivisionStats().entrySet().stream()
                .filter(entry -> model.isDivisionShown(entry.getKey()))
                .forEach(entry -> distributeStats(entry.getValue(), timeMap));

        SortedMap<Integer, StatsItem> statsSeq = new TreeMap<>();
        for (Map.Entry<Integer, List<StatsAggregation>> timeEntry : timeMap.entrySet()) {
            StatsItem statsItem = buildStatsItem(timeEntry.getValue());
            statsSeq.put(timeEntry.getKey(), statsItem);
        }

        return statsSeq;
    }

    /**
     * Expects stats in time order: each search resumes after the last matched bar, so a second
     * aggregation in the same bar, or one before the resume point, finds no bar and is skipped.
     */
    private void distributeStats(List<StatsAggregation> stats, Map<Integer, List<StatsAggregation>> dest) {
        int lastDestTimeIndex = 0;
        for (StatsAggregation aggregation : stats) {
            int destTimeIndex = getTimeSeqIndex(lastDestTimeIndex, aggregation.getTime());
            if (destTimeIndex != -1) {
                dest.computeIfAbsent(destTimeIndex, i -> new ArrayList<>());
                dest.get(destTimeIndex).add(aggregation);
                lastDestTimeIndex = destTimeIndex + 1;
            }
        }
    }

    /**
     * Immutable pair of the key and time of one request.
     */
    private static class LikefolioSubscription {
        private final RegularSubscriptionKey subscriptionKey;

        private final long subscriptionTime;

        private LikefolioSubscription(RegularSubscriptionKey subscriptionKey, long subscriptionTime) {
            this.subscriptionKey = subscriptionKey;
            this.subscriptionTime = subscriptionTime;
        }

        public long getSubscriptionTime() {
            return subscriptionTime;
        }

        public RegularSubscriptionKey getSubscriptionKey() {
            return subscriptionKey;
        }
    }

    /**
     * A mutable copy of one response that incremental answers extend.
     */
    private static class LikefolioResponse {
        private List<DivisionInfo> divisionList;
        private final Map<Integer, List<StatsAggregation>> divisionStats;
        private long datetime;

        public LikefolioResponse(CompanyStats companyStats) {
            divisionList = createDivisionList(companyStats.getDivisionStats());
            divisionStats = new HashMap<>();
            for (DivisionStats division : companyStats.getDivisionStats()) {
                // Copied into ArrayLists so merge can truncate and append them.
                divisionStats.put(division.getId(), new ArrayList<>(division.getStats()));
            }
            // The last time of the data; the next incremental request starts from it.
            datetime = companyStats.getLastTime();
        }

        private static List<DivisionInfo> createDivisionList(List<DivisionStats> srcStats) {
            return srcStats.stream()
                    .map(src -> new DivisionInfo(src.getName(), src.getTotalMentions(), src.getId()))
                    .collect(Collectors.toList());
        }

        /**
         * For each division already known that gets new stats, drops the entries from the one
         * matching the first new timestamp onward and appends the new ones, e.g. times 10, 20, 30
         * plus 30, 40 give 10, 20, 30, 40. With no exact match the new stats are simply appended;
         * unknown divisions are ignored.
         */
        public void merge(CompanyStats companyStats) {
            datetime = companyStats.getLastTime();
            for (DivisionStats newDivision : companyStats.getDivisionStats()) {
                List<StatsAggregation> destAggregationList = divisionStats.get(newDivision.getId());
                List<StatsAggregation> newStats = newDivision.getStats();
                if (destAggregationList != null && !newStats.isEmpty()) {
                    int replacementStart = getTimeIndex(destAggregationList, newStats.get(0).getTime());
                    if (replacementStart != -1) {
                        destAggregationList.subList(replacementStart, destAggregationList.size()).clear();
                    }
                    destAggregationList.addAll(newStats);
                }
            }
            updateDivisionList();
        }

        /**
         * Scans backward, stopping with -1 at the first earlier timestamp.
         */
        private static int getTimeIndex(List<StatsAggregation> stats, long timestamp) {
            for (int i = stats.size() - 1; i >= 0; i--) {
                long currTimestamp = stats.get(i).getTime();
                if (currTimestamp == timestamp) {
                    return i;
                }
                if (currTimestamp < timestamp) {
                    return -1;
                }
            }
            return -1;
        }

        /**
         * Recomputes each division's total as the sum of its merged aggregations, keeping name, id
         * and order; every listed id has a stats list since both come from the same DivisionStats.
         */
        private void updateDivisionList() {
            List<DivisionInfo> result = new ArrayList<>();
            for (DivisionInfo divisionInfo : divisionList) {
                List<StatsAggregation> aggregationList = divisionStats.get(divisionInfo.getId());
                int total = 0;
                for (StatsAggregation aggregation : aggregationList) {
                    total += aggregation.getTotal();
                }
                result.add(new DivisionInfo(divisionInfo.getName(), total, divisionInfo.getId()));
            }
            divisionList = result;
        }

        public List<DivisionInfo> getDivisionList() {
            return divisionList;
        }

        public Map<Integer, List<StatsAggregation>> getDivisionStats() {
            return divisionStats;
        }

        public long getDatetime() {
            return datetime;
        }
    }
}
