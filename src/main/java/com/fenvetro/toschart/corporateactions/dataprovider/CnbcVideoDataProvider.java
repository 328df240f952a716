/*
 * Supplies CNBC video items for a chart. It subscribes to the news history feed for the chart's
 * base symbol and places each video at the bar whose time span contains it. register binds the
 * video sequence to chart storage and listens to the mixin model, while baseDataChanged records
 * the bar count and times. Both paths call updateSubscriptionIfNeeded, which closes the feed when
 * videos are hidden and resubscribes when the symbol changes. Incoming records are merged into a
 * history cache on the Swing event thread, after which the sequence is rebuilt and a buffer update
 * is requested.
 */
package com.fenvetro.toschart.corporateactions.dataprovider;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.qd.util.RecordProcessor;
import com.fenvetro.tos.chartdata.NewsSource;
import com.fenvetro.tos.chartdata.NewsSummary;
import com.fenvetro.tos.qdext.records.NewsRecord;
import com.fenvetro.toschart.base.AdditionalDataProvider;
import com.fenvetro.toschart.base.AdditionalDataProviderLoopbacks;
import com.fenvetro.toschart.base.QdAgentProvider;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.dataprovider.DataStorageAgent;
import com.fenvetro.toschart.core.dataprovider.LongSeq;
import com.fenvetro.toschart.core.dataprovider.MapObjectSeq;
import com.fenvetro.toschart.core.dataprovider.MutableObjectSeq;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.corporateactions.CorporateActionsMixinModel;
import com.fenvetro.toschart.corporateactions.api.ChartedVideo;
import com.fenvetro.toschart.corporateactions.api.VideoKey;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.news.NewsSourcesAttribute;
import com.fenvetro.toschart.news.NewsSummaryMapper;
import com.fenvetro.toschart.news.NewsSymbol;
import com.fenvetro.toschart.news.NewsSymbolAttribute;
import com.fenvetro.toschart.news.NewsType;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionProvider;
import com.fenvetro.util.qd.HistoryDataModel;

import javax.swing.SwingUtilities;

/**
 * Data provider for CNBC videos of the chart symbol.
 * Each video is stored at the bar whose time range contains the video time.
 */
public class CnbcVideoDataProvider<I extends IndicatorModel> implements AdditionalDataProvider<I>, AdditionalDataProviderLoopbacks {

    /**
     * The sequence is cleared by writing this empty array from index 0.
     */
    private static final ChartedVideo[] EMPTY = new ChartedVideo[]{};

    private final MutableObjectSeq<ChartedVideo> chartedVideoSeq = new MapObjectSeq<>();

    private final RegularSubscriptionProvider subscriptionProvider;
    private final BufferTrigger bufferTrigger;
    private final CorporateActionsMixinModel mixinModel;
    private final QdAgentProvider historyProvider;

    /**
     * Holds the open news history agent, or null when no subscription is active.
     */
    private QDAgent historyAgent;
    private int itemsCount;
    private LongSeq itemsTime;
    /**
     * Symbol of the active subscription. It is reset to null on close so that the same symbol can
     * be subscribed again later.
     */
    private String currentSymbol;
    /**
     * Cache of received video summaries for the current subscription. It is replaced on each
     * subscribe and read by refillData.
     */
    private HistoryDataModel<NewsSummary> videosCache;

    public CnbcVideoDataProvider(RegularSubscriptionProvider subscriptionProvider,
                                 QdAgentProvider historyProvider,
                                 BufferTrigger bufferTrigger,
                                 CorporateActionsMixinModel mixinModel) {
        this.subscriptionProvider = subscriptionProvider;
        this.bufferTrigger = bufferTrigger;
        this.mixinModel = mixinModel;
        this.historyProvider = historyProvider;
    }

    /**
     * Only a chart with a SYMBOL indicator gets videos. The returned closer closes storage,
     * removes the listener and closes the feed.
     */
    @Override
    public CloseableValue<AdditionalDataProviderLoopbacks> register(DataStorageAgent storage, SubgraphModel<I> model) {
        for (I indicator : model.getIndicators()) {
            if (indicator.getType() == IndicatorType.SYMBOL) {
                storage.bind(VideoKey.CNBC.getKey(), chartedVideoSeq);
                // Every mixin model event rechecks whether a subscription is needed.
                ModelListener<String> listener = event -> updateSubscriptionIfNeeded();
                mixinModel.addListener(listener);
                return new CloseableValue<>(this, () -> {
                    storage.close();
                    mixinModel.removeListener(listener);
                    closeNewsSubscription();
                });
            }
        }
        // Without a symbol indicator, an empty loopbacks object is returned instead of this, so
        // base data changes never reach this provider.
        return new CloseableValue<>(new AdditionalDataProviderLoopbacks() {
        });
    }

    /**
     * Hidden videos always close the feed. Otherwise a new subscription is made only when bars are
     * present and the base symbol is non-empty and differs from currentSymbol.
     */
    private void updateSubscriptionIfNeeded() {
        if (!mixinModel.isCnbcVideoShown()) {
            closeNewsSubscription();
            return;
        }
        String symbol = subscriptionProvider.getSubscriptionKey().getSymbol().getBaseSymbol();
        // For example, switching from A to B closes A's agent and clears the videos before
        // subscribing to B, and a repeated call while on B does nothing.
        if (hasChartData() && symbol != null && !symbol.isEmpty() && !symbol.equals(currentSymbol)) {
            closeNewsSubscription();
            historyAgent = subscribe(symbol);
        }
    }

    /**
     * Clearing the sequence here means that hiding videos or switching symbols removes the old
     * marks right away.
     */
    private void closeNewsSubscription() {
        if (historyAgent != null) {
            historyAgent.close();
            historyAgent = null;
        }
        currentSymbol = null;
        clearVideoSequence();
    }

    private void clearVideoSequence() {
        chartedVideoSeq.addTillEnd(0, EMPTY);
    }

    /**
     * Bars are known only after baseDataChanged has delivered times together with a positive
     * count.
     */
    private boolean hasChartData() {
        return itemsTime != null && itemsCount > 0;
    }

    /**
     * Subscribes to CNBC-sourced video news for the symbol, starting from the begin date of the
     * chart's range computed against the current time.
     */
    private QDAgent subscribe(String symbol) {
        currentSymbol = symbol;
        NewsSymbol newsSymbol = NewsSymbol.valueOf(symbol, new NewsSymbolAttribute[]{NewsType.VIDEO, NewsSourcesAttribute.valueOf(new NewsSource[]{NewsSource.CNBC})});
        RecordBuffer recordBuffer = new RecordBuffer(RecordMode.HISTORY_SUBSCRIPTION);
        long startTime = subscriptionProvider.getSubscriptionKey().getRange().getBeginDate(System.currentTimeMillis());
        NewsRecord.getInstance().subscribe(recordBuffer, newsSymbol.toString(), startTime);
        QDAgent agent = historyProvider.createAgent();
        videosCache = new HistoryDataModel<>(new NewsSummaryMapper(), newsSymbol.toString());
        // Incoming records are processed on the Swing event thread
        (new RecordProcessor(SwingUtilities::invokeLater) {
            // This reads the videosCache field rather than a captured local, so records go into
            // the cache created by the latest subscribe call.
            protected void process(RecordSource source) {
                videosCache.process(source);
                updateData();
            }
        }).startProcessing(agent);
        agent.setSubscription(recordBuffer);
        return agent;
    }

    /**
     * Rebuilds the sequence from scratch: a video at time t goes to bar i when times[i] <= t <
     * times[i+1]. With bar times 100, 200 and 300, t=250 lands on bar 1. Neither t=50 nor t=350 is
     * placed, because the last bar has no upper bound to test.
     */
    private void refillData() {
        clearVideoSequence();
        if (!hasChartData() || videosCache == null) {
            return;
        }
        // The search resumes at the bar of the previous match, so an entity earlier than that
        // bar's time breaks at once and is not placed.
        int lastIndex = 0;
        for (NewsSummary summary : videosCache.getEntities()) {
            long entityTime = summary.getTime();
            for (int i = lastIndex; i < itemsCount - 1; i++) {
                long indexTime = itemsTime.getValue(i);
                if (entityTime < indexTime) {
                    break;
                }
                long nextTime = itemsTime.getValue(i + 1);
                if (entityTime < nextTime) {
                    lastIndex = i;
                    ChartedVideo video = new ChartedVideo(summary.getCode(), summary.getTime(), summary.getTitle());
                    chartedVideoSeq.addTillEnd(i, new ChartedVideo[]{video});
                    break;
                }
            }
        }
    }

    @Override
    public void baseDataChanged(int itemsCount, LongSeq itemsTime) {
        this.itemsCount = itemsCount;
        this.itemsTime = itemsTime;
        if (mixinModel.isCnbcVideoShown()) {
            // The subscription is settled first, so the refill reads the cache belonging to the
            // current symbol.
            updateSubscriptionIfNeeded();
            updateData();
        }
    }

    /**
     * Runs after new bars and after new records alike: it rebuilds the sequence, then asks the
     * buffer trigger for an update.
     */
    private void updateData() {
        refillData();
        bufferTrigger.needBufferUpdate();
    }
}
