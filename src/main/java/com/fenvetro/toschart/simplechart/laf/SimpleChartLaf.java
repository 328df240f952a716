package com.fenvetro.toschart.simplechart.laf;

import com.fenvetro.toschart.laf.FontSizeConverterOwner;
import com.fenvetro.toschart.laf.YAxisLafOwner;
import com.fenvetro.toschart.xaxis.laf.XAxisLafOwner;

import java.awt.Color;

/**
 * LookAndFeel description for simple chart
 */
public interface SimpleChartLaf extends XAxisLafOwner, YAxisLafOwner, FontSizeConverterOwner {

    /**
     * @return color of any additional texts on chart
     */
    Color getTextColor();

    /**
     * @return color of horizontal line from first visible value
     */
    Color getInitialPriceLineColor();
}
