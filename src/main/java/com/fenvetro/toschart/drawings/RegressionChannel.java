/*
 * A regression channel drawing: it takes the base regression line from the superclass and adds one
 * parallel line per Fibonacci curve, each shifted by the channel deviation times that curve's
 * coefficient. calculateLine recomputes the deviation for the chosen Deviation mode, and the lines
 * are then shifted in pixel space. Mouse hit testing stores which line is under the cursor in
 * selectedLineIndex, and createTooltipForSelectedLine, isAlertCreationAllowed and getAlertData all
 * read that index. saveState and restoreState snapshot the deviation values alongside the
 * superclass state, and calculateLabels fills labelsData, which the label box and status string
 * formatters read.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.HtmlUtils;
import com.fenvetro.toschart.PaintingUtils;
import com.fenvetro.toschart.core.ActiveDrawingManager;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.drawings.labelbox.LabelBoxOrientation;
import com.fenvetro.toschart.drawings.labelbox.LabelBoxPosition;
import com.fenvetro.toschart.drawings.labelbox.LinearDrawingLabelBoxHelper;
import com.fenvetro.toschart.drawings.labels.DrawingLabelFormat;
import com.fenvetro.toschart.drawings.labels.DrawingParameter;
import com.fenvetro.toschart.drawings.labels.RegressionChannelLabelCalculator;
import com.fenvetro.toschart.facade.alertdrawing.DrawingAlertCreationData;
import com.fenvetro.toschart.model.ChartingPoint;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Line index 0 is always the base regression line, and index i above 0 is drawn from getCurves()[i
 * - 1]; painting, tooltips and alerts all depend on this mapping.
 */
public class RegressionChannel extends RegressionLine {
	
	private static final DrawingParameter[] LABEL_BOX_PARAMS = new DrawingParameter[] {
			DrawingParameter.DAYS, DrawingParameter.HOURS, DrawingParameter.MINUTES, DrawingParameter.BARS,
			DrawingParameter.PERCENT_CHANGE, DrawingParameter.CHANGE, DrawingParameter.ANGLE,
			DrawingParameter.DEVIATION, DrawingParameter.PERCENT_DEVIATION };
	private static final DrawingParameter[] STATUS_STRING_PARAMS = new DrawingParameter[] { DrawingParameter.CHANGE,
			DrawingParameter.PERCENT_CHANGE, DrawingParameter.PERCENT_CHANGE_PER_DAY,
			DrawingParameter.PERCENT_CHANGE_PER_YEAR, DrawingParameter.DAYS, DrawingParameter.HOURS,
			DrawingParameter.MINUTES, DrawingParameter.BARS, DrawingParameter.ANGLE, DrawingParameter.DEVIATION,
			DrawingParameter.PERCENT_DEVIATION };
	/**
	 * Sentinel for "no line hovered"; getAlertData also uses it as a switch case label.
	 */
	private static final int NONE_SELECTED = -1;
	private static final String REDRAW_AS_CHANNEL = LocalizerHook.getString_u(
			"toschart.drawings.RegressionChannel.RedrawAsChannel", "Redraw as Channel");
	private static final String BASE_LINE_CURVE_NAME = LocalizerHook.getString_u(
			"toschart.drawings.RegressionChannel.BaseLineCurveName", "Base Line");
	private static final String LEVEL_TOOLTIP = LocalizerHook.getString_u(
			"toschart.drawings.RegressionChannel.LevelTooltip", 
			"%1$s<br>Mode: %2$s<br>Deviation: %3$s<br>Level: %4$f");
	private static final String TOOLTIP = LocalizerHook.getString_u(
			"toschart.drawings.RegressionChannel.Tooltip",
			"%1$s<br>Mode: %2$s<br>Deviation: %3$s");          

	/**
	 * Price offset for a coefficient of 1. The value -1 marks SEGMENT_HIGH_LOW mode, where maxHigh
	 * and maxLow give separate upper and lower offsets instead.
	 */
	private double deviation;
	/**
	 * The prev* fields hold the snapshot taken by saveState, which restoreState writes back.
	 */
	private double prevDeviation;
    private Deviation deviationMode;
	private FibonacciCurve[] curves; // Fibonacci curves
	private double maxHigh;
	private double maxLow;
	private double prevMaxHigh;
	private double prevMaxLow;
	/**
	 * Set by isMouseOverDrawing on a hit and cleared by isMouseOver before each test, so a stale
	 * hover never drives a tooltip or alert.
	 */
	private int selectedLineIndex = NONE_SELECTED;
	/**
	 * Stays empty until calculateLabels runs; the label formatters then work on an empty map.
	 */
	private Map<DrawingParameter, String> labelsData = Collections.emptyMap();

	public RegressionChannel() {
	}

	public RegressionChannel(String uuid) {
		super(uuid);
	}

	@Override
	public void initDefaults() {
		super.initDefaults();

		RegressionChannel defaultDrawing = (RegressionChannel)context.getDefaultForDrawing(this.getClass());
		// With no registered default, curves and deviationMode are left as they are.
		if (defaultDrawing == null) {
			return;
		}

		// The default drawing's curves are copied via copyCurves, as copy() does.
		curves = copyCurves(defaultDrawing.getCurves());
		deviationMode = defaultDrawing.getDeviationMode();
	}

	@Override
	public void copy(Drawing drawing) {

		// A drawing of any other type is ignored entirely, including the superclass fields.
		if (!(drawing instanceof RegressionChannel)) {
			return;
		}
		RegressionChannel channel = (RegressionChannel)drawing;

		super.copy(drawing);

		curves = copyCurves(channel.getCurves());
		maxHigh = channel.maxHigh;
		maxLow = channel.maxLow;
		deviationMode = channel.getDeviationMode();
		deviation = channel.deviation;
		// The copy starts with no line selected, whatever the source had.
		selectedLineIndex = NONE_SELECTED;

	}

	@Override
	protected void restoreState() {
		super.restoreState();

		maxHigh = prevMaxHigh;
		maxLow = prevMaxLow;
		deviation = prevDeviation;

	}

	@Override
	protected void saveState() {
		super.saveState();

		prevMaxHigh = maxHigh;
		prevMaxLow = maxLow;
		prevDeviation = deviation;

	}
	
	@Override
	protected Line2D[] calculateLine() {
    	ArrayList<Line2D> lines = new ArrayList<Line2D>();
		// The deviation is recomputed only when the period is non-zero and the change flag is set;
		// otherwise the last deviation, maxHigh and maxLow are reused.
		final boolean change = isChange;
		Line2D baseLine = super.calculateLine()[0];
		if (getPeriod() != 0 && change) {
			recalculateDeviation();
		}
		// The two ends are ordered by bar index. Each end's pixel offset is then measured at that
		// end's own price, so the offsets can differ when the y axis is not linear.
		boolean needSwap = getStartIndex() > getFinishIndex() ? true : false;
		ChartingPoint start = needSwap ? getFinishPoint() : getStartPoint();
		ChartingPoint finish = needSwap ? getStartPoint() : getFinishPoint(); 
        // The base line goes in first so that list index i maps to curve i - 1.
        lines.add(baseLine);
		for (FibonacciCurve fibonacci_curve : getCurves()) {
			final double coeff = fibonacci_curve.getKoeff();
			final double deviationCoordStart = getAbsoluteDeviation(coeff, start);
			final double deviationCoordEnd = getAbsoluteDeviation(coeff, finish);   
			// getAbsoluteDeviation is positive when the price offset is drawn upward on screen, so
			// subtracting it from y raises the line for positive coefficients.
			lines.add(new Line2D.Double(baseLine.getX1(), baseLine.getY1() - deviationCoordStart, 
						baseLine.getX2(), baseLine.getY2() - deviationCoordEnd));
		}
        return lines.toArray(new Line2D[lines.size()]);
    }

	/**
	 * Picks the deviation by mode. A mode whose period is too short falls through to deviation 0;
	 * for example, STANDART_DEVIATION with a period of 1 fails its own test, matches no other
	 * branch and ends at 0. When the drawing is not based on a symbol, MAX_DEVIATION_HL and
	 * SEGMENT_HIGH_LOW are permanently switched to MAX_DEVIATION through setDeviationMode.
	 */
	private void recalculateDeviation() {
        regressionParameters.recalculateDeviation();
        final double period = Math.abs(getPeriod());
		// The absolute period is used, so a negative period counts by its size.
		if (deviationMode == Deviation.STANDART_DEVIATION && period > 1) {
			deviation = regressionParameters.getStDeviation();
		} else if (deviationMode == Deviation.STANDARD_ERROR && period > 2) {
			deviation = regressionParameters.getStErrDeviation();
		} else if (deviationMode == Deviation.EQUIDISTRIBUTED_DEVIATION && period > 1) {
			regressionParameters.recalculateMaxAndEqDeviation();
			deviation = regressionParameters.getStEqDeviation();  
		} else if (deviationMode == Deviation.MAX_DEVIATION ||
				(!isBaseOnSymbol() && (deviationMode == Deviation.MAX_DEVIATION_HL ||
											deviationMode == Deviation.SEGMENT_HIGH_LOW))) {
			regressionParameters.recalculateMaxAndEqDeviation();
			setDeviationMode(RegressionChannel.Deviation.MAX_DEVIATION);
			deviation = regressionParameters.getMaxDeviation();
		} else if (deviationMode == Deviation.MAX_DEVIATION_HL) {
			regressionParameters.recalculateMaxAndEqDeviation();
			deviation = regressionParameters.getMaxHighLowdeviation();
		} else if (deviationMode == Deviation.SEGMENT_HIGH_LOW) {
			// The -1 tells getPriceDeviation to use maxHigh or maxLow instead.
			deviation = -1;
			regressionParameters.recalculateHighLowDeviation();
			maxHigh = regressionParameters.getMaxHighPointDeviation();
			maxLow = regressionParameters.getMaxLowPointDeviation();
		} else {
			deviation = 0; 
		}
    }

	private double getPriceDeviation(double coeff) {
		// In segment mode a positive coefficient scales maxHigh and any other coefficient scales
		// maxLow. For example, with maxHigh 2.5 and coeff 0.5 the result is 1.25, and coeff 0
		// always gives 0.
		double actualDeviation = (deviation != -1) ? deviation : ((coeff > 0) ? maxHigh : maxLow);
		return actualDeviation * coeff;
	}
	
	private double getAbsoluteDeviation(double coeff, ChartingPoint relativeToPoint) {
		double priceDeviation = getPriceDeviation(coeff);
		// A missing point is measured from price 0.
		double value = relativeToPoint != null ? relativeToPoint.getValue() : 0;
		// Time is irrelevant here because only the y coordinates of the two translated points are
		// compared.
		ChartingPoint cP1 = new ChartingPoint(0, value);
		ChartingPoint cP2 = new ChartingPoint(cP1.getTime(), cP1.getValue() + priceDeviation);     
		return DrawingUtil.translatePoint2DBack(
				 context, getBasedOn().getYModel(), cP1).getY()
				- DrawingUtil.translatePoint2DBack(context, getBasedOn().getYModel(), cP2).getY();
	}
	
	@Override
	protected final String createTooltip(final int i) {
		String[] formatted_points = DrawingUtil.getFormattedChartingPoints(
				new ChartingPoint[] {getStartPoint(), getFinishPoint()}, context);
        String regressionTooltip = getRegressionTooltip(formatted_points);
        String modeName = getDeviationMode().getName();
        // This is the raw deviation field, so -1 still flags segment mode. In that mode the base
        // line shows both high and low labels, and a curve line shows high or low by its
        // coefficient's sign.
        double priceDeviation = getPriceDeviation();
        // Any index of 0 or less, including NONE_SELECTED, produces the base tooltip without a
        // level.
        double coeff = i > 0 ? getCurves()[i - 1].getKoeff() : 0;
        
		String deviation;
        if (priceDeviation == -1) {
        	String highLabel = DrawingUtil.getPriceLabel(maxHigh, this);
        	String lowLabel = DrawingUtil.getPriceLabel(maxLow, this);
        	if (i == 0) {
        		deviation = highLabel + " / " + lowLabel;
        	} else {
        		deviation = coeff > 0 ? highLabel : lowLabel;
        	}
        } else {
        	deviation = DrawingUtil.getPriceLabel(priceDeviation, this);
        }
        String tooltip = i > 0 ? String.format(LEVEL_TOOLTIP, regressionTooltip, modeName, deviation, coeff)
                : String.format(TOOLTIP, regressionTooltip, modeName, deviation);
        
		return HtmlUtils.wrapHtml(tooltip);
	}
	
	@Override
	public boolean isMouseOver(Point point, YAxisModel yModel, JComponent host) {
		// isMouseOverDrawing sets the index again on a hit.
		selectedLineIndex = NONE_SELECTED;
		return super.isMouseOver(point, yModel, host);
	}
	
	@Override
	protected String createTooltipForSelectedLine() {
		return createTooltip(selectedLineIndex);
	}
	
	@Override
	protected boolean isMouseOverDrawing(Point point, YAxisModel yModel) {
        // Lines are tested in cache order, and the first one within 4 pixels plus the base curve's
        // width is selected. The key-point check is repeated for every line, so a cursor on either
        // endpoint selects index 0 whenever the cache is non-empty.
        for (int i = 0; i < takeLineCache().length; i++) {
        	Line2D l = takeLineCache()[i];
    		Rectangle beginRect = DrawingUtil.getKeyPointBounds(
    				DrawingUtil.translatePoint2DBack(context, yModel, getStartPoint()));
    		Rectangle endRect = DrawingUtil.getKeyPointBounds(
    				DrawingUtil.translatePoint2DBack(context, yModel, getFinishPoint()));
    		boolean mouseOverKeyPoints = beginRect.contains(point) || endRect.contains(point);
			if (mouseOverKeyPoints || l.ptSegDist(point) < 4.0 + curve.getWidth()) {
        		selectedLineIndex = i;
        		return true;
        	}
        }
        return false;
    }
	
	@Override
	protected void calculateLabels() {
		RegressionChannelLabelCalculator labelCalculator = RegressionChannelLabelCalculator.INSTANCE;
		YAxisModel yModel = getBasedOn().getYModel();
		// Segment mode passes begin before end together with both extremes, while the other modes
		// pass end before begin with the single deviation.
		if (deviationMode == Deviation.SEGMENT_HIGH_LOW) {
			labelsData = labelCalculator.calculate(context, yModel, getCurrentBeginPoint(), getCurrentEndPoint(), maxHigh, maxLow);
		} else {
			labelsData = labelCalculator.calculate(context, yModel, getCurrentEndPoint(), getCurrentBeginPoint(), deviation);
		}
	}

	@Override
	protected final void paintLine(Line2D[] lines, Graphics2D g2, boolean select_ends, boolean highlighted) {

		// Painting on a copy keeps antialiasing, color and stroke changes from leaking to the
		// caller; the copy is disposed at the end.
		g2 = (Graphics2D)g2.create();
		GraphicsUtils.enableAntialiasing(g2);
		g2.setColor(takeController().isPassiveMode() ? getCurve().getColor(context) :
			context.getLookAndFeel().getDrawingsLookAndFeel().getModificationColor());
		g2.setStroke(getCurve().getStroke(highlighted));

		for (int i = 0; i < lines.length; i++) {
			final Line2D line = lines[i];
			if (i == 0) {
				g2.setColor(takeController().isPassiveMode() ? getCurve().getColor(context) : context.getLookAndFeel()
						.getDrawingsLookAndFeel().getModificationColor());
				g2.setStroke(getCurve().getStroke(highlighted));
				PaintingUtils.fastDrawLine(g2, line.getX1(), line.getY1(), line.getX2(), line.getY2());
			} else if (getCurves().length > 0 && !getCurves()[i - 1].isHidden()) {
				g2.setColor(takeController().isPassiveMode() ? getCurves()[i - 1].getColor(context) : context.getLookAndFeel()
						.getDrawingsLookAndFeel().getModificationColor());
				g2.setStroke(getCurves()[i - 1].getStroke(highlighted));
				PaintingUtils.fastDrawLine(g2, line.getX1(), line.getY1(), line.getX2(), line.getY2());
			}
		}
		
		paintActivePoint(g2, select_ends);

		g2.dispose();
	}
	
	@CanBeDefault
	public final FibonacciCurve[] getCurves() {
		return curves;
	}
	
	public final double getPriceDeviation() {
		return deviation;
	}

	@ParameterMode(getFieldKey = "Deviation")
	public final void setCurves(FibonacciCurve... curves) {
		this.curves = curves;
	}

	@CanBeDefault
    public final Deviation getDeviationMode() {
        return deviationMode;
    }
    
	@ParameterMode
    public final void setDeviationMode(Deviation deviation) {
        this.deviationMode = deviation;
    }

    public final double getDeviation() {
	    return deviation;
    }

	public final void setDeviation(double deviation) {
	    this.deviation = deviation;
    }

	public final double getMaxLow() {
	    return maxLow;
    }

	public final void setMaxLow(double maxLow) {
	    this.maxLow = maxLow;
    }

	public final double getMaxHigh() {
	    return maxHigh;
    }

	public final void setMaxHigh(double maxHigh) {
	    this.maxHigh = maxHigh;
    }

	@Override
	@ParameterMode(getTitleKey = "Calculation:",
			getFieldKey = "Length",
			getToolTipKey = "Specify the number of bars for which the regression channel will be calculated")
	public final void setPeriod(int period) {
		super.setPeriod(period);
	}
    
	/**
	 * Each id is fixed per constant, while name is the localized display text.
	 */
	public enum Deviation {
		STANDART_DEVIATION(0, LocalizerHook.getString_u(
				"toschart.drawings.RegressionChannel.Deviation.StandartDeviation", "Standard deviation")),
		STANDARD_ERROR(1, LocalizerHook.getString_u(
				"toschart.drawings.RegressionChannel.Deviation.StandardError", "Standard error")),
		EQUIDISTRIBUTED_DEVIATION(2, LocalizerHook.getString_u(
				"toschart.drawings.RegressionChannel.Deviation.EquidistributedDeviation", "Equidistributed deviation")),
		MAX_DEVIATION(3, LocalizerHook.getString_u(
				"toschart.drawings.RegressionChannel.Deviation.MaxDeviation", "Raff channels")),
		MAX_DEVIATION_HL(4, LocalizerHook.getString_u(
				"toschart.drawings.RegressionChannel.Deviation.MaxDeviationHl", "Raff channels (high/low)")),
		SEGMENT_HIGH_LOW(5, LocalizerHook.getString_u(
				"toschart.drawings.RegressionChannel.Deviation.SegmentHighLow", "Segment high/low"));

		private final int id;
		private final String name;
		
		Deviation(int id, String name) {
			this.name = name;
			this.id = id;
		}
		
		public int getID() {
			return id;
		}
		
		/**
		 * Matches the localized display name and returns null when no constant matches.
		 */
		public static Deviation getByName(String name) {
			for (Deviation deviation : values()) {
				if (deviation.getName().equals(name)) {
					return deviation;
				}
			}
			return null;
		}

		public String getName() {
			return name;
		}
	}
	
	/**
	 * Replaces a regression line with a channel that takes over its points, curve, rays, price and
	 * label box settings.
	 */
	public static void createRegressionChannelFromLine(RegressionLine r_line, ChartContext context) {

		Drawing drawing = ActiveDrawingManager.createNewDrawing(r_line.getBasedOn(), context, RegressionChannel.class);
		// Returning before the compound edit opens means a failed creation removes nothing.
		if (drawing == null) {
			return;
		}
		// The removal and the addition sit in one compound edit, so a single undo restores the
		// original line.
		context.getUndoManager().openCompoundEdit(REDRAW_AS_CHANNEL);
		context.getEventManager().removeDrawing(r_line);
		RegressionChannel r_channel = (RegressionChannel)drawing;
		r_channel.setStartChartingPoint(r_line.getStartPoint());
		r_channel.setFinishChartingPoint(r_line.getFinishPoint());
		r_channel.setCurve(r_line.getCurve());
		r_channel.setLeftRay(r_line.isLeftRay());
		r_channel.setRightRay(r_line.isRightRay());
		r_channel.setPrice(r_line.getPrice());
		r_channel.setLabelBoxPosition(r_line.getLabelBoxPosition());
		r_channel.setLabelBoxShowing(r_line.getLabelBoxShowing());
		r_channel.takeController().setModificationDrawingMode();
		// The lines are computed before the drawing is added. saveState comes afterward, so the
		// prev* snapshot holds the channel's initial values.
		r_channel.calculateLine();
		context.addDrawing(r_channel);
		r_channel.saveState();
		r_channel.passivateDrawing();

		context.getUndoManager().closeCompoundEdit();
	}

	@Override
	public boolean isAlertCreationAllowed() {
		// An alert needs a hovered line, both points inside the time period, and a computable
		// slope.
		if (selectedLineIndex == NONE_SELECTED) {
			return false;
		}
		ChartingPoint startPoint = getStartPoint();
		ChartingPoint finishPoint = getFinishPoint();
		ChartContext context = getContext();
		if (DrawingUtil.atLeastOnePointBeforeTimePeriodStart(context, startPoint, finishPoint)) {
			return false;
		}
		return DrawingAlertDataCalculator.canCalculateSlope(context, startPoint, finishPoint);
	}

	@Override
	public DrawingAlertCreationData getAlertData() {
		String curveName;
		double priceDelta;
		switch (selectedLineIndex) {
			case NONE_SELECTED:
				return null;
			case 0:
				curveName = BASE_LINE_CURVE_NAME;
				priceDelta = 0.0;
				break;
			default:
				// Both endpoints move by the same price delta, giving a line parallel to the base.
				// For example, a start value of 100 with a delta of 2 becomes 102, and in segment
				// mode the delta comes from maxHigh or maxLow by the coefficient's sign.
				FibonacciCurve curve = curves[selectedLineIndex - 1];
				curveName = curve.getCurveName();
				priceDelta = getPriceDeviation(curve.getKoeff());
		}

		ChartingPoint begin = getStartPoint();
		ChartingPoint end = getFinishPoint();
		ChartingPoint curveBegin = new ChartingPoint(begin.getTime(), begin.getValue() + priceDelta);
		ChartingPoint curveEnd = new ChartingPoint(end.getTime(), end.getValue() + priceDelta);
		return DrawingAlertDataCalculator.createAlertDataForInclined(getContext(), getName(), curveName, curveBegin, curveEnd);
	}

	@Override
	public String[] getLabelBoxLabels() {
		return DrawingUtil.formatLabels(labelsData, DrawingLabelFormat.LABEL_BOX, LABEL_BOX_PARAMS);
	}

	@Override
	protected String[] takeCachedLabel() {
		return DrawingUtil.formatLabels(labelsData, DrawingLabelFormat.STATUS_STRING, STATUS_STRING_PARAMS);
	}

	@Override
	public LabelBoxOrientation chooseLabelBoxOrientation(LabelBoxPosition position) {
		double angle = LinearDrawingLabelBoxHelper.calculateAngle(this);
		boolean orientatedLeftToRight = LinearDrawingLabelBoxHelper.isOrientatedLeftToRight(this);
		// START counts as left only when the drawing runs left to right. For example, LEFT with a
		// positive angle gives NORTHWEST, and END always takes the last branch.
		boolean leftPosition = position == LabelBoxPosition.LEFT
				|| position == LabelBoxPosition.START && orientatedLeftToRight;
		if (leftPosition) {
			return angle > 0 ? LabelBoxOrientation.NORTHWEST : LabelBoxOrientation.SOUTHWEST;
		} else if (position == LabelBoxPosition.MIDDLE) {
			return angle > 0 ? LabelBoxOrientation.NORTHWEST : LabelBoxOrientation.NORTHEAST;
		} else {
			return angle > 0 ? LabelBoxOrientation.SOUTHEAST : LabelBoxOrientation.NORTHEAST;
		}
	}
}
