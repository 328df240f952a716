/*
 * Static helpers for chart drawings. They convert between screen coordinates and chart time/value
 * points, extend segments into rays that reach the visible edges, compute angles and slopes, paint
 * key-point handles and line labels, and format label text. Conversions use the context's base X
 * axis model and a Y axis model. Outside the loaded bars, time is extrapolated from the average
 * bar step and the aggregation period. Label strings may carry price values wrapped by wrapValue;
 * paintStringWithValue finds them with PRICE_VALUE_PATTERN and paints them as prices.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.thinkscript.functions.DateTimeHelper;
import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.charttime.DefaultFakeTimeCalculator;
import com.fenvetro.toschart.control.subgraph.SubgraphController;
import com.fenvetro.toschart.core.ActiveDrawingManager;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.IYAxis;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.ValuePainter;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.core.xaxis.XAxisModel;
import com.fenvetro.toschart.drawings.labelbox.LabelBoxPosition;
import com.fenvetro.toschart.drawings.labelbox.LabelBoxShowing;
import com.fenvetro.toschart.drawings.labels.DrawingLabelFormat;
import com.fenvetro.toschart.drawings.labels.DrawingParameter;
import com.fenvetro.toschart.laf.FractionalPipsLafOwner;
import com.fenvetro.toschart.model.ChartNumberFormatHelper;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.model.Value;
import com.fenvetro.toschart.model.ValueUtil;
import com.fenvetro.toschart.utils.SnapUtils;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DrawingUtil {
	
	/**
	 * Matches a brace-delimited run with no ASCII letters, stopping at the first closing brace.
	 * For example "{1}{2}" gives two matches, while "{abc}" is left as plain text.
	 */
	private static final Pattern PRICE_VALUE_PATTERN = Pattern.compile("\\{[^a-zA-Z]*?\\}");
	
	/**
	 * Sentinel returned for undefined charting points. The same mutable instance is returned every
	 * time, so changing it changes what later callers receive.
	 */
	private static final Point2D.Double UNDEFINED_POINT = new Point2D.Double(-1, -1);
	
	/**
	 * Holds only static members, so it is never instantiated.
	 */
	private DrawingUtil() {
	}
	
	public static final LabelBoxPosition DEFAULT_LABELBOX_POSITION = LabelBoxPosition.LEFT;
	public static final LabelBoxPosition CREATION_LABELBOX_POSITION = LabelBoxPosition.START;
	/**
	 * START, the creation position, is not in this list, so it can be set when a drawing is
	 * created but is not offered here.
	 */
	public static final LabelBoxPosition[] LABELBOX_POSITIONS_FOR_MENU = new LabelBoxPosition[] {
		LabelBoxPosition.LEFT,
		LabelBoxPosition.RIGHT,
		LabelBoxPosition.MIDDLE
	};
	
	public static final LabelBoxShowing DEFAULT_LABELBOX_SHOWING = LabelBoxShowing.NEVER;
	public static final LabelBoxShowing CREATION_LABELBOX_SHOWING = LabelBoxShowing.ALWAYS;
	public static final LabelBoxShowing[] LABELBOX_SHOWINGS_FOR_MENU = new LabelBoxShowing[] {
		LabelBoxShowing.ALWAYS,
		LabelBoxShowing.ON_HOVER,
		LabelBoxShowing.NEVER
	};

	/**
	 * When passed to formatLabels, the array order becomes the output label order, and only keys
	 * present in the data map are emitted.
	 */
	public static final DrawingParameter[] LABEL_BOX_LINE_PARAMS = new DrawingParameter[] {
		DrawingParameter.DAYS,
		DrawingParameter.HOURS,
		DrawingParameter.MINUTES,
		DrawingParameter.BARS,
		DrawingParameter.PERCENT_CHANGE,
		DrawingParameter.CHANGE,
		DrawingParameter.ANGLE
	};

	public static final DrawingParameter[] STATUS_STRING_LINE_PARAMS = new DrawingParameter[] {
		DrawingParameter.CHANGE,
		DrawingParameter.PERCENT_CHANGE,
		DrawingParameter.PERCENT_CHANGE_PER_DAY,
		DrawingParameter.PERCENT_CHANGE_PER_YEAR,
		DrawingParameter.DAYS,
		DrawingParameter.HOURS,
		DrawingParameter.MINUTES,
		DrawingParameter.BARS,
		DrawingParameter.ANGLE
	};
	
	/**
	 * Returns one string per point in the same order. The time zone and daily-range flag are read
	 * once before the loop.
	 */
	static String[] getFormattedChartingPoints(ChartingPoint[] charting_points, ChartContext context) {
		String[] result = new String[charting_points.length];
		TimeZone time_zone = context.getTimeZone();
		boolean is_context_daily_ranged = context.isDailyRanged();
		
		for (int i = 0; i < result.length; i++) {
			result[i] = DateTimeHelper.formatDateTimeString(charting_points[i].getTime(), time_zone, is_context_daily_ranged);
		}
		return result;
	}
	
	public static ChartingPoint translatePoint(Indicator basedOn, ChartContext context, Point2D point) {
		YAxisModel yModel = basedOn.getYModel();
		return translatePoint(yModel, context, point);
	}
	
	/**
	 * X maps to an interpolated time through getTime, not snapped to a bar; Y maps directly
	 * through the axis model.
	 */
	public static ChartingPoint translatePoint(YAxisModel yModel, ChartContext context, Point2D point) {
		long time = DrawingUtil.getTime(context, point.getX());
		ChartingPoint res = new ChartingPoint();
		res.setTime(time);
		res.setValue(yModel.calcValueByCoord(point.getY()));
		return res;
	}
	
	/**
	 * Maps the stored start point back to pixels and snaps the end point (only if snapping
	 * applies), so the result is a pixel distance.
	 */
	static double calculateDistance(ChartContext context, Indicator basedOn, ChartingPoint beginPoint, Point endPoint) {
		Point2D startPoint = translatePoint2DBack(context, basedOn.getYModel(), beginPoint);
		Point2D snappedPoint = SnapUtils.snapDrawingPointIfNeeded(basedOn, context, endPoint);
    	return Point.distance(startPoint.getX(), startPoint.getY(), snappedPoint.getX(), snappedPoint.getY());
	}
	
	/**
	 * Inside the loaded bars, time is interpolated toward the neighbouring bar on whichever side
	 * of the bar's centre x falls. Outside them, it is extrapolated from the first or last bar in
	 * average steps.
	 */
	public static long getTime(ChartContext context, double x) {
		XAxisModel x_model = context.getBaseModel();
		int index = x_model.calcExpectedXindexByDoubleCoord(x);
		long time;
		if (index != XAxisModel.BEFORE_BEGIN && index != XAxisModel.AFTER_END) {
			time = x_model.getTime(index);
			double indexCoord = x_model.calculateDoubleXcoordByIndex(index);
			// The small tolerance makes a point exactly on the bar centre count as left-side (-1),
			// where the offset is about zero anyway.
			int dir = x - indexCoord > 5e-9 ? 1 : -1;
			long deltaPeriod = Math.abs(x_model.getTime(index) - x_model.getTime(index + dir));
			// Example: bars at times 1000 and 1060, this bar's coord 100, width 10, x = 105 gives
			// 1000 + 60*5/10 = 1030. The compound assignment truncates the double result to long.
			time += (deltaPeriod * (x - indexCoord)) / x_model.getWidth(dir < 0 ? index + dir : index);
		} else {
			double overrun;
			if (index == XAxisModel.BEFORE_BEGIN) {
				time = x_model.getTime(0);
				// Overrun is measured in average bar steps; it is negative before the first bar
				// and positive after the last.
				overrun = (x - x_model.calculateXcoordByIndex(0)) / x_model.getAverageStep();
			} else {
				time = x_model.getTime(context.getDataAmount() - 1);
				overrun = (x - x_model.calculateXcoordByIndex(context.getDataAmount() - 1)) / x_model.getAverageStep();
			}
			time += calculateOverrunTimeByIndex(context, overrun);
		}
		return time;
	}
	
	/**
	 * Integer variant: X is rounded and clamped by translateTimeBack, and Y comes from the integer
	 * axis mapping. A null context fails immediately with a message.
	 */
	public static Point translatePointBack(ChartContext context, IYAxis y_model, ChartingPoint point) {
		if (context == null) {
			throw new NullPointerException("context not set");
		}

		int res_x = translateTimeBack(context, point.getTime());
		int y = y_model.calcCoordByValue(point.getValue());
		
		return new Point(res_x, y);
	}
	
	public static Point2D translatePoint2DBack(ChartContext context, IYAxis y_model, ChartingPoint point) {
		if (context == null) {
			throw new NullPointerException("context not set");
		}
		// Returns before any axis lookup, because an undefined point has no meaningful time or
		// value.
		if (ChartingPoint.UNDEFINED_POINT.equals(point)) {
			return UNDEFINED_POINT;
		}
		
		double res_x = translateTimeBackDouble(context, point.getTime());
		double y = y_model.calcPreciseCoordByValue(point.getValue());
		
		return new Point2D.Double(res_x, y);
	}
	
	
	public static int translateTimeBack(ChartContext context, long time) {
		// Far-off times can map to coordinates beyond the int range, so the long result is clamped
		// instead of being cast directly.
		long result = Math.round(translateTimeBackDouble(context, time));
		if (result < Integer.MIN_VALUE) {
			return Integer.MIN_VALUE; // clamp to the int range
		} else if (result > Integer.MAX_VALUE) {
			return Integer.MAX_VALUE;
		}
		return (int) result;
	}
	
	/**
	 * An empty chart returns 0. Otherwise a time is mapped through the axis model when it lies
	 * within the loaded bars. It is extrapolated by bar counts when it lies outside them. It is
	 * pinned half a step past the last real bar when aggregation is not time-based and the time is
	 * at or after the last bar.
	 */
	public static double translateTimeBackDouble(ChartContext context, long time) {
		XAxisModel x_model = context.getBaseModel();
		int lastIndex = context.getDataAmount() - 1;
		if (lastIndex < 0) {
			return 0.0;
		}
		long lastTime = x_model.getTime(lastIndex);
		ChartAggregationPeriod period = context.takeAggregationPeriod();
		String symbolName = context.getSymbolName();
		long aggregationValue = period.getValue();
		double res_x;
		// Since && binds tighter than ||, this branch is taken for time-based aggregation, or for
		// any time before the last bar.
		if (aggregationValue != 0 && !context.isRangeAggregationEnabled() || lastTime > time) {
			// A time before the end of the last bar's period and not before the first bar is
			// handled by the axis model directly.
			if ((lastTime + aggregationValue) > time && x_model.getTime(0) <= time) {
				res_x = x_model.calculateDoubleXCoordByTime(time);
			} else {
				boolean tho = context.isTradingHoursOnly();
				double overrun = 0;
				double x;
				if (x_model.getTime(0) > time) {
					x = x_model.calculateDoubleXcoordByIndex(0);
					// Negated because the calculator is given the later time first; the result
					// counts bars back from the first bar.
					overrun = -DefaultFakeTimeCalculator.calculateIndexByOverrunTime(x_model.getTime(0), time, period, symbolName, tho);
				} else {
					// Extrapolation after the data starts one average step past the last bar,
					// which is where the bar after the last one begins.
					x = x_model.calculateDoubleXcoordByIndex(lastIndex) + x_model.getAverageStep();
					long start = lastTime + aggregationValue;
					// When the time equals the end of the last period, overrun stays 0 and x is
					// exactly one step past the last bar.
					if (start < time) {
						overrun = DefaultFakeTimeCalculator.calculateIndexByOverrunTime(time, start, period, symbolName, tho);
					}
				}
				// Example: average step 10, last bar at 500, calculator returning 3 gives 500 + 10
				// + 30 = 540.
				res_x = x + overrun * x_model.getAverageStep();
			}
		} else {
			res_x = x_model.calculateDoubleXcoordByIndex(context.getLastRealIndex()) + x_model.getAverageStep() / 2;
		}
		return res_x;
	}
	
	/**
	 * With time-based aggregation, an index of 2.5 over a period value of 60 gives 150, truncated
	 * to long. Otherwise the index itself is rounded and returned.
	 */
	private static long calculateOverrunTimeByIndex(ChartContext context, double index) {
		ChartAggregationPeriod agg_period = context.takeAggregationPeriod();
		long time;
		if (agg_period.getValue() != 0 && !context.isRangeAggregationEnabled()) {
			time = (long) (index * agg_period.getValue());
		} else {
			time = Utils.round(index);
		}
		
		return time;
	}
	
	public static Line2D calculateLineWithRay(
		@NotNull ChartContext context,
		@NotNull YAxisModel yaxis_model,
		@Nullable ChartingPoint ch_begin,
		@Nullable ChartingPoint ch_end,
		@NotNull Point2D begin,
		@NotNull Point2D end,
		boolean left_ray,
		boolean right_ray,
		int clip_width,
		int clip_height
	) {
		// Only the screen points are swapped so begin is leftmost; ch_begin and ch_end keep their
		// original order.
		if (begin.getX() > end.getX()) {
			Point2D tmp = begin;
			begin = end;
			end = tmp;
		}
		
		// The right ray reaches one average step past the clip width, so its end lies beyond the
		// visible edge.
		double clipWidth = clip_width + context.getBaseModel().getAverageStep();
		
		// A vertical segment has no slope, so ray directions come from the charting points' time
		// and value order rather than from pixels.
		if (begin.getX() == end.getX()) {
			if (ChartingPoint.isUndefined(ch_begin) || ChartingPoint.isUndefined(ch_end)) {
				return new Line2D.Double(begin, end);
			}
			Point2D base_begin = translatePoint2DBack(context, yaxis_model, ch_begin);
			Point2D base_end = translatePoint2DBack(context, yaxis_model, ch_end);
			// Screen points that do not match the charting points mapped back are returned
			// unextended, since direction cannot be inferred from them.
			if (	 base_begin.getX() != begin.getX() || base_end.getX() != end.getX()
				||	base_begin.getY() != begin.getY() || base_end.getY() != end.getY()) {
				return new Line2D.Double(begin, end);
			}
			
			// Equal values at the same x mean both ends share one pixel, so the rays run
			// horizontally. The earlier point decides which ray goes left.
			if (ch_begin.getValue() == ch_end.getValue()) {
				if (ch_begin.getTime() < ch_end.getTime()) {
					return new Line2D.Double(left_ray ? 0 : begin.getX(), begin.getY(), 
						right_ray ? clipWidth : begin.getX(), begin.getY());
				} else {
					return new Line2D.Double(right_ray ? 0 : begin.getX(), begin.getY(),
						left_ray ? clipWidth : begin.getX(), begin.getY());
				}
			}
			// When time and value rise together, the forward (right) ray points up the screen to y
			// = 0 and the left ray goes down to the clip height. Otherwise the directions are
			// swapped.
			if (ch_begin.getTime() < ch_end.getTime() && ch_begin.getValue() < ch_end.getValue()
				|| ch_begin.getTime() > ch_end.getTime() && ch_begin.getValue() > ch_end.getValue()) {
				return new Line2D.Double(begin.getX(), right_ray ? 0 : Math.min(begin.getY(), end.getY()),
						begin.getX(), left_ray ? clip_height : Math.max(begin.getY(), end.getY()));
			} else {
				return new Line2D.Double(begin.getX(), left_ray ? 0 : Math.min(begin.getY(), end.getY()), 
					begin.getX(), right_ray ? clip_height : Math.max(begin.getY(), end.getY()));
			}
		} else {
			
			// After the swap begin.x < end.x, so the left ray extends from begin and the right ray
			// from end. Example: (100,200) to (200,100) has slope -1, so the left end is (0,300)
			// and, with clipWidth 810, the right end is (810,-510).
			double koef = (end.getY() - begin.getY()) / (end.getX() - begin.getX());
			Point2D left = new Point2D.Double(begin.getX(), begin.getY());
			Point2D right = new Point2D.Double(end.getX(), end.getY());
			double x;
			double y;
			if (left_ray) {
				x = 0;
				if (begin.getX() < end.getX()) {
					y = koef * (x - begin.getX()) + begin.getY();
				} else if (begin.getX() > end.getX()) {
					y = koef * (x - end.getX()) + end.getY();
				} else {
					x = begin.getX();
					y = 0;
				}
				left.setLocation(x, y);
			}
			if (right_ray) {
				x = clipWidth;
				if (begin.getX() > end.getX()) {
					y = koef * (x - begin.getX()) + begin.getY();
				} else if (begin.getX() < end.getX()) {
					y = koef * (x - end.getX()) + end.getY();
				} else {
					x = begin.getX();
					y = clip_height;
				}
				right.setLocation(x, y);
			}
			return new Line2D.Double(left, right);
		}
	}
	
	/**
	 * Returns degrees in (-90, 90], positive when the line rises on screen, since screen Y grows
	 * downward. Example: dx = 10, up = 10 gives 45; dx = 10, down = 10 gives -45; a horizontal
	 * line gives 0.
	 */
	public static double calculateLineAngle(Point2D beginPoint, Point2D endPoint) {
		if (beginPoint.getX() > endPoint.getX()) {
			Point2D tempP = beginPoint;
			beginPoint = endPoint;
			endPoint = tempP;
		}
		double angle;
		if (endPoint.getX() == beginPoint.getX()) {
			angle = 90d * (beginPoint.getY() >= endPoint.getY() ? 1 : -1);//vertical line
		} else {
			angle = 90d - 180d * Math.atan2(endPoint.getX() - beginPoint.getX(), beginPoint.getY() - endPoint.getY()) / Math.PI;
		}
		if (angle > 180) {
			angle -= 360;
		}
		return angle;
	}
	
	/**
	 * The value is rounded to the symbol's tick size before formatting with the drawing's
	 * settings.
	 */
	static String getPriceLabel(double priceValue, Drawing drawing) {
		ChartContext context = drawing.getContext();
		return ChartNumberFormatHelper.formatValue(
				ChartNumberFormatHelper.roundByTickSize(priceValue, context.getSymbolName(), context),
				drawing);
	}
	
	/**
	 * Only the first line is considered; the result is its right end plus an 8-pixel margin, or 0
	 * for a null or empty array.
	 */
	static int getMaxX(Line2D... lines) {
		if (checkLinesArray(lines) && lines[0] != null) {
			return Utils.round(Math.max(lines[0].getX1(), lines[0].getX2()) + 8);
		}
		return 0;
	}
	
	/**
	 * Scans every line, starting from 0, so the result is at least 8. A non-null empty array also
	 * gives 8, and null entries count as 0.
	 */
	static int getMaxY(Line2D... lines) {
		if (lines != null) {
			double res = 0; 
			for (Line2D line : lines) {
				res = Utils.max((line != null ? Utils.max(line.getY1(), line.getY2()) : 0), res);
			}
			return Utils.round(res + 8);
		}
		return 0;
	}
	
	/**
	 * Only the first line is considered, with a 4-pixel margin to the left.
	 */
	static int getMinX(Line2D... lines) {
		if (checkLinesArray(lines) && lines[0] != null) {
			return Utils.round(Utils.min(lines[0].getX1(), lines[0].getX2()) - 4);
		}
		return 0;
	}
	
	/**
	 * Starts from the first line's minimum. A null entry contributes 0, which pulls the minimum to
	 * 0 or below before the 4-pixel margin is subtracted.
	 */
	static int getMinY(Line2D... lines) {
		if (checkLinesArray(lines)) {
			double res = lines[0] != null ? Math.min(lines[0].getY1(), lines[0].getY2()) : 0; 
			for (Line2D line : lines) {
				res = Utils.min((line != null ? Utils.min(line.getY1(), line.getY2()) : 0), res);
			}
			return Utils.round(res - 4);
		}
		return 0;
	}
	
	private static boolean checkLinesArray(Line2D... lines) {
		return lines != null && lines.length > 0;
	}
	
	static ActiveDrawingManager getDrawingManager(ChartContext context) {
		return context.getCommands().getChart().getDrawingManager();
	}
	
	public static Rectangle getKeyPointBounds(Point2D keyPoint) {
		return getKeyPointBounds(keyPoint.getX(), keyPoint.getY());
	}

	/**
	 * Rounds the 8x8 square outward to whole pixels and then grows it by 1 on each side. Example:
	 * (10.5, 20) gives (6,16,9,8), then (5,15,11,10).
	 */
	static Rectangle getKeyPointBounds(double x, double y) {
		Rectangle rectangle = getTrueKeyPointBounds(x, y).getBounds();
		rectangle.grow(1, 1);
		return rectangle;
	}

	static void fillRect(Graphics2D g, Rectangle2D rect) {
		g.fill(rect);
	}

	/**
	 * Fills an 8x8 square centred on the point with the current paint.
	 */
	public static void drawKeyPoint(Graphics2D g, double x, double y) {
		fillRect(g, getTrueKeyPointBounds(x, y));
	}

	private static Rectangle2D getTrueKeyPointBounds(double x, double y) {
		return new Rectangle2D.Double(x - 4, y - 4, 8, 8);
	}

	static void drawKeyPoint(Graphics2D g, Point2D keyPoint) {
		drawKeyPoint(g, keyPoint.getX(), keyPoint.getY());
	}
	
	/**
	 * Assumes a horizontal line, so y comes from the first endpoint. The left label starts at the
	 * line's left end, or at x = 8 if that end is off-screen left. The right label is
	 * right-aligned 8 px before the line end or the host's right edge.
	 */
	public static void drawHorizontalLineLabels(Graphics2D g2, ChartContext context, JComponent host, Line2D line, String leftLabel, String rightLabel) {
		double y = line.getY1();
		double x1 = Math.min(line.getX1(), line.getX2());
		double x2 = Math.max(line.getX1(), line.getX2());
		int clipWidth = host.getWidth();
		// Descent plus stroke width keeps the text above the line. The stroke must be a
		// BasicStroke, or the cast throws ClassCastException.
		double yMargin = g2.getFontMetrics().getDescent()
			+ ((BasicStroke) g2.getStroke()).getLineWidth();
		
		if (leftLabel != null) {
			double x = x1 <= 0 ? 8 : x1;
			if (rightLabel != null) {
				int rightStrWidth = g2.getFontMetrics().stringWidth(rightLabel);
				int leftStrWidth = g2.getFontMetrics().stringWidth(leftLabel);
				double maxTextSize = (leftStrWidth + rightStrWidth + 16);
				// Both labels need their widths plus 16 px. A line ending on screen that is too
				// short is lengthened. Example: x = 8 with widths 40 and 30 gives x2 = 94, so the
				// right label starts at 56 and leaves an 8 px gap. Labels that would overflow the
				// right edge shift the left label left instead.
				if (x2 < clipWidth && x + maxTextSize > x2) {
					x2 = x + maxTextSize;
				} else if (x + maxTextSize > clipWidth) {
					x = clipWidth - maxTextSize;
				}
			}
			paintStringWithValue(g2, context, leftLabel, Utils.round(x), Utils.round(y - yMargin));
		}
		if (rightLabel != null) {
			int strWidth = g2.getFontMetrics().stringWidth(rightLabel);
			double x = x2 <= clipWidth ? x2 - strWidth - 8 : clipWidth - strWidth - 8;
			paintStringWithValue(g2, context, rightLabel, Utils.round(x), Utils.round(y - yMargin));
		}
	}
	
	/**
	 * Works on a copy of the graphics, so antialiasing does not leak to the caller; the copy is
	 * disposed on both return paths. Example: "High {1.25} now" draws "High " as text, 1.25
	 * through the price painter, then " now", with x advanced by each piece's measured width.
	 */
	public static void paintStringWithValue(Graphics2D g, ChartContext context, String str, int x, int y) {
		g = (Graphics2D) g.create();
		GraphicsUtils.enableAntialiasing(g);
		Matcher matcher = PRICE_VALUE_PATTERN.matcher(str);
		if (!matcher.find()) {
			g.drawString(str, x, y);
			g.dispose();
			return;
		}
		int lastIndex = 0;
		int lastX = x;
		FractionalPipsLafOwner laf = context.getLookAndFeel();
		do {
			int start = matcher.start();
			if (start != lastIndex) {
				String usualString = str.substring(lastIndex, start);
				g.drawString(usualString, lastX, y);
				lastX += ValuePainter.getStringLength(g, g.getFont(), usualString);
			}
			String price = matcher.group(); //wrapped price string
			String unwrappedPrice = unwrapPrice(price);
			Value value = ValueUtil.createPriceValue(context, unwrappedPrice);
			// The price painter returns the width it used, which advances the x position for the
			// next piece.
			lastX += ValuePainter.paintPriceValue(g, value, lastX, y, laf);
			lastIndex = matcher.end();
		} while (matcher.find());
		if (lastIndex < str.length()) {
			g.drawString(str.substring(lastIndex, str.length()), lastX, y);
		}
		g.dispose();
	}
	
	/**
	 * Only wrapped values without ASCII letters are later recognised by PRICE_VALUE_PATTERN. Null
	 * is rejected explicitly.
	 */
	public static String wrapValue(String value) {
		if (value == null) {
			throw new NullPointerException();
		}
		return "{" + value + "}";
	}
	
	/**
	 * Strips the braces; a pattern match always has at least two characters, so the substring
	 * bounds are valid.
	 */
	private static String unwrapPrice(String wrappedPrice) {
		return wrappedPrice.substring(1, wrappedPrice.length() - 1);
	}
	
	/**
	 * Labels are rotated -90 degrees about their anchor so they read bottom-to-top beside the
	 * line. The upper label's anchor sits its width plus 16 px below the line's top, or below y =
	 * 0 when the top is off-screen.
	 */
	static void drawVerticalLineLabels(Graphics2D g2, JComponent host, Line2D line, String upperLabel, String lowerLabel) {
		g2 = (Graphics2D) g2.create();
		GraphicsUtils.enableAntialiasing(g2);
		double x = line.getX1();
		double y1 = Math.min(line.getY1(), line.getY2());
		double y2 = Math.max(line.getY1(), line.getY2());
		int clipHeight = host.getHeight();
		double yMargin = g2.getFontMetrics().getDescent()
			+ ((BasicStroke) g2.getStroke()).getLineWidth();
		AffineTransform oldTransform = g2.getTransform();
		if (upperLabel != null) {
			int strWidth = g2.getFontMetrics().stringWidth(upperLabel);
			double y = y1 < 0 ? strWidth + 16 : (y1 + strWidth + 16);
			if (lowerLabel != null) {
				int lowerStrWidth = g2.getFontMetrics().stringWidth(lowerLabel);
				// Same spacing rule as the horizontal case: a short on-screen line is lengthened
				// to fit the lower label, otherwise the upper label moves up to stay inside the
				// clip height.
				if (y2 < clipHeight && (y + lowerStrWidth + 8) > y2) {
					y2 = y + lowerStrWidth + 8;
				} else if (y + lowerStrWidth + 8 > clipHeight) {
					y = clipHeight - lowerStrWidth - 8;
				}
			}
			g2.transform(AffineTransform.getRotateInstance(-Math.toRadians(90), x, y));
			y -= yMargin;
			g2.drawString(upperLabel, Utils.round(x + 8), Utils.round(y));
		}
		if (lowerLabel != null) {
			double y = y2 <= clipHeight ? y2 : clipHeight;
			// The transform is reset before rotating about the lower anchor, so the upper label's
			// rotation is not applied twice.
			g2.setTransform(oldTransform);
			g2.transform(AffineTransform.getRotateInstance(-Math.toRadians(90), x, y));
			y -= yMargin;
			g2.drawString(lowerLabel, Utils.round(x + 8), Utils.round(y));
		}
		g2.dispose();
	}

	/**
	 * Keeps the second point's x and moves vertically by the horizontal distance toward the second
	 * point's y. Example: (0,0) and (30,-5) give (30,-30); equal y values give a flat point.
	 */
	static Point2D getSquareEndPoint(Point2D startPoint, Point2D secondPoint) {
		double sign = Math.signum(secondPoint.getY() - startPoint.getY());
		double sideLength = Math.abs(startPoint.getX() - secondPoint.getX());
		return new Point2D.Double(secondPoint.getX(), startPoint.getY() + sign * sideLength);
	}
	
	/**
	 * Compares subgraphs by identity and is false when no subgraph is under the mouse.
	 */
	public static boolean isInTheSameSubgraph(MouseEvent event, Drawing drawing) {
		SubgraphController subGraph = getSubGraph(event, drawing);
		return subGraph != null && drawing.getBasedOn().getSubgraph() == subGraph;
	}
	
	public static SubgraphController getSubGraph(MouseEvent event, Drawing drawing) {
		if (drawing == null) {
			return null;
		}
		return drawing.getContext().getCommands().getChart().getSubGraphUnderMouse(event);
	}
	
    /**
     * The context is checked first, before the other calls; the drawing itself must not be null.
     */
    public static boolean isValidDrawing(Drawing drawing) {
        return drawing.getContext() != null && drawing.isValid()
                && !drawing.getBasedOn().isClosed() && drawing.getBasedOn().getYModel() != null;
    }
	
    /**
     * True as soon as any point's time is earlier than the first loaded bar's time; no points
     * gives false.
     */
    static boolean atLeastOnePointBeforeTimePeriodStart(ChartContext context, ChartingPoint... points) {
        XAxisModel baseModel = context.getBaseModel();
		long lastBarEndTime = baseModel.getTime(0);
		for (ChartingPoint chartingPoint : points) {
			if (chartingPoint.getTime() < lastBarEndTime) {
				return true;
			}
		}
		return false;
    }
    
    /**
     * Equal x values produce an infinite or NaN slope under double division rather than an
     * exception.
     */
    public static double calculateSlope(Point2D left, Point2D right) {
    	return (right.getY() - left.getY()) / (right.getX() - left.getX());
    }
    
    /**
     * Labels follow allowedParameters order and skip parameters absent from data. A parameter
     * listed twice yields two labels.
     */
    public static String[] formatLabels(Map<DrawingParameter,String> data, DrawingLabelFormat format, DrawingParameter... allowedParameters) {
    	ArrayList<String> labels = new ArrayList<>(allowedParameters.length);
		for (DrawingParameter parameter : allowedParameters) {
			if (data.containsKey(parameter)) {
				String parametersData = data.get(parameter);
				String labelText = format.formatParameter(parameter, parametersData);
				labels.add(labelText);
			}
		}
		return labels.toArray(new String[labels.size()]);
	}
}
