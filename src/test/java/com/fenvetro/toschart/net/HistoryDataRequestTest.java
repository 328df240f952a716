/*
 * Round-trips chart requests through their string form and the ChartRequest decoder. A
 * HistoryDataRequest encodes as its REQUEST_KEY followed by braced attributes and decodes back
 * with every field intact. An omitted optional attribute takes its default, and a missing
 * mandatory one fails the decode.
 */
package com.fenvetro.toschart.net;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HistoryDataRequestTest {
    @Test
    public void encodedRequestDecodesBackThroughTheRegistry() throws ChartRequestException {
        // The symbol expression contains braces of its own, so the round trip also checks that
        // nested braces survive encoding; the two times are one day (86_400_000 ms) apart.
        HistoryDataRequest request = new HistoryDataRequest("IBM{=5m}", "Trade.5min", 1_700_000_000_000L,
            1_700_086_400_000L, false);
        String encoded = request.encodeToString();
        assertTrue(encoded, encoded.startsWith(HistoryDataRequest.REQUEST_KEY + "{"));

        HistoryDataRequest decoded = (HistoryDataRequest) ChartRequest.decodeFromString(encoded);
        assertEquals("IBM{=5m}", decoded.getSymbolExpression());
        assertEquals("Trade.5min", decoded.getRecordName());
        assertEquals(1_700_000_000_000L, decoded.getSinceTime());
        assertEquals(1_700_086_400_000L, decoded.getTillTime());
        assertFalse(decoded.isWithCorporateActions());
    }

    @Test
    public void optionalAttributeTakesItsDefault() throws ChartRequestException {
        // The four-argument constructor leaves out the corporate-actions flag, and the decoded
        // request then reports true for it.
        String encoded = new HistoryDataRequest("IBM", "Trade", 0L, 60_000L).encodeToString();
        assertTrue(((HistoryDataRequest) ChartRequest.decodeFromString(encoded)).isWithCorporateActions());
        // A key the decoder does not know yields null rather than an exception.
        assertNull(ChartRequest.decodeFromString("Unknown{a=b}"));
    }

    @Test(expected = ChartRequestException.class)
    public void missingMandatoryAttributeFails() throws ChartRequestException {
        ChartRequest.decodeFromString(HistoryDataRequest.REQUEST_KEY + "{symbol=IBM}");
    }
}
