/*
 * Immutable snapshot of the live generation settings that LiveParametersSupplier exposes, minus
 * the queued tick count. Every value is set once in the constructor and only read afterwards
 * through getters.
 */
package com.fenvetro.toschart.generation.subscription;

public class LiveParameters {
    private final LiveParametersSupplier.TickerState tickerState;
    private final long tickPeriod;
    private final long futureGenerationPeriod;
    private final int futureBarsCount;
    private final long futureTimeJump;

    /**
     * Stores the arguments exactly as given; no check against MIN_PERIOD or MAX_PERIOD and no null
     * check on the state is done here.
     */
    public LiveParameters(LiveParametersSupplier.TickerState tickerState,
                          long tickPeriod,
                          long futureGenerationPeriod,
                          int futureBarsCount,
                          long futureTimeJump)
    {
        this.tickerState = tickerState;
        this.tickPeriod = tickPeriod;
        this.futureGenerationPeriod = futureGenerationPeriod;
        this.futureBarsCount = futureBarsCount;
        this.futureTimeJump = futureTimeJump;
    }

    public LiveParametersSupplier.TickerState getTickerState() {
        return tickerState;
    }

    public long getTickPeriod() {
        return tickPeriod;
    }

    public long getFutureGenerationPeriod() {
        return futureGenerationPeriod;
    }

    public int getFutureBarsCount() {
        return futureBarsCount;
    }

    public long getFutureTimeJump() {
        return futureTimeJump;
    }
}
