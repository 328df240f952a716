/*
 * Hosts the flyout tools panel over a chart panel, inside a horizontal box wrapper that starts
 * with a strut as wide as the left indent. Attaching a panel with setFlyoutPanel registers an
 * x-axis pixel-count listener and a component-moved listener, and both call updateFlyoutPanel to
 * redo the layout. removeFlyoutPanel unregisters both listeners before the superclass removal.
 * Collapse requests take effect only when the context reports data, and pin changes are broadcast
 * as chart change events. The mouse area that keeps the panel open is its visible bounds plus a
 * 20-pixel margin, with the width cropped to the chart's pixel amount.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.central.ChartChangeEvent;
import com.fenvetro.toschart.control.ChartPanel;
import com.fenvetro.toschart.core.xaxis.XAxisModelListener;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.widgets.flyout.FlyoutPanel;
import com.fenvetro.toschart.widgets.flyout.FlyoutPanelPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Area;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public class ChartLayeredPane extends FlyoutPanelPane {

    /**
     * Read once at class load and handed to the superclass in the constructor.
     */
    private static final boolean DEBUG_ENABLED = Boolean.parseBoolean(System.getProperty("toschart.mytools.flyout.debug", "false"));

    /**
     * This constant defines the offset used for calculating the bounds that activates the auto collapse feature.
     * This means that if the user's cursor is moved more than this constant away from panel boundaries the my tools
     * panel is closed.
     */
    private static final int MOUSE_DETECTING_DISTANCE = 20;

    private final ChartContext context;
    private final ChartPanel chartPanel;
    /**
     * The wrapper and the view are set by addFlyoutPanelToComponent and reset to null by
     * removeFlyoutPanelFromComponent.
     */
    private JPanel myToolsPanelWrapper;
    private FlyoutPanel myToolsPanelView;
    /**
     * Built during field initialization, so the same listener instance is added in setFlyoutPanel
     * and removed in removeFlyoutPanel.
     */
    private final ComponentAdapter panelMoveListener = createPanelMoveListener();
    private final XAxisModelListener xAxisModelListener;
    /**
     * This is null until addFlyoutPanelToComponent runs, and updateFlyoutPanelBounds dereferences
     * it for a pinned panel.
     */
    private Component horizontalStrut;

    public ChartLayeredPane(ChartContext context, @NotNull ChartPanel chartPanel) {
        super(chartPanel);
        this.context = context;
        this.chartPanel = chartPanel;
        setDebugEnabled(DEBUG_ENABLED);

        xAxisModelListener = new XAxisModelListener() {
            @Override
            public void pixelsAmountChanged(int pixelsAmount) {
                updateFlyoutPanel();
            }
        };
    }

    private ComponentAdapter createPanelMoveListener() {
        return new ComponentAdapter() {
            @Override
            public void componentMoved(ComponentEvent e) {
                updateFlyoutPanel();
            }
        };
    }

    @Override
    public void setFlyoutPanel(@NotNull FlyoutPanel flyoutPanel) {
        super.setFlyoutPanel(flyoutPanel);
        context.getBaseModel().addXAxisModelListener(xAxisModelListener);
        flyoutPanel.addComponentListener(panelMoveListener);
        // The demo is shown only when the chart already has data.
        if(context.isDataExists()) {
            flyoutPanel.showDemo();
        }
    }

    @Override
    protected void collapseFlyoutPanel(boolean collapse) {
        // Without data the request is dropped, so the panel keeps its current collapsed or
        // expanded state.
        if(context.isDataExists()) {
            super.collapseFlyoutPanel(collapse);
        }
    }

    @Override
    public void removeFlyoutPanel() {
        FlyoutPanel flyoutPanel = getFlyoutPanel();
        // The x-axis listener is removed even when no panel is set.
        if (flyoutPanel != null) {
            flyoutPanel.removeComponentListener(panelMoveListener);
        }
        context.getBaseModel().removeXAxisModelListener(xAxisModelListener);
        super.removeFlyoutPanel();
    }

    @Override
    public void addFlyoutPanelToComponent(FlyoutPanel panel) {
        myToolsPanelView = panel;
        myToolsPanelWrapper = new JPanel();
        myToolsPanelWrapper.setLayout(new BoxLayout(myToolsPanelWrapper, BoxLayout.X_AXIS));
        // Making the strut as wide as the left indent places the panel just right of the left
        // y-axis.
        horizontalStrut = Box.createHorizontalStrut(calculateLeftIndent());
        myToolsPanelWrapper.add(horizontalStrut);
        myToolsPanelView.setMinimumSize(new Dimension(0, 0)); // Set left bound for flyout
        myToolsPanelWrapper.add(myToolsPanelView);
        addToParentComponent(myToolsPanelWrapper);
    }

    @Override
    protected void removeFlyoutPanelFromComponent(FlyoutPanel panel) {
        if (myToolsPanelWrapper != null) {
            myToolsPanelWrapper.remove(panel);
            removeFromParentComponent(myToolsPanelWrapper);
        }
        myToolsPanelWrapper = null;
        myToolsPanelView = null;
    }

    @Override
    protected void updateFlyoutPanelBounds(FlyoutPanel flyoutPanel) {
        super.updateFlyoutPanelBounds(flyoutPanel);
        // While pinned, the strut tracks the current indent. Setting both the preferred and the
        // minimum size stops BoxLayout from shrinking it below that width.
        if (flyoutPanel.isPined()) {
            Dimension strutSize = new Dimension(calculateLeftIndent(), 0);
            horizontalStrut.setPreferredSize(strutSize);
            horizontalStrut.setMinimumSize(strutSize);
        }
    }

    @Override
    protected void pinFlyoutPanel(boolean pined) {
        super.pinFlyoutPanel(pined);
        context.getEventManager().stateChanged(new ChartChangeEvent(ChartChangeEvent.ChartChangeEventType.MY_TOOLS_PANEL_PIN_CHANGED));
    }

    @Override
    protected Rectangle calculateFlyoutPanelBounds() {
        // With a pane width of 800 and an indent of 52, the panel spans x 52 to 800 with width
        // 748; the height follows the panel's preferred height.
        int x = calculateLeftIndent();
        int y = getInsets().top;
        int width = getWidth() - x;
        int height = getFlyoutPanel().getPreferredSize().height;
        return new Rectangle(x, y, width, height);
    }

    private int calculateLeftIndent() {
        final Insets insets = getInsets();
        // With a left inset of 0 and a visible 50-pixel left axis, the indent is 0 + 2 + 50 = 52;
        // with the axis hidden it is 2.
        final int leftYAxisWidth = context.isLeftAxisVisible() ? Utils.getYAxisWidth(context, false) : 0;
        return insets.left + 2 + leftYAxisWidth;
    }

    @Override
    protected Area calculateMouseDetectingArea(FlyoutPanel flyoutPanel) {
        Area area = new Area();
        // Clipping to the chart panel keeps any part of the flyout outside the chart from counting
        // as hover area.
        Rectangle panelBounds = flyoutPanel.getBounds().intersection(chartPanel.getBounds());
        area.add(new Area(panelBounds));
        // The panel's direction decides which sides grow by the 20-pixel margin.
        Rectangle additionalBounds = flyoutPanel.getDirection().calculateIncreasedBounds(panelBounds, MOUSE_DETECTING_DISTANCE);
        area.add(new Area(cropMouseDetectingRectangle(additionalBounds)));
        return area;
    }

    private Rectangle cropMouseDetectingRectangle(Rectangle area) {
        // Only the width changes, to the x-axis pixel amount; x, y and height of the enlarged
        // rectangle stay, and the passed rectangle is modified in place.
        int width = context.getBaseModel().getPixelAmount();
        area.setSize(width, (int)area.getHeight());
        return area;
    }

    /**
     * These bodies are empty, so the wrapper joins no container unless a subclass overrides both
     * hooks.
     */
    protected void addToParentComponent(JComponent component) { }
    protected void removeFromParentComponent(JComponent component) { }
}
