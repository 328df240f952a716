// Stand-in for the platform's fundamental-history period type.
package com.fenvetro.tos.data.fundamental;

/**
 * Period of a fundamental history record: a fiscal year or a fiscal quarter.
 */
public enum HistoryPeriodType {
    ANNUAL,
    QUARTERLY
}
