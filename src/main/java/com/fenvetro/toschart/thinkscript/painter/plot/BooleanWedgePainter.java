/*
 * Paints a chevron only for bars whose indicator value counts as true, placing it beyond the bar's
 * extreme. UP takes the top anchor price and is raised 8 pixels. DOWN takes the bottom anchor
 * price and is lowered 8 pixels. The plot's pixel offset is then added. These anchor pairings are
 * the reverse of the boolean arrow's. A zero or NaN indicator turns the price into NaN.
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
 * This class paints up and down wedges; in difference from #ArrowPainter the wedge is shown near bar bottom
 * or top.
 * If indicator value treated as false (== 0 or NaN) wedge skipped
 */
public class BooleanWedgePainter extends ArrowPainter {
	/**
	 * Gap in pixels between the bar's extreme and the wedge's base, applied away from the bar.
	 */
	private static final int Y_OFFSET = 8;
	private final AnchorKeyProvider anchorKeyProvider;

	BooleanWedgePainter(Orientation orientation, AnchorKeyProvider anchorKeyProvider) {
		super(orientation);
		this.anchorKeyProvider = anchorKeyProvider;
	}

	@Override
	protected double getPriceAtIndex(ChartItem chartItem, DoubleKey valuesKey) {
		switch (orientation) {
			case DOWN:
				return BooleanPainterUtil.calculatePrice(chartItem, valuesKey, anchorKeyProvider.getBottomAnchorKey());
			case UP:
				return BooleanPainterUtil.calculatePrice(chartItem, valuesKey, anchorKeyProvider.getTopAnchorKey());
			default:
				// Reached only if the enum gains a third orientation.
				throw new IllegalStateException("Unexpected orientation: " + orientation);
		}
	}

	@Override
	protected int adjustY(int y, PlotModel<PaletteBasedColor, ThinkscriptPlotPaintingSettings> plot) {
		switch (orientation) {
			case DOWN:
				return super.adjustY(y + Y_OFFSET, plot);
			case UP:
				// For UP with y 200 and pixel offset 0, the wedge base sits at 192.
				return super.adjustY(y - Y_OFFSET, plot);
			default:
				throw new IllegalStateException("Unexpected orientation: " + orientation);
		}
	}

	@Override
	protected Shape getShape(ItemXBounds xBounds, int y, boolean foreground, int lineWeight,
			PlotModel<PaletteBasedColor, ThinkscriptPlotPaintingSettings> plot) {
		int size = countSize(foreground, lineWeight);
		// Arm thickness is 60% of size, truncated: size 10 gives 6.
		int thickness = (int) (0.6 * size);
		int x = xBounds.getCenter();
		y = adjustY(y, plot);
		// UP puts the apex above the base line, DOWN puts it below.
		int mod = orientation == Orientation.UP ? 1 : -1;
		int dy = mod * size;
		int dyThickness = mod * thickness;
		// Size 10 for UP: apex at y - 10, outer corners at x ± 10 on y, inner corners at x ± 4 on
		// y, and an inner notch at y - 10 + 6 = y - 4. The result is a hollow chevron.
		return new Polygon(new int[]{x, x + size, x + size - thickness, x, x - size + thickness, x - size},
			new int[]{y - dy, y, y, y - dy + dyThickness, y, y},
			6);
	}
}
