package com.fenvetro.toschart.core;

import com.fenvetro.toschart.core.runtime.ChartDataState;
import com.fenvetro.toschart.facade.event.ChartEvent;
import com.fenvetro.toschart.facade.event.ChartEventListener;

import java.util.Objects;

/**
 * Observable object for observing {@code ChartDataState} of the {@code Chart}.
 * Fires an event whenever the chart's current data state changes.
 */
class RegularChartDataStateObservable extends SubscribableModel<ChartDataState>{

    private final Chart chart;
    private ChartDataState lastState;

    /**
     * Creates observable entity for the {@code chart}
     *
     * @param chart for which the observable is created
     */
    RegularChartDataStateObservable(final Chart chart) {
        this.chart = chart;
        this.chart.getContext().addListener(new ModelListener<ContextEvent<?>>() {
            @Override
            public void onModelChange(final ContextEvent<?> event) {
                // Only symbol and timeframe changes re-check the state; other context events are
                // ignored.
                switch (event.getType()) {
                    case SYMBOL_CHANGED:
                    case TIMEFRAME_CHANGED:
                        updateState();
                        break;
                }

            }
        });
        chart.addChartEventListener(new ChartEventListener() {
            @Override
            public void handleEvent(ChartEvent event) {
                updateState();
            }
        });
    }

    private void updateState() {
        // A null current state throws NullPointerException here instead of being compared or
        // fired.
        ChartDataState newState = Objects.requireNonNull(chart.getCurrentDataState());
        // lastState starts as null, so the first call always fires; repeated equal states fire
        // nothing.
        if (!newState.equals(lastState)) {
            fireEvent(newState);
            lastState = newState;
        }
    }
}
