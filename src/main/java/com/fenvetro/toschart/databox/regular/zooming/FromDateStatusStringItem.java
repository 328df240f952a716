/*
 * Shows the time at the left edge of the range being zoomed, dragged or scrolled, as a
 * status-string value. On each update, calculateX picks a pixel column from the zooming, panning
 * and scrolling state, and a null column hides the item. Otherwise update clamps the column to the
 * plot width, converts it to a visible bar index and then to a time, and formats that time into
 * the value label. The zooming, panning and scrolling objects are handed in from outside, so their
 * state must be current before update runs.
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
 * Shows the start date of the range being zoomed, panned or scrolled.
 */
public class FromDateStatusStringItem<L extends StatusStringLaf> extends ValueStatusStringItem<L> {

    private final static String FROM_DATE_LABEL = LocalizerHook.getString_u(
        "toschart.databox.regular.zooming.FromDateStatusStringItem.FromDateLabel",
        "From date: ");

    private final ChartFormatter formatter;
    private final Scrolling scrolling;
    private final ConvertersAndFormatters converters;
    private final Zooming zooming;
    private final Panning panning;

    public FromDateStatusStringItem(Zooming zooming, Panning panning, Scrolling scrolling,
        ConvertersAndFormatters converters, ChartFormatter formatter) {
        super(FROM_DATE_LABEL);
        this.zooming = zooming;
        this.panning = panning;
        this.scrolling = scrolling;
        this.converters = converters;
        this.formatter = formatter;

        // Starts hidden, so nothing shows until an update finds an active zoom, drag or scroll.
        getComponent().setVisible(false);
    }

    /*
        The item is shown only while time zooming, panning or scrolling is active; otherwise it is hidden.
     */
    @Override
    public void update(ChartItem chartItem, CrosshairPoint mousePoint, L laf) {
        super.update(chartItem, mousePoint, laf);

        // Visibility is set before the early return so that the item hides again as soon as every
        // mode ends.
        Integer x = calculateX();
        getComponent().setVisible(x != null);
        if (x == null)
            return;

        XAxisConverter xConverter = converters.getXConverter();

        // Clamps the column into 0..pixelAmount before converting; with 800 pixels, x = -15
        // becomes 0 and x = 900 becomes 800.
        x = Math.min(Math.max(0, x), xConverter.getPixelAmount());
        // Floor turns a fractional index into the bar the column falls in, so 12.7 becomes bar 12.
        int visibleIndex = (int) Math.floor(xConverter.convertCoordinateToVisibleIndex(x));
        long time = converters.getTimeAxisConverter().convertVisibleIndexToTime(visibleIndex);
        valueLabel.setValue(formatter.formatTime(time));
    }

    /**
     * Returns the left edge: the zoom start x while time zooming, or column 0 while dragging or
     * scrolling, and null when none is active. Time zooming is checked first, so it wins when
     * several modes are active at once.
     */
    private Integer calculateX() {
        if (zooming.isTimeZooming()) {
            // The user is scaling the time axis: use the point where zooming began
            return zooming.getBegin().x;
        }
        else if (panning.isDragActive()) {
            // The chart is being dragged with the mouse
            return 0;
        }
        else if (scrolling.isActive()) {
            return 0;
        }

        return null;
    }
}
