/*
 * Read access to the live generation settings plus listener registration; TickerState picks among
 * three modes, and MIN_PERIOD and MAX_PERIOD are fixed bounds.
 */
package com.fenvetro.toschart.generation.subscription;

public interface LiveParametersSupplier {

    long MIN_PERIOD = 10L;
    long MAX_PERIOD = 60000L;

    TickerState getTickerState();

    long getTickPeriod();

    long getFutureGenerationPeriod();

    int getFutureBarsCount();

    long getFutureTimeJump();

    int getQueuedTicksCount();

    void addLiveParametersListener(LiveParametersListener listener);

    enum TickerState {
        PAUSE,
        FUTURE_BARS,
        USUAL_TICKS
    }
}
