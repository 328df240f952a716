/*
 * Converts between index offsets and timestamps before the first time (history) or after the last
 * time (future), in both directions.
 */
package com.fenvetro.toschart.charttime;

public interface FakeTimeCalculator {
    long calculateHistoryTime(long indexOffset, long firstTime);
    long calculateFutureTime(long indexOffset, long lastTime);

    double calculateHistoryIndexOffset(long historyTime, long firstTime);
    double calculateFutureIndexOffset(long futureTime, long lastTime);
}
