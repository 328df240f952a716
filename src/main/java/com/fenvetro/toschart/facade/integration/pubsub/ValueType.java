package com.fenvetro.toschart.facade.integration.pubsub;

/**
 * Keys for SubscriptionCentral. Each constant maps to at most one registered data provider.
 */
public enum ValueType {
    /**
     * Digits after decimal point
     */
    DV,

    /**
     * FOREX min price increment
     */
    FOREX_MIN_PRICE_INCREMENT,

    /**
     * Symbol logo
     */
    SYMBOL_LOGO,

    /**
     * Contract change event.
     */
    CONTRACT_CHANGES,

    /**
     * Series relative volatility
     */
    SERIES_VOLATILITY,

    /**
     * Today profit & lose
     */
    TODAY_PL,

    /**
     * Active contract
     */
    ACTIVE_CONTRACT
}
