/*
 * Carries the set of available tickers back to the chart client as a ChartResponse.
 */
package com.fenvetro.toschart.likefolio.service.ticker;

import com.fenvetro.toschart.net.ChartResponse;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class LikefolioCompaniesTickerResponse extends ChartResponse {
    private static final long serialVersionUID = 0L;
    private final Set<String> availableTickers;

    public LikefolioCompaniesTickerResponse(@NotNull final Set<String> availableTickers) {
        // The set is copied into a new HashSet and wrapped read-only, so later changes to the
        // caller's set do not reach the response; a null argument throws here.
        this.availableTickers = Collections.unmodifiableSet(new HashSet<String>(availableTickers));
    }

    public @NotNull
    Set<String> getAvailableTickers() {
        return availableTickers;
    }
}
