package com.fenvetro.tos.chartdata;

/**
 * Providers of news stories and videos.
 */
public enum NewsSource {
    CNBC,
    BENZINGA,
    REUTERS_VIDEO,
    MIDNIGHT_TRADER
}
