/*
 * Base for chart data sources that keeps one listener registry per instance, so subclasses
 * announce size changes through the protected listeners field while addListener returns the
 * Closeable from that registry.
 */
package com.fenvetro.toschart.core.data;

import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ListenersHandler;
import com.fenvetro.toschart.core.ModelListener;

public abstract class AbstractChartData implements ChartData {

    protected final ListenersHandler<ChartDataEvent> listeners = new ListenersHandler<>();

    @Override
    public Closeable addListener(ModelListener<ChartDataEvent> listener) {
        return listeners.addListener(listener);
    }

}
