package com.fenvetro.toschart.likefolio.model.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Content of reply to {@link com.fenvetro.toschart.likefolio.service.ticker.LikefolioStatsTickerRequest} request.
 */
public class CompanyStats implements Serializable {
    private static final long serialVersionUID = 1L;

    private final List<DivisionStats> divisionStatsList;
    //last time of aggregation bucket for which this data points belong
    private final long lastTime;

    public CompanyStats(final List<DivisionStats> divisionStatsList, final long lastTime) {
        // The caller's list is copied before wrapping, so later changes to it do not show here,
        // and the stored list rejects modification.
        this.divisionStatsList = Collections.unmodifiableList(new ArrayList<>(divisionStatsList));
        this.lastTime = lastTime;
    }

    public List<DivisionStats> getDivisionStats() {
        return divisionStatsList;
    }

    public long getLastTime() {
        return lastTime;
    }
}
