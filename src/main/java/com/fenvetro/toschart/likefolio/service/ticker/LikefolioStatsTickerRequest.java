/*
 * Carries the parameters of a company-stats query: the ticker, the time window, the aggregation
 * period and the division ids that must be answered. The type tag "Stats" follows the "Likefolio"
 * prefix to form the request key. LikefolioTickerRequest writes these fields as JSON and reads
 * them back into this class.
 */
package com.fenvetro.toschart.likefolio.service.ticker;

import com.dxfeed.event.candle.CandlePeriod;

import java.util.Set;

public class LikefolioStatsTickerRequest extends LikefolioTickerRequest {

    final static String REQUEST_TYPE = "Stats";
    private final String ticker;
    private final long fromTime;
    private final long toTime;
    private final CandlePeriod candlePeriod;
    private final Set<Integer> mandatoryDivisionIds;

    public LikefolioStatsTickerRequest(final String ticker, final long fromTime, final long toTime,
                                       final CandlePeriod candlePeriod,
                                       final Set<Integer> mandatoryDivisionIds) {
        this.ticker = ticker;
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.candlePeriod = candlePeriod;
        // The set reference is stored as given, so changes the caller makes afterwards show in
        // this request and in its JSON encoding.
        this.mandatoryDivisionIds = mandatoryDivisionIds;
    }

    @Override
    public String getLikefolioRequestType() {
        return REQUEST_TYPE;
    }

    public String getTicker() {
        return ticker;
    }

    public long getFromTime() {
        return fromTime;
    }

    public long getToTime() {
        return toTime;
    }

    public CandlePeriod getCandlePeriod() {
        return candlePeriod;
    }

    public Set<Integer> getMandatoryDivisionIds() {
        return mandatoryDivisionIds;
    }
}
