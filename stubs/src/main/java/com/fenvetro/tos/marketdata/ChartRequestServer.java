// Stand-in for the market-data server's chart-request service: answers chart requests on the ticker from the generator.
package com.fenvetro.tos.marketdata;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.DataRecord;
import com.fenvetro.qd.HistorySubscriptionFilter;
import com.fenvetro.qd.QDContract;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.QDTicker;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.qd.util.SubscriptionProcessor;
import com.fenvetro.tos.qdext.CandleRecordUtil;
import com.fenvetro.tos.qdext.ThinkorswimDataScheme;
import com.fenvetro.tos.qdext.records.BaseCandleRecord;
import com.fenvetro.tos.qdext.records.ChartRecord;
import com.fenvetro.toschart.aggregate.rule.AggregateRuleBase;
import com.fenvetro.toschart.common.Constants;
import com.fenvetro.toschart.generation.GeneratorsSupplier;
import com.fenvetro.toschart.generation.subscription.HistoryGenerator;
import com.fenvetro.toschart.likefolio.model.api.CompanyStats;
import com.fenvetro.toschart.likefolio.model.api.DivisionStats;
import com.fenvetro.toschart.likefolio.model.api.StatsAggregation;
import com.fenvetro.toschart.likefolio.service.ticker.LikefolioStatsTickerRequest;
import com.fenvetro.toschart.likefolio.service.ticker.LikefolioStatsTickerResponse;
import com.fenvetro.toschart.likefolio.service.ticker.LikefolioTickerRequest;
import com.fenvetro.toschart.net.ChartRequest;
import com.fenvetro.toschart.net.ChartRequestUtils;
import com.fenvetro.toschart.net.ChartResponse;
import com.fenvetro.toschart.net.HistoryDataRequest;
import com.fenvetro.toschart.net.HistoryDataResponse;
import com.fenvetro.toschart.net.ProductDepthRequest;
import com.fenvetro.toschart.util.QDTool;
import com.fenvetro.util.QdRecordTestHelper;
import com.fenvetro.util.Timing;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleSymbol;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;
import java.util.concurrent.Executor;

/**
 * Watches the ticker's subscriptions to the chart record and answers each request, computed from the project's
 * generator for the symbol and range asked: history candles, the contracts of a futures product with their day
 * closes, and LikeFolio mention statistics.
 */
public class ChartRequestServer extends SubscriptionProcessor {
    private static final Logging log = Logging.getLogging(ChartRequestServer.class);

    private static final String MONTH_CODES = "FGHJKMNQUVXZ";
    private static final int PRODUCT_CONTRACTS = 8;
    private static final long DAY_MILLIS = 24 * 3600_000L;

    private final GeneratorsSupplier generators;
    private QDDistributor distributor;

    public ChartRequestServer(Executor executor, GeneratorsSupplier generators) {
        super(executor, QDContract.TICKER);
        this.generators = generators;
    }

    /**
     * Answers the chart requests of the ticker from now on.
     */
    public void start(QDTicker ticker) {
        distributor = ticker.distributorBuilder().build();
        startProcessing(distributor);
    }

    @Override
    protected void processAddedSubscription(RecordSource source) {
        RecordCursor cursor;
        while ((cursor = source.next()) != null) {
            if (cursor.getRecord() == ChartRecord.getInstance()) {
                answer(cursor.getDecodedSymbol());
            }
        }
    }

    @Override
    protected void processRemovedSubscription(RecordSource source) {
    }

    private void answer(String symbol) {
        try {
            if (symbol.startsWith("Likefolio")) {
                ChartResponse response = answerLikefolio(LikefolioTickerRequest.decodeLikefolioRequest(symbol));
                RecordBuffer buffer = ChartRequestUtils.packResponseToBuffer(response, symbol,
                        ChartRecord.getInstance().getScheme().getCodec());
                distributor.process(buffer);
                return;
            }
            ChartRequest request = ChartRequest.decodeFromString(symbol);
            if (request instanceof HistoryDataRequest) {
                ChartRequestUtils.sendResponse(distributor, request, answerHistory((HistoryDataRequest) request));
            } else if (request instanceof ProductDepthRequest) {
                ChartRequestUtils.sendResponse(distributor, request, answerProduct((ProductDepthRequest) request));
            } else {
                log.warn("Unknown chart request: " + symbol);
            }
        } catch (Exception e) {
            log.error("Cannot answer chart request " + symbol, e);
        }
    }

    /**
     * The generated candles of the symbol's period between since and till, in ascending time, with the price rule
     * that ends them for range charts. A time period starts whole periods late enough for its bars to reach till, so
     * they keep the grid of since (the chart's range begins on it), as the live history stepped from since does.
     */
    private HistoryDataResponse answerHistory(HistoryDataRequest request) {
        CandleSymbol symbol = CandleSymbol.valueOf(request.getSymbolExpression());
        BaseCandleRecord record = (BaseCandleRecord) Objects.requireNonNull(ThinkorswimDataScheme.getInstance()
                .findRecordByName(request.getRecordName()), () -> "No record " + request.getRecordName());
        long period = CandleRecordUtil.detectPeriod(record, symbol).getPeriodIntervalMillis();
        long since = request.getSinceTime();
        if (period > 0) {
            since += Math.max(0, request.getTillTime() - period * maxRecords(record, symbol) - since + period - 1)
                    / period * period;
        }
        HistoryGenerator generator = new HistoryGenerator(
                generators.getHistoricRecordGenerator(request.getSymbolExpression()));
        RecordBuffer candles = generator.generateHistoricDataTillTime(symbol, record, since, request.getTillTime());
        AggregateRuleBase rule = generator.getLastPriceAggregator() == null ? null
                : (AggregateRuleBase) generator.getLastPriceAggregator().getAggregateRule();
        return new HistoryDataResponse(QDTool.convertBufferToBytePacket(candles), rule);
    }

    private static int maxRecords(DataRecord record, CandleSymbol symbol) {
        return ThinkorswimDataScheme.getInstance().getService(HistorySubscriptionFilter.class)
                .getMaxRecordCount(record, 0, symbol.toString());
    }

    /**
     * The next quarterly contracts of the root after the day, each with a day candle whose close is the root's
     * generated close of that day plus half a percent of carry for each month to expiry.
     */
    private HistoryDataResponse answerProduct(ProductDepthRequest request) {
        Timing.Day day = Timing.CST.getByYmd(request.getYyyyMmDd());
        String root = request.getRoot();
        RecordBuffer rootDays = new HistoryGenerator(generators.getHistoricRecordGenerator(root))
                .generateHistoricDataTillTime(CandleSymbol.valueOf(root, CandlePeriod.DAY), Constants.DAY_RECORD,
                        day.day_start - 365 * DAY_MILLIS, day.day_end);
        RecordCursor last = QDTool.getCursorAtIndex(rootDays, rootDays.size() - 1);
        double rootClose = Constants.DAY_RECORD.getClose(last);
        double volume = Constants.DAY_RECORD.getVolume(last);
        int year = request.getYyyyMmDd() / 10000;
        int month = request.getYyyyMmDd() / 100 % 100;
        RecordBuffer contracts = new RecordBuffer();
        for (int i = 0; i < PRODUCT_CONTRACTS; i++) {
            int monthsOut = (3 - month % 3) % 3 + 3 * i;
            int contractMonth = (month - 1 + monthsOut) % 12;
            int contractYear = year + (month - 1 + monthsOut) / 12;
            String contract = root + MONTH_CODES.charAt(contractMonth) + String.format("%02d", contractYear % 100);
            double close = rootClose * (1 + 0.005 * monthsOut);
            QdRecordTestHelper.addHlocRecord(contracts, Constants.DAY_RECORD, contract, day.day_start, close, close,
                    close, close, volume / (i + 1), close, 0, 1);
        }
        return new HistoryDataResponse(QDTool.convertBufferToBytePacket(contracts));
    }

    /**
     * Mention counts per bar of the ticker's generated series in the period asked: the total follows the bar's
     * volume, the positive share its move. The company is division 0; each mandatory division gets a share.
     */
    private ChartResponse answerLikefolio(LikefolioTickerRequest request) {
        LikefolioStatsTickerRequest stats = (LikefolioStatsTickerRequest) request;
        CandleSymbol symbol = CandleSymbol.valueOf(stats.getTicker(), stats.getCandlePeriod());
        BaseCandleRecord record = CandleRecordUtil.getRecordByPeriod(stats.getCandlePeriod());
        RecordBuffer bars = new HistoryGenerator(generators.getHistoricRecordGenerator(stats.getTicker()))
                .generateHistoricDataTillTime(symbol, record, stats.getFromTime(), stats.getToTime());
        TreeSet<Integer> ids = new TreeSet<>(stats.getMandatoryDivisionIds());
        ids.add(0);
        List<DivisionStats> divisions = new ArrayList<>();
        long lastTime = stats.getFromTime();
        for (int id : ids) {
            List<StatsAggregation> aggregations = new ArrayList<>();
            long totalMentions = 0;
            for (int i = 0; i < bars.size(); i++) {
                RecordCursor bar = QDTool.getCursorAtIndex(bars, i);
                int total = (int) (record.getVolume(bar) / 100 / (id + 1));
                double move = record.getClose(bar) - record.getOpen(bar);
                int positive = (int) (total * (move >= 0 ? 0.6 : 0.3));
                int negative = (int) (total * (move >= 0 ? 0.2 : 0.5));
                long time = record.getTime(bar);
                aggregations.add(new StatsAggregation(time, total, negative, positive));
                totalMentions += total;
                lastTime = Math.max(lastTime, time);
            }
            divisions.add(new DivisionStats(id, id == 0 ? stats.getTicker() : "Division " + id, totalMentions,
                    aggregations));
        }
        return new LikefolioStatsTickerResponse(new CompanyStats(divisions, lastTime));
    }
}
