/*
 * Draws each visible bar's plot value as text, centred on the bar and placed above or below a
 * price anchor. The anchor price is read through the top anchor key for ABOVE and the bottom
 * anchor key for BELOW. paint draws the text. isMouseOver rebuilds the same text box for the bar
 * under the pointer and tests whether the point falls inside it. fillYDataAccumulator reports the
 * lowest and highest anchor prices with pixel padding for the text. All three use getPriceKey and
 * diffY, so the placement is computed one way for drawing, hit testing and axis range.
 */
package com.fenvetro.toschart.thinkscript.painter.plot;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.base.painter.PaintUtils;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.hloc.AnchorKeyProvider;
import com.fenvetro.toschart.thinkscript.laf.ToschartThinkScriptLafOwner;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;
import com.fenvetro.toschart.thinkscript.painter.ThinkscriptPainter;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;
import com.fenvetro.toschart.yaxis.YData;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Displays an actual value of specified HLOC anchor (e.g. HOD) besides it
 */
final class ValuePainter extends ThinkscriptPainter<ThinkscriptPlotModel> {
	/**
	 * Identity transform with antialiasing and fractional metrics turned on. It is used to measure
	 * text without a Graphics in isMouseOver, diffY and fillYDataAccumulator, while paint measures
	 * width through the Graphics' own FontMetrics.
	 */
	private static final FontRenderContext FRC = new FontRenderContext(new AffineTransform(), true, true);
	/**
	 * Selects both which anchor price is used and which vertical offset formula diffY applies.
	 */
	private final Position position;
	private final AnchorKeyProvider anchorKeyProvider;

	/**
	 * Position of the text - above/below the anchor with specified offset
	 */
	enum Position {
		ABOVE,
		BELOW
	}

	ValuePainter(Position position, AnchorKeyProvider anchorKeyProvider) {
		this.position = position;
		this.anchorKeyProvider = anchorKeyProvider;
	}

	@Override
	public void paint(ChartGraphics<? extends ToschartThinkScriptLafOwner> graphics,
					  ThinkscriptPlotModel model, VisibleChartData chartData,
					  XAxisConverter xAxisConverter, YAxisConverter yAxisConverter,
					  ChartFormatter formatter, boolean foreground) {
		// Works on a copy so that font, colour and antialiasing changes stay off the caller's
		// Graphics; the copy is disposed after the loop.
		Graphics2D g2 = (Graphics2D)graphics.getGraphics().create();
		GraphicsUtils.enableAntialiasing(g2);
		ReadOnlyList<ChartItem> visibleItems = chartData.getVisibleItems();
		ToschartThinkScriptLafOwner laf = graphics.getLookAndFeel();
		// Used for any item whose colour key holds null.
		Color defaultColor = colorConverter.toColor(model.getPaintingSettings().getColor(), laf);
		Font font = laf.getFontLookAndFeel().getFont();
		g2.setFont(font);
		FontMetrics fontMetrics = g2.getFontMetrics();
		DoubleKey valuesKey = model.getValuesKey();
		ItemObjectKey<PaletteBasedColor> colorKey = model.getColorKey();
		for (int i = 0; i < visibleItems.size(); i++) {
			ChartItem item = visibleItems.get(i);
			double value = item.getValue(valuesKey);
			// Items with a NaN or infinite plot value get no text at all.
			if (Double.isNaN(value) || Double.isInfinite(value))
				continue;
			PaletteBasedColor currentColor = item.getValue(colorKey);
			Color color = currentColor == null ? defaultColor : colorConverter.toColor(currentColor, laf);
			g2.setColor(color);
			double price = item.getValue(getPriceKey());
			if (Double.isNaN(price)) {
				continue;
			}
			int y = (int)yAxisConverter.convertValueToCoordinate(price);
			String str = formatter.formatValue(value).getFullValue();
			int strWidth = fontMetrics.stringWidth(str);
			// Centres the string on the bar. For example, bar centre 100 and string width 31 give
			// 31 / 2 = 15 by integer division, so x = 85.
			int x = (int)(PaintUtils.calculateBarCenter(xAxisConverter, i) - strWidth / 2);
			// drawString takes a baseline y, so diffY shifts the baseline away from the anchor's
			// pixel row.
			y += diffY(model, laf);
			g2.drawString(str, x, y);
		}
		g2.dispose();
	}

	@Override
	public boolean isMouseOver(Point2D point, ThinkscriptPlotModel model, VisibleChartData visibleData,
			XAxisConverter xAxisConverter, YAxisConverter yAxisConverter,
			ChartFormatter formatter, ToschartThinkScriptLafOwner laf) {
		// Repeats paint's steps for the single bar under the pointer, so the hit box matches the
		// drawn text.
		int index = (int)xAxisConverter.convertCoordinateToVisibleIndex(point.getX());
		ChartItem item = visibleData.getVisibleItems().get(index);
		double value = item.getValue(model.getValuesKey());
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return false;
		}
		double price = item.getValue(getPriceKey());
		if (Double.isNaN(price)) {
			return false;
		}
		int y = (int)yAxisConverter.convertValueToCoordinate(price);
		String str = formatter.formatValue(value).getFullValue();
		Rectangle2D stringBounds = laf.getFontLookAndFeel().getFont().getStringBounds(str, FRC);
		LineMetrics lineMetrics = laf.getFontLookAndFeel().getFont().getLineMetrics(str, FRC);
		double strWidth = stringBounds.getWidth();
		double fontHeight = stringBounds.getHeight();
		int x = (int)(PaintUtils.calculateBarCenter(xAxisConverter, index) - strWidth / 2);
		y += diffY(model, laf);
		// Converts the baseline to the top of the text box. For example, height 14 and descent 3
		// move y up by 11.
		y -= fontHeight - lineMetrics.getDescent();
		Rectangle rectangle = new Rectangle(x, y, (int)strWidth, (int)fontHeight);
		return rectangle.contains(point);
	}

	/**
	 * Returns the baseline offset from the anchor row. For ABOVE the descender bottom lands at
	 * anchor + pixelOffset; for BELOW the line top lands there. Digits are measured because only
	 * formatted numbers are drawn.
	 */
	private int diffY(ThinkscriptPlotModel model, ToschartThinkScriptLafOwner laf) {
		int pixelOffset = model.getPaintingSettings().getPixelOffset();
		LineMetrics lineMetrics = laf.getFontLookAndFeel().getFont().getLineMetrics("0123456789", FRC);
		if (position == Position.ABOVE) {
			return (int)(pixelOffset - lineMetrics.getDescent());
		} else {
			return (int)(pixelOffset + lineMetrics.getHeight() - lineMetrics.getDescent());
		}

	}


	@Override
	public void fillYDataAccumulator(YDataAccumulator result, ThinkscriptPlotModel model,
									 VisibleChartData visibleData, TimeAxisConverter timeAxisConverter,
									 ToschartThinkScriptLafOwner laf) {
		ReadOnlyList<ChartItem> visibleItems = visibleData.getVisibleItems();
		// Starting values are chosen so that the first usable price replaces them; max < min
		// afterwards means no item qualified.
		double max = Double.NEGATIVE_INFINITY;
		double min = Double.POSITIVE_INFINITY;
		for (int i = 0; i < visibleItems.size(); i++) {
			ChartItem item = visibleItems.get(i);
			double value = item.getValue(model.getValuesKey());
			if (Double.isNaN(value) || Double.isInfinite(value))
				continue;
			double price = item.getValue(getPriceKey());
			if (Double.isNaN(price)) {
				continue;
			}
			max = Math.max(max, price);
			min = Math.min(min, price);
		}
		if (max < min)
			return;
		// diff becomes the text's outer edge relative to the anchor: its top for ABOVE, its bottom
		// for BELOW. For example, with ABOVE, pixelOffset 0, descent 3 and height 15, diffY gives
		// -3 and diff becomes -18, so the max price gets an 18-pixel top offset.
		int diff = diffY(model, laf);
		YData minData = new YData(min);
		YData maxData = new YData(max);
		LineMetrics lineMetrics = laf.getFontLookAndFeel().getFont().getLineMetrics("0123456789", FRC);
		if (position == Position.ABOVE) {
			// Compound assignment truncates the float metric back to int.
			diff -= lineMetrics.getHeight();
		} else {
			diff += lineMetrics.getDescent();
		}
		// A positive diff means text hangs below the lowest price, so padding goes under the min;
		// a negative diff pads above the max.
		if (diff > 0) {
			minData.addBottomOffset(diff);
		}
		if (diff < 0) {
			maxData.addTopOffset(-diff);
		}
		result.add(maxData);
		result.add(minData);
	}

	/**
	 * The top anchor is used for text above and the bottom anchor for text below, in every method.
	 */
	private DoubleKey getPriceKey() {
		return position == Position.ABOVE ? anchorKeyProvider.getTopAnchorKey() : anchorKeyProvider.getBottomAnchorKey();
	}


}
