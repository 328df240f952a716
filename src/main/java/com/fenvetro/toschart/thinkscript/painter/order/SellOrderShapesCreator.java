/*
 * Supplies sell-order geometry through one shared instance. It stacks the arrow pointer, the name
 * text and the data text upward from the start Y. It draws the tick triangle just right of the bar
 * middle. It anchors the order to the item's top anchor value.
 */
package com.fenvetro.toschart.thinkscript.painter.order;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.regular.model.hloc.AnchorKeyProvider;

import java.awt.Polygon;

/**
 * This class creates shapes for a sell order.
 */
class SellOrderShapesCreator extends OrderShapesCreator {
	/**
	 * One static instance.
	 */
	public static final SellOrderShapesCreator INSTANCE = new SellOrderShapesCreator();

	private SellOrderShapesCreator() {
		super(false);
	}

	@Override
	protected int calculateArrowPointerY(int startY) {
		return startY - 4;
	}

	@Override
	protected int calculateNameBottomY(int startY, int fontHeight) {
		// With startY 100, the pointer is at 96 and the name bottom is at 96 - 4 - 14 = 78.
		// fontHeight is not used here.
		return calculateArrowPointerY(startY) - 4 - 14;
	}

	@Override
	protected int calculateDataBottomY(int startY, int fontHeight) {
		// The data text sits one font height above the name: 78 - 12 = 66 for a 12-pixel font.
		return calculateNameBottomY(startY, fontHeight) - fontHeight;
	}

	@Override
	protected Polygon createTickPolygon(int barMiddleX, int tickY) {
		// The tip sits one pixel right of the bar middle and the base is at +6, so the triangle
		// points left toward the bar.
		return new Polygon(new int[] { barMiddleX + 1 , barMiddleX + 6 , barMiddleX + 6 },
				new int[] { tickY, tickY - 3, tickY + 3 },
				3);
	}

	@Override
	public double getValueToPoint(ChartItem chartItem, AnchorKeyProvider anchorKeyProvider) {
		return chartItem.getValue(anchorKeyProvider.getTopAnchorKey());
	}
}
