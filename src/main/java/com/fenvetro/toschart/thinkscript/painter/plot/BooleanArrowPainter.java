/*
 * Paints an arrow only for bars whose indicator value counts as true, placing it at the bar's
 * extreme rather than at the indicator value. A DOWN arrow takes the top anchor price and is
 * raised 4 pixels. An UP arrow takes the bottom anchor price and is lowered 4 pixels. A zero or
 * NaN indicator turns the price into NaN. The plot's pixel offset is added after the 4-pixel gap.
 */
package com.fenvetro.toschart.thinkscript.painter.plot;

import com.fenvetro.toschart.core.model.indicator.PlotModel;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.facade.painters.ItemXBounds;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.hloc.AnchorKeyProvider;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotPaintingSettings;

import java.awt.Polygon;
import java.awt.Shape;

/**
 * This class paints up and down arrows in difference from #ArrowPainter arrow shown near bar bottom
 * or top.
 * If indicator value treated as false (== 0 or NaN) arrow skipped
 */
class BooleanArrowPainter extends ArrowPainter {
	/**
	 * Gap in pixels between the bar's extreme and the arrow tip, applied away from the bar.
	 */
	private static final int Y_OFFSET = 4;
	private final AnchorKeyProvider anchorKeyProvider;

	BooleanArrowPainter(Orientation orientation, AnchorKeyProvider anchorKeyProvider) {
		super(orientation);
		this.anchorKeyProvider = anchorKeyProvider;
	}

	@Override
	protected double getPriceAtIndex(ChartItem chartItem, DoubleKey valuesKey) {
		switch (orientation) {
			case DOWN:
				return BooleanPainterUtil.calculatePrice(chartItem, valuesKey, anchorKeyProvider.getTopAnchorKey());
			case UP:
				return BooleanPainterUtil.calculatePrice(chartItem, valuesKey, anchorKeyProvider.getBottomAnchorKey());
			default:
				// Reached only if the enum gains a third orientation.
				throw new IllegalStateException("Unexpected orientation: " + orientation);
		}
	}

	@Override
	protected int adjustY(int y, PlotModel<PaletteBasedColor, ThinkscriptPlotPaintingSettings> plot) {
		switch (orientation) {
			case DOWN:
				// For DOWN with y 200 and pixel offset 2: 200 - 4 + 2 = 198.
				return super.adjustY(y - Y_OFFSET, plot);
			case UP:
				return super.adjustY(y + Y_OFFSET, plot);
			default:
				throw new IllegalStateException("Unexpected orientation: " + orientation);
		}
	}

	@Override
	protected Shape getShape(ItemXBounds xBounds, int y, boolean foreground, int lineWeight,
			PlotModel<PaletteBasedColor, ThinkscriptPlotPaintingSettings> plot) {
		int size = countSize(foreground, lineWeight);
		int dx = (int) (0.35 * size);
		int x = xBounds.getCenter();
		// adjustY is applied here, so the Y passed in is the bare price coordinate.
		y = adjustY(y, plot);
		// The tip sits at y and the shaft runs 2 * (size + 3) away from it: downward for UP,
		// upward for DOWN. Size 6 gives dy 9, head corners at x ± 6 and shaft half-width (int) 2.1
		// = 2.
		int dy = (orientation == Orientation.UP ? 1 : -1) * (size + 3);
		return new Polygon(new int[]{x, x + size, x + dx, x + dx, x - dx, x - dx, x - size},
			new int[]{y, y + dy, y + dy, y + 2 * dy, y + 2 * dy, y + dy, y + dy},
			7);
	}
}
