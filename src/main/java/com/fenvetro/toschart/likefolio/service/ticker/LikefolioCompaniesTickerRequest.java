/*
 * Asks for the available tickers; LikefolioTickerRequest picks this class when "TickersSet"
 * follows the "Likefolio" prefix.
 */
package com.fenvetro.toschart.likefolio.service.ticker;

public class LikefolioCompaniesTickerRequest extends LikefolioTickerRequest {
    final static String REQUEST_TYPE = "TickersSet";

    @Override
    public String getLikefolioRequestType() {
        return REQUEST_TYPE;
    }
}
