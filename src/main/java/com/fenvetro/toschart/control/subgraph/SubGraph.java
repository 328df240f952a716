/*
 * Lays out one chart pane: the indicator panel in the centre, a right Y axis on the east and a
 * left Y axis on the west, with each mixin wrapping the centre component in turn. Both axes are
 * built on the same indicator panel and share the context's Y-axis mouse handler. Model events run
 * prepareLayout, which sets axis visibility, rebuilds the top panel and recomputes axis data, then
 * invalidate the buffers and repaint. The view model owns the pane height: setBounds stores it and
 * getHeight reads it back. close releases what the mixins returned, then the indicator panel and
 * the top panel.
 */
package com.fenvetro.toschart.control.subgraph;

import com.fenvetro.toschart.control.mousehandling.YAxisMouseEventHandler;
import com.fenvetro.toschart.core.Chart;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Closeable;
import com.fenvetro.toschart.core.ModelListener;
import com.fenvetro.toschart.core.OrderGroupLogic;
import com.fenvetro.toschart.core.YAxis;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.facade.mixins.CloseableValue;
import com.fenvetro.toschart.facade.mixins.SubgraphMixin;
import com.fenvetro.toschart.facade.painters.ChartBehaviour;
import com.fenvetro.toschart.facade.painters.ChartFeature;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.SubgraphPainter;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Combines a chart of studies and an Y axises. Also it provides services needed by
 * {@link com.fenvetro.toschart.control.subgraph.IndicatorPanel} and {@link com.fenvetro.toschart.core.YAxis}
 * and its grandchilds to function properly.
 */
public class SubGraph<I extends IndicatorModel> extends JPanel implements ModelListener<SubgraphModel.SubgraphEvent> {

    private final SubgraphViewModel model;
    private final SubgraphModel<I> subgraphModel;
    /**
     * Applied in list order; each mixin wraps the component produced by the previous one.
     */
    private final List<SubgraphMixin<I, ChartLookAndFeel>> mixins;

    /**
     * Holds the right axis; its empty top border is set to the indicator panel's vertical offset
     * so the axis lines up with the plotting area.
     */
    private final JPanel yAxisWrapPanel = new JPanel(new BorderLayout());
    private final JPanel leftAxisWrapPanel = new JPanel(new BorderLayout());

    private final IndicatorPanel<I> indicatorPanel;
    private final YAxis yAxis;
    private final YAxis leftY;

    /**
     * Closeables returned by mixins while wrapping, released in close().
     */
    private final Collection<Closeable> toClose = new ArrayList<Closeable>();

    SubGraph(SubgraphViewModel model, SubgraphModel<I> subgraphModel, SubgraphPainter painter,
             ChartBehaviour chartBehaviour, List<SubgraphMixin<I, ChartLookAndFeel>> mixins) {

        this.model = model;
        this.subgraphModel = subgraphModel;
        this.mixins = mixins;

        setName("Subgraph");
        final ChartContext context = model.getContext();
        final YAxisMouseEventHandler yAxisMouseEventHandler = context.getyAxisMouseEventHandler();

        // Built before the axes because both YAxis instances receive this panel.
        indicatorPanel =
                new IndicatorPanel<I>(model, subgraphModel, painter.getIndicatorPanelPainter(),
                                      context.getIndicatorPanelMouseEventHandler(), mixins);
        yAxis = new YAxis(model, YAxis.LabelsHorizontalAlignment.LEFT, painter.getyAxisPainter(),
                yAxisMouseEventHandler, indicatorPanel);
        leftY = new YAxis(model, YAxis.LabelsHorizontalAlignment.RIGHT, painter.getLeftYAxisPainter(),
                yAxisMouseEventHandler, indicatorPanel);

        // The YAXIS feature only decides whether the axes go into their wrap panels; the wrap
        // panels themselves are always added.
        initLayout(chartBehaviour.getFeatures().contains(ChartFeature.YAXIS));
    }

    private void initLayout(boolean withYAxis) {
        setLayout(new BorderLayout());
        // The wrapper watches its own reshape and, when its top or height changes, recomputes the
        // axis offsets.
        JPanel wrapperPanel = new JPanel(new BorderLayout()) {
            void updateDummyPanels() {
                // Deferred with invokeLater so convertPoint sees the indicator panel's final
                // position; e.g. if that panel sits 30px below this pane's top, both wrap panels
                // get a 30px top border.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // After layout, offset both axis panels by the indicator panel's top position.
                        int y = (int) SwingUtilities.convertPoint(indicatorPanel, 0, 0, SubGraph.this).getY();
                        yAxisWrapPanel.setBorder(BorderFactory.createEmptyBorder(y, 0, 0, 0));
                        leftAxisWrapPanel.setBorder(BorderFactory.createEmptyBorder(y, 0, 0, 0));
                    }
                });
            }

            @Override
            public void reshape(int x, int y, int w, int h) {
                // Width-only changes are ignored because the offset depends only on vertical
                // layout.
                if (y != getY() || h != getHeight()) { // location of top panel and its height can change
                    updateDummyPanels();
                }
                super.reshape(x, y, w, h);
            }
        };

        wrapperPanel.add(indicatorPanel, BorderLayout.CENTER);

        JComponent centerPanel = wrapperPanel;

        ConvertersAndFormatters converters = indicatorPanel.getConverters();
        ChartLookAndFeel laf = model.getContext().getLookAndFeel();
        // The first mixin wraps the bare wrapper panel, and the last result becomes the centre
        // component; null closeables are not stored.
        for (SubgraphMixin<I, ChartLookAndFeel> mixin : mixins) {
            CloseableValue<JComponent> closeableValue =
                    mixin.wrapSubgraph(centerPanel, subgraphModel, converters, laf);
            Closeable closeable = closeableValue.getCloseable();
            if (closeable != null) {
                toClose.add(closeable);
            }
            centerPanel = closeableValue.getValue();
        }

        add(centerPanel, BorderLayout.CENTER);

        // Both axes share one width; the height of 1 is a placeholder, since BorderLayout
        // stretches east and west components to the centre's height.
        int yAxisWidth = Utils.getYAxisWidth(model.getContext(), true);
        yAxis.setPreferredSize(new Dimension(yAxisWidth, 1));
        if (withYAxis) {
            yAxisWrapPanel.add(yAxis, BorderLayout.CENTER);
        }
        add(yAxisWrapPanel, BorderLayout.EAST);

        leftY.setPreferredSize(new Dimension(yAxisWidth, 1));
        if (withYAxis) {
            leftAxisWrapPanel.add(leftY, BorderLayout.CENTER);
        }
        add(leftAxisWrapPanel, BorderLayout.WEST);

        // The left axis starts hidden; prepareLayout later decides whether it shows.
        leftY.setVisible(false);
    }


    /**
     * Paints for printing and does nothing when hidden. With make_translate, the origin moves down
     * by this pane's y so it lands at its on-screen position, and the shift is undone at the end
     * so the caller's Graphics ends as it began. Order grouping runs on the print chart before
     * painting, and a price pane then draws the print chart's grouping area over the contents.
     */
    public void paintForPrinting(Graphics2D g, ChartContext context, boolean make_translate, Chart printChart) {
        if (model.isHidden()) {
            return;
        }
        final int x = 0;
        final int y = getY();
        if (make_translate) {
            g.translate(x, y);
        }

        OrderGroupLogic.group(printChart);

        paint(g);

        if (model.isPriceSubgraph()) {
            printChart.getGroupingArea().paint(g);
        }

        if (make_translate) {
            g.translate(-x, -y);
        }
    }

    @Override
    public void paint(Graphics g) {
        // A hidden pane paints nothing, not even its background.
        if (model.isHidden()) {
            return;
        }

        // The background colour is re-read from the look and feel on every paint rather than being
        // set once.
        setBackground(model.getContext().getLookAndFeel().getBackgroundLookAndFeel().getBackgroundColor());
        super.paint(g);
        if (model.isPriceSubgraph()) {
            // Drawn after super.paint so the grouping area lies on top of the children.
            model.getContext().getCommands().getChart().getGroupingArea().paint((Graphics2D) g);
        }
    }

    /**
     * The right axis is always recomputed against the indicator panel's height. The left axis gets
     * its own calculation only when left-axis indicators exist; otherwise it reuses the right axis
     * data.
     */
    private void updateYAxisBeforeRendering() {
        yAxis.getYModel().setHeight(indicatorPanel.getHeight());
        yAxis.getYModel().updateData();
        yAxis.recalculate();
        if (getModel().hasLeftAxisIndicators()) {
            if (!leftY.isVisible()) {
                // give the hidden left axis the right axis height
                leftY.setSize(leftY.getWidth(), yAxis.getHeight());
            }

            leftY.getYModel().setHeight(indicatorPanel.getHeight());
            leftY.getYModel().updateData();
            leftY.recalculate();
        } else {
            // No left YAxis indicators: copy internal data from the right axis instead of recalculating.
            leftY.copyIternalData(yAxis);
        }
    }

    /**
     * Order matters: visibility is set first because updateYAxisBeforeRendering reads
     * leftY.isVisible(), and the top panel is refreshed before the axes are recomputed.
     */
    private void prepareLayout() {
        final ChartContext context = model.getContext();
        // Hide the axes when the chart is too narrow.
        boolean isChartWide = !context.isChartWidthSmall();
        yAxis.setVisible(isChartWide);

        boolean leftAxisVisible = isChartWide && context.isLeftAxisVisible();
        leftY.setVisible(leftAxisVisible);

        getTopPanel().refreshTopPanel();

        updateYAxisBeforeRendering();
    }

    /**
     * Marks all three buffered components so the next paint redraws them rather than reusing old
     * images.
     */
    private void invalidateBuffers() {
        yAxis.needBufferUpdate();
        leftY.needBufferUpdate();
        indicatorPanel.needBufferUpdate();
    }

    public YAxis getYAxis() {
        return yAxis;
    }

    public YAxis getLeftYAxis() {
        return leftY;
    }

    public IndicatorPanel<I> getIndicatorPanel() {
        return indicatorPanel;
    }

    public SubgraphElementPanel getTopPanel() {
        return indicatorPanel.getTopPanel();
    }

    public SubgraphViewModel getModel() {
        return model;
    }

    /**
     * Releases mixin resources first, then the indicator panel, then its top panel.
     */
    public void close() {
        for (Closeable closeable : toClose) {
            closeable.close();
        }
        indicatorPanel.close();
        getTopPanel().close();
    }

    /**
     * Reports the model's height rather than the component's own, so layout code sees the stored
     * value.
     */
    @Override
    public int getHeight() {
        return model.getHeight();
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        // The requested height is stored first, and the component then takes whatever height the
        // model reports back.
        model.setHeight(height);
        super.setBounds(x, y, width, model.getHeight());
    }

    @Override
    public void onModelChange(SubgraphModel.SubgraphEvent event) {
        // All three events trigger the same full refresh; any other constant throws, so each new
        // event type must be handled here.
        switch (event) {
            case FULL_REPAINT:
            case INDICATORS_CHANGED:
            case FIRST_SUBGRAPH_CHANGED:
                prepareLayout();
                invalidateBuffers();
                repaint();
                return;
            default:
                throw new IllegalArgumentException("New Subgraph event type: " + event);
        }
    }

    public boolean isMyModel(SubgraphModel<?> subgraphModel) {
        // Compares by identity against either the view model or the data model, so an equal but
        // distinct model does not match.
        return model == subgraphModel || this.subgraphModel == subgraphModel;
    }
}
