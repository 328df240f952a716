/*
 * Lists the mention metrics the chart can show, each pairing a short text key with a numeric
 * watch-list id. toString returns the key, so display or string concatenation yields, for example,
 * "1h/168h" rather than HOUR_TO_WEEK_AVG_RATIO.
 */
package com.fenvetro.toschart.likefolio.model.api;

/**
 * List of mentions metrics available for displaying on the chart.
 */
public enum MentionsMetric {
    HOUR_TO_WEEK_AVG_RATIO("1h/168h", 504),
    DAY_TO_WEEK_AVG_RATIO("24h/168h", 505),
    DAY_TO_TWO_MONTH_AVG_RATIO("24h/56d", 506),
    WEEK_TO_TWO_MONTH_AVG_RATIO("168h/56d", 507),
    WEEK_AVG("168h_mavg", 508),
    HOUR_COUNT("1h_count", 509),
    DAY_COUNT("24h_count", 510);

    private final String key;
    private final int watchListId;

    MentionsMetric(String key, int watchListId) {
        this.key = key;
        this.watchListId = watchListId;
    }

    public String getKey() {
        return key;
    }

    public int getWatchListId() {
        return watchListId;
    }

    @Override
    public String toString() {
        return key;
    }
}
