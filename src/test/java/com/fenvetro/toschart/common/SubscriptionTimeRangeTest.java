package com.fenvetro.toschart.common;

import com.fenvetro.tos.util.TimeDef;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Encodes a time range with a delta into a symbol and checks the symbol is recognized, the plain
 * symbol is recovered, and the range decodes.
 */
public class SubscriptionTimeRangeTest {
    @Test
    public void encodedSymbolRoundTrips() {
        long from = TimeDef.CHART_DATA.getByYmd(20240311).day_start;
        long to = TimeDef.CHART_DATA.getByYmd(20240315).day_start;
        String symbol = new SubscriptionTimeRange(from + 3_600_000L, to, -2.5).encode("IBM");

        assertTrue(symbol, SubscriptionTimeRange.isWithTimeRange(symbol));
        assertFalse(SubscriptionTimeRange.isWithTimeRange("IBM"));
        assertEquals("IBM", SubscriptionTimeRange.recoverSymbol(symbol));
        SubscriptionTimeRange range = SubscriptionTimeRange.getTimeRange(symbol);
        // The start was encoded one hour after the day start, 3,600,000 ms later, yet decodes to
        // the day start.
        assertEquals(from, range.getRangeFrom());
        assertEquals(to, range.getRangeTo());
        assertEquals(-2.5, range.getDelta(), 0);
    }
}
