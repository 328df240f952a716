/*
 * Draws each item's value as a horizontal line spanning the item's whole slot. Hover depends only
 * on vertical distance, and the Y-axis range is fed from the plot's values key.
 */
package com.fenvetro.toschart.thinkscript.painter.plot;

import com.fenvetro.toschart.core.model.indicator.PlotModel;
import com.fenvetro.toschart.facade.painters.ItemXBounds;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotPaintingSettings;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * Draws horizontal segments.
 */
final class HorizontalSegmentPainter extends ItemPlotPainter {
	@Override
	protected void paintItem(Graphics2D g2, PlotModel<PaletteBasedColor, ThinkscriptPlotPaintingSettings> plot,
							 ItemXBounds next, int y, boolean foreground) {
		// Runs from the slot's left bound to its right bound, with no gap at either end.
		g2.drawLine(next.getFrom(), y, next.getTo(), y);
	}

	@Override
	protected boolean isMouseOver(PlotModel<PaletteBasedColor, ThinkscriptPlotPaintingSettings> model, ItemXBounds xBounds,
								  int y, Point2D point) {
		// X is not checked here, because the caller already chose the item under the pointer's X.
		// Any point within 4 pixels vertically counts as a hit.
		return Math.abs(y - point.getY()) <= 4.0;
	}

	@Override
	public void fillYDataAccumulator(YDataAccumulator result, ThinkscriptPlotModel model,
									 VisibleChartData visibleData, TimeAxisConverter timeAxisConverter,
									 ToschartThinkScriptLafOwner laf) {
		// Feeds the accumulator from the values key over the visible data.
		fillAccumulatorByKey(result, model.getValuesKey(), visibleData);
	}
}
