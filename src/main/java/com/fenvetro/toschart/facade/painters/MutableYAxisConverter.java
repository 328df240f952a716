package com.fenvetro.toschart.facade.painters;

import com.fenvetro.toschart.yaxis.YData;

/**
 * Adds possibility to reset converter based on y values.
 */
public interface MutableYAxisConverter extends YAxisConverter {

    /**
     * Resets this converter based on given y data which describes the visible part of chart.
     */
    void reset(Iterable<YData> data);
}
