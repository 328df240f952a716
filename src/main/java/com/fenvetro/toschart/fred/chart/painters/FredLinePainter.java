/*
 * Line painter for these series that draws every segment in the model's single color, turned into
 * an AWT color through the look-and-feel palette. Dots are sized from the relative radius 0.25
 * through the font size converter.
 */
package com.fenvetro.toschart.fred.chart.painters;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.fred.chart.model.FredHlocModel;
import com.fenvetro.toschart.fred.ui.chart.FredLookAndFeel;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.painter.hloc.LinePainter;

import java.awt.Color;

/** Based on {@link com.fenvetro.toschart.regular.painter.hloc.LinePainter}
 */
class FredLinePainter extends LinePainter<ChartColor, FredLookAndFeel, FredHlocModel>  {
    private static final float RELATIVE_DOT_RADIUS = 0.25f;

    protected FredLinePainter() {
        super(
                (color, laf) -> color.getColor(laf.getPaletteLookAndFeel()),
                laf -> laf.getFontSizeConverter().convertFontSizeToPixels(RELATIVE_DOT_RADIUS)
        );
    }

    /**
     * The items and visible data are ignored, so the line keeps one color across all segments.
     */
    @Override
    protected Color defineSegmentColor(VisibleChartData chartData, ChartItem item, ChartItem prevItem, FredHlocModel hlocModel, FredLookAndFeel laf) {
        return colorConverter.toColor(hlocModel.getColor(), laf);
    }
}
