// Stand-in for the market-data server's event records: answers history subscriptions with generated events.
package com.fenvetro.tos.marketdata;

import com.fenvetro.logging.Logging;
import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.DataObjField;
import com.fenvetro.qd.QDContract;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.ng.EventFlag;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.qd.ng.RecordSource;
import com.fenvetro.qd.util.SubscriptionProcessor;
import com.fenvetro.tos.chartdata.NewsSource;
import com.fenvetro.tos.qdext.records.ConferenceCallHistoryRecord;
import com.fenvetro.tos.qdext.records.DataRecordImpl;
import com.fenvetro.tos.qdext.records.DividendHistoryRecord;
import com.fenvetro.tos.qdext.records.EarningsHistoryRecord;
import com.fenvetro.tos.qdext.records.FundamentalHistoryRecord;
import com.fenvetro.tos.qdext.records.NewsRecord;
import com.fenvetro.tos.qdext.records.PortfolioHistoryRecord;
import com.fenvetro.tos.qdext.records.PositionHistoryRecord;
import com.fenvetro.tos.qdext.records.SplitHistoryRecord;
import com.fenvetro.tos.qdext.records.TradeExecutionHistoryRecord;
import com.fenvetro.toschart.common.Constants;
import com.fenvetro.toschart.generation.GeneratorsSupplier;
import com.fenvetro.toschart.generation.subscription.HistoryGenerator;
import com.fenvetro.toschart.util.QDTool;
import com.fenvetro.util.WideDecimal;
import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleSymbol;
import com.dxfeed.event.market.MarketEventSymbols;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executor;

/**
 * Answers each history subscription to an event record of the platform's scheme with plain events generated for
 * the symbol or account, seeded by it like the candle generator, from the subscription time on: quarterly
 * earnings (actual and consensus EPS, the next one still to come) with their conference calls and fundamentals,
 * a quarterly dividend, now and then a split, a few news videos, and, from the generator's daily prices, trade
 * executions of an account, its positions and a daily net-liquidation series.
 */
public class EventRecordServer extends SubscriptionProcessor {
    private static final Logging log = Logging.getLogging(EventRecordServer.class);

    private static final long DAY = 24 * 3600_000L;
    private static final long YEARS_10 = 3653 * DAY;

    private final GeneratorsSupplier generators;
    private QDDistributor distributor;

    public EventRecordServer(Executor executor, GeneratorsSupplier generators) {
        super(executor, QDContract.HISTORY);
        this.generators = generators;
    }

    /**
     * Answers the event-record subscriptions of the history from now on.
     */
    public void start(QDHistory history) {
        distributor = history.distributorBuilder().build();
        startProcessing(distributor);
    }

    @Override
    protected void processAddedSubscription(RecordSource source) {
        RecordCursor cursor;
        while ((cursor = source.next()) != null) {
            if (!(cursor.getRecord() instanceof DataRecordImpl) || !isEventRecord((DataRecordImpl) cursor.getRecord())) {
                continue;
            }
            DataRecordImpl record = (DataRecordImpl) cursor.getRecord();
            String symbol = cursor.getDecodedSymbol();
            long since = Math.max(QDTool.qdTimeToMs(cursor.getTime()), System.currentTimeMillis() - YEARS_10);
            List<RecordCursor> events = new ArrayList<>();
            try {
                generate(record, symbol, since, events);
            } catch (RuntimeException e) {
                log.error("Cannot generate " + record.getName() + " for " + symbol, e);
            }
            events.removeIf(e -> record.getTime(e) < since);
            if (events.isEmpty()) {
                continue;
            }
            // a snapshot, newest first, whose oldest event ends it: no removed placeholder that a reader could take
            // for an event
            events.sort((a, b) -> Long.compare(b.getTime(), a.getTime()));
            RecordBuffer snapshot = new RecordBuffer(RecordMode.FLAGGED_DATA);
            RecordCursor added = snapshot.add(events.get(0));
            added.setEventFlags(EventFlag.SNAPSHOT_BEGIN.flag());
            for (int i = 1; i < events.size(); i++) {
                added = snapshot.add(events.get(i));
            }
            added.setEventFlags(EventFlag.SNAPSHOT_END.set(added.getEventFlags()));
            distributor.process(snapshot);
        }
    }

    @Override
    protected void processRemovedSubscription(RecordSource source) {
    }

    private static boolean isEventRecord(DataRecordImpl record) {
        return record == SplitHistoryRecord.getInstance() || record == DividendHistoryRecord.getInstance()
                || record == EarningsHistoryRecord.getInstance() || record == ConferenceCallHistoryRecord.getInstance()
                || record == NewsRecord.getInstance() || record == TradeExecutionHistoryRecord.getInstance()
                || record == PortfolioHistoryRecord.getInstance() || record == PositionHistoryRecord.getInstance()
                || record == FundamentalHistoryRecord.getInstance();
    }

    private void generate(DataRecordImpl record, String symbol, long since, List<RecordCursor> out) {
        if (record == TradeExecutionHistoryRecord.getInstance()) {
            executions(symbol, since, out);
        } else if (record == PortfolioHistoryRecord.getInstance() || record == PositionHistoryRecord.getInstance()) {
            portfolio(record, symbol, since, out);
        } else if (record == NewsRecord.getInstance()) {
            news(symbol, since, out);
        } else {
            quarterly(record, symbol, since, out);
        }
    }

    /**
     * Events each quarter since the given time, and the next earnings still to come.
     */
    private static void quarterly(DataRecordImpl record, String symbol, long since, List<RecordCursor> out) {
        Random random = new Random(symbol.hashCode());
        LocalDate quarter = LocalDate.of(1990, 1, 1);
        long now = System.currentTimeMillis();
        double eps = 0.5 + random.nextDouble();
        double dividend = Math.round(20 + random.nextInt(60)) / 100.0;
        int splitYear = 1990 + random.nextInt(8);
        for (; millis(quarter) < now + 92 * DAY; quarter = quarter.plusMonths(3)) {
            double estimated = Math.round(eps * 100) / 100.0;
            double actual = Math.round(eps * (0.9 + 0.2 * random.nextDouble()) * 100) / 100.0;
            long earnings = millis(quarter.plusDays(24 + random.nextInt(10)));
            long dividendTime = millis(quarter.plusDays(40 + random.nextInt(10)));
            boolean split = quarter.getMonthValue() == 7 && (quarter.getYear() - splitYear) % 8 == 0;
            eps *= 1 + 0.06 * (random.nextDouble() - 0.4);
            if (earnings < since) {
                continue;
            }
            String period = "Q" + ((quarter.getMonthValue() + 8) / 3 % 4 + 1) + " " + quarter.minusMonths(3).getYear();
            if (record == EarningsHistoryRecord.getInstance()) {
                RecordCursor e = event(record, symbol, earnings, out);
                boolean reported = earnings < now;
                setDecimal(e, record, "EstimatedEps", estimated);
                setDecimal(e, record, "ActualEps", reported ? actual : Double.NaN);
                setLong(e, record, "ActualDate", reported ? earnings : 0);
                setInt(e, record, "EstimatedTime", 1);
                setObj(e, record, "ReportingPeriod", period);
            } else if (record == ConferenceCallHistoryRecord.getInstance()) {
                setObj(event(record, symbol, earnings + 3 * 3600_000L, out), record, "ReportingPeriod", period);
            } else if (record == FundamentalHistoryRecord.getInstance() && earnings < now) {
                fundamentals(event(record, symbol, earnings, out), quarter.minusMonths(3), actual, dividend, random);
            } else if (record == DividendHistoryRecord.getInstance() && dividendTime < now) {
                setDecimal(event(record, symbol, dividendTime, out), record, "Amount", dividend);
            } else if (record == SplitHistoryRecord.getInstance() && split && dividendTime < now) {
                RecordCursor e = event(record, symbol, dividendTime, out);
                setDecimal(e, record, "Numerator", 2);
                setDecimal(e, record, "Denominator", 1);
            }
        }
    }

    private static void fundamentals(RecordCursor e, LocalDate quarter, double eps, double dividend, Random random) {
        FundamentalHistoryRecord record = FundamentalHistoryRecord.getInstance();
        setObj(e, record, "ReportingPeriod", "Q");
        setInt(e, record, "Year", quarter.getYear());
        setInt(e, record, "Quarter", (quarter.getMonthValue() - 1) / 3 + 1);
        setDecimal(e, record, "EarningsPerShareTTM", eps * 4);
        setDecimal(e, record, "DividendsPerShareTTM", dividend * 4);
        setDecimal(e, record, "DividendPayout", dividend / eps);
        for (String field : new String[] {"BookValuePerShare", "CashFlowPerShareCurrent", "FreeCashFlowPerShare",
                "SalesPerShare", "ReturnOnEquity", "ReturnOnAssets", "GrossProfitMargin", "OperatingProfitMargin",
                "TaxRate", "InterestRate", "NetProfitMargin", "TotalAssetTurnover", "InventoryTurnover",
                "LongTermDebtTOCapital", "FinancialLeverage", "FixedChargeCoverageRatio", "QuickRatio",
                "CurrentRatio"}) {
            setDecimal(e, record, field, Math.round(eps * (2 + 20 * random.nextDouble()) * 100) / 100.0);
        }
    }

    /**
     * A video every ten days or so, about the base symbol of the news symbol.
     */
    private static void news(String newsSymbol, long since, List<RecordCursor> out) {
        String symbol = MarketEventSymbols.getBaseSymbol(newsSymbol);
        Random random = new Random(symbol.hashCode());
        String[] topics = {"earnings preview", "analyst upgrade", "analyst downgrade", "new product", "CEO interview"};
        NewsRecord record = NewsRecord.getInstance();
        long time = since + random.nextInt(10) * DAY;
        for (int i = 0; time < System.currentTimeMillis(); i++, time += (5 + random.nextInt(10)) * DAY) {
            RecordCursor e = event(record, newsSymbol, time, out);
            String topic = topics[random.nextInt(topics.length)];
            record.setCode(e, symbol + "-" + i);
            record.setTitle(e, symbol + ": " + topic);
            record.setSymbols(e, Collections.singletonList(symbol));
            record.setKeywords(e, Collections.singletonList(topic));
            record.setSource(e, NewsSource.CNBC);
            record.setLink(e, "http://localhost/news/" + symbol + "/" + i);
        }
    }

    /**
     * Buys and sells at the generated daily close of the position symbol of "#A<account>:<symbol>", now and then.
     */
    private void executions(String rawSymbol, long since, List<RecordCursor> out) {
        int colon = rawSymbol.indexOf(':');
        if (!rawSymbol.startsWith("#A") || colon < 0) {
            return;
        }
        int account = Integer.parseInt(rawSymbol.substring(2, colon));
        String symbol = MarketEventSymbols.getBaseSymbol(rawSymbol.substring(colon + 1));
        Random random = new Random(rawSymbol.hashCode());
        TradeExecutionHistoryRecord record = TradeExecutionHistoryRecord.getInstance();
        RecordBuffer days = dailyCloses(symbol, since);
        int position = 0;
        for (int i = 0; i < days.size(); i++) {
            if (random.nextInt(8) != 0) {
                continue;
            }
            RecordCursor day = QDTool.getCursorAtIndex(days, i);
            int quantity = position > 0 && random.nextBoolean() ? -position : 100 * (1 + random.nextInt(3));
            position += quantity;
            long time = Math.min(Constants.DAY_RECORD.getTime(day) + 15 * 3600_000L, System.currentTimeMillis() - 60_000);
            RecordCursor e = event(record, rawSymbol, time, out);
            record.setPrice(e, Constants.DAY_RECORD.getClose(day));
            record.setQuantity(e, quantity);
            record.setSymbol(e, symbol);
            setLong(e, record, "OrderId", 1000L + i);
            record.setIsValid(e, true);
            record.setAccountId(e, account);
            setLong(e, record, "TicketId", 5000L + i);
        }
    }

    /**
     * A daily series: for an account (no position) its net liquidation and cash following the generator's prices
     * for the account, for a position a hundred shares held since the first day.
     */
    private void portfolio(DataRecordImpl record, String rawSymbol, long since, List<RecordCursor> out) {
        int colon = rawSymbol.indexOf(':');
        boolean position = record == PositionHistoryRecord.getInstance();
        String symbol = MarketEventSymbols.getBaseSymbol(position && colon >= 0 ? rawSymbol.substring(colon + 1)
                : rawSymbol);
        RecordBuffer days = dailyCloses(symbol, since);
        double first = days.isEmpty() ? 0 : Constants.DAY_RECORD.getClose(QDTool.getCursorAtIndex(days, 0));
        for (int i = 0; i < days.size(); i++) {
            RecordCursor day = QDTool.getCursorAtIndex(days, i);
            double close = Constants.DAY_RECORD.getClose(day);
            RecordCursor e = event(record, rawSymbol, Constants.DAY_RECORD.getTime(day), out);
            setDecimal(e, record, "PLOpen", (close - first) * 100);
            setDecimal(e, record, "GkPLOpen", (close - first) * 100);
            if (position) {
                setDecimal(e, record, "AvgPrice", first);
                setDecimal(e, record, "Quantity", 100);
            } else {
                setDecimal(e, record, "TotalCash", 20_000);
                setDecimal(e, record, "ForexCash", 0);
                setDecimal(e, record, "NetLiq", 20_000 + close * 1000);
            }
        }
    }

    private RecordBuffer dailyCloses(String symbol, long since) {
        return new HistoryGenerator(generators.getHistoricRecordGenerator(symbol)).generateHistoricDataTillTime(
                CandleSymbol.valueOf(symbol, CandlePeriod.DAY), Constants.DAY_RECORD, since,
                System.currentTimeMillis());
    }

    private static RecordCursor event(DataRecordImpl record, String symbol, long time, List<RecordCursor> out) {
        RecordCursor cursor = QDTool.allocateCursor(record, symbol);
        record.setTime(cursor, time);
        out.add(cursor);
        return cursor;
    }

    private static long millis(LocalDate date) {
        return date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() + 13 * 3600_000L;
    }

    private static void setDecimal(RecordCursor cursor, DataRecordImpl record, String field, double value) {
        cursor.setLong(((DataIntField) record.findFieldByName(field)).getIndex(), WideDecimal.composeWide(value));
    }

    private static void setLong(RecordCursor cursor, DataRecordImpl record, String field, long value) {
        cursor.setLong(((DataIntField) record.findFieldByName(field)).getIndex(), value);
    }

    private static void setInt(RecordCursor cursor, DataRecordImpl record, String field, int value) {
        cursor.setInt(((DataIntField) record.findFieldByName(field)).getIndex(), value);
    }

    private static void setObj(RecordCursor cursor, DataRecordImpl record, String field, Object value) {
        cursor.setObj(((DataObjField) record.findFieldByName(field)).getIndex(), value);
    }
}
