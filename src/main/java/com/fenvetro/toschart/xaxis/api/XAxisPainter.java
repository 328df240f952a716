package com.fenvetro.toschart.xaxis.api;

import com.fenvetro.toschart.axis.api.AxisMark;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.TimeFormatter;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.xaxis.laf.XAxisLafOwner;

import java.awt.font.FontRenderContext;
import java.util.Collection;

/** Draws xAxis marks for X axis. */
public interface XAxisPainter<M> {

    /**
     * Draws xAxis marks for X axis.
     *
     * @param graphicsOwner
     *            graphics object to paint onto.
     * @param data
     *            xAxis marks.
     * @param xAxisConverter
     *            allows conversion from pixels to x values and vice versa.
     * @param timeSplitVector
     *            split of time scale into days, hours, minutes and seconds.
     **/
    void paintBackground(
        ChartGraphics<? extends XAxisLafOwner> graphicsOwner,
        Collection<AxisMark<M>> data,
        XAxisConverter xAxisConverter,
        TimeAxisConverter timeSplitVector,
        TimeFormatter timeFormatter);

    /**
     * Draws the foreground layer over what paintBackground drew, taking the same marks, converters
     * and formatter; passing the same values to both calls keeps the two layers on the same
     * coordinates.
     */
    void paintForeground(
        ChartGraphics<? extends XAxisLafOwner> graphicsOwner,
        Collection<AxisMark<M>> data,
        XAxisConverter xAxisConverter,
        TimeAxisConverter timeSplitVector, TimeFormatter timeFormatter);

    /**
     * Calculates the preferred height of certain xAxis painter.
     *
     * @param laf
     *            look and feel
     * @param renderContext
     *            graphics render context
     * @return preferred height of xAxis painter (in pixels)
     */
    int getPreferredHeight(XAxisLafOwner laf, FontRenderContext renderContext);
}
