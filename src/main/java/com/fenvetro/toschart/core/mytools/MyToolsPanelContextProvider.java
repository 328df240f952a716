/*
 * Binds the context provider to one chart. It passes that chart's look-and-feel to the superclass
 * as the fallback, keeps the chart context for the panel's pin state, and swaps the global
 * broadcaster for a ChartActionBroadcaster on that chart. Set names, owner and look-and-feel still
 * come through the superclass's some-chart lookup.
 */
package com.fenvetro.toschart.core.mytools;

import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;

/**
 * Context provider, used when MyTools panel is shown on a {@link com.fenvetro.toschart.core.Chart}.
 */
public class MyToolsPanelContextProvider extends MyToolsGlobalContextProvider {
    private final ChartContext context;
    private final MyToolsActionBroadcaster actionBroadcaster;

    public MyToolsPanelContextProvider(Chart chart) {
        super(chart.getContext().getLookAndFeel());
        context = chart.getContext();
        actionBroadcaster = new ChartActionBroadcaster(chart);
    }

    public void savePinState(boolean isPined) {
        // The pin flag is kept in this chart's common style settings, and loadPinState reads back
        // the same flag.
        context.getStyleSettings().getCommonStyleSettings().setMyToolsPanelPined(isPined);
    }

    public boolean loadPinState() {
        return context.getStyleSettings().getCommonStyleSettings().isMyToolsPanelPined();
    }

    @Override
    public MyToolsActionBroadcaster getActionBroadcaster() {
        return actionBroadcaster;
    }
}
