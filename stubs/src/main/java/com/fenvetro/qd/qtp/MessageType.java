// Stand-in for the QD message types of the market-data platform.
package com.fenvetro.qd.qtp;

/**
 * Kinds of data messages.
 */
public enum MessageType {
    RAW_DATA,
    HISTORY_DATA
}
