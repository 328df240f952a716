/*
 * Base for thinkscript plots drawn item by item. paint walks the visible items and asks
 * getPriceAtIndex for each price, skipping NaN or infinite ones. It picks the item's own color or
 * the plot default, converts the price to a screen Y and hands the slot bounds to paintItem.
 * isMouseOver repeats that lookup for the item under the pointer's X, then delegates to the
 * geometric overload. Subclasses change the shape, the price source and the hit test. By default
 * paintItem draws nothing and the overload never hits.
 */
package com.fenvetro.toschart.thinkscript.painter.plot;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.base.painter.PaintUtils;
import com.fenvetro.toschart.core.model.indicator.PlotModel;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ItemXBounds;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotPaintingSettings;
import com.fenvetro.toschart.thinkscript.painter.ThinkscriptPainter;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

/**
 * Parents of plots that do not have contiguous lines.
 */
abstract class ItemPlotPainter extends ThinkscriptPainter<ThinkscriptPlotModel> {

	@Override
	public void paint(ChartGraphics<? extends ToschartThinkScriptLafOwner> graphics,
					  ThinkscriptPlotModel model,
					  VisibleChartData chartData,
					  XAxisConverter xAxisConverter,
					  YAxisConverter yAxisConverter,
					  ChartFormatter formatter,
					  boolean foreground) {
		// Works on a copy, so stroke, color and antialiasing stay local. The copy is disposed
		// after the loop.
		Graphics2D g2 = (Graphics2D) graphics.getGraphics().create();
		initialiseGraphics(g2, model, foreground);

		ReadOnlyList<ChartItem> visibleItems = chartData.getVisibleItems();
		ToschartThinkScriptLafOwner laf = graphics.getLookAndFeel();

		// The plot's default color is resolved once and used for items without their own color.
		Color defaultColor = colorConverter.toColor(model.getPaintingSettings().getColor(), laf);

		DoubleKey valuesKey = model.getValuesKey();
		ItemObjectKey<PaletteBasedColor> colorKey = model.getColorKey();

		for (int i = 0; i < visibleItems.size(); i++) {
			ChartItem item = visibleItems.get(i);

			// Subclasses can return NaN here to leave an item out. The boolean painters do this
			// for false indicator values.
			double price = getPriceAtIndex(visibleItems.get(i), valuesKey);
			// Neither NaN nor infinity maps to a usable screen coordinate.
			if (Double.isNaN(price) || Double.isInfinite(price)) {
				continue;
			}
			PaletteBasedColor currentColor = item.getValue(colorKey);
			// A null per-item color falls back to the plot color.
			Color color = currentColor == null ? defaultColor : colorConverter.toColor(currentColor, laf);
			g2.setColor(color);
			int y = (int) yAxisConverter.convertValueToCoordinate(price); //NOSONAR
			// Bounds come from the visible index i, so they line up with the visible list.
			ItemXBounds bounds = PaintUtils.calculateItemXBounds(xAxisConverter, i);

			paintItem(g2, model, bounds, y, foreground);
		}
		g2.dispose();
	}

	/**
	 * Extracts value from ChartItem by index. Can be overriden to return y value (i.e. from couple of X-Y values).
	 *
	 * @param chartItem chart item to read data from.
	 * @param valuesKey indicator's values key.
	 * @return value of given chart item.
	 */
	protected double getPriceAtIndex(ChartItem chartItem, DoubleKey valuesKey) {
		// Checked only when assertions are enabled.
		assert chartItem != null;
		//by default returns scalar value
		return chartItem.getValue(valuesKey);
	}

	protected void initialiseGraphics(Graphics2D g2, PlotModel<PaletteBasedColor, ThinkscriptPlotPaintingSettings> model, boolean foreground) {
		GraphicsUtils.enableAntialiasing(g2);
		// The stroke depends on whether this is the foreground pass.
		g2.setStroke(model.getPaintingSettings().getStroke(foreground));
	}

	protected void paintItem(Graphics2D g2, PlotModel<PaletteBasedColor, ThinkscriptPlotPaintingSettings> plot,
							 ItemXBounds next, int y, boolean foreground) {
		//do nothing
	}

	@Override
	public boolean isMouseOver(Point2D point, ThinkscriptPlotModel model, VisibleChartData visibleData,
							   XAxisConverter xAxisConverter, YAxisConverter yAxisConverter,
							   ChartFormatter formatter, ToschartThinkScriptLafOwner laf) {
		// Truncates the pointer X to the visible index of the item under it.
		int index = (int) xAxisConverter.convertCoordinateToVisibleIndex(point.getX()); //NOSONAR
		double value = getPriceAtIndex(visibleData.getVisibleItems().get(index), model.getValuesKey());
		// Items that paint skips can never be hovered.
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return false;
		}
		ItemXBounds xBounds = PaintUtils.calculateItemXBounds(xAxisConverter, index);
		int y = (int) yAxisConverter.convertValueToCoordinate(value); //NOSONAR
		// Hands over the same bounds and Y that paint would use for this item.
		return isMouseOver(model, xBounds, y, point);
	}

	protected boolean isMouseOver(PlotModel<PaletteBasedColor, ThinkscriptPlotPaintingSettings> model, ItemXBounds itemBounds,
								  int y, Point2D point) {
		return false;
	}
}
