/*
 * Shows in the status string the price at which a price zoom, a Y-axis zoom or a pan drag starts.
 * On each update, calculateY picks a pixel row. During a price zoom with the crosshair in this
 * subgraph, it is the stored zoom begin point. During a drag or Y-axis zoom, it is the row equal
 * to the converter's pixel height. Otherwise there is no row. That row is clamped into the axis,
 * converted to a value and formatted into the value label, and the item is hidden whenever no row
 * applies.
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

public class FromPriceStatusStringItem<I extends IndicatorModel, L extends StatusStringLaf>
    extends ValueStatusStringItem<L> {

    /**
     * Localized template whose %s receives the constructor's postfix, e.g. postfix "Price" with
     * the default text gives the title "From Price: ".
     */
    private static final String STATUS_STRING_FROM_ITEM =
        LocalizerHook.getString_u("toschart.yaxis.databox.FromPriceStatusStringItem.StatusStringFromItem",
            "From %s: ");

    private final SubgraphModel<I> subgraphModel;
    private final Zooming zooming;
    private final Panning panning;
    private final ConvertersAndFormatters converters;

    public FromPriceStatusStringItem(
            String postfix,
            SubgraphModel<I> subgraphModel,
            Zooming zooming,
            Panning panning,
            ConvertersAndFormatters converters) {

        // The title is formatted once here from the postfix; later updates change only the value
        // label.
        super(String.format(STATUS_STRING_FROM_ITEM, postfix));
        this.subgraphModel = subgraphModel;
        this.zooming = zooming;
        this.panning = panning;
        this.converters = converters;

        // Starts hidden until an update finds a zoom or drag in progress.
        getComponent().setVisible(false);
    }

    @Override
    public void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
        // The parent update runs first, so the visibility and value set below are the last ones
        // applied.
        super.update(chartItem, mousePoint, laf);
        YAxisConverter converter = converters.getYConverter(null);
        // The converter is fetched before calculateY because the drag and Y-axis zoom cases read
        // its pixel height.
        Integer y = calculateY(mousePoint, converter);

        getComponent().setVisible(y != null);
        if (y == null) {
            return;
        }

        // Clamps into 0 to pixel height, so a zoom begun outside the plot, e.g. y = -12 with
        // height 400, reads as row 0.
        y = Math.min(Math.max(0, y), converter.getPixelHeight());
        double value = converter.convertCoordinateToValue(y);
        valueLabel.setValue(converters.getYFormatter(null).formatValue(value));
    }

    /**
     * Price zoom takes precedence over drag or Y-axis zoom; null means none is active and hides
     * the item.
     */
    private Integer calculateY(CrosshairPoint mousePoint, YAxisConverter yConverter) {
        boolean isZoomed = zooming.isPriceZooming()
            && mousePoint.getLocation() == CrosshairPoint.Location.IN_CURRENT_SUBGRAPH;
        if (isZoomed) {
            // Uses where the zoom began, not the current mouse row.
            return zooming.getBegin().y;
        } else if (panning.isDragActive() || zooming.isYAxisZooming(subgraphModel)) {
            return yConverter.getPixelHeight();
        }

        return null;
    }
}
