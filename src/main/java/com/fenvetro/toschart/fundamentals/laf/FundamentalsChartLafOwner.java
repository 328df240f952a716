/*
 * Combines the x-axis, y-axis, font-size-converter and bubble look-and-feel owners with the
 * fundamentals chart's own colors, so painters need only this one owner type.
 */
package com.fenvetro.toschart.fundamentals.laf;

import com.fenvetro.toschart.bubbles.laf.BubbleLafOwner;
import com.fenvetro.toschart.laf.FontSizeConverterOwner;
import com.fenvetro.toschart.laf.YAxisLafOwner;
import com.fenvetro.toschart.xaxis.laf.XAxisLafOwner;

public interface FundamentalsChartLafOwner extends XAxisLafOwner, YAxisLafOwner, FontSizeConverterOwner, BubbleLafOwner {
    FundamentalsChartLaf getFundamentalsChartLaf();
}
