/*
 * Reports the time span covered by the loaded source data.
 */
package com.fenvetro.toschart.fred.ui.chart;

import com.fenvetro.util.Pair;

public interface FredSourceDataInfoProvider {

    /**
     * Both ends at Long.MIN_VALUE mark an empty interval.
     */
    Pair<Long, Long> EMPTY_TIME_INTERVAL = new Pair<>(Long.MIN_VALUE, Long.MIN_VALUE);

    Pair<Long, Long> getSourceDataTimeInterval();
}
