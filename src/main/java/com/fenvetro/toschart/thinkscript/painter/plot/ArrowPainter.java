package com.fenvetro.toschart.thinkscript.painter.plot;

import com.fenvetro.toschart.core.model.indicator.PlotModel;
import com.fenvetro.toschart.facade.painters.ItemXBounds;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotPaintingSettings;

import java.awt.Polygon;
import java.awt.Shape;

/**
 * This class paints up and down arrows. Arrow shown on a given screen Y.
 */
class ArrowPainter extends ShapedItemPainter {
	protected final Orientation orientation;

	enum Orientation { UP, DOWN }

	ArrowPainter(Orientation orientation) {
		this.orientation = orientation;
	}

	@Override
	protected Shape getShape(ItemXBounds xBounds, int y, boolean foreground, int lineWeight,
			PlotModel<PaletteBasedColor, ThinkscriptPlotPaintingSettings> plot) {
		int size = countSize(foreground, lineWeight);
		// Shaft half-width is 35% of size: size 10 gives dx 3.
		int dx = (int) (0.35 * size);
		int x = xBounds.getCenter();
		y = adjustY(y, plot);
		// The sign puts the UP tip at y with the body below it, and flips that for DOWN. Size 10
		// gives a 13 px head and a 26 px arrow.
		int dy = (orientation == Orientation.UP ? 1 : -1) * (size + 3);
		return new Polygon(new int[]{x, x + size, x + dx, x + dx, x - dx, x - dx, x - size},
			new int[]{y, y + dy, y + dy, y + 2 * dy, y + 2 * dy, y + dy, y + dy},
			7);
	}

	/**
	 * Fixes Y given by upper logic. Returns adjusted Y for arrows that point to chart item values.
	 *
	 * @param y    initial y.
	 * @param plot plot model.
	 * @return fixed Y.
	 */
	protected int adjustY(int y, PlotModel<PaletteBasedColor, ThinkscriptPlotPaintingSettings> plot) {
		// Shifts by the plot's pixel offset; subclasses apply their own shift first, then call
		// this.
		return y + plot.getPaintingSettings().getPixelOffset();
	}
}
