package com.fenvetro.toschart.fred.dataprovider.range;

import com.fenvetro.util.Pair;

import java.util.NavigableMap;

public interface TimeRange {

    /**
     * Returns [from, to] in millis, both ends inclusive. lastTime is the newest key of the data.
     */
    Pair<Long, Long> createInterval(long lastTime);

    /**
     * @return text representation of the time range interval, that maybe shown to the user
     */
    String getName();

    static NavigableMap<Long, Double> subMap(TimeRange range, NavigableMap<Long, Double> data) {
        // An empty map is returned as is, since lastKey would throw NoSuchElementException.
        if (data.isEmpty()) {
            return data;
        }
        Long lastTime = data.lastKey();
        Pair<Long, Long> interval = range.createInterval(lastTime);
        // The result is a live view backed by data, not a copy.
        return data.subMap(interval.first, true, interval.second, true);
    }
}
