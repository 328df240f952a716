/*
 * Builds buy-side order glyphs: an upward arrow whose tip sits just below the bar's bottom anchor
 * value, the name and text labels stacked beneath it, and a tick marking the order value.
 */
package com.fenvetro.toschart.thinkscript.painter.order;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.regular.model.hloc.AnchorKeyProvider;

import java.awt.Polygon;

class BuyOrderShapesCreator extends OrderShapesCreator {

    public static final BuyOrderShapesCreator INSTANCE = new BuyOrderShapesCreator();

    private BuyOrderShapesCreator() {
        super(true);
    }

    @Override
    protected int calculateArrowPointerY(int startY) {
        return startY + Y_GAP;
    }

    @Override
    protected int calculateNameBottomY(int startY, int fontHeight) {
        // Example: startY 100 and fontHeight 12 give an arrow tip at 104 and a name bottom at 104
        // + 14 + 12 = 130; the data line then ends at 142.
        return calculateArrowPointerY(startY) + ARROW_HEIGHT + fontHeight;
    }

    @Override
    protected int calculateDataBottomY(int startY, int fontHeight) {
        return calculateNameBottomY(startY, fontHeight) + fontHeight;
    }

    @Override
    protected Polygon createTickPolygon(int barMiddleX, int tickY) {
        // Right-pointing triangle left of the bar middle, with its tip 1 px left of it and its 6
        // px tall base 6 px left of it.
        return new Polygon(
            new int[] { barMiddleX - 1, barMiddleX - 6, barMiddleX - 6 },
            new int[] { tickY, tickY - 3, tickY + 3 },
            3);
    }

    @Override
    public double getValueToPoint(ChartItem chartItem, AnchorKeyProvider anchorKeyProvider) {
        return chartItem.getValue(anchorKeyProvider.getBottomAnchorKey());
    }

}
