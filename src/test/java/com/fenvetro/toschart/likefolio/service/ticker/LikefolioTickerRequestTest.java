/*
 * Checks that a stats ticker request survives encodeToString and decodeLikefolioRequest with its
 * type, ticker, time bounds, period and division ids intact, that a companies request decodes to
 * its own type, and that an unknown type name is rejected.
 */
package com.fenvetro.toschart.likefolio.service.ticker;

import com.dxfeed.event.candle.CandlePeriod;
import com.dxfeed.event.candle.CandleType;
import org.junit.Test;

import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LikefolioTickerRequestTest {
    @Test
    public void statsRequestRoundTrips() {
        LikefolioStatsTickerRequest request = new LikefolioStatsTickerRequest("AAPL", 1000L, 2000L,
            CandlePeriod.valueOf(1, CandleType.DAY), Set.of(3, 7));
        LikefolioTickerRequest decoded = LikefolioTickerRequest.decodeLikefolioRequest(request.encodeToString());

        assertTrue(decoded instanceof LikefolioStatsTickerRequest);
        LikefolioStatsTickerRequest stats = (LikefolioStatsTickerRequest) decoded;
        assertEquals("AAPL", stats.getTicker());
        assertEquals(1000L, stats.getFromTime());
        assertEquals(2000L, stats.getToTime());
        // A period built as one DAY equals the CandlePeriod.DAY constant after decoding.
        assertEquals(CandlePeriod.DAY, stats.getCandlePeriod());
        assertEquals(Set.of(3, 7), stats.getMandatoryDivisionIds());
        assertTrue(LikefolioTickerRequest.decodeLikefolioRequest(new LikefolioCompaniesTickerRequest().encodeToString())
            instanceof LikefolioCompaniesTickerRequest);
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownTypeFails() {
        // The type name before the braces matches no request type, so decoding throws
        // IllegalArgumentException.
        LikefolioTickerRequest.decodeLikefolioRequest("LikefolioNews{}");
    }
}
