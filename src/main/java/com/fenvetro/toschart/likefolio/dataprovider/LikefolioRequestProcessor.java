/*
 * Sends a ticker's stats request for a time span, candle period and required division ids, handing
 * the answer to a callback.
 */
package com.fenvetro.toschart.likefolio.dataprovider;

import com.fenvetro.toschart.likefolio.model.api.CompanyStats;
import com.dxfeed.event.candle.CandlePeriod;

import java.util.Set;
import java.util.function.Consumer;

public interface LikefolioRequestProcessor {
    void doRequest(String ticker, long from, long to, CandlePeriod period, Set<Integer> mandatoryDivisionIds, Consumer<CompanyStats> responseConsumer);
}
