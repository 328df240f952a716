package com.fenvetro.toschart.xaxis.api;

import com.fenvetro.toschart.axis.api.AxisMark;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.TimeFormatter;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.xaxis.laf.XAxisLafOwner;

import java.awt.font.FontRenderContext;
import java.util.Collection;

/** Calculates xAxis marks for X axis. */
public interface XAxisCalculator<M> {

    /**
     * Calculates xAxis marks for X axis.
     *
     * @return a collection of xAxis marks
     */
    Collection<AxisMark<M>> calculateMarks(
        XAxisConverter converter,
        TimeAxisConverter timeSplitVectorCalculator,
        int offsetPixels,
        TimeFormatter timeFormatter,
        XAxisLafOwner owner,
        FontRenderContext renderContext);

}
