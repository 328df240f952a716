package com.fenvetro.toschart.common;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Formats subscription add and remove lines for the tape and parses them back.
 */
public class TapeFormatterTest {
    @Test
    public void addAndRemoveLinesRoundTrip() throws TapeFormatter.TapeParseException {
        String add = TapeFormatter.formatAdd("Trade.1min", "IBM", 1_700_000_000_123L, 1_700_000_100_456L);
        // The log prefix in front of the line is stripped before parsing, so parse sees only the
        // formatted line.
        TapeFormatter.TapeData data = TapeFormatter.parse(TapeFormatter.removeLogPrefix("12:00 INFO - " + add));
        assertTrue(data.add);
        assertEquals("Trade.1min", data.record);
        assertEquals("IBM", data.symbol);
        assertEquals(1_700_000_000_123L, data.sinceTime);
        assertEquals(1_700_000_100_456L, data.subscrTime);

        // A remove line carries a single time, which parses into subscrTime.
        data = TapeFormatter.parse(TapeFormatter.formatRemove("Trade", "MSFT", 1_700_000_200_000L));
        assertFalse(data.add);
        assertEquals("MSFT", data.symbol);
        assertEquals(1_700_000_200_000L, data.subscrTime);
    }

    @Test(expected = TapeFormatter.TapeParseException.class)
    public void unknownActionFails() throws TapeFormatter.TapeParseException {
        // An action that is neither add nor remove fails parsing.
        TapeFormatter.parse("mod;Trade;IBM;20240101-000000.000");
    }
}
