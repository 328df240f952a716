package com.fenvetro.toschart.portfolioperformance.api;

import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ModelListener;

import java.util.List;

/**
 * Service that provides information about Cash Funding and withdrawals for user
 */
public interface CashMomentsService {
    /**
     * @param fromTime from time
     * @return snapshot of currently available cash moments
     */
    List<CashMoment> getCashMoments(long fromTime);

    /**
     * Adds listener for cash moments events
     */
    Closeable addListener(ModelListener<CashMomentEvent> listener);
}
