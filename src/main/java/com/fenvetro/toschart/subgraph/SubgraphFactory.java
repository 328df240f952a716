/*
 * Builds subgraph panes that share one set of chart data, X and time converters, mouse data and
 * look-and-feel object; panes differ in their model and Y-axis choosing logic. create makes the
 * Subgraph and lets each subgraph mixin wrap it in turn. It then bundles the outermost component
 * with the close actions and buffer triggers it collected. Each pane also gets a mouse controller,
 * a listener that repaints on shared mouse changes, and a resize hook that requests a buffer
 * update. The main data provider is initialized when the factory is constructed, before any
 * subgraph exists.
 */
package com.fenvetro.toschart.subgraph;

import com.fenvetro.toschart.base.MainDataProvider;
import com.fenvetro.toschart.control.mousehandling.MouseData;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.BufferTriggerMultiplexor;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.data.ChartData;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.facade.mixins.ChartMixins;
import com.fenvetro.toschart.facade.mixins.CloseableBufferedComponent;
import com.fenvetro.toschart.facade.mixins.CloseableMultiplexor;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.MutableXAxisConverter;
import com.fenvetro.toschart.facade.painters.MutableYAxisChoosingLogic;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;

public class SubgraphFactory<I extends IndicatorModel, M extends MainDataProvider<?, ?>, L> {
    protected final VisibleChartData visibleChartData;
    private final ChartData chartData;
    private final MutableXAxisConverter xAxisConverter;
    private final TimeAxisConverter timeAxisConverter;
    private final SubgraphMouseData mouseData;
    private final L laf;
    private final ChartMixins<I, M, L> mixins;
    /**
     * Applied to the Subgraph itself, not to the wrapped outer component.
     */
    private final Border subgraphsBorder;

    public SubgraphFactory(ChartData chartData, VisibleChartData visibleChartData,
                           MutableXAxisConverter xAxisConverter, TimeAxisConverter timeAxisConverter,
                           SubgraphMouseData mouseData, ChartMixins<I, M, L> mixins, L laf)
    {
        // Uses an empty border by default.
        this(chartData, visibleChartData, xAxisConverter, timeAxisConverter,
            mouseData, mixins, laf, BorderFactory.createEmptyBorder());
    }

    public SubgraphFactory(ChartData chartData, VisibleChartData visibleChartData,
                           MutableXAxisConverter xAxisConverter, TimeAxisConverter timeAxisConverter,
                           SubgraphMouseData mouseData, ChartMixins<I, M, L> mixins, L laf,
                           Border subgraphsBorder)
    {
        this.chartData = chartData;
        this.visibleChartData = visibleChartData;
        this.xAxisConverter = xAxisConverter;
        this.timeAxisConverter = timeAxisConverter;
        this.mouseData = mouseData;
        this.laf = laf;
        this.mixins = mixins;
        this.subgraphsBorder = subgraphsBorder;
        mixins.getMainDataProvider().init();
    }

    /**
     * Final so the assembly steps stay fixed; subclasses can change only the subgraph they get
     * through createSubgraph.
     */
    public final CloseableBufferedComponent create(SubgraphModel<I> model, MutableYAxisChoosingLogic yAxisChoosingLogic) {
        final Subgraph<I, L> subgraph = createSubgraph(model, yAxisChoosingLogic);
        JComponent component = subgraph;
        component.setBorder(subgraphsBorder);
        // Mutable lists that start with the subgraph; closeables later gains the mixins' close
        // actions and the repaint listener.
        final List<Closeable> closeables = new ArrayList<>(Collections.singletonList(subgraph));
        final List<BufferTrigger> triggers = new ArrayList<>(Collections.singletonList(subgraph));
        // each mixin may wrap the component built so far
        for (SubgraphMixin<I, L> mixin : mixins.getSubgraphMixins()) {
            // For example, mixins A then B produce B wrapping A wrapping the subgraph, so the last
            // mixin's result is outermost.
            final CloseableValue<JComponent> closeableValue = mixin.wrapSubgraph(component, model, subgraph.getConverters(), laf);
            final Closeable closeable = closeableValue.getCloseable();
            // The shared DO_NOTHING marker is compared by reference and kept out of the close
            // list.
            if (closeable != CloseableValue.DO_NOTHING)
                closeables.add(closeable);
            component = closeableValue.getValue();
        }
        return createCloseableSubgraph(subgraph, component, closeables, triggers);
    }

    public L getLaf() {
        return laf;
    }

    /**
     * Mouse and resize listeners attach to the inner Subgraph, while repaints target the outer
     * component so that the wrappers redraw too.
     */
    private CloseableBufferedComponent createCloseableSubgraph(final Subgraph<I, L> subgraph,
                                                              final JComponent component,
                                                               List<Closeable> closeables, List<BufferTrigger> triggers) {
        final RepaintOnMouseMoveListener modelListener =
                new RepaintOnMouseMoveListener(component);
        // Kept in closeables so that closing the result unsubscribes it from the shared mouse
        // data.
        closeables.add(modelListener);
        mouseData.addListener(modelListener);
        // One controller serves both listener kinds: drags and moves arrive through the motion
        // listener, clicks, releases, entries and exits through the mouse listener.
        MouseAdapter mouseListener = new MouseController<>(mouseData, subgraph);
        subgraph.addMouseMotionListener(mouseListener);
        subgraph.addMouseListener(mouseListener);
        final CloseableBufferedComponent result = new CloseableBufferedComponent(component,
                new CloseableMultiplexor(closeables), new BufferTriggerMultiplexor(triggers));
        // A resize changes the width used by the X converter, so the background must be rendered
        // again.
        subgraph.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Goes through the multiplexor built from triggers, which here holds only the
                // subgraph.
                result.getBufferTrigger().needBufferUpdate();
            }
        });
        return result;
    }

    /**
     * Override point for subclasses that need another Subgraph type; the new subgraph receives the
     * factory's shared state and the subgraph mixins.
     */
    protected Subgraph<I, L> createSubgraph(SubgraphModel<I> model, MutableYAxisChoosingLogic yAxisChoosingLogic) {
        return new Subgraph<>(model, visibleChartData, chartData, xAxisConverter, timeAxisConverter,
                yAxisChoosingLogic, mouseData, mixins.getSubgraphMixins(), laf);
    }

    /**
     * Inner class so that close can reach the factory's mouseData.
     */
    private class RepaintOnMouseMoveListener implements ModelListener<MouseData.SubgraphMouseEvent>, Closeable {
        private final JComponent component;

        private RepaintOnMouseMoveListener(JComponent component) {
            this.component = component;
        }

        public void close() {
            mouseData.removeListener(this);
        }

        /**
         * Repaints on every shared mouse event, including events from other panes, so each pane
         * can redraw its crosshair.
         */
        public void onModelChange(MouseData.SubgraphMouseEvent event) {
            component.repaint();
        }
    }
}
