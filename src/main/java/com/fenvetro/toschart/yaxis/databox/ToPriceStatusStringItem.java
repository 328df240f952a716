/*
 * Shows in the status string the price at the other end from FromPriceStatusStringItem. That is
 * the current crosshair row during a price zoom in this subgraph, and row 0 during a pan drag or
 * Y-axis zoom. Otherwise there is no row and the item is hidden. The row is clamped, converted and
 * formatted into the value label on every update.
 */
package com.fenvetro.toschart.yaxis.databox;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.databox.statusString.items.ValueStatusStringItem;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.model.Panning;
import com.fenvetro.toschart.model.Zooming;

public class ToPriceStatusStringItem<I extends IndicatorModel, L extends StatusStringLaf>
    extends ValueStatusStringItem<L> {

    /**
     * Localized template whose %s receives the constructor's postfix, e.g. "Price" gives "To
     * Price: " with the default text.
     */
    private static final String STATUS_STRING_TO_ITEM =
        LocalizerHook.getString_u("toschart.yaxis.databox.ToPriceStatusStringItem.StatusStringToItem",
            "To %s: ");

    private final SubgraphModel<I> subgraphModel;
    private final Zooming zooming;
    private final Panning panning;
    private final ConvertersAndFormatters converters;

    public ToPriceStatusStringItem(
            String postfix,
            SubgraphModel<I> subgraphModel,
            Zooming zooming,
            Panning panning,
            ConvertersAndFormatters converters) {

        super(String.format(STATUS_STRING_TO_ITEM, postfix));
        this.subgraphModel = subgraphModel;
        this.zooming = zooming;
        this.panning = panning;
        this.converters = converters;

        // Starts hidden until an update finds a zoom or drag in progress.
        getComponent().setVisible(false);
    }

    @Override
    public void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
        // The parent update runs first, so the visibility and value set below win.
        super.update(chartItem, mousePoint, laf);

        // Here calculateY needs no converter, so the converter is fetched only once a row is
        // known.
        Integer y = calculateY(mousePoint);
        getComponent().setVisible(y != null);
        if (y == null) {
            return;
        }

        YAxisConverter yConverter = converters.getYConverter(null);
        // Clamps into 0 to pixel height, e.g. a crosshair at y = 450 with height 400 reads as row
        // 400.
        y = Math.min(Math.max(0, y), yConverter.getPixelHeight());
        double value = yConverter.convertCoordinateToValue(y);
        valueLabel.setValue(converters.getYFormatter(null).formatValue(value));
    }

    private Integer calculateY(CrosshairPoint mousePoint) {
        boolean isZoomed = zooming.isPriceZooming()
            && mousePoint.getLocation() == CrosshairPoint.Location.IN_CURRENT_SUBGRAPH;

        if (isZoomed) {
            // The live mouse row pairs with the From item's stored zoom begin row to give both
            // ends of the zoom.
            return mousePoint.getY();
        } else if (panning.isDragActive() || zooming.isYAxisZooming(subgraphModel)) {
            // Row 0 is the opposite edge from the pixel-height row the From item uses, so together
            // they span the whole axis height.
            return 0;
        }

        return null;
    }
}
