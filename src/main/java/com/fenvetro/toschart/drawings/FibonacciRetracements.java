/*
 * Draws a Fibonacci retracement: a trend line between two chart points plus one horizontal line
 * per curve coefficient, placed at the end price plus the coefficient times (begin minus end).
 * calculateLines fills priceLevels as it builds the lines, and the caption, label and alert
 * methods later read that array by drawn-line index k, shifted by the one trend line. coeffStyle
 * and priceStyle decide which edge gets the coefficient or the price label, and leftRay and
 * rightRay stretch the level lines to the panel edges. copy and initDefaults carry these settings
 * from another instance or from the stored default drawing.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.toschart.facade.alertdrawing.DrawingAlertCreationData;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.model.Utils;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

/** Fibonacci Retracements */
public class FibonacciRetracements extends LinesGroupDrawing<FibonacciCurve> implements HorizontalRaysActionsExecutor {

	/**
	 * One price per curve, in curve order, rebuilt by each calculateLines call; drawn line k maps
	 * to priceLevels[k - 1].
	 */
	public double[] priceLevels;
	private PriceLevel.NameStyle coeffStyle = PriceLevel.NameStyle.AT_LEFT_EDGE;
	private PriceLevel.NameStyle priceStyle = PriceLevel.NameStyle.AT_RIGHT_EDGE;
	/**
	 * When set, calculateLines starts every level line at x 0; rightRay likewise ends them at the
	 * clip width.
	 */
	protected boolean leftRay;
	protected boolean rightRay = true; //TOS: by default it's true

	public FibonacciRetracements() {
		super();
	}

	public FibonacciRetracements(String uuid) {
		super(uuid);
	}

	public FibonacciRetracements(boolean rightRay) {
		super();
		this.rightRay = rightRay;
	}

	public FibonacciRetracements(String uuid, boolean rightRay) {
		super(uuid);
		this.rightRay = rightRay;
	}

	@Override
	public void copy(Drawing drawing) {
		super.copy(drawing);
		if (!(drawing instanceof FibonacciRetracements))
			return;
		FibonacciRetracements fibd = (FibonacciRetracements) drawing;
		this.coeffStyle = fibd.coeffStyle;
		this.priceStyle = fibd.priceStyle;
		this.leftRay = fibd.leftRay;
		this.rightRay = fibd.rightRay;
		// The trend line is copied through the Curve constructor and the curves through
		// copyCurves, instead of reusing the source's references.
		this.trendlineCurve = new Curve(fibd.trendlineCurve);
		this.curves = fibd.copyCurves();
	}

	@Override
	public FibonacciCurve[] copyCurves() {
		return copyCurves(curves);
	}

	@Override
	public void initDefaults() {
		super.initDefaults();
		// With no stored default drawing only the superclass defaults apply.
		FibonacciRetracements defDrawing = (FibonacciRetracements) context.getDefaultForDrawing(getClass());
		if (defDrawing == null)
			return;
		this.coeffStyle = defDrawing.coeffStyle;
		this.priceStyle = defDrawing.priceStyle;
		this.rightRay = defDrawing.rightRay;
		this.leftRay = defDrawing.leftRay;
	}

	@Override
	protected void createPercentCaption(boolean modification, boolean select_ends, Line2D[] lines, int k, Graphics2D g) {
		// No labels while the drawing is being modified or when both styles are DO_NOT_SHOW.
		if (!areStylesShown() || modification) {
			return;
		}
		Line2D l = lines[k];
		double minX = Math.min(l.getX1(), l.getX2());
		double maxX = Math.max(l.getX1(), l.getX2());
		int width = getIndicatorPanel().getWidth();
		// Skips a line lying wholly left of x 0 or wholly right of the panel width; a line
		// crossing either edge is still labelled.
		if ((minX <= 0 && maxX <= 0) || (minX > width && maxX > width)) {
			return;
		}

		String leftLabel = getStyleLabel(select_ends, k, PriceLevel.NameStyle.AT_LEFT_EDGE);
		String rightLabel = getStyleLabel(select_ends, k, PriceLevel.NameStyle.AT_RIGHT_EDGE);
		DrawingUtil.drawHorizontalLineLabels(g, context, getIndicatorPanel(), l, leftLabel, rightLabel);
	}

	protected boolean areStylesShown() {
		return coeffStyle != PriceLevel.NameStyle.DO_NOT_SHOW ||
				priceStyle != PriceLevel.NameStyle.DO_NOT_SHOW;
	}

	/**
	 * Builds the label for one edge: the coefficient caption if coeffStyle names that edge, the
	 * price if priceStyle does, "caption (price)" if both do, and null if neither. With the
	 * defaults the left edge gets the caption and the right edge the price.
	 */
	protected String getStyleLabel(boolean select_ends, int k, PriceLevel.NameStyle nameStylePosition) {
		String coefficientLabel;
		String priceLabel;
		String label = null;

		coefficientLabel = getLevelPercentCaption(k);
		int j = k - getTrendLineCount(); // Take to consideration Trend/Extend Trend lines
		priceLabel = getPriceLabel(getCurves()[j].getKoeff(), getPriceLevel(k), select_ends);
		if (isOnBaseSubgraph()) {
			priceLabel = DrawingUtil.wrapValue(priceLabel);
		}
		if (coeffStyle == nameStylePosition) {
			label = coefficientLabel;
		}
		if (priceStyle == nameStylePosition) {
			label = label != null ? label + " (" + priceLabel + ")" : priceLabel;
		}
		return label;
	}

	/**
	 * Finds the curve by identity; if it is not in curves the price stays 0, though coefficients 0
	 * and 1 still resolve to the end and begin values.
	 */
	private double getPriceLevelByCurve(FibonacciCurve fibonacciCurve) {
		double price = 0;
		for (int k = getTrendLineCount(); k < curves.length + getTrendLineCount(); k++) {
			if (fibonacciCurve == curves[k - getTrendLineCount()]) {
				price = getPriceLevel(k);
			}
		}
		return getPriceValue(fibonacciCurve.getKoeff(), price, false);
	}

	protected double getPriceLevel(int k) {
		return priceLevels[k - getTrendLineCount()];
	}

	protected String getPriceLabel(double koeff, double level, boolean isCursor) {
		double priceValue = getPriceValue(koeff, level, isCursor);
		String su = isOnBaseSubgraph() ? "$" : "";
		return su + DrawingUtil.getPriceLabel(priceValue, this);
	}

	/**
	 * Unless dragging, coefficient 0 gives the exact end value and 1 the exact begin value.
	 * Otherwise the level from calculateLines is used, which while dragging comes from the
	 * translated screen points.
	 */
	protected double getPriceValue(double koeff, double level, boolean isCursorDragging) {
		double priceValue;
		if (!isCursorDragging && koeff == 0 && !ChartingPoint.isUndefined(end)) {
			priceValue = end.getValue();
		} else if (!isCursorDragging && koeff == 1) {
			priceValue = begin.getValue();
		} else {
			priceValue = level;
		}
		return priceValue;
	}

	@Override
	protected Line2D[] calculateLines(Point2D beginP, Point2D endP, JComponent gr, boolean mod) {
		// res[0] is the trend line, followed by one horizontal line per curve.
		Line2D[] res = new Line2D[getCurves().length + getTrendLineCount()];
		res[0] = new Line2D.Double(beginP.getX(), beginP.getY(), endP.getX(), endP.getY());

		priceLevels = new double[curves.length];
		double priceHigh;
		ChartingPoint chpBegin;
		ChartingPoint chpEnd;
		// While modifying, prices come from translating the screen points back to chart values;
		// otherwise the stored begin and end are used.
		if (mod) {
			chpBegin = DrawingUtil.translatePoint(getBasedOn(), context, beginP);
			chpEnd = DrawingUtil.translatePoint(getBasedOn(), context, endP);
		} else {
			chpBegin = begin;
			chpEnd = end;
		}
		// Example: begin 110, end 100 gives priceHigh 10, so coefficient 0.618 gives 106.18, 0
		// gives 100 and 1 gives 110.
		priceHigh = chpBegin.getValue() - chpEnd.getValue();
		double tmpBeginX = Math.min(beginP.getX(), endP.getX());
		double tmpEndX = Math.max(beginP.getX(), endP.getX());
		// The clip width reaches one average bar step past the component width.
		int clipWidth = gr.getWidth() + (int) context.getBaseModel().getAverageStep();
		for (int i = 0; i < getCurves().length; i++) {
			priceLevels[i] = chpEnd.getValue() + priceHigh * getCurves()[i].getKoeff();
			Point2D p = DrawingUtil.translatePoint2DBack(context,
					getBasedOn().getYModel(), new ChartingPoint(chpEnd.getTime(), priceLevels[i]));
			// A line starts at 0 if leftRay is on or the leftmost point is off-screen, and ends at
			// clipWidth if rightRay is on or the rightmost point passes it.
			double x1 = leftRay || tmpBeginX < 0 ? 0 : tmpBeginX;
			double x2 = rightRay || tmpEndX > clipWidth ? clipWidth : tmpEndX;
			double y1 = p.getY();
			double y2 = p.getY();
			res[i + getTrendLineCount()] = new Line2D.Double(x1, y1, x2, y2);
		}
		return res;
	}

	@Override
	protected Direction getLinesDirection(Line2D line2D) {
		// Screen y grows downward, so a rising y counts as top-down; horizontal level lines have
		// zero difference and report BOTTOM_UP.
		return line2D.getY2() - line2D.getY1() > 0 ? Direction.TOP_DOWN : Direction.BOTTOM_UP;
	}

	@Override
	protected Rectangle getBounds() {
		final Line2D[] lines = getCurveCache();
		// No bounds until both anchors are defined and the line cache is non-empty.
		if (ChartingPoint.isUndefined(begin) || ChartingPoint.isUndefined(end) || lines.length == 0) {
			return null;
		}
		int boundsMinX = getMinX(lines);
		int boundsMinY = getMinY(lines);
		int boundsMaxX = getMaxX(lines);
		int boundsMaxY = getMaxY(lines);
		return new Rectangle(boundsMinX, boundsMinY, Math.abs(boundsMinX - boundsMaxX), Math.abs(boundsMinY - boundsMaxY));
	}

	/**
	 * Every level line shares the same x1 and x2 from calculateLines, so the trend line and the
	 * first level line fix the x range, padded by 8 pixels.
	 */
	protected int getMinX(Line2D... lines) {
		double minX = Utils.min(lines[0].getX1(), lines[0].getX2());
		if(lines.length > getTrendLineCount()) {
			minX = Utils.min(Utils.min(lines[getTrendLineCount()].getX1(), lines[getTrendLineCount()].getX2()), minX);
		}
		return Utils.round(minX - 8);
	}

	/**
	 * The y range checks the trend line against the first and last level lines only, padded by 8
	 * pixels.
	 */
	protected int getMinY(Line2D... lines) {
		double minY = Utils.min(lines[0].getY1(), lines[0].getY2());
		minY = Utils.min(findUpmostY(lines), minY);
		return Utils.round(minY - 8);
	}

	protected int getMaxX(Line2D... lines) {
		double maxX = Utils.max(lines[0].getX1(), lines[0].getX2());
		if(lines.length > getTrendLineCount()){
			maxX = Utils.max(Utils.max(lines[getTrendLineCount()].getX1(), lines[getTrendLineCount()].getX2()), maxX);
		}
		return Utils.round(maxX + 8);
	}

	protected int getMaxY(Line2D... lines) {
		double maxY = Utils.max(lines[0].getY1(), lines[0].getY2());
		maxY = Utils.max(findDownmostY(lines), maxY);
		return Utils.round(maxY + 8);
	}

	protected double findUpmostY(Line2D... lines) {
		// With no level line the result stays NaN.
		double minY = Double.NaN;
		if (lines.length > getTrendLineCount()) {
			minY = Utils.min(Utils.min(lines[getTrendLineCount()].getY1(), lines[getTrendLineCount()].getY2()), minY);
			minY = Utils.min(Utils.min(lines[lines.length - 1].getY1(), lines[lines.length - 1].getY2()), minY);
		}
		return minY;
	}

	protected double findDownmostY(Line2D... lines) {
		double maxY = Double.NaN;
		if (lines.length > getTrendLineCount()) {
			maxY = Utils.max(Utils.max(lines[getTrendLineCount()].getY1(), lines[getTrendLineCount()].getY2()), maxY);
			maxY = Utils.max(Utils.max(lines[lines.length - 1].getY1(), lines[lines.length - 1].getY2()), maxY);
		}
		return maxY;
	}

	@Override
	protected String getFullLevelCaption(int k) {
		FibonacciCurve fibonacciCurve = getCurves()[k - getTrendLineCount()];
		double koeff = fibonacciCurve.getKoeff();
		// The curve name is followed directly by the raw price. Dragging mode is passed, so the
		// computed level is shown even for coefficients 0 and 1.
		return fibonacciCurve.getCurveName() + getPriceValue(koeff, getPriceLevel(k), true);
	}

	@Override
	protected boolean isTrendLine(int k) {
		// The single trend line always sits at index 0, matching the count of 1 below.
		return k == 0;
	}

	@Override
	protected int getTrendLineCount() {
		return 1;
	}

	@Deprecated
	public void setHidePrice(boolean hidePrice) {
	}

	@CanBeDefault
	@ParameterMode(order = 6)
	public PriceLevel.NameStyle getCoeffStyle() {
		return coeffStyle;
	}

	@ParameterMode(getTitleKey = "Show coefficients:")
	public void setCoeffStyle(PriceLevel.NameStyle style) {
		this.coeffStyle = style;
	}

	@Deprecated
	public PriceLevel.NameStyle getStyle() {
		return coeffStyle;
	}

	@Deprecated
	@ParameterMode(isHide = true)
	public void setStyle(PriceLevel.NameStyle style) {
		// Legacy setter that applies one style to both the coefficient and the price labels.
		this.coeffStyle = style;
		this.priceStyle = style;
	}

	@CanBeDefault
	@ParameterMode(order = 7)
	public PriceLevel.NameStyle getPriceStyle() {
		return priceStyle;
	}

	@ParameterMode(getTitleKey = "Show price:")
	public void setPriceStyle(PriceLevel.NameStyle priceStyle) {
		this.priceStyle = priceStyle;
	}

	@Override
	@CanBeDefault
	@ParameterMode(order = 4, keyTrue = "On", keyFalse = "Off")
	public boolean isLeftRay() {
		return leftRay;
	}

	@Override
	@ParameterMode(getTitleKey = "Left extension:")
	public void setLeftRay(boolean prolongationLeft) {
		leftRay = prolongationLeft;
	}

	@Override
	@CanBeDefault
	@ParameterMode(order = 5, keyTrue = "On", keyFalse = "Off")
	public boolean isRightRay() {
		return rightRay;
	}

	@Override
	@ParameterMode(getTitleKey = "Right extension:")
	public void setRightRay(boolean prolongationRight) {
		rightRay = prolongationRight;
	}

	@Override
	public void afterRayChanged() {
		// A ray toggle is handled like a finished user modification.
		afterFinishModification();
	}

	@Override
	public boolean isAlertCreationAllowed() {
		// Alerts are offered only while a level curve is under the mouse.
		return getCurveUnderMouse() != null;
	}

	@Override
	public DrawingAlertCreationData getAlertData() {
		FibonacciCurve curve = getCurveUnderMouse();
		if (curve == null) {
			return null;
		}
		// The alert uses the curve's level price, or the exact end or begin value for coefficient
		// 0 or 1.
		double price = getPriceLevelByCurve(curve);
		return DrawingAlertDataCalculator.createAlertDataForHorizontal(getContext(), getName(), curve.getCurveName(), price);
	}
}
