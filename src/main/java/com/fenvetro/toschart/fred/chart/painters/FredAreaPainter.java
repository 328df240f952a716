/*
 * Area painter for these series, with colors taken from the model's color and resolved against the
 * look-and-feel palette. The dot radius is the relative value 0.25 turned into pixels by the
 * look-and-feel's font size converter.
 */
package com.fenvetro.toschart.fred.chart.painters;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.fred.chart.model.FredHlocModel;
import com.fenvetro.toschart.fred.ui.chart.FredLookAndFeel;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.regular.painter.hloc.AreaPainter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Based on {@link com.fenvetro.toschart.regular.painter.hloc.AreaPainter}
 */
class FredAreaPainter extends AreaPainter<ChartColor, FredLookAndFeel, FredHlocModel> {
    private static final float RELATIVE_DOT_RADIUS = 0.25f;

    protected FredAreaPainter() {
        super(
                (color, laf) -> color.getColor(laf.getPaletteLookAndFeel()),
                laf -> laf.getFontSizeConverter().convertFontSizeToPixels(RELATIVE_DOT_RADIUS)
        );
    }

    @Override
    protected @NotNull ChartColor getDefaultColor(FredHlocModel model) {
        return model.getColor();
    }

    /**
     * Null is returned for every item, so no item is given a segment color of its own, only the
     * model's default color.
     */
    @Override
    protected @Nullable ChartColor getSegmentColor(ChartItem chartItem, FredHlocModel model) {
        return null;
    }
}
