/*
 * Builds a generated history from the chart example and attaches an agent to it. The agent's
 * listener drains each notification into a flagged-data buffer and hands it to a corporate-actions
 * visitor, which fills a holder. The test then subscribes to one symbol's corporate actions
 * starting two years back and polls until enough dividends have arrived. The checks then read the
 * holder's earnings, dividend and conference-call lists. Both the listener and the checks hold the
 * visitor's monitor, so the lists are not read while a buffer is being processed into them.
 */
package com.fenvetro.tos.thinkscript.qd;

import com.fenvetro.qd.QDAgent;
import com.fenvetro.qd.QDHistory;
import com.fenvetro.qd.ng.RecordBuffer;
import com.fenvetro.qd.ng.RecordMode;
import com.fenvetro.tos.chartdata.ChartDataUtils;
import com.fenvetro.tos.chartdata.DividendData;
import com.fenvetro.tos.chartdata.EarningsData;
import com.fenvetro.tos.thinkscript.runtime.CorpActionsHolder;
import com.fenvetro.tos.thinkscript.runtime.CorporateActionAdapter;
import com.fenvetro.toschart.example.ChartExample;
import com.fenvetro.toschart.util.QDTool;

import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A subscription to the corporate actions of a symbol on the example's history gets the symbol's events.
 */
public class CorpActionsSubscriptionTest {
    /**
     * Milliseconds in a day, 86,400,000; 730 of them give the two-year window used for both the
     * subscription start and the time checks.
     */
    private static final long DAY = 24 * 3600_000L;

    @Test
    public void earningsAndDividendsOfTheLastTwoYearsArrive() throws Exception {
        QDHistory history = ChartExample.createGeneratedHistory(Executors.newSingleThreadExecutor(), 60_000);
        CorpActionsRecordVisitor visitor = new CorpActionsRecordVisitor(new CorpActionsHolder());
        QDAgent agent = history.agentBuilder().build();
        // The listener takes everything the provider has into a fresh buffer each time, so no
        // earlier notification's records are processed twice.
        agent.setRecordListener(provider -> {
            RecordBuffer buffer = new RecordBuffer(RecordMode.FLAGGED_DATA);
            provider.retrieve(buffer);
            synchronized (visitor) {
                visitor.process(buffer);
            }
        });
        long now = System.currentTimeMillis();
        RecordBuffer subscription = new RecordBuffer(RecordMode.HISTORY_SUBSCRIPTION);
        // The start of the window is given in QD time, converted from wall-clock milliseconds.
        ChartDataUtils.subscribeCorporateActions(subscription, "IBM", QDTool.msToQdTime(now - 730 * DAY));
        agent.setSubscription(subscription);
        // Waits at most 100 × 50 ms = 5 s, stopping early once seven dividend records are in the
        // holder.
        for (int i = 0; i < 100 && visitor.getHolder().getDividendRecords().size() < 7; i++) {
            Thread.sleep(50);
        }
        synchronized (visitor) {
            List<CorporateActionAdapter> earnings = visitor.getHolder().getEarningsRecords();
            List<CorporateActionAdapter> dividends = visitor.getHolder().getDividendRecords();
            // The counts are checked as ranges rather than exact values, with two records of slack
            // each.
            assertTrue("earnings: " + earnings.size(), earnings.size() >= 8 && earnings.size() <= 10);
            assertTrue("dividends: " + dividends.size(), dividends.size() >= 7 && dividends.size() <= 9);
            assertFalse(visitor.getHolder().getConfCallRecords().isEmpty());
            int upcoming = 0;
            for (CorporateActionAdapter adapter : earnings) {
                EarningsData data = (EarningsData) adapter.getAction();
                assertTrue(data.getTime() >= now - 730 * DAY && data.getEstimatedEps() > 0);
                // An earnings event after the test's start time counts as upcoming and must have
                // no actual EPS (NaN); a past one must have a positive actual EPS reported on its
                // own date.
                if (data.getTime() > now) {
                    upcoming++;
                    assertTrue(Double.isNaN(data.getActualEps()));
                } else {
                    assertTrue(data.getActualEps() > 0 && data.getActualDate() == data.getTime());
                }
            }
            // Exactly one of the earnings events lies in the future.
            assertEquals(1, upcoming);
            for (CorporateActionAdapter adapter : dividends) {
                DividendData data = (DividendData) adapter.getAction();
                // Every dividend lies inside the window and before the start time, so the future
                // is never reached for dividends.
                assertTrue(data.getTime() >= now - 730 * DAY && data.getTime() < now);
                // Every dividend must pay the same amount as the first one, within 1e-9.
                assertEquals(((DividendData) dividends.get(0).getAction()).getAmount(), data.getAmount(), 1e-9);
            }
        }
    }
}
