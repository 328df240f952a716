/*
 * Paints an HLOC series as a filled area under the close-price line, for subclasses that supply a
 * default color and optional per-item colors. paintBackground turns each close into a point and
 * feeds it to ColoredArea, which splits the area into one closed path per run of equal color,
 * groups the paths by color and fills them in one pass; a NaN close leaves a gap. The foreground
 * pass repaints the same area, the y range comes from close values alone, and isMouseOver
 * hit-tests the trapezoid between two neighbouring closes.
 */
package com.fenvetro.toschart.regular.painter.hloc;

import com.fenvetro.toschart.base.painter.PaintUtils;
import com.fenvetro.toschart.core.model.indicator.ColorConverter;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.TimeAxisConverter;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.regular.model.hloc.HlocModel;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AreaPainter<C, L, M extends HlocModel> extends HlocPainter<C, L, M> {

	/**
	 * Alpha 128 of 255 gives about half opacity; only the default color goes through
	 * createTransparentColor, not colors from getSegmentColor.
	 */
	private static final int ALPHA_LEVEL = 128;
	/**
	 * Dot radius in pixels taken from the look-and-feel; zero or less turns off the dots drawn for
	 * single-point areas.
	 */
	private final Function<L, Integer> dotRadiusProvider;

	protected AreaPainter(ColorConverter<C, L> colorConverter) {
		this(colorConverter, laf -> 0);
	}

	protected AreaPainter(ColorConverter<C, L> colorConverter, Function<L, Integer> dotRadiusProvider) {
		super(colorConverter);
		this.dotRadiusProvider = dotRadiusProvider;
	}

	@Override
	public void paintForeground(ChartGraphics<? extends L> graphics, M model, VisibleChartData chartData,
								XAxisConverter xAxisConverter,
								YAxisConverter yAxisConverter,
								ChartFormatter formatter, Point2D point) {
		// The foreground pass ignores the mouse point and draws exactly what the background pass
		// draws.
		paintBackground(graphics, model, chartData, xAxisConverter, yAxisConverter, formatter);
	}

	@Override
	public void fillYDataAccumulator(YDataAccumulator result, M hlocModel, VisibleChartData visibleData,
									 TimeAxisConverter timeAxisConverter, L laf) {
		// Only close values are drawn, so only they feed the y range.
		fillAccumulatorByKey(result, hlocModel.getCloseKey(), visibleData);
	}

	@Override
	public void paintBackground(ChartGraphics<? extends L> graphics, M model, VisibleChartData chartData,
								XAxisConverter xAxisConverter, YAxisConverter yAxisConverter,
								ChartFormatter formatter) {
		ReadOnlyList<ChartItem> visibleItems = chartData.getVisibleItems();
		// With no visible items nothing is drawn and no graphics copy is created.
		if (visibleItems.size() <= 0) {
			return;
		}

		// The copy carries the color and modifyGraphics changes so the caller's graphics stays
		// untouched; it is disposed at the end.
		Graphics2D g2 = (Graphics2D) graphics.getGraphics().create();
		L laf = graphics.getLookAndFeel();

		Color defaultColor = colorConverter.toColor(getDefaultColor(model), laf);
		defaultColor = createTransparentColor(defaultColor);
		g2.setColor(defaultColor);
		modifyGraphics(g2);

		/*The area starts at the item left of the first visible one (index -1) and the loop
		  runs one item past the last visible one, so the area reaches both edges.*/
		double lastX = PaintUtils.calculateItemXBounds(xAxisConverter, -1).getCenter();

		int height = graphics.getHeight();
		// The baseline is the graphics height, the bottom edge in pixels; the first path starts on
		// it at the center of item -1.
		ColoredArea coloredArea = new ColoredArea(defaultColor, lastX, height, dotRadiusProvider.apply(laf));

		for (int i = -1; i <= visibleItems.size(); i++) {
			ChartItem chartItem = visibleItems.get(i);
			double close = chartItem.getValue(model.getCloseKey());
			// A missing close ends the current shape, leaving a gap in the area.
			if (Double.isNaN(close)) {
				coloredArea.closeShape();
				continue;
			}

			C currentColor = getSegmentColor(chartItem, model);
			// A null segment color falls back to the translucent default.
			Color color = currentColor == null ? defaultColor : colorConverter.toColor(currentColor, laf);
			color = modifyColor(chartData, chartItem, color);

			double y = yAxisConverter.convertValueToCoordinate(close);
			double x = PaintUtils.calculateItemXBounds(xAxisConverter, i).getCenter();

			coloredArea.addPoint(color, x, y);
		}

		coloredArea.draw(g2);

		g2.dispose();
	}

	@NotNull
	protected abstract C getDefaultColor(M model);

	@Nullable
	protected abstract C getSegmentColor(ChartItem chartItem, M model);

	@NotNull
	private static Color createTransparentColor(Color color) {
		return new Color(color.getRed(), color.getGreen(), color.getBlue(), ALPHA_LEVEL);
	}

	@Override
	public boolean isMouseOver(Point2D point, M model, VisibleChartData visibleData, XAxisConverter xAxisConverter,
							   YAxisConverter yAxisConverter, ChartFormatter formatter, L laf) {
		double mouseX = point.getX();
		int index = (int) xAxisConverter.convertCoordinateToVisibleIndex(mouseX);
		int barCenter = (int) Math.round(PaintUtils.calculateBarCenter(xAxisConverter, index));
		// The cursor picks the segment on its side of the bar center: if the index is 0 with its
		// center at 10 and the cursor is at 15, then 10 <= 15, so the segment runs from index 0 to
		// index 1.
		boolean isRightFromBarCenter = barCenter <= mouseX;
		int leftIndex = isRightFromBarCenter ? index : index - 1;
		int rightIndex = isRightFromBarCenter ? index + 1 : index;

		ReadOnlyList<ChartItem> visibleItems = visibleData.getVisibleItems();
		ChartItem item = visibleItems.get(rightIndex);
		ChartItem previousItem = visibleItems.get(leftIndex);
		double price = item.getValue(model.getCloseKey());
		double previousPrice = previousItem.getValue(model.getCloseKey());
		// A gap at either end means no area is drawn there, so the cursor cannot be over it.
		if (Double.isNaN(price) || Double.isNaN(previousPrice)) {
			return false;
		}

		int leftX = (int) Math.round(PaintUtils.calculateBarCenter(xAxisConverter, leftIndex));
		int leftY = (int) Math.round(yAxisConverter.convertValueToCoordinate(previousPrice));
		int rightY = (int) Math.round(yAxisConverter.convertValueToCoordinate(price));
		int rightX = (int) Math.round(PaintUtils.calculateBarCenter(xAxisConverter, rightIndex));
		// The trapezoid drops from both close points to the y-axis pixel height, following the
		// filled area between two bar centers.
		int bottomY = yAxisConverter.getPixelHeight();

		Polygon areaSegment = new Polygon(
				new int[]{leftX, leftX, rightX, rightX},
				new int[]{bottomY, leftY, rightY, bottomY},
				4
		);
		return areaSegment.contains(point);
	}

	/**
	 * Class that unites some areas if them have same color:
	 * <blockquote>
	 * areas:{
	 * Polygon(p1,p2,p3,p4),
	 * Polygon(p5,p6,p7),
	 * Polygon(p8,p9,p10)
	 * <p>
	 * red,
	 * blue,
	 * red
	 * }
	 * <p>
	 * final areas:{
	 * Polygon(p1,p2,p3,p4,p8,p9,p10),
	 * Polygon(p5,p6,p7)
	 * }
	 * </blockquote>
	 * For each new Point firstly determines it color. If color is different than previous added,
	 * then previous area have to close and new area start to draw. At the end of drawing
	 * all areas paints to graphics from color-areas map.
	 */
	private static final class ColoredArea {

		/**
		 * Finished paths and lone-point dots grouped by fill color, so each color is set once when
		 * painting.
		 */
		private final Map<Color, List<GeneralPath>> colorToShape = new HashMap<>();
		private final Map<Color, List<Point2D>> colorToDots = new HashMap<>();
		private final double baseY;

		/**
		 * Last added point, used to drop the shape to the baseline when it closes and to start the
		 * next color's shape at the same spot.
		 */
		private double lastX;
		private double lastY;
		private Color lastColor;
		private boolean shapeStarted;
		private GeneralPath currentPath = new GeneralPath();
		private final int dotRadius;
		private final int dotDiameter;

		public ColoredArea(Color color, double firstX, double baseY, int dotRadius) {
			lastColor = color;

			this.baseY = baseY;
			lastX = firstX;
			lastY = baseY;
			// Starting on the baseline makes the first segment rise from the bottom edge.
			currentPath.moveTo(firstX, baseY);
			shapeStarted = true;

			this.dotRadius = dotRadius;
			dotDiameter = dotRadius * 2;
		}

		/**
		 * Add point to existing area segment. If new point's color different than last point's color,
		 * then last shape closes and starts new one.
		 *
		 * @param color new point color
		 * @param x     x-coordinate of point that adding to current shape
		 * @param y     y-coordinate of point that adding to current shape
		 */
		public void addPoint(Color color, double x, double y) {
			assert color != null;

			// On a color change in an open shape, the old shape is closed down to the baseline at
			// the last point and the new one starts with a vertical edge up to that point, so the
			// slope to the new point takes the new color: red at A then blue at B gives a red area
			// ending at A and a blue area from A to B.
			if (!lastColor.equals(color) && shapeStarted) {
				closeShape();

				currentPath.moveTo(lastX, baseY);
				currentPath.lineTo(lastX, lastY);
				shapeStarted = true;

				lastColor = color;
			}

			// After a gap the new shape begins on the baseline under the new point.
			if (!shapeStarted) {
				currentPath.moveTo(x, baseY);
				shapeStarted = true;
			}

			currentPath.lineTo(x, y);
			lastX = x;
			lastY = y;
		}

		public void closeShape() {
			if (!shapeStarted) {
				return;
			}

			List<GeneralPath> shapes = colorToShape.get(lastColor);
			List<Point2D> dots = colorToDots.get(lastColor);
			if (shapes == null) {
				shapes = new ArrayList<>(1);
				colorToShape.put(lastColor, shapes);
			}
			if (dots == null) {
				dots = new ArrayList<>(1);
				colorToDots.put(lastColor, dots);
			}

			// The top point is kept before the drop to the baseline, in case the shape turns out
			// to be a lone point.
			Point2D dot = currentPath.getCurrentPoint();
			currentPath.lineTo(lastX, baseY);
			currentPath.closePath();
			// A path with no width or height, such as a single valid close between two gaps that
			// goes from the baseline up to y and back, fills nothing, so its top point is recorded
			// as a dot to keep the value visible.
			if (currentPath.getBounds().isEmpty()) {
				dots.add(dot);
			}
			shapes.add(currentPath);

			// A fresh path is needed because the closed one is now held in the map.
			currentPath = new GeneralPath();
			shapeStarted = false;
		}

		public void draw(Graphics2D g) {
			if (shapeStarted) {
				closeShape();
			}

			g = (Graphics2D) g.create();
			paintShapes(g);
			if (dotRadius > 0) {
				paintDots(g);
			}
			g.dispose();
		}

		private void paintShapes(Graphics2D g) {
			paintItems(g, colorToShape, Graphics2D::fill);
		}

		private void paintDots(Graphics2D g) {
			paintItems(g, colorToDots, this::drawDot);
		}

		private static <I> void paintItems(Graphics2D g, Map<Color, List<I>> itemsMap,
										   BiConsumer<Graphics2D, I> itemPainting) {
			// Colors are painted in HashMap iteration order, not in data order.
			for (Map.Entry<Color, List<I>> entry : itemsMap.entrySet()) {
				g.setColor(entry.getKey());
				for (I item : entry.getValue()) {
					itemPainting.accept(g, item);
				}
			}
		}

		private void drawDot(Graphics2D g, Point2D point) {
			// The oval is centered on the truncated point coordinates.
			g.fillOval(
					(int) point.getX() - dotRadius,
					(int) point.getY() - dotRadius,
					dotDiameter,
					dotDiameter
			);
		}
	}
}
