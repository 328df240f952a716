package com.fenvetro.toschart.decorator;

import com.fenvetro.toschart.core.Subscribable;
import com.fenvetro.toschart.core.runtime.ChartDataState;
import com.fenvetro.toschart.facade.mixins.CloseableBufferedComponent;
import com.fenvetro.toschart.facade.mixins.MixinStyleLoader;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 * Class which allows to decorate whole component.
 * By default, a chart is wrapped with {@link CloseableBufferedComponent}
 *
 * @see CloseableBufferedComponent
 */
public class WholeComponentMixin<L> {

    /**
     * The default ignores laf and only wraps the chart. Subclasses override this to decorate it
     * differently.
     */
    public CloseableBufferedComponent wrapChart(JComponent chart, L laf) {
        return new CloseableBufferedComponent(chart);
    }

    /**
     * Hook for subscribing to chart data state events; does nothing by default.
     * @param chartDataStateObservable chart data state source
     */
    public void registerListeners(Subscribable<ChartDataState> chartDataStateObservable) {
    }

    /**
     * @deprecated unsupported so far
     */
    @Deprecated
    public AbstractButton createButton(L laf) {
        // Always returns null, so callers must handle null.
        return null;
    }

    /**
     * @deprecated unsupported so far
     */
    @Deprecated
    public MixinStyleLoader<?> getStyleLoader() {
        // Always returns null, so callers must handle null.
        return null;
    }
}
