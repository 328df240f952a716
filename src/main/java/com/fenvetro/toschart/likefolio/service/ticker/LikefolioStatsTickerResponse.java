/*
 * Wraps the CompanyStats snapshot answered for a stats request; nothing rejects null, so
 * getCompanyStats can return null.
 */
package com.fenvetro.toschart.likefolio.service.ticker;

import com.fenvetro.toschart.likefolio.model.api.CompanyStats;
import com.fenvetro.toschart.net.ChartResponse;

public class LikefolioStatsTickerResponse extends ChartResponse {
    private static final long serialVersionUID = 0L;
    private final CompanyStats snapshot;

    public LikefolioStatsTickerResponse(final CompanyStats snapshot) {
        this.snapshot = snapshot;
    }

    public CompanyStats getCompanyStats() {
        return snapshot;
    }
}
