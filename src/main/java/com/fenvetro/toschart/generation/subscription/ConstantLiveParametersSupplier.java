/*
 * Serves fixed LiveParameters values through the supplier interface. Because nothing here changes,
 * listeners are dropped and no change callbacks ever fire.
 */
package com.fenvetro.toschart.generation.subscription;

/**
 * LiveParametersSupplier that always has constant parameters
 */
public class ConstantLiveParametersSupplier implements LiveParametersSupplier {
    private final LiveParameters params;

    public ConstantLiveParametersSupplier(LiveParameters params) {
        this.params = params;
    }

    @Override
    public TickerState getTickerState() {
        return params.getTickerState();
    }

    @Override
    public long getTickPeriod() {
        return params.getTickPeriod();
    }

    @Override
    public long getFutureGenerationPeriod() {
        return params.getFutureGenerationPeriod();
    }

    @Override
    public int getFutureBarsCount() {
        return params.getFutureBarsCount();
    }

    @Override
    public long getFutureTimeJump() {
        return params.getFutureTimeJump();
    }

    /**
     * With no queued ticks, the PAUSE state sends nothing and only waits.
     */
    @Override
    public int getQueuedTicksCount() {
        return 0;
    }

    @Override
    public void addLiveParametersListener(LiveParametersListener listener) {
        // do nothing
    }
}
