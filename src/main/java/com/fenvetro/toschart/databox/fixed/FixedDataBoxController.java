/*
 * A single enum instance drives one shared fixed data-box window for whichever chart is set.
 * setChart attaches listeners only when the chart's DataBoxMixin reports FIXED mode: crosshair
 * moves, chart events, symbol changes and group-property changes. It then builds the window on
 * first use and syncs its title and visibility. Crosshair and data events go through
 * updateRepresentation, which rebuilds labels first when needRevalidate is set and then pushes
 * current values through the model. The unsubscribed flag gates every update; disable sets it and
 * hides the window, and a switch back to FIXED clears it.
 */
package com.fenvetro.toschart.databox.fixed;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.control.mousehandling.MouseData;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ContextEvent;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.databox.mixins.DataBoxMixin;
import com.fenvetro.toschart.databox.regular.RegularDataBoxMixin;
import com.fenvetro.toschart.facade.event.ChartEvent;
import com.fenvetro.toschart.facade.event.ChartEventListener;
import com.fenvetro.toschart.facade.event.ChartEventType;
import com.fenvetro.toschart.facade.properties.ChartGroupProperties;
import com.fenvetro.toschart.model.DataBoxMode;
import com.fenvetro.toschart.widgets.WindowBuilder;
import com.fenvetro.toschart.widgets.window.PinableWindowAdapter;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JFrame;

public enum FixedDataBoxController implements PropertyChangeListener, Closeable, ChartEventListener {
    INSTANCE;

    private static final String DATA_BOX_TITLE =
        LocalizerHook.getString_u("toschart.databox.fixed.FixedDataBoxController.DataBoxTitle", "Data Box");
    private FixedDataBox view;
    private final FixedDataBoxModel model = new FixedDataBoxModel(RegularDataBoxMixin.class);
    /**
     * Starts true so no callback does work before setChart has found a chart in FIXED mode;
     * setChart, disable and onModeChange flip it.
     */
    private boolean unsubscribed = true;
    /**
     * Set by subgraph or indicator-content changes and cleared by revalidate, so labels are
     * recollected once on the next update rather than on every mouse move.
     */
    private boolean needRevalidate = true;
    private final ModelListener<MouseData.SubgraphMouseEvent> crossListener = new ModelListener<MouseData.SubgraphMouseEvent>() {
        @Override
        public void onModelChange(MouseData.SubgraphMouseEvent arg) {
            if (unsubscribed) {
                return;
            }

            switch (arg) {
            case OUT:
            case MOVED:
                updateRepresentation();
                break;
            default:
                // Any crosshair state other than OUT or MOVED throws, even while subscribed.
                throw new IllegalArgumentException("Unknown cross state");
            }
        }
    };
    private final ModelListener<ContextEvent<?>> contextListener = new ModelListener<ContextEvent<?>>() {
        @Override
        public void onModelChange(ContextEvent<?> event) {
            if (event.getType() == ContextEvent.ContextEventType.SYMBOL_CHANGED) {
                updateSymbol();
            }
        }
    };

    private void updateRepresentation() {
        if (unsubscribed) {
            return;
        }

        if (model.getChart() == null) {
            return;
        }

        if (needRevalidate) {
            revalidate();
        }

        model.update();
    }

    public void setChart(Chart chart) {
        // A null chart only marks the controller unsubscribed and leaves listeners and model as
        // they are; setting the same non-null chart again returns here with unsubscribed reset to
        // false.
        unsubscribed = chart == null;
        if (model.getChart() == chart || unsubscribed) {
            return;
        }

        DataBoxMixin<?, ?> subgraphMixin = chart.getSubgraphMixin(DataBoxMixin.class);
        unsubscribed = subgraphMixin == null;
        if (unsubscribed) {
            return;
        }

        unsubscribed = subgraphMixin.getModeProvider().getDataBoxMode() != DataBoxMode.FIXED;
        if (unsubscribed) {
            return;
        }

        // Listeners are detached while getContext still resolves through the previous chart, then
        // reattached after the model holds the new one, so these three calls must stay in this
        // order.
        removeListeners();
        model.setChart(chart);
        addListeners();

        createViewIfNeeded();

        updateSymbol();

        // Reads the mode again, which for FIXED resubscribes, revalidates and shows the window.
        updateState();
    }

    private void createViewIfNeeded() {
        if (view != null) {
            return;
        }

        ChartContext context = getContext();
        Window owner = context.getCommands().getChart().getParentWindow();

        PinableWindowAdapter windowListener = new PinableWindowAdapter() {
            @Override
            public void onPin(boolean isPinned) {
                ChartContext chartContext = getContext();
                ChartGroupProperties chartGroupProperties = chartContext.getChartGroupProperties();
                // The isPinned argument is ignored; the stored group property is toggled instead.
                boolean databoxPin = !chartGroupProperties.databoxPin();
                chartGroupProperties.setDataboxPin(databoxPin);
            }

            @Override
            public void windowClosing(WindowEvent e) {
                // Closing hides and unsubscribes first, then records mode NONE in the group
                // properties.
                disable();


                ChartContext chartContext = getContext();
                chartContext.getChartGroupProperties().setDataBoxMode(DataBoxMode.NONE);

            }
        };

        ChartGroupProperties chartGroupProperties = getContext().getChartGroupProperties();
        Rectangle dataBoxBounds = chartGroupProperties.getDataboxBounds();

        WindowBuilder windowBuilder = context.getLookAndFeel().getComponentFactory().createWindowBuilder()
            .withPinButton(context.getChartGroupProperties().databoxPin(), windowListener).withTaskBarTitle(DATA_BOX_TITLE)
            .withIconImages(context.getConfigurationProvider().getApplicationTitleImages());

        view = FixedDataBox.createFixedDataBox(owner, model, windowBuilder);

        JFrame window = view.getWindow();
        // HIDE_ON_CLOSE keeps the frame for reuse; it is disposed only in close().
        window.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        window.addWindowListener(windowListener);
        // Each move or resize stores the view's bounds in the group properties, which is where the
        // next created window reads its starting bounds from.
        window.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentMoved(ComponentEvent e) {
                getContext().getChartGroupProperties().setDataboxBounds(view.getBounds());
            }

            @Override
            public void componentResized(ComponentEvent e) {
                getContext().getChartGroupProperties().setDataboxBounds(view.getBounds());
            }
        });

        view.setBounds(dataBoxBounds);
    }

    private void addListeners() {
        ChartContext context = getContext();
        context.getMouseData().addListener(crossListener);
        context.getCommands().getChart().addChartEventListener(this);
        context.addListener(contextListener);
        context.getChartGroupProperties().addPropertyChangeListener(this);
    }

    private void updateSymbol() {
        if (view == null) {
            return;
        }

        view.setTitleSymbol(getContext().getExtendedSymbol().getDisplayableSymbol());
        // Recollects labels and reinitializes the view after the title change.
        revalidate();
    }

    /**
     * NONE and FLOATING hide the window; FIXED resubscribes, rebuilds labels and shows it. Both
     * branches dereference view, so the window must already exist, as setChart ensures before
     * calling updateState.
     */
    private void onModeChange(DataBoxMode mode) {
        switch (mode) {
        case NONE:
        case FLOATING:
            disable();
            break;
        case FIXED:
            unsubscribed = false;
            revalidate();
            view.setVisible(true);
            break;
        default:
            break;
        }
    }

    private void disable() {
        unsubscribed = true;
        view.clearView();
        view.setVisible(false);
    }

    /**
     * Labels are rebuilt even when no view exists yet; the view, if present, is reinitialized to
     * match them.
     */
    private void revalidate() {
        model.recollectLabels();
        if (view != null) {
            view.reinit();
        }

        needRevalidate = false;
    }

    private void removeListeners() {
        ChartContext context = getContext();
        // The context is null when no chart has been set or after close.
        if (context == null) {
            return;
        }

        context.getMouseData().removeListener(crossListener);
        context.getCommands().getChart().removeChartEventListener(this);
        context.removeListener(contextListener);
        context.getChartGroupProperties().removePropertyChangeListener(this);
    }

    @Override
    public void close() {
        // Listeners are removed before model.close, because getContext goes through the model's
        // chart, which close clears to null.
        removeListeners();
        model.close();

        if (view != null) {
            view.dispose();
            view = null;
        }
    }

    private ChartContext getContext() {
        return model.getContext();
    }

    @Override
    public void handleEvent(ChartEvent event) {
        ChartEventType eventType = event.getEventType();
        switch (eventType) {
        case SUBGRAPHS_CHANGED:
        case INDICATOR_CONTENT_CHANGED:
            // Structural changes mark the labels stale and then fall through to the same refresh
            // as data events.
            needRevalidate = true;
            //$FALL-THROUGH$
        case LAST_BAR_UPDATED:
        case CHART_DATA_ARRIVED:
            updateRepresentation();
            break;
        default:
            break;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("databoxMode".equals(evt.getPropertyName())) {
            updateState();
        }
    }

    private void updateState() {
        ChartContext context = model.getContext();
        if (context == null) {
            return;
        }

        // The mixin is dereferenced without a null check; setChart only reaches updateState after
        // confirming it exists for this chart.
        DataBoxMixin<?, ?> mixin = context.getCommands().getChart().getSubgraphMixin(DataBoxMixin.class);

        onModeChange(mixin.getModeProvider().getDataBoxMode());
    }
}
