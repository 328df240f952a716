/*
 * Helpers for the range painters: one decides whether a bar is a phantom, and the other turns a
 * color into its translucent variant.
 */
package com.fenvetro.toschart.thinkscript.painter.range;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.regular.model.SymbolUtil;

import java.awt.Color;

class RangeBarsPaintingUtil {
    private RangeBarsPaintingUtil() {

    }

    static Color makeColorTransparent(Color color) {
        // Keeps the RGB and replaces alpha with 75 of 255, about 29% opaque; for example, opaque
        // red (255,0,0,255) becomes (255,0,0,75).
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), 75);
    }

    static boolean shouldMarkBarAsPhantom(VisibleChartData chartData, ChartItem chartItem) {
        Boolean markPhantoms = chartData.getCommonValue(SymbolUtil.MARK_PHANTOM_BARS);
        // Null means the chart never set the flag, which counts as off; only then is the bar's
        // COUNT read, and only a count of exactly 0 marks it as phantom.
        if (markPhantoms != null && markPhantoms) {
            double count = chartItem.getValue(SymbolUtil.COUNT);
            return count == 0;
        }
        return false;
    }
}
