// Stand-in for the QD statistics of the market-data platform.
package com.fenvetro.qd.stats;

/**
 * Statistics of QD components; {@link #VOID} collects nothing.
 */
public class QDStats {
    public static final QDStats VOID = new QDStats();
}
