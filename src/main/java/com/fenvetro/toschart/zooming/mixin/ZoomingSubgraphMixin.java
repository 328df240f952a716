/*
 * Adds zooming to a subgraph. It wraps the panel so the subgraph's cursor follows the model's
 * panning mode, offers a zooming menu on middle click and a zoom reset on double left click, and
 * chooses a panning or lazy zooming drag processor by mode. It also puts the selection painter on
 * the quick layer. The shared SimpleZoomingModel holds the mode, and the facade builds the
 * processors and the reset action.
 */
package com.fenvetro.toschart.zooming.mixin;

import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.crosshair.laf.CrosshairLafOwner;
import com.fenvetro.toschart.facade.mixins.ClickEventType;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.ForegroundPainter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.subgraph.DragProcessor;
import com.fenvetro.toschart.subgraph.Subgraph;
import com.fenvetro.toschart.utils.UiUtils;
import com.fenvetro.toschart.zooming.SimpleZoomingModel;
import com.fenvetro.toschart.zooming.api.XZoomingFacade;
import com.fenvetro.toschart.zooming.api.ZoomingModel;
import com.fenvetro.toschart.zooming.laf.ZoomingLafOwner;
import com.fenvetro.toschart.zooming.mixin.action.ResetZoomAction;
import com.fenvetro.toschart.zooming.mixin.action.ShowZoomingMenuAction;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;

public class ZoomingSubgraphMixin<I extends IndicatorModel, L extends CrosshairLafOwner>
        extends SubgraphMixin<I, L> {

    private final SimpleZoomingModel model;

    private final XZoomingFacade zooming;

    private final ZoomingLafOwner laf;

    public ZoomingSubgraphMixin(SimpleZoomingModel model,
            XZoomingFacade zooming, ZoomingLafOwner laf) {
        this.model = model;
        this.zooming = zooming;
        this.laf = laf;
    }

    @Override
    public CloseableValue<JComponent> wrapSubgraph(JComponent panel, SubgraphModel<I> subgraphModel,
            @Deprecated ConvertersAndFormatters converters, L laf) {
        // The cursor goes on the child component found by the name "Subgraph", not on the wrapping
        // panel.
        Component subgraph = UiUtils.findComponentByName(panel, "Subgraph");
        // The same object is registered as a model listener and returned as the closeable, so
        // closing the wrapped value unregisters it.
        SubgraphCursorUpdater closeable = new SubgraphCursorUpdater(subgraph);
        model.addListener(closeable);
        return new CloseableValue<JComponent>(panel, closeable);
    }

    @Override
    public Prioritized<List<Action>> getClickActions(L lafOwner, SubgraphModel<I> subgraphModel,
            ClickEventType eventType, MouseEvent mouseEvent, VisibleChartData visibleData, ConvertersAndFormatters converters) {
        // Only these two event types produce actions; all others return null.
        switch (eventType) {
            case MIDDLE_CLICK:
                Component component = mouseEvent.getComponent();
                Point point = mouseEvent.getPoint();
                // The menu opens at the click point on the clicked component, and its look and
                // feel comes from the laf field, not from the lafOwner parameter.
                Action changeTool = new ShowZoomingMenuAction(component, point, false, model, laf.getZoomingLookAndFeel());
                return new Prioritized<List<Action>>(0, Arrays.asList(changeTool));
            case DOUBLE_LEFT_CLICK:
                Action resetZoomAction = new ResetZoomAction(zooming);
                // The reset action has priority -1, lower than the menu's 0.
                return new Prioritized<List<Action>>(-1, Arrays.asList(resetZoomAction));

        }

        return null;
    }

    @Override
    public Prioritized<DragProcessor> getDragProcessor(Point2D dragStart, Subgraph<I, ?> subgraph,
            VisibleChartData visibleChartData, ConvertersAndFormatters converters) {
        // The mode is read once at drag start, so switching modes mid-drag does not change the
        // running processor.
        if (model.isPanningMode()) {
            return Prioritized.create(100, zooming.createPanningProcessor(dragStart, laf));
        }
        // Every mode other than panning falls through to the lazy selection zoom.
        return Prioritized.create(100, zooming.createLazyZoomingProcessor(dragStart, laf));

    }

    @Override
    public Set<Prioritized<? extends ForegroundPainter<? super L>>> createQuickLayerPainters(
            SubgraphModel<I> subgraphModel, ConvertersAndFormatters converters) {
        // One painter at priority 50000 uses this subgraph's X converter, so the band lines up
        // with this subgraph's items.
        return Collections.<Prioritized<? extends ForegroundPainter<? super L>>>singleton(
                Prioritized.<ForegroundPainter<? super L>>create(50000,
                        new ZoomingPainter(zooming, converters.getXConverter())
                )
        );

    }

    /**
     * Keeps the subgraph's cursor in step with the model: a hand in panning mode, the default
     * cursor otherwise.
     */
    private class SubgraphCursorUpdater implements Closeable, ModelListener<ZoomingModel> {
        private final Component subgraph;

        private SubgraphCursorUpdater(Component subgraph) {
            this.subgraph = subgraph;
            // This call runs in the constructor so the cursor is right before the first model
            // change; it passes the outer model as the event.
            onModelChange(model);
        }

        @Override
        public void close() {
            model.removeListener(this);
        }

        @Override
        public void onModelChange(ZoomingModel event) {
            subgraph.setCursor(event.isPanningMode() ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR)
                                                     : Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }
}
