/*
 * Implements the Likefolio stats request by building a LikefolioStatsTickerRequest and sending it
 * asynchronously over the QDTicker through a ChartRequestProcessor. The answer reaches the
 * callback as CompanyStats, or as null when the response is null.
 */
package com.fenvetro.toschart.likefolio.dataprovider;

import com.fenvetro.qd.QDTicker;
import com.fenvetro.toschart.likefolio.model.api.CompanyStats;
import com.fenvetro.toschart.likefolio.service.ticker.LikefolioStatsTickerRequest;
import com.fenvetro.toschart.likefolio.service.ticker.LikefolioStatsTickerResponse;
import com.fenvetro.toschart.net.ChartRequest;
import com.fenvetro.toschart.net.ChartRequestProcessor;
import com.fenvetro.toschart.net.ChartResponseListener;
import com.dxfeed.event.candle.CandlePeriod;

import java.util.Set;
import java.util.function.Consumer;

public class LikefolioTickerRequestProcessor implements LikefolioRequestProcessor {
    /**
     * Passed to ChartRequestProcessor as the timeout for every request.
     */
    private static final int REQUEST_TIMEOUT = 10;
    private final QDTicker qdTicker;

    public LikefolioTickerRequestProcessor(QDTicker qdTicker) {
        this.qdTicker = qdTicker;
    }

    @Override
    public void doRequest(String ticker,
                          long from,
                          long to,
                          CandlePeriod period,
                          Set<Integer> mandatoryDivisionIds,
                          Consumer<CompanyStats> responseConsumer) {
        // A null response is passed on as null, which the data provider treats as no data; any
        // other response is cast to the stats response type.
        ChartResponseListener listener = response -> {
            if (response == null) {
                responseConsumer.accept(null);
            } else {
                responseConsumer.accept(((LikefolioStatsTickerResponse)response).getCompanyStats());
            }
        };
        ChartRequest request = new LikefolioStatsTickerRequest(ticker, from, to, period, mandatoryDivisionIds);
        ChartRequestProcessor processor = new ChartRequestProcessor(qdTicker, request, listener, REQUEST_TIMEOUT);
        // A new processor is built for each call, so requests share no state.
        processor.asynchRequest();
    }
}
