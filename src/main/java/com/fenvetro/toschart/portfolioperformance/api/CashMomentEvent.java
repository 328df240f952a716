package com.fenvetro.toschart.portfolioperformance.api;

/**
 * Cash moment event for listeners
 */
public enum CashMomentEvent {
    /**
     * Sent to listeners of CashMomentsService when the cash moments change.
     */
    DATA_CHANGED,

}
