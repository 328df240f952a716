package com.fenvetro.toschart.likefolio.service;

import com.fenvetro.rmi.RMIServiceInterface;
import com.fenvetro.toschart.likefolio.model.api.CompanyStats;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The name given here identifies the service for remote calls, so both sides must agree on it and
 * on the method signatures below.
 */
@RMIServiceInterface(name = "LikefolioDataProvider")
public interface LikefolioDataProvider {

    /**
     * Returns all company data for given parameters.
     *
     * @param ticker                 ticker name.
     * @param fromTime               from time (in millis)
     * @param toTime                 to time (in millis)
     * @param candlePeriod           aggregation period
     * @param mandatoryDivisionIds   set of divisions' ids which should be answered
     *
     * @return company stats for company with such ticker or null.
     */
    @Nullable
    public CompanyStats getCompanyStats(String ticker, long fromTime, long toTime, String candlePeriod,
                                        Set<Integer> mandatoryDivisionIds);

    /**
     * Lists all current companies (i.e. tickers) which data is available.
     *
     * @return all current available tickers.
     */
    @NotNull
    public Set<String> getAvailableTickers();
}
