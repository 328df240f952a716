/*
 * Places a tick counter view on an indicator panel and keeps it current. setViewToPanel is the
 * entry point: it moves the resize and hierarchy listeners to the new panel, builds a view for the
 * current aggregation type and counter type, and attaches a popup for choosing the counter type. A
 * TickCounterModel exists only while a view exists. It holds a total taken from the tick
 * aggregation period and a count taken from the COUNT value of the last real data item, and a
 * chart data listener updates that count. Choosing a type in the popup stores it in the style
 * settings and rebuilds the view later on the event thread.
 */
package com.fenvetro.toschart.control.tickcounter;

import com.fenvetro.toschart.control.subgraph.IndicatorPanel;
import com.fenvetro.toschart.control.tickcounter.model.TickCounterAlignment;
import com.fenvetro.toschart.control.tickcounter.model.TickCounterModel;
import com.fenvetro.toschart.control.tickcounter.model.TickCounterType;
import com.fenvetro.toschart.control.tickcounter.view.TickCounterPopup;
import com.fenvetro.toschart.control.tickcounter.view.TickCounterView;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.model.ChartAggregationSettings;
import com.fenvetro.toschart.model.ChartAggregationType;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.regular.model.SymbolUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class TickCounterController {

    private final ChartContext context;

    /**
     * Created by setViewToPanel; null when the current aggregation settings produce no view.
     */
    private TickCounterView<ChartLookAndFeel> view;
    private TickCounterPopup popup;
    private TickCounterModel model;
    /**
     * Cached copy of the alignment, refreshed in onAggregationSettingsChanged and used only for
     * popup placement; updateViewPosition reads the settings directly.
     */
    private TickCounterAlignment counterAlignment;

    private final ViewMouseListener viewMouseListener = new ViewMouseListener();
    private final IndicatorPanelComponentListener indicatorPanelListener = new IndicatorPanelComponentListener();
    private final IndicatorPanelHierarchyListener panelHierarchyListener = new IndicatorPanelHierarchyListener();
    private final PopupActionListener popupActionListener = new PopupActionListener();

    private IndicatorPanel panel;
    /**
     * Closes the chart data subscription; non-null exactly while a model is subscribed.
     */
    private Closeable dataListenerCloser;

    public TickCounterController(ChartContext context) {
        this.context = context;
    }

    public void setViewToPanel(IndicatorPanel panel) {
        if (panel == null) {
            throw new NullPointerException("IndicatorPanel panel can't be null.");
        }

        ChartAggregationType aggregationType = context.takeCurrentAggregationSettings().getType();
        TickCounterType tickCounterType = context.getStyleSettings().getChartAggregationSettings().getCounterType();

        // Nothing needs rebuilding when the panel is unchanged, a view already exists, the
        // aggregation is TICK and the view already has the configured counter type.
        if (this.panel == panel && view != null
            && aggregationType == ChartAggregationType.TICK && view.getType() == tickCounterType)
            return;

        // Listeners move from the old panel to the new one, so resize and hierarchy events from a
        // detached panel no longer reposition the view.
        if (this.panel != panel) {
            if (this.panel != null) {
                this.panel.removeComponentListener(indicatorPanelListener);
                this.panel.removeHierarchyListener(panelHierarchyListener);
            }
            this.panel = panel;
            panel.addComponentListener(indicatorPanelListener);
            panel.addHierarchyListener(panelHierarchyListener);
        }

        // The old view and popup are about to be replaced, so the controller's listeners are
        // detached from them first.
        if (view != null) {
            view.removeMouseListener(viewMouseListener);
            popup.removeActionListener(popupActionListener);
        }

        view = TickCounterView.createTickCounterView(aggregationType, tickCounterType, context.getLookAndFeel());
        panel.setTickCounterView(view);
        // A null view means no counter for these settings, so the model and its data subscription
        // are released too.
        if (view == null) {
            destroyModel();
            return;
        }
        popup = new TickCounterPopup();
        // Hides the popup whenever the view is added, removed or moved in its hierarchy. The
        // anonymous class reads the controller's popup field, so it always hides the current
        // popup.
        view.addAncestorListener(new AncestorListener() {
            @Override
            public void ancestorAdded(AncestorEvent event) {
                popup.setVisible(false);
            }

            @Override
            public void ancestorRemoved(AncestorEvent event) {
                popup.setVisible(false);
            }

            @Override
            public void ancestorMoved(AncestorEvent event) {
                popup.setVisible(false);
            }
        });

        view.addMouseListener(viewMouseListener);
        popup.addActionListener(popupActionListener);

        // An existing model and its data subscription are reused across view rebuilds, so the
        // count survives a type change.
        if (model == null) {
            createModel();
        }

        // Fills the total and count and refreshes the cached alignment before the view is
        // positioned.
        onAggregationSettingsChanged();
        view.assignModel(model);
        updateViewPosition(panel);
    }

    private void createModel() {
        model = new TickCounterModel();
        // The previous subscription is closed first, so only one data listener is ever active.
        if (dataListenerCloser != null) {
            dataListenerCloser.close();
        }

        dataListenerCloser = context.getDataProvider().getChartData()
            .addListener(event -> updateModel());
    }

    /**
     * Safe to call with no subscription; afterwards updateModel and onAggregationSettingsChanged
     * do nothing until a model is created again.
     */
    private void destroyModel() {
        if (dataListenerCloser != null) {
            dataListenerCloser.close();
        }
        dataListenerCloser = null;
        model = null;
    }

    /**
     * A model exists only after setViewToPanel has created a view and popup, so those fields are
     * set whenever this body runs.
     */
    public void onAggregationSettingsChanged() {
        if (model != null) {
            ChartAggregationSettings chartAggregationSettings
                = context.getStyleSettings().getChartAggregationSettings();
            // The total is the tick count of the aggregation period, cast to int.
            model.setTotalCount((int) chartAggregationSettings.getTickAggregationSettings().getAggregationPeriod().getTicks());
            double currentCount = getLastTickCount();
            // A NaN count leaves the previous count in the model.
            if (!Double.isNaN(currentCount)) {
                model.setCount((int) currentCount);
            }

            counterAlignment = chartAggregationSettings.getCounterAlignment();
            popup.setTickCounterType(chartAggregationSettings.getCounterType());
            view.assignModel(model);
        }
    }

    /**
     * Returns the COUNT value of the item at the last real index. Callers treat NaN as meaning no
     * count is available.
     */
    private double getLastTickCount() {
        return context
            .getDataProvider().getChartData().getItem(context.getLastRealIndex()).getValue(SymbolUtil.COUNT);
    }

    /**
     * Anchors the view 11 pixels from the right edge and from the bottom or top edge. For an
     * 800x400 panel and a 60x20 view, BOTTOM gives (729, 369) and any other alignment gives (729,
     * 11).
     */
    private void updateViewPosition(Component indicatorPanel) {
        if (view != null) {
            if (context.getStyleSettings().getChartAggregationSettings().getCounterAlignment() == TickCounterAlignment.BOTTOM) {
                view.setLocation(indicatorPanel.getWidth() - view.getWidth() - 11, indicatorPanel.getHeight() - view.getHeight() - 11);
            }
            else {
                view.setLocation(indicatorPanel.getWidth() - view.getWidth() - 11, 11);
            }
        }
    }

    private class PopupActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Matches the clicked button's text to a TickCounterType name. If no name matches,
            // nothing changes.
            for (TickCounterType tickCounterType : TickCounterType.values()) {
                if (tickCounterType.getName().equals(((AbstractButton) e.getSource()).getText())) {
                    context.getStyleSettings().getChartAggregationSettings().setCounterType(tickCounterType);
                    // Deferred with invokeLater so the view is rebuilt after this event finishes.
                    // The changed type fails the early-return check in setViewToPanel, so a new
                    // view is built.
                    SwingUtilities.invokeLater(() -> setViewToPanel(panel));
                    return;
                }
            }
        }
    }

    private class ViewMouseListener extends MouseAdapter {
        @Override
        public void mouseClicked(MouseEvent e) {
            Point point = calculatePopupLocation(popup);
            popup.show(view, point.x, point.y);
        }

        private Point calculatePopupLocation(Component popup) {
            Dimension popupSize = popup.getPreferredSize();
            // Centers the popup horizontally on the view. A 60-wide view with a 100-wide popup
            // gives x = -20.
            int x = (view.getWidth() - popupSize.width) / 2;
            // With BOTTOM alignment the popup opens above the view, at minus its own height;
            // otherwise it opens just below the view.
            int y = counterAlignment == TickCounterAlignment.BOTTOM ?
                - popupSize.height : view.getHeight();
            return new Point(x, y);
        }

        @Override
        public void mouseEntered(MouseEvent e) {
            view.setHighlighted(true);
        }

        @Override
        public void mouseExited(MouseEvent e) {
            view.setHighlighted(false);
        }
    }

    /**
     * Called by the chart data listener. Only the count is updated; the total changes only through
     * onAggregationSettingsChanged.
     */
    private void updateModel() {
        if (model != null) {
            double lastTickCount = getLastTickCount();
            if (Double.isNaN(lastTickCount)) {
                return;
            }
            model.setCount((int) lastTickCount);
        }
    }

    private class IndicatorPanelHierarchyListener implements HierarchyListener {
        @Override
        public void hierarchyChanged(HierarchyEvent e) {
            // Repositions the view when the panel's hierarchy changes, for example when it gets a
            // parent, using the controller's current panel.
            updateViewPosition(panel);
        }
    }

    public class IndicatorPanelComponentListener extends ComponentAdapter {
        @Override
        public void componentResized(ComponentEvent e) {
            // The event's component is the panel the listener was added to, so the view is
            // re-anchored to the panel's new size.
            updateViewPosition(e.getComponent());
        }
    }
}
