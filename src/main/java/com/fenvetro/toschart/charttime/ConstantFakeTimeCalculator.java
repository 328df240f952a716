/*
 * FakeTimeCalculator singleton that maps every index offset onto the boundary time itself and
 * every time onto offset zero, so nothing is extrapolated past the first or last time.
 */
package com.fenvetro.toschart.charttime;

public class ConstantFakeTimeCalculator implements FakeTimeCalculator {
    public static final FakeTimeCalculator INSTANCE = new ConstantFakeTimeCalculator();

    /**
     * Private so that INSTANCE is the only object of this class.
     */
    private ConstantFakeTimeCalculator() {
    }

    @Override
    public long calculateHistoryTime(long indexOffset, long firstTime) {
        return firstTime;
    }

    @Override
    public long calculateFutureTime(long indexOffset, long lastTime) {
        return lastTime;
    }

    @Override
    public double calculateHistoryIndexOffset(long historyTime, long firstTime) {
        return 0;
    }

    @Override
    public double calculateFutureIndexOffset(long futureTime, long lastTime) {
        return 0;
    }
}
