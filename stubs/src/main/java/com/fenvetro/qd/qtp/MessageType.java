// Stand-in for the QD message types of the market-data platform.
package com.fenvetro.qd.qtp;

/**
 * Kinds of data and subscription messages.
 */
public enum MessageType {
    RAW_DATA,
    HISTORY_DATA,
    ADD_SUBSCRIPTION,
    REMOVE_SUBSCRIPTION
}
