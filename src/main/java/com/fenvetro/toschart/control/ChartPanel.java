/*
 * Hosts a chart as a Swing panel. The constructor builds an inner panel holding a price-axis scale
 * button and the all-subgraphs panel, wraps it in each whole-component mixin, and places the
 * result in the center. ChartPanelLayout positions those two children, while paintChildren runs
 * any pending grouping-area recalculation, decides whether the scale button is visible and times
 * each paint. Resizes reset the base model step and re-prepare the chart layout before repainting,
 * and print marks the context as printing for one paint. Losing focus fires FOCUS_LOST and cancels
 * the active drawing modification, unless focus went to a format dialog for the active drawing.
 */
package com.fenvetro.toschart.control;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.version.IRecalculationController;
import com.fenvetro.toschart.config.formatdrawing.FormatDrawingDialog;
import com.fenvetro.toschart.control.menu.MenuManager;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartSubgraphPanel;
import com.fenvetro.toschart.decorator.WholeComponentMixin;
import com.fenvetro.toschart.facade.event.ChartEventType;
import com.fenvetro.toschart.facade.mixins.CloseableBufferedComponent;
import com.fenvetro.toschart.facade.painters.ChartFeature;
import com.fenvetro.toschart.facade.painters.ChartPainter;
import com.fenvetro.toschart.laf.ComponentFactory;
import com.fenvetro.toschart.laf.YAxisLookAndFeel;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.util.Histogram;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Main chart panel.
 */
public class ChartPanel extends JPanel implements FocusListener {

    private static final String PRICE_AXIS_SETTINGS_TOOLTIP = LocalizerHook.getString_u("toschart.control.ChartPanel.PriceAxisSettingsTooltip", "Price Axis Settings");
    // ------------------ instance fields --------------------------

    private final Chart chart;
    private final ChartContext context;
    // locked state button
    private final JButton scaleButton;
    /**
     * Controller for the grouping area; paintChildren asks it whether a recalculation is due.
     */
    private final IRecalculationController groupAreaController;
    private final ChartSubgraphPanel allSubgraphPanel;
    /**
     * Feature set read once from the painter's behaviour; SCALING decides whether the scale button
     * may appear.
     */
    private final Set<ChartFeature> chartFeatures;
    private final ChartPainter chartPainter;

    public ChartPanel(Chart chart, ChartPainter chartPainter) {
        super(new BorderLayout());
        this.chartPainter = chartPainter;
        chartFeatures = chartPainter.getBehaviour().getFeatures();

        setDoubleBuffered(false);
        setFocusable(true);
        addFocusListener(this);
        // Clicking anywhere on the panel requests focus, which the key handling and focusLost rely
        // on.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                requestFocusInWindow();
            }
        });

        // The step is reset before prepareLayout, so the layout is prepared from a reset step, and
        // repaint then draws the new layout.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {

                // before chart redraw
                context.getBaseModel().resetStep();

                chart.prepareLayout();

                // real redraw
                repaint();
            }
        });
        this.chart = chart;

        context = chart.getContext();

        // create scale button
        scaleButton = createScaleButton(context.getLookAndFeel().getComponentFactory());

        groupAreaController = context.getNeedGrouingArea().createController();
        allSubgraphPanel = new ChartSubgraphPanel(chart, chartPainter);
        JComponent c = new JPanel(new ChartPanelLayout(chart));
        c.add(scaleButton);
        c.add(allSubgraphPanel);

        ChartLookAndFeel laf = chart.getContext().getLookAndFeel();
        // Each mixin wraps the component produced by the previous one, so the last mixin in the
        // list gives the outermost component added here. The inner panel keeps exactly the button
        // and the subgraph panel, which ChartPanelLayout requires.
        List<WholeComponentMixin<ChartLookAndFeel>> wholeComponentMixins = chart.getChartMixins().getWholeComponentMixins();
        for (WholeComponentMixin<ChartLookAndFeel> mixin : wholeComponentMixins) {
            CloseableBufferedComponent wrapComponent = mixin.wrapChart(c, laf);
            c = wrapComponent.getComponent();
        }

        // The x-axis controller listens on the subgraph panel itself, so it follows that panel's
        // size changes rather than this panel's.
        allSubgraphPanel.addComponentListener(chart.getXAxisController().getAllSubgraphPanelListener());

        add(c, BorderLayout.CENTER);

        // Sets the first icon from the current axis scale mode; later mode changes need another
        // call to updateScaleButtonIcon.
        updateScaleButtonIcon();
    }

    private JButton createScaleButton(ComponentFactory componentFactory) {
        final JButton button = componentFactory.createFlatButton();
        button.setFocusPainted(false);
        button.setMargin(new Insets(1, 1, 1, 1));
        button.setActionCommand("lock state");
        button.setToolTipText(PRICE_AXIS_SETTINGS_TOOLTIP);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The menu is rebuilt on every click from MenuManager, and a null entry in the
                // returned list becomes a separator.
                JPopupMenu scaleStatusMenu = new JPopupMenu();
                List<JMenuItem> items = MenuManager.getScaleStatusMenu(context);
                for (JMenuItem mi : items) {
                    if (mi == null)
                        scaleStatusMenu.addSeparator();
                    else
                        scaleStatusMenu.add(mi);
                }

                // The x offset is the button width minus the menu width, which lines up the menu's
                // right edge with the button's right edge; a menu 150 pixels wide under a 20-pixel
                // button starts at -130.
                scaleStatusMenu.show(button, button.getWidth() - scaleStatusMenu.getPreferredSize().width,
                    button.getHeight());
                // After showing, every menu item is disarmed so none appears highlighted when the
                // menu opens.
                for (int i = 0; i < scaleStatusMenu.getComponentCount(); i++) {
                    if (scaleStatusMenu.getComponent(i) instanceof JMenuItem)
                        ((JMenuItem) scaleStatusMenu.getComponent(i)).setArmed(false);
                }
            }
        });
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                if (e.getID() == MouseEvent.MOUSE_DRAGGED)
                    return;
                button.setCursor(Cursor.getDefaultCursor());
            }
        });
        return button;
    }

    @Override
    protected void paintChildren(Graphics g) {
        // A closed chart paints no children and records no timing.
        if (chart.isClosed())
            return;
        long startTime = System.currentTimeMillis();

        // Grouping-area recalculation is skipped while printing, so a print pass draws the current
        // state without changing it.
        if (!context.isIsPrinting()) {
            if (groupAreaController.isRecalculationNeeded()) {
                groupAreaController.onRecalculate();
            }
        }
        // Visibility is recomputed on every paint. The button shows only when the painter supports
        // SCALING, the active trader Y model is off, the chart is neither too short nor too
        // narrow, data exists and product curve mode is off.
        boolean okForActiveTrader = !context.getConfigurationProvider().isActiveTraderYModel();
        boolean supportsScaling = chartFeatures.contains(ChartFeature.SCALING);
        scaleButton.setVisible(supportsScaling && okForActiveTrader
                && !context.isChartHeightSmall() && !context.isChartWidthSmall()
                && context.isDataExists() && !context.isProductCurveMode());

        super.paintChildren(g);

        // The elapsed milliseconds of each paint of an open chart are recorded under a fixed
        // histogram key.
        Histogram.addValue("ChartPanel.paintComponent()", System.currentTimeMillis() - startTime);
    }

    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        // The font render context is stored in the chart context before anything is painted, so
        // later text measurement uses this graphics' settings.
        context.setFontRenderContext(g2.getFontRenderContext());

        // fill the panel with background
        setBackground(context.getLookAndFeel().getBackgroundLookAndFeel().getBackgroundColor());

        // The background is set from the look and feel on every paint, so a changed color takes
        // effect on the next repaint; super.paintComponent then fills with it.
        super.paintComponent(g);
    }

    public void print(Graphics g) {
        // The finally block resets the printing flag even if paint throws; otherwise paintChildren
        // would keep skipping recalculation.
        context.setIsPrinting(true);
        try {
            paint(g);
        } finally {
            context.setIsPrinting(false);
        }
    }

    // ------------------ own's method --------------------------

    public ChartSubgraphPanel getAllSubgraphsPanel() {
        return allSubgraphPanel;
    }

    // ------------------ overrides --------------------------


    @Override
    public Dimension getMinimumSize() {
        // Width 0 lets the panel shrink horizontally to nothing. The height is the small logo icon
        // plus 10 pixels, so a 16-pixel icon gives 26.
        return new Dimension(
                0,
                context.getLookAndFeel().getStubLookAndFeel().getSmallLogoIcon().getIconHeight()
                        + 10 //for little margin from top and bottom
        );
    }

    @Override
    public Dimension getMaximumSize() {
        // Fixed 2048 by 2048 cap, also returned as the preferred size whenever the chart can be
        // drawn.
        return new Dimension(
                2048,
                2048
        );
    }

    @Override
    public Dimension getPreferredSize() {
        // When the chart cannot be drawn the panel asks only for its minimum; otherwise it asks
        // for the 2048 cap.
        if (context.unableToDrawChart()) {
            return getMinimumSize();
        }
        return getMaximumSize();
    }

    /**
     * Update icon of scale button according to the current axis scale mode.
     */
    public void updateScaleButtonIcon() {
        YAxisLookAndFeel laf = context.getLookAndFeel().getYAxisLookAndFeel();
        scaleButton.setIcon(context.getCommonStyleSettings().getAxisScaleMode().getIcon(laf));
    }


    /**
     * Hides "Y-scale" button.
     */
    public void hideScaleButton() {
        scaleButton.setVisible(false);
    }


    // ------------------ implemented methods --------------------------

    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {

        // A null opposite component fails instanceof and falls through to the full focus-lost
        // handling.
        if (e.getOppositeComponent() instanceof JComponent) {
            // do not propagate ChartEventType.FOCUS_LOST for such this chart only,
            // if we have "Format Drawing dialog" which still work
            Container topLevelAncestor = ((JComponent) e.getOppositeComponent()).getTopLevelAncestor();
            if (topLevelAncestor instanceof FormatDrawingDialog) {
                FormatDrawingDialog dlg = (FormatDrawingDialog) topLevelAncestor;
                // Compared by identity: only a dialog editing the currently active drawing keeps
                // the chart's editing state alive.
                if (dlg.getTargetDrawing() == context.getActiveDrawing()) {
                    return;
                }
            }
        }

        // Listeners hear FOCUS_LOST first. Then the active modification is cancelled and the
        // indicator-panel mouse data is cleared.
        chart.fireChartEvent(ChartEventType.FOCUS_LOST, null);
        context.getCommands().cancelActivePaintableModification();

        context.getMouseData().getIndicatorPanelMouseData().cleanData();
    }

    // ----------------------- Private classes ---------------------------------
    /**
     * LayoutManager for this component. Need to layout components as usually (this panel contains two components),
     * but only while chart is not closed.
     */
    private static class ChartPanelLayout implements LayoutManager {
        private final ChartContext context;
        private final Chart chart;

        public ChartPanelLayout(Chart chart) {
            this.chart = chart;
            context = chart.getContext();
        }

        public void addLayoutComponent(String name, Component comp) {
        }

        public void removeLayoutComponent(Component comp) {
        }

        /**
         * Preferred and minimum sizes come only from the subgraph panel, and the scale button adds
         * nothing. With no subgraph panel among the children, IllegalStateException is thrown.
         */
        public Dimension preferredLayoutSize(Container parent) {
            for (Component component : parent.getComponents()) {
                if (component instanceof ChartSubgraphPanel) {
                    return component.getPreferredSize();
                }
            }
            throw unexpectedComponents(parent.getComponents());
        }

        public Dimension minimumLayoutSize(Container parent) {
            for (Component component : parent.getComponents()) {
                if (component instanceof ChartSubgraphPanel) {
                    return component.getMinimumSize();
                }
            }
            throw unexpectedComponents(parent.getComponents());
        }

        public void layoutContainer(Container parent) {

            // Once the chart is closed, the children keep their last bounds.
            if (chart.isClosed())
                return;

            // Holds the AWT tree lock so the child list cannot change during layout.
            synchronized (parent.getTreeLock()) {
                Insets insets = parent.getInsets();
                final int insets_h = insets.bottom + insets.top;
                final int insets_w = insets.left + insets.right;

                Component[] comps = parent.getComponents();

                // Exactly two children are required; any other count throws, with the component
                // list in the message.
                if (comps.length != 2) {
                    throw unexpectedComponents(comps);
                }

                for (int i = 0; i < comps.length; i++) {
                    Component c = comps[i];

                    if (c instanceof JButton) {
                        c.setSize(c.getPreferredSize());
                        // The button sits on the top edge, just left of the Y axis and the
                        // grouping area: a parent width of 800, axis width 60 and grouping width 0
                        // give x = 741.
                        c.setLocation(
                                parent.getWidth() - Utils.getYAxisWidth(context, true) -
                                        chart.getGroupingArea().getCurrentWidth() + 1, 0);
                    } else if (c instanceof ChartSubgraphPanel) {

                        // for allSubgraphPanel
                        int axis_inset = 2;
                        // The subgraph panel fills the area inside the insets, less 2 pixels on
                        // each horizontal side: a width of 800 with zero insets gives x 2, width
                        // 796 and full height.
                        c.setBounds(axis_inset + insets.left, insets.top, parent.getWidth() - 2 * axis_inset - insets_w,
                            parent.getHeight() - insets_h);

                    } else {

                        throw unexpectedComponents(comps);
                    }
                }
            }
        }

        private static RuntimeException unexpectedComponents(Component... comps) {
            return new IllegalStateException("Unexpected components: " + Arrays.toString(comps));
        }
    }

}
