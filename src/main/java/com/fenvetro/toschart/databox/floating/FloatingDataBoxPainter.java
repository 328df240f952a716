/*
 * Paints the floating data box over the chart at the crosshair when the data box mode is FLOATING
 * and the vertical crosshair line is visible. The constructor collects rows from every provider in
 * the bundle once and has the bundle's creator build a single panel around them. Each paint
 * updates every row and the panel for the chart item under the crosshair. It then asks the creator
 * for bounds based on the panel's preferred size and stamps the panel onto the chart graphics
 * through a CellRendererPane. Afterwards it makes all rows visible again, so the next paint
 * measures them all afresh.
 */
package com.fenvetro.toschart.databox.floating;

import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.DataBoxViewListener;
import com.fenvetro.toschart.databox.floating.rows.FloatingDataBoxRow;
import com.fenvetro.toschart.databox.mixins.DataBoxModeProvider;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.mixins.Prioritized;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.ForegroundPainter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.model.DataBoxLafOwner;
import com.fenvetro.toschart.model.DataBoxMode;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;

/**
 * Draws floating data box in case of {@link DataBoxMode#FLOATING} enabled setting.
 * <p>
 * Is created from {@link FloatingDataBoxBundle} fields provider:
 * <p>
 * - extracts list of rows from floating data box rows providers
 * <p>
 * - creates wrapper for data box client component that will draw cursor info depending on a situation
 * <p>
 * On each paint shows updated version of {@link #componentWrapper} above the chart at the crosshair position.
 *
 */
public class FloatingDataBoxPainter<I extends IndicatorModel, L extends DataBoxLafOwner> implements ForegroundPainter<L> {
    private final List<Prioritized<FloatingDataBoxRow<L>>> lines;
    private final DataBoxComponentWrapper<?> componentWrapper;
    private final DataBoxModeProvider modeProvider;
    private final ConvertersAndFormatters converters;
    private final CellRendererPane cellRendererPane;
    private final FloatingDataBoxBundle<I, L> bundle;

    public FloatingDataBoxPainter(SubgraphModel<I> subgraphModel, FloatingDataBoxBundle<I, L> bundle, DataBoxModeProvider modeProvider,
                                  ConvertersAndFormatters converters) {
        this.cellRendererPane = new CellRendererPane();
        this.lines = new ArrayList<>();
        this.bundle = bundle;
        this.modeProvider = modeProvider;
        this.converters = converters;
        // Rows are merged in provider order; the panel reorders them by priority when it is built.
        for (FloatingDataBoxProvider<I, L> provider : bundle.getProviders()) {
            List<Prioritized<FloatingDataBoxRow<L>>> floatingDataBoxes = provider.createFloatingDataBoxRows(subgraphModel, converters);
            lines.addAll(floatingDataBoxes);
        }

        // The panel holds the same row objects as lines, so updating lines in paint changes what
        // the panel shows.
        componentWrapper = new DataBoxComponentWrapper<>(bundle.getCreator().createPanel(lines));
    }

    @Override
    public void paint(ChartGraphics<? extends L> chartGraphics, VisibleChartData visibleData, CrosshairPoint crosshairPoint) {

        if (modeProvider.getDataBoxMode() != DataBoxMode.FLOATING || !bundle.getCrosshairBehaviour().isVerticalVisible()) {
            return;
        }

        if (crosshairPoint.getLocation() == CrosshairPoint.Location.OUT) {
            return;
        }

        // The converted index is floored, so a point left of the first visible item gives a
        // negative index, as in MouseDotPainter.
        int index = (int) Math.floor(converters.getXConverter().convertCoordinateToVisibleIndex(crosshairPoint.getX()));
        ChartItem chartItem = visibleData.getVisibleItems().get(index);
        L laf = chartGraphics.getLookAndFeel();
        // Rows are updated before the preferred size is read, so the bounds fit the new texts.
        for (Prioritized<FloatingDataBoxRow<L>> line : lines) {
            line.getValue().update(chartItem, crosshairPoint, laf);
        }
        DataBoxComponentWrapper<?> wrapper = componentWrapper;
        wrapper.getComponent().update(chartItem, crosshairPoint, laf);

        Rectangle rectangle = bundle.getCreator().calculateBounds(chartGraphics.getSize(),
                componentWrapper.getComponent().getPreferredSize(),
                crosshairPoint);

        // Paints into a copy of the graphics, which is disposed afterwards, so clip and color
        // changes made by the panel do not leak into the chart's graphics.
        Graphics graphics = chartGraphics.getGraphics().create();
        Container parent = chartGraphics.getParent();
        // The renderer pane is attached to the chart's parent only while it paints, then removed.
        parent.add(cellRendererPane);
        // The renderer pane sets the panel's bounds to this rectangle before painting, which runs
        // the panel's row fitting against the rectangle's height.
        cellRendererPane.paintComponent(graphics, wrapper.getComponent(), parent, rectangle.x, rectangle.y,
                rectangle.width, rectangle.height, true);
        graphics.dispose();
        parent.remove(cellRendererPane);

        // Undoes the row hiding the panel did while its bounds were set, so no row stays hidden on
        // the next paint.
        showLines();
    }

    private void showLines() {
        lines.stream().map(Prioritized::getValue).forEach(row -> {
            row.getNameComponent().setVisible(true);
            JComponent valueComponent = row.getValueComponent();
            if (valueComponent != null) {
                valueComponent.setVisible(true);
            }
        });
    }

    /**
     * Holds the panel with one concrete type C that is both a JComponent and a
     * DataBoxViewListener, so both roles can be used from the creator's wildcard result.
     */
    private class DataBoxComponentWrapper<C extends JComponent & DataBoxViewListener<L>> {
        private final C component;

        private DataBoxComponentWrapper(C component) {
            this.component = component;
        }

        public C getComponent() {
            return component;
        }
    }
}
