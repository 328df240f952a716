/*
 * Builds a StatusStringPanel for one subgraph and keeps it in step with the chart by subscribing,
 * in the constructor, to subgraph, chart, chart-model, group-property, mouse and context events,
 * and unsubscribing from them in close. Crosshair moves refresh values at once, data and repaint
 * events refresh values on a later Swing pass, and content, subgraph, symbol or first-subgraph
 * changes rebuild the items later. Visibility is recomputed on its own path. Value refreshes and
 * item rebuilds return early once closed or while the view is not showing.
 */
package com.fenvetro.toschart.databox.statusString;

import com.fenvetro.toschart.control.mousehandling.MouseData;
import com.fenvetro.toschart.control.subgraph.IndicatorPanel;
import com.fenvetro.toschart.core.BufferTrigger;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartModelEvent;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ContextEvent;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.xaxis.XAxisModel;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.databox.mixins.DataBoxModeProvider;
import com.fenvetro.toschart.facade.event.ChartEventListener;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.properties.ChartGroupProperties;
import com.fenvetro.util.concurrent.PostponedTaskRunner;

import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Creates string of data ({@link StatusStringItem}s),
 * that will be shown as plain string (one {@link javax.swing.JComponent}) under graphics (subgraph) panel.
 *
 * Contains a set of listeners / actions, which updates current state on diffrent events.
 */
public class StatusStringController<I extends IndicatorModel, L extends StatusStringLaf>
    implements Closeable, BufferTrigger
{
    private final SubgraphModel<I> subgraphModel;
    private final ChartContext chartContext;
    private final StatusStringBundle<I, L> bundle;
    private final DataBoxModeProvider modeProvider;
    private final StatusStringPanel<I, L> view;
    private final ChartGroupProperties chartGroupProperties;
    private final StatusStringMouseEventHandler mouseListener;
    /**
     * Set only by close; deferred tasks check it because they may run after the controller has
     * been closed.
     */
    private boolean closed;

    /**
     * Passes true so the panel may dismiss the current tooltip and show the new one right away,
     * unlike the deferred refreshes, which pass false.
     */
    private final ModelListener<MouseData.SubgraphMouseEvent> crossListener = event -> updateValues(true);

    private final PropertyChangeListener chartGroupListener = evt -> updateVisibility();

    /**
     * Only a group id change affects visibility; other chart model events are ignored.
     */
    private final ModelListener<ChartModelEvent> chartModelListener = event -> {
        if (event == ChartModelEvent.GROUP_ID_CHANGED)
            updateVisibility();
    };

    private final ModelListener<SubgraphModel.SubgraphEvent> subgraphListener = event -> {
        if (event == SubgraphModel.SubgraphEvent.FIRST_SUBGRAPH_CHANGED)
            recreateItemsLater();
    };

    /**
     * Structural changes rebuild the items, while data and repaint events only refresh values; any
     * other event type falls through the switch and does nothing.
     */
    private final ChartEventListener chartListener = event -> {
        switch (event.getEventType()) {
            case INDICATOR_CONTENT_CHANGED:
            case SUBGRAPHS_CHANGED:
                recreateItemsLater();
                break;
            case LAST_BAR_UPDATED:
            case CHART_DATA_ARRIVED:
            case BACKGROUND_REPAINT:
                updateValuesLater();
                break;
        }
    };

    /**
     * A small-height change can hide or show the panel, and a symbol change needs new items; other
     * context events are ignored.
     */
    private final ModelListener<ContextEvent<?>> contextListener = event -> {
        switch (event.getType()) {
            case CHART_SMALL_HEIGHT_CHANGED:
                updateVisibility();
                break;
            case SYMBOL_CHANGED:
                recreateItemsLater();
                break;
        }
    };

    /**
     * Both deferred paths share this runner, which posts its tasks with
     * SwingUtilities.invokeLater, so they run on the event dispatch thread.
     */
    private final PostponedTaskRunner laterTaskRunner = new PostponedTaskRunner(SwingUtilities::invokeLater);

    public StatusStringController(SubgraphModel<I> subgraphModel,
        ChartContext chartContext,
        StatusStringBundle<I, L> bundle,
        DataBoxModeProvider modeProvider,
        ConvertersAndFormatters converters,
        L laf)
    {
        this.subgraphModel = subgraphModel;
        this.chartContext = chartContext;
        this.bundle = bundle;
        this.modeProvider = modeProvider;
        chartGroupProperties = chartContext.getChartGroupProperties();
        view = new StatusStringPanel<I, L>(subgraphModel, bundle, converters, laf);
        mouseListener = new StatusStringMouseEventHandler(chartContext);
        view.addMouseListener(mouseListener);
        view.addMouseMotionListener(mouseListener);
        // recreateItems skips its work while the view is not showing, so the items are rebuilt
        // once the panel is added to a showing hierarchy.
        view.addAncestorListener(new AncestorListener() {
            @Override
            public void ancestorAdded(AncestorEvent event) {
                recreateItemsLater();
            }

            @Override
            public void ancestorRemoved(AncestorEvent event) {
            }

            @Override
            public void ancestorMoved(AncestorEvent event) {
            }
        });
        subgraphModel.addListener(subgraphListener);
        Chart chart = chartContext.getCommands().getChart();
        chart.addChartEventListener(chartListener);
        chart.getChartModel().addListener(chartModelListener);
        chartGroupProperties.addPropertyChangeListener(chartGroupListener);
        chartContext.getMouseData().addListener(crossListener);
        chartContext.addListener(contextListener);
        // The first values and visibility are applied on a later event-thread pass; the closed
        // check covers close being called before that pass runs.
        SwingUtilities.invokeLater(() -> {
            if (closed)
                return;
            updateValues(false);
            updateVisibility();
        });
    }

    /**
     * mouseMoved is handed to the panel, which uses it to decide whether to dismiss the current
     * tooltip.
     */
    private void updateValues(boolean mouseMoved) {
        if (closed || !view.isShowing())
            return;
        // The crosshair point is resolved first because it selects which chart item the values are
        // taken from.
        final CrosshairPoint crossPoint = IndicatorPanel.extractCrosshairPoint(subgraphModel, chartContext);
        final ChartItem chartItem = extractChartItem(chartContext, crossPoint);
        view.update(chartItem, crossPoint, mouseMoved);
    }

    private void updateValuesLater() {
        laterTaskRunner.doLaterUnlessScheduled(() -> updateValues(false));
    }

    private void recreateItems() {
        if (closed || !view.isShowing())
            return;
        // The panel closes its old items before building new ones from the bundle, so values are
        // refreshed right after to fill the new items.
        view.recreateItems(bundle);
        updateValues(false);
    }

    private void recreateItemsLater() {
        laterTaskRunner.doLaterWithReplace(this::recreateItems);
    }

    /**
     * Shown only when the mode provider allows it and the chart height is not small.
     */
    private void updateVisibility() {
        view.setVisible(modeProvider.shouldStatusStringBeShown() && !chartContext.isChartHeightSmall());
    }

    /**
     * With the crosshair outside the chart, the last real index is converted to a visible index;
     * otherwise the x coordinate is converted and the cast truncates it, so a converted value of
     * 12.7 selects visible item 12.
     */
    public static ChartItem extractChartItem(ChartContext chartContext, CrosshairPoint crossPoint) {
        final VisibleChartData visibleChartData = chartContext.getDataProvider().getVisibleData();

        if (crossPoint.getLocation() == CrosshairPoint.Location.OUT) {
            final int lastRealIndex = chartContext.getLastRealIndex();
            return visibleChartData.getVisibleItems().get((int) visibleChartData.convertToVisibleIndex(lastRealIndex));
        } else {
            final double x = crossPoint.getX();
            final XAxisModel baseModel = chartContext.getBaseModel();
            final int index = (int) baseModel.getConverter().convertCoordinateToVisibleIndex(x);
            return visibleChartData.getVisibleItems().get(index);
        }
    }

    @Override
    public void close() {
        // Set first so any task already queued returns early instead of touching a closed view.
        closed = true;
        // Removes each chart listener and mouse listener registered in the constructor, then
        // closes the panel, which closes the items it created.
        chartGroupProperties.removePropertyChangeListener(chartGroupListener);
        chartContext.getMouseData().removeListener(crossListener);
        final Chart chart = chartContext.getCommands().getChart();
        chart.removeChartEventListener(chartListener);
        chart.getChartModel().removeListener(chartModelListener);
        subgraphModel.removeListener(subgraphListener);
        chartContext.removeListener(contextListener);
        view.removeMouseListener(mouseListener);
        view.removeMouseMotionListener(mouseListener);
        view.close();
    }

    public StatusStringPanel<I, L> getView() {
        return view;
    }

    @Override
    public void needBufferUpdate() {
        view.repaint();
    }

}
