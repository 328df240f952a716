/*
 * Builds one QD history with a distributor and gives the service a supplier that creates a new
 * agent on that history each time it is called. The service runs on a single-thread executor. Each
 * test publishes records through the distributor, then waits on a shared counter that the agents'
 * data-change callbacks increment. The account test checks that the map returned on subscription
 * is filled in place as records arrive, skips records before the requested start and replaces a
 * record with the same time. The fundamentals test checks annual EPS lookups before and after
 * publishing, and checks a quarterly record that moves the current year on.
 */
package com.fenvetro.toschart.base;

import com.fenvetro.qd.DataIntField;
import com.fenvetro.qd.QDDistributor;
import com.fenvetro.qd.QDFactory;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordCursor;
import com.fenvetro.tos.data.fundamental.HistoryField;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;
import com.fenvetro.tos.qdext.records.FundamentalHistoryRecord;
import com.fenvetro.tos.qdext.records.PortfolioHistoryRecord;
import com.fenvetro.tos.qdext.symbols.PortfolioKey;
import com.fenvetro.toschart.portfolio.agent.AccountDataAgent;
import com.fenvetro.toschart.portfolio.model.PortfolioDataRecord;
import com.fenvetro.toschart.stockfundamentals.agent.StockFundamentalsAgent;
import com.fenvetro.toschart.stockfundamentals.agent.StockFundamentalsSubscriptionKey;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.NavigableMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The agents of the external data service receive what a history distributor publishes.
 */
public class QdExternalDataServiceTest {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Incremented by each agent's data-change callback; waitForChanges compares against it.
     */
    private final AtomicInteger changes = new AtomicInteger();
    private QDDistributor distributor;
    private QdExternalDataService service;

    @Before
    public void setUp() {
        QDHistory history = QDFactory.getDefaultFactory().historyBuilder().build();
        distributor = history.distributorBuilder().build();
        // The supplier builds a fresh agent on every call, so each agent the service creates gets
        // its own subscription on the same history.
        service = new QdExternalDataService(executor, () -> history.agentBuilder().build());
    }

    @After
    public void tearDown() {
        executor.shutdownNow();
    }

    /**
     * Polls up to 1000 × 10 ms = 10 s; it returns quietly on timeout, leaving the assertions that
     * follow to fail.
     */
    private void waitForChanges(int count) throws InterruptedException {
        for (int i = 0; i < 1000 && changes.get() < count; i++) {
            Thread.sleep(10);
        }
    }

    /**
     * Publishes one portfolio record under the given symbol; total cash is always 10.
     */
    private void publishPortfolio(String symbol, long time, double netLiq) {
        PortfolioHistoryRecord rec = PortfolioHistoryRecord.getInstance();
        RecordBuffer buf = new RecordBuffer();
        RecordCursor cur = buf.add(rec, 0, symbol);
        rec.setTime(cur, time);
        rec.setNetLiq(cur, netLiq);
        rec.setTotalCash(cur, 10);
        distributor.process(buf);
    }

    @Test
    public void accountAgentReturnsPublishedPortfolioDataThenUpdates() throws Exception {
        AccountDataAgent agent = service.createAccountDataAgent();
        agent.setDataChangeCallback(changes::incrementAndGet);
        PortfolioKey key = new PortfolioKey.Builder().asAccountSubscription(42).build();

        // The returned map is live: the agent writes arriving records into it, which is why the
        // test later reads it again without asking anew.
        NavigableMap<Long, PortfolioDataRecord> data = agent.getPortfolioDataAndSubscribe(key, 1_000_000L);
        publishPortfolio(key.getRawSymbol(), 500_000L, 1); // before the requested start: not delivered
        publishPortfolio(key.getRawSymbol(), 2_000_000L, 100);
        waitForChanges(1);
        assertEquals(100, data.get(2_000_000L).getNetLiq(), 0);
        publishPortfolio(key.getRawSymbol(), 3_000_000L, 150);
        // Republishing time 2,000,000 replaces that entry, so the loop below polls until the new
        // value is visible.
        publishPortfolio(key.getRawSymbol(), 2_000_000L, 120);
        for (int i = 0; i < 1000 && data.get(2_000_000L).getNetLiq() != 120; i++) {
            Thread.sleep(10);
        }

        // Only the 2,000,000 and 3,000,000 entries exist; the record at 500,000 lies before the
        // requested start.
        assertEquals(2, data.size());
        assertEquals(120, data.get(2_000_000L).getNetLiq(), 0);
        // The map is ordered by time, so its last entry is the record at 3,000,000.
        assertEquals(150, data.lastEntry().getValue().getNetLiq(), 0);
        assertEquals(10, data.lastEntry().getValue().getTotalCash(), 0);
    }

    /**
     * Publishes an annual record dated June 30 of the year, the same instant epsKey uses for
     * lookup.
     */
    private void publishFundamentals(int year, double eps) {
        FundamentalHistoryRecord rec = FundamentalHistoryRecord.getInstance();
        RecordBuffer buf = new RecordBuffer();
        RecordCursor cur = buf.add(rec, 0, "IBM");
        rec.setTime(cur, time(year));
        rec.setReportingPeriod(cur, "A");
        rec.setYear(cur, year);
        rec.setEarningsPerShareTTM(cur, eps);
        distributor.process(buf);
    }

    /**
     * A quarterly record is dated on the first day of month quarter × 3, so quarter 4 falls on
     * December 1.
     */
    private void publishQuarter(int year, int quarter, double eps) {
        FundamentalHistoryRecord rec = FundamentalHistoryRecord.getInstance();
        RecordBuffer buf = new RecordBuffer();
        RecordCursor cur = buf.add(rec, 0, "IBM");
        rec.setTime(cur, LocalDate.of(year, quarter * 3, 1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli());
        rec.setReportingPeriod(cur, "Q");
        rec.setYear(cur, year);
        // The quarter is written through the field found by name and its index, with no typed
        // setter.
        cur.setInt(((DataIntField) rec.findFieldByName("Quarter")).getIndex(), quarter);
        rec.setEarningsPerShareTTM(cur, eps);
        distributor.process(buf);
    }

    /**
     * Uses the system time zone, as publishQuarter does, so the times match within a run.
     */
    private static long time(int year) {
        return LocalDate.of(year, 6, 30).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static StockFundamentalsSubscriptionKey epsKey(int year) {
        return StockFundamentalsSubscriptionKey.create("IBM", HistoryPeriodType.ANNUAL, HistoryField.EARNINGS_PER_SHARE_TTM,
            time(year));
    }

    @Test
    public void stockFundamentalsAgentReturnsPublishedValuesThenUpdates() throws Exception {
        StockFundamentalsAgent agent = service.createStockFundamentalsAgent();
        agent.setDataChangeCallback(changes::incrementAndGet);

        // Before anything is published the lookup yields NaN and subscribes.
        assertTrue(Double.isNaN(agent.getFundamentalsDataAndSubscribe(epsKey(2022))));
        publishFundamentals(2022, 5.5);
        waitForChanges(1);
        assertEquals(5.5, agent.getFundamentalsDataAndSubscribe(epsKey(2022)), 0);

        publishFundamentals(2023, 6.25);
        waitForChanges(2);
        assertEquals(6.25, agent.getFundamentalsDataAndSubscribe(epsKey(2023)), 0);
        // Publishing 2023 leaves the 2022 value in place.
        assertEquals(5.5, agent.getFundamentalsDataAndSubscribe(epsKey(2022)), 0);

        // after the last quarter of 2023 the current year is 2024, which has no annual record yet
        publishQuarter(2023, 4, 1.75);
        waitForChanges(3);
        // No annual 2024 record was published, so the value stays NaN.
        assertTrue(Double.isNaN(agent.getFundamentalsDataAndSubscribe(epsKey(2024))));
    }
}
