/*
 * Contract for reading time-keyed portfolio and position history for an account key while
 * registering interest in later updates. It also accepts a callback for data changes and supports
 * a reset. VOID returns immutable empty maps and ignores the callback and reset.
 */
package com.fenvetro.toschart.portfolio.agent;

import com.fenvetro.tos.qdext.symbols.PortfolioKey;
import com.fenvetro.toschart.portfolio.model.PortfolioDataRecord;
import com.fenvetro.toschart.portfolio.model.PositionDataRecord;

import java.util.Collections;
import java.util.NavigableMap;

public interface AccountDataAgent {

    /**
     * Maps returned by VOID never fill and its callback is never run, so a caller holding them
     * sees no data at all.
     */
    static AccountDataAgent VOID = new AccountDataAgent() {

        @Override
        public NavigableMap<Long, PortfolioDataRecord> getPortfolioDataAndSubscribe(PortfolioKey portfolioKey, long startTime) {
            return Collections.emptyNavigableMap();
        }

        @Override
        public NavigableMap<Long, PositionDataRecord> getPositionDataAndSubscribe(PortfolioKey positionKey, long startTime) {
            return Collections.emptyNavigableMap();
        }

        @Override
        public void setDataChangeCallback(Runnable callback) {
        }

        @Override
        public void reset() {
        }
    };

    NavigableMap<Long, PortfolioDataRecord> getPortfolioDataAndSubscribe(PortfolioKey portfolioKey, long startTime);

    NavigableMap<Long, PositionDataRecord> getPositionDataAndSubscribe(PortfolioKey positionKey, long startTime);

    void setDataChangeCallback(Runnable callback);

    void reset();
}
