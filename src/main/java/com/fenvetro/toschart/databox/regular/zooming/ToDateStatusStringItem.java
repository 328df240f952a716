/*
 * Shows the time at the right edge of the range being zoomed, dragged or scrolled, as a
 * status-string value. update follows the same path as the from-date item: calculateX picks a
 * pixel column, and a null column hides the item. Otherwise the column is clamped to the plot
 * width, turned into a visible bar index and then a time, and formatted into the value label.
 * Unlike the from-date item, the column here follows the live mouse position while time zooming.
 */
package com.fenvetro.toschart.databox.regular.zooming;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.databox.laf.StatusStringLaf;
import com.fenvetro.toschart.databox.statusString.items.ValueStatusStringItem;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.model.Panning;
import com.fenvetro.toschart.model.Scrolling;
import com.fenvetro.toschart.model.Zooming;

/**
 * Shows the end date of the range being zoomed, panned or scrolled.
 */
public class ToDateStatusStringItem<L extends StatusStringLaf> extends ValueStatusStringItem<L> {

    private final static String TO_DATE = LocalizerHook.getString_u(
        "toschart.databox.regular.zooming.ToDateStatusStringItem.ToDateLabel",
        "To date: ");

    private final Zooming zooming;
    private final Panning panning;
    private final Scrolling scrolling;
    private final ConvertersAndFormatters converters;
    private final ChartFormatter formatter;

    public ToDateStatusStringItem(Zooming zooming, Panning panning, Scrolling scrolling,
        ConvertersAndFormatters converters, ChartFormatter formatter) {
        super(TO_DATE);
        this.zooming = zooming;
        this.panning = panning;
        this.scrolling = scrolling;
        this.converters = converters;
        this.formatter = formatter;

        // Starts hidden, so nothing shows until an update finds an active zoom, drag or scroll.
        getComponent().setVisible(false);
    }

    @Override
    public void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
        super.update(chartItem, mousePoint, laf);

        Integer x = calculateX(mousePoint, converters.getXConverter());
        // Visibility is set before the early return, so the item hides both when no mode is active
        // and when the mouse leaves the chart during a zoom.
        getComponent().setVisible(x != null);
        if (x == null)
            return;

        XAxisConverter xConverter = converters.getXConverter();

        // Clamps the column into 0..pixelAmount; with 600 pixels, a mouse x of 650 becomes 600 and
        // -5 becomes 0.
        x = Math.min(Math.max(0, x), xConverter.getPixelAmount());
        // Floor picks the bar containing the column, so a fractional index of 41.3 gives bar 41.
        int visibleIndex = (int) Math.floor(xConverter.convertCoordinateToVisibleIndex(x));
        long time = converters.getTimeAxisConverter().convertVisibleIndexToTime(visibleIndex);
        valueLabel.setValue(formatter.formatTime(time));
    }

    /**
     * Returns the right edge: the mouse x while time zooming, or null if the crosshair is OUT.
     * While dragging or scrolling it returns the full pixel width, and it returns null when no
     * mode is active. The checks run in the same order as in the from-date item, so both items
     * show during the same states.
     */
    private Integer calculateX(CrosshairPoint mousePoint, XAxisConverter converter) {
        if (zooming.isTimeZooming()) {
            // The user is scaling the time axis: use the mouse position unless it is out of the chart
            return mousePoint.getLocation() == CrosshairPoint.Location.OUT ? null : mousePoint.getX();
        }
        else if (panning.isDragActive()) {
            // The chart is being dragged with the mouse
            return converter.getPixelAmount();
        }
        else if (scrolling.isActive()) {
            return converter.getPixelAmount();
        }

        return null;
    }
}
