/*
 * Draws a Gann fan: one trend line between two chart points plus one ray per ratio curve, each
 * starting at the earlier point and running to just past the right edge of the host. Line index 0
 * is always the trend line, and index i + 1 belongs to curves[i]; the tooltip and caption lookups
 * rely on this offset. Each curve's numerator scales the trend line's width and its denominator
 * scales its height, which sets that ray's slope. Alerts are built for the curve under the mouse
 * by projecting that ray to the later point's time.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.HtmlUtils;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.facade.alertdrawing.DrawingAlertCreationData;
import com.fenvetro.toschart.model.ChartNumberFormatHelper;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.model.Utils;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import javax.swing.JComponent;

public class GannFans extends FanBasedDrawing<RatioCurve> {
	private static final int TREND_LINE_COUNT = 1;
	/**
	 * Localized format with positional arguments: drawing type, name, start price and time, end
	 * price and time, then the ratio's numerator and denominator.
	 */
	private static final String TOOLTIP = LocalizerHook.getString_u("toschart.drawings.GannFans.Tooltip",
			"%1$s<br>Name: \"%2$s\"<br>Start: at %3$s on %4$s<br>End: at %5$s on %6$s<br>Ratio: %7$s : %8$s");

	public GannFans() {
		super();
	}

	public GannFans(String uuid) {
		super(uuid);
	}

	@Override
	public void init(ChartContext context) {
		super.init(context);
		setTooltip(TOOLTIP);
	}

	@Override
	public void copy(Drawing drawing) {
		super.copy(drawing);
		// Only the curve data needs a type check; the base class copy has already run for any
		// drawing.
		if (!(drawing instanceof GannFans)) {
			return;
		}
		GannFans gannFans = (GannFans)drawing;
		// Curves are copied rather than shared, so later edits to the source drawing do not change
		// this one.
		trendlineCurve = new Curve(gannFans.trendlineCurve);
		curves = gannFans.copyCurves();
	}

	@Override
	public void initDefaults() {
		GannFans def_v = (GannFans)context.getDefaultForDrawing(getClass());
		if (def_v == null) {
			return;
		}
		// Takes the curves as the default instance's getters return them; with no stored default,
		// the current curves stay.
		trendlineCurve = def_v.getTrendlineCurve();
		curves = def_v.getCurves();
	}

	@Override
	protected String createTooltip(int line_number) {
		String[] points = DrawingUtil.getFormattedChartingPoints(takeTooltipChartingPoints(), context);
		String symbolName = context.getSymbolName();
		String drawingName = DrawingStorage.getDrawingName(getClass());
		String begin = ChartNumberFormatHelper.formatPrice(this.begin.getValue(), symbolName, context);
		String end = ChartNumberFormatHelper.formatPrice(this.end.getValue(), symbolName, context);
		String tooltip;
		// Fan lines fill all eight format slots; the trend line uses a format without the ratio
		// fields.
		if (!isTrendLine(line_number)) {
			tooltip = String.format(TOOLTIP, drawingName, getName(),
					begin, points[0], end, points[1], getNumeratorCaption(line_number), getDenominatorCaption(line_number));
		} else {
			// tooltip for trend line, without ratio
			tooltip = String.format(getTrendlineTooltip(), drawingName, getName(),
					begin, points[0], end, points[1]);
		}
		return HtmlUtils.wrapHtml(tooltip);
	}

	private String getNumeratorCaption(int line_number) {
		return getCurves()[line_number - getTrendLineCount()].getFormattedNumerator();
	}

	private String getDenominatorCaption(int line_number) {
		return getCurves()[line_number - getTrendLineCount()].getFormattedDenominator();
	}

	@Override
	protected Rectangle getBounds() {
		// An undefined point means the drawing has no screen area yet, so null is returned.
		if (ChartingPoint.isUndefined(begin) || ChartingPoint.isUndefined(end)) {
			return null;
		}
		YAxisModel model = getBasedOn().getYModel();
		Point beginP = DrawingUtil.translatePointBack(context, model, begin);
		Point endP = DrawingUtil.translatePointBack(context, model, end);
		// The fan always opens to the right of its leftmost point. The box starts 4 px left of
		// that point at y 0, and a tenth of Integer.MAX_VALUE keeps x + width inside int range
		// while still covering any visible area.
		if (beginP.x <= endP.x) {
			return new Rectangle(
				Utils.round(beginP.x - 4.0), 0, Integer.MAX_VALUE / 10, Integer.MAX_VALUE / 10
			);
		} else {
			return new Rectangle(
				Utils.round(endP.x - 4.0), 0, Integer.MAX_VALUE / 10, Integer.MAX_VALUE / 10
			);
		}

	}

	@Override
	protected boolean isTrendLine(int line_number) {
		return line_number < TREND_LINE_COUNT;
	}

	@Override
	protected int getTrendLineCount() {
		return TREND_LINE_COUNT;
	}

	//returns slope of the curve's line
	@Override
	protected double getLineCoefficient(Point2D begin, Point2D end, RatioCurve curve) {
		// The curve point sits at numerator times the width and denominator times the height. For
		// a 100 by 50 span with ratio 1:2 it is (100, 100) from begin, which gives a slope of 1.
		double line_width = end.getX() - begin.getX();
		double line_height = end.getY() - begin.getY();
		Point2D point = new Point2D.Double(begin.getX() + line_width * curve.getNumerator(),
				begin.getY() + line_height * curve.getDenominator());
		return (begin.getY() - point.getY()) / (begin.getX() - point.getX());
	}

	@Override
	public Line2D[] calculateLines(Point2D begin, Point2D end, JComponent host, boolean isModificate) {
		// One slot for the trend line plus one per curve.
		Line2D[] res = new Line2D[curves.length + 1];
		// The trend line keeps the user's point order; the fan rays below always start from the
		// leftmost point.
		res[0] = new Line2D.Double(begin, end);
		Point2D internalBegin = begin;
		Point2D internalEnd = end;
		if (begin.getX() > end.getX()) {
			internalBegin = end;
			internalEnd = begin;
		}
		double line_height = internalEnd.getY() - internalBegin.getY();
		//fan lines are extended one average bar step past the right edge of the host
		double clipWidth = host.getWidth() + context.getBaseModel().getAverageStep();
		for (int i = 0; i < curves.length; i++) {
			if (internalBegin.getX() != internalEnd.getX()) {
				double line_width = internalEnd.getX() - internalBegin.getX();
				Point2D point = new Point2D.Double(internalBegin.getX() + line_width * curves[i].getNumerator(),
						internalBegin.getY() + line_height * curves[i].getDenominator());
				// Example: internalBegin (100, 200) and internalEnd (300, 100) with ratio 1:1 give
				// point (300, 100) and a slope of -0.5. With a 500 px host and a 10 px step,
				// clipWidth is 510 and y = -0.5 * 410 + 200 = -5.
				double line_koeff = (internalBegin.getY() - point.getY()) / (internalBegin.getX() - point.getX());
				double y = line_koeff * (clipWidth - internalBegin.getX()) + internalBegin.getY();
				res[i + 1] = new Line2D.Double(internalBegin.getX(), internalBegin.getY(), clipWidth, y);
			} else {
				// When both points share an x, no slope exists, so each ray is vertical at begin's
				// x. It runs downward when end is not above begin and to the top edge (y 0)
				// otherwise.
				res[i + 1] = new Line2D.Double(begin.getX(), begin.getY(), begin.getX(), end.getY() >= begin.getY()? clipWidth: 0);
			}
		}
		return res;
	}

	@Override
	protected void createPercentCaption(boolean selected, boolean selectEnds, Line2D[] lines, int pos, Graphics2D g2) {

	}

	@Override
	public RatioCurve[] copyCurves() {
		// Each curve is copied one by one, so the returned array shares no curve objects with this
		// drawing.
		int length = curves.length;
		RatioCurve[] result = new RatioCurve[length];
		for (int i = 0; i < length; i++) {
			result[i] = new RatioCurve(curves[i]);
		}
		return result;
	}

	@Override
	public boolean isAlertCreationAllowed() {
		// Equal times make the trend line vertical, and no alert is allowed then. A point before
		// the loaded time period also blocks alerts.
		if (begin.getTime() == end.getTime()) {
			return false;
		}
		if (DrawingUtil.atLeastOnePointBeforeTimePeriodStart(getContext(), begin, end)) {
			return false;
		}
		return getCurveUnderMouse() != null;
	}

	@Override
	public DrawingAlertCreationData getAlertData() {
		RatioCurve curveUnderMouse = getCurveUnderMouse();
		if (curveUnderMouse == null) {
			return null;
		}
		// The points are ordered by time, so the alert line always runs forward in time whichever
		// way the fan was drawn.
		boolean inverse = begin.getTime() > end.getTime();
		ChartingPoint actualBegin = inverse ? end : begin;
		ChartingPoint actualEnd = inverse ? begin : end;
		double priceDelta = actualEnd.getValue() - actualBegin.getValue();
		// The ray's price at the later time is begin + delta * denominator / numerator. Begin 100,
		// end 110 and ratio 1:2 give 105.
		ChartingPoint curveEnd =  new ChartingPoint(
				actualEnd.getTime(), actualBegin.getValue() + (priceDelta * curveUnderMouse.getDenominator() / curveUnderMouse.getNumerator()));
		return DrawingAlertDataCalculator.createAlertDataForInclined
				(getContext(), getName(), curveUnderMouse.getCurveName(), actualBegin, curveEnd);
	}
}
