/*
 * Draws each histogram item as a filled bar centered on its slot and narrower than it, so gaps
 * show between bars. Once a slot is at least 5 pixels wide, the bar width grows with the plot's
 * line weight. The hit test uses the same width rule without the foreground extra pixel.
 */
package com.fenvetro.toschart.thinkscript.painter.plot;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.core.model.indicator.PlotModel;
import com.fenvetro.toschart.facade.painters.ItemXBounds;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.laf.PaletteColorConverter;
import com.fenvetro.toschart.regular.painter.plot.HistogramPainter;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotPaintingSettings;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * Draws narrower histograms.
 */
final class HistogramWithGapsPainter extends HistogramPainter<PaletteBasedColor, ToschartThinkScriptLafOwner, ThinkscriptPlotModel> {
	/**
	 * Line weight at which the width factor doubles.
	 */
	private static final double MAX_LINE_WIDTH = 5;
	private static final double PROPORTION = 1 / 3d;
	private static final int BAR_WIDTH_LIMIT = 5;

	public HistogramWithGapsPainter() {
		super(PaletteColorConverter.converter());
	}

	@Override
	protected void initGraphics(Graphics2D g2, boolean foreground) {
		GraphicsUtils.enableAntialiasing(g2);
	}

	@Override
	protected void paintItem(Graphics2D g2, ThinkscriptPlotModel plot, ItemXBounds next, int y, int y0, boolean foreground) {
		// Keeps at least one pixel even when the slot itself is narrower than 1.
		double width = Math.max(getWidth(plot, next.getWidth(), foreground), 1);
		int height = Math.abs(y0 - y);
		// The foreground pass draws one pixel taller.
		if (foreground) {
			height++;
		}
		g2.fillRect(
			(int) (next.getCenter() - width / 2), //NOSONAR
			Math.min(y, y0),
			(int) Math.round(width),
			height
		);
	}

	private static double getWidth(PlotModel<?, ThinkscriptPlotPaintingSettings> plot, double width, boolean foreground) {
		double size;
		// Note: as changing line width is possible only for wide enough histograms, so we should affect histogram items only
		if (width < BAR_WIDTH_LIMIT) {
			// Slots under 5 pixels get a 1-pixel bar, whatever the line weight.
			size = 1;
		} else {
			// Width 12 and line weight 5 give (1 + 1) / 3 * 12 = 8. Line weight 1 gives 1.2 / 3 *
			// 12 = 4.8.
			size = (plot.getPaintingSettings().getLineWeight() / MAX_LINE_WIDTH + 1) * PROPORTION * width;
		}
		if (foreground) {
			size += 1;
		}
		// Clamps to [1, width]: line weight 10 in a 6-pixel slot gives 6, plus 1 for foreground
		// makes 7, which is capped at 6.
		return Math.min(Math.max(size, 1), width);
	}

	@Override
	protected boolean isMouseOver(ThinkscriptPlotModel model, ItemXBounds xBounds, int y1, int y0, Point2D point) {
		double width = getWidth(model, xBounds.getWidth(), false);
		boolean yIn = point.getY() <= Math.max(y0, y1) && point.getY() >= Math.min(y0, y1);
		// The edges are truncated to int, as in paintItem.
		double x0 = (int) (xBounds.getCenter() - width / 2); //NOSONAR
		double x1 = (int) (xBounds.getCenter() + width / 2); //NOSONAR
		boolean xIn = point.getX() >= x0 && point.getX() <= x1;
		return yIn && xIn;
	}
}
