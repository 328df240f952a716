/*
 * Models a chart drawing that joins a start and a finish charting point, whose values are read
 * from the bar data through getIndexPlotPoint: either one price field of the symbol or the average
 * of a study's visible plots and HLOC series. A two-click creation sequence places the two points.
 * Later edits drag either endpoint or shift the whole span, with the state saved beforehand so
 * that cancelling rolls it back. Each paint calls calculateLine. When isChange is set,
 * calculateLine refreshes a RegressionParameters object and writes its endpoints back. It then
 * caches the resulting Line2D, and bounds, hit testing and handles read that cache. Labels,
 * tooltips and alert data are all derived from the same two endpoints.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.HtmlUtils;
import com.fenvetro.toschart.PaintingUtils;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.Named;
import com.fenvetro.toschart.core.SymbolHelper;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.core.data.CommonChartData;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.xaxis.XAxisModel;
import com.fenvetro.toschart.drawings.labelbox.LabelBoxOrientation;
import com.fenvetro.toschart.drawings.labelbox.LabelBoxOwner;
import com.fenvetro.toschart.drawings.labelbox.LabelBoxPosition;
import com.fenvetro.toschart.drawings.labelbox.LabelBoxShowing;
import com.fenvetro.toschart.drawings.labelbox.LinearDrawingLabelBoxHelper;
import com.fenvetro.toschart.drawings.labels.DrawingLabelFormat;
import com.fenvetro.toschart.drawings.labels.DrawingParameter;
import com.fenvetro.toschart.drawings.labels.LineLabelCalculator;
import com.fenvetro.toschart.elstudies.ComparisonStudyHelper;
import com.fenvetro.toschart.facade.alertdrawing.DrawingAlertCreationData;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.hloc.RegularHlocModel;
import com.fenvetro.toschart.subgraph.SubgraphMouseData;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptIndicatorUISettings;
import com.fenvetro.toschart.thinkscript.model.ThinkscriptPlotModel;
import com.fenvetro.toschart.thinkscript.runtime.ThinkscriptPlotRuntimeUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Regression Line is a line constructed using a specified number of bars (values)
 * on the price data series.
 * The line is drawn as close to as many of the specified values as possible.
 */
public class RegressionLine extends Drawing implements HorizontalRaysActionsExecutor, LabelBoxOwner, LinearDrawing {
    /**
     * Shared zero-length array that takeLineCache returns when nothing has been cached yet, so
     * callers can iterate over the result without a null check.
     */
    private static final Line2D[] EMPTY_CACHE = new Line2D[0];
    /**
     * Positional arguments are the drawing type name, the drawing name, the formatted start, the
     * formatted finish and the bar count; the breaks are HTML because createTooltip wraps the
     * result in HTML.
     */
    private static final String REGRESSION_TOOLTIP = LocalizerHook.getString_u("toschart.drawings.RegressionLine.RegressionTooltip", "%1$s<br>Name: \"%2$s\"<br>Start: on %3$s<br>Finish: on %4$s<br> Length (Bars used):%5$d");
    /**
     * Same layout as the plain tooltip, with the price field's display name as a sixth argument;
     * it is used only for symbol-based lines.
     */
    private static final String REGRESSION_TOOLTIP_WITH_PRICE = LocalizerHook.getString_u("toschart.drawings.RegressionLine.RegressionTooltipWithPrice", "%1$s<br>Name: \"%2$s\"<br>Start: on %3$s<br>Finish: on %4$s<br> Length (Bars used):%5$d<br>Price: %6$s");
   /**
     * Regression line curve
     */
    protected Curve curve;
    
    /**
     * Regression line left ray
     */
    private boolean leftRay;
    
    /**
     * Regression line right ray
     */
    private boolean rightRay;
    
    /**
     * Regression line begin charting point
     */
    private ChartingPoint startPoint = new ChartingPoint(ChartingPoint.UNDEFINED_POINT);
    
    /**
     * Regression line end charting point
     */
    private ChartingPoint finishPoint = new ChartingPoint(ChartingPoint.UNDEFINED_POINT);
    
    /**
     * Previous state begin charting point
     */
    private ChartingPoint prevStartPoint = new ChartingPoint(ChartingPoint.UNDEFINED_POINT);
    
    /**
     * Previous state Finish charting point 
     */
    private ChartingPoint prevFinishPoint = new ChartingPoint(ChartingPoint.UNDEFINED_POINT);
    
    /**
     * Number of bars used for the calculation
     */
    private int period;
    
    /**
     * Previous state number of bars used for the calculation
     */
    private int prevPeriod;
    
    /**
     * Array of lines that represent regression line
     */
    private Line2D[] lineCache;
    
    /**
     * Regression line parameters
     */
    protected RegressionParameters regressionParameters;
    
    /**
     * Previous state regression parameters
     */
    protected RegressionParameters prevParameters;

    /**
     * Ray Line parameters binded to drag point
     */
    private RegressionParameters dragRegressionParameters;
    
    /**
     * Shows is regression line changes or not
     */
    protected boolean isChange;

    /**
     *  Regression line begin index on chart
     */
    private int dragStart;

    /**
     *  Regression line finish index on chart
     */
    private int dragFinish;

    /**
     * Label Box Position
     */
    private LabelBoxPosition labelBoxPosition;

    /**
     * Label Box Showing
     */
    private LabelBoxShowing labelBoxShowing;

    /**
     * Label data
     */
    private Map<DrawingParameter, String> labelsData = Collections.emptyMap();

    /**
     * Price
     */
    private Price price = Price.CLOSE;
    
    /**
     * Default constructor
     */
    public RegressionLine() {
    }
    
    /**
     * Passes the identifier to Drawing; the other fields keep their initializers: undefined
     * points, CLOSE price and period 0, which getPeriod reports as 1.
     */
    public RegressionLine(String uuid) {
        super(uuid);
    }
    
    @Override
    public void initDefaults() {
        // When no default drawing is registered for this class, the fields keep their initial
        // values. Otherwise the default's Curve object is assigned as is, whereas copy builds a
        // new Curve.
        RegressionLine defaultDrawing = (RegressionLine) context.getDefaultForDrawing(this.getClass());
        if (defaultDrawing == null)
            return;
        curve = defaultDrawing.getCurve();
        leftRay = defaultDrawing.isLeftRay();
        rightRay = defaultDrawing.isRightRay();
        price = defaultDrawing.getPrice();
        labelBoxShowing = defaultDrawing.getLabelBoxShowing();
        labelBoxPosition = defaultDrawing.getLabelBoxPosition();
    }
    
    @Override
    public void copy(Drawing drawing) {
        super.copy(drawing);
        // A source of another drawing type contributes only what the base class copies.
        if (!(drawing instanceof RegressionLine))
            return;
        RegressionLine regressionLine = (RegressionLine) drawing;
        curve = new Curve(regressionLine.curve);
        leftRay = regressionLine.isLeftRay();
        rightRay = regressionLine.isRightRay();
        price = regressionLine.getPrice();
        // Copying the modification step lets a copy taken in the middle of creation continue at
        // the same step.
        takeController().assignModificationPoint(regressionLine.takeController().takeModificationPoint());
        startPoint = regressionLine.startPoint.copy();
        finishPoint = regressionLine.finishPoint.copy();
        labelBoxPosition = regressionLine.getLabelBoxPosition();
        labelBoxShowing = regressionLine.getLabelBoxShowing();
        // Derived state is cleared rather than copied, so the next calculateLine works from the
        // copied endpoints alone. isChange is false, so the first paint keeps those endpoints as
        // they are.
        isChange = false;
        regressionParameters = null;
        lineCache = null;
        dragRegressionParameters = null;
        prevParameters = null;
    }
    
    @Override
    protected final void actualCreateDrawing(MouseEvent e) {
        final Point relativeEventPoint = e.getPoint();
        XAxisModel baseModel = context.getBaseModel();
        int index = baseModel.calcExpectedXindexByCoord(relativeEventPoint.x);
        switch (takeController().takeModificationPoint()) {
            case MODIFY_BEGIN:   
                final int realIndex = context.getLastRealIndex();
                // Clicks to the right of the data are pinned to the last real bar. For example,
                // index 105 with last real index 99 becomes 99.
                index = index > realIndex ? realIndex : index;
                ChartingPoint plotPoint = getIndexPlotPoint(index);
                setStartChartingPoint(plotPoint);
                // The currently active drawing, or this one when there is none, is passed as the
                // reference for moving the drawing to the active layer.
                final Drawing drawing = context.getActiveDrawing() == null ? this : context.getActiveDrawing();
                DrawingController.moveFromSubGraphToActiveLayer(context, this, drawing, this);
                takeController().setModifyEndPoint();
                break;
            case MODIFY_END:
                correctPoint();
                context.addDrawing(this);
                takeController().passivatePaintable();
                takeController().setModifyNonePoint();
                break;
        }
    }

    @Override
    protected boolean creationShouldBeAborted(MouseEvent e) {
        final Point relativeEventPoint = e.getPoint();
        XAxisModel baseModel = context.getBaseModel();
        int index = baseModel.calcExpectedXindexByCoord(relativeEventPoint.x);
        switch (takeController().takeModificationPoint()) {
            case MODIFY_BEGIN:
                final int realIndex = context.getLastRealIndex();
                index = index > realIndex ? realIndex : index;
                ChartingPoint plotPoint = getIndexPlotPoint(index);
                if (Double.isNaN(plotPoint.getValue())) {
                    passivateDrawing();
                    return true;
                }
                break;
            case MODIFY_END:
                if (getStartIndex() == index) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;  
    }

    /**
     * Saves current drawing parameters state in case of modifying
     */
    protected void saveState() {
        // Snapshot used by restoreState. The points are copied, and the parameters are copied when
        // present, so later changes to the live fields do not reach the snapshot.
        prevStartPoint = startPoint.copy();
        prevFinishPoint = finishPoint.copy();
        prevPeriod = period;
        prevParameters = regressionParameters != null ? regressionParameters.copy() : null;
    }
    
    /**
     * Restores previous drawing state
     */
    protected void restoreState() {
        // Reassigns the snapshot objects themselves, so a second restore without a new saveState
        // hands out the same instances again.
        startPoint = prevStartPoint;
        finishPoint = prevFinishPoint;
        period = prevPeriod;
        regressionParameters = prevParameters;
    }
    
    @Override
    public final void startModification(MouseEvent e) {
        // Saving first guarantees that cancelModification has a state to return to, whichever
        // branch follows.
        saveState();
        Point relativeEventPoint = e.getPoint();
        Rectangle beginRect = DrawingUtil.getKeyPointBounds(translatePoint(getStartPoint()));
        Rectangle endRect = DrawingUtil.getKeyPointBounds(translatePoint(getFinishPoint()));
        // Handle hits are recognised only on a press; the begin handle is tested before the end
        // handle, so it wins where the two overlap.
        if (e.getID() == MouseEvent.MOUSE_PRESSED && beginRect.contains(relativeEventPoint)) {
            takeController().setModifyBeginPoint();
            takeController().setModificationDrawingMode();
        } else if (e.getID() == MouseEvent.MOUSE_PRESSED && endRect.contains(relativeEventPoint)) {
            takeController().setModifyEndPoint();
            takeController().setModificationDrawingMode();
        } else if (isMouseOver(e.getPoint(), getBasedOn().getYModel(), getIndicatorPanel())) {
            // The anchor point and the endpoint indices at this moment are what
            // dragByInternalPoint later shifts by the cursor offset.
            setDragPoint(relativeEventPoint);
            dragStart = getStartIndex();
            dragFinish = getFinishIndex();
            // A finish beyond the data is replaced by the last real index, so the shift arithmetic
            // works on a real bar.
            if (dragFinish == XAxisModel.AFTER_END) {
                dragFinish = context.getLastRealIndex();
            }
            if (e.getID() == MouseEvent.MOUSE_PRESSED) {
                takeController().setModifyCenterPoint();
                takeController().setModificationDrawingMode();
            }
        }
    }

    @Override
    public final void finishModification(MouseEvent e) {
        // Swaps the endpoints if a drag left the start to the right of the finish.
        correctPoint();
        takeController().setModifyNonePoint();
    }

    @Override
    public void cancelModification() {
        restoreState();
        // The cache is rebuilt at once, so bounds and hit testing reflect the restored geometry
        // before the next paint.
        assignLineCache(createLine(getStartPoint(), getFinishPoint()));
    }
    
    @Override
    public final void paintObject(Graphics2D g, boolean selectEnds, boolean highlighted) {
        // The line is recalculated on every paint. Labels are computed afterwards, so they use the
        // endpoints that calculateLine may have snapped.
        assignLineCache(calculateLine());
        Line2D[] lines = takeLineCache();
        paintLine(lines, g, selectEnds, highlighted);
        calculateLabels();
    }

    protected void calculateLabels() {
        // The result feeds both the status-panel text from takeCachedLabel and the label box from
        // getLabelBoxLabels.
        labelsData = LineLabelCalculator.INSTANCE.calculate(
                context, getBasedOn().getYModel(),
                getCurrentBeginPoint(), getCurrentEndPoint());
    }

    @Override
    public final void paintModifyingObject(Graphics2D g, boolean selectEnds) {
        // Nothing is painted while the cursor has no position in the subgraph.
        Point relativePoint = getRelativeMousePoint();
        if (relativePoint == SubgraphMouseData.NO_POINT) 
            return; 
        XAxisModel baseModel = context.getBaseModel();
        int index = baseModel.calcExpectedXindexByCoord(relativePoint.x);
        // The cursor bar is clamped into the real data range before its value is read.
        int correctIndex = correctIndex(index);
        ChartingPoint plotPoint = getIndexPlotPoint(correctIndex);
        boolean currentValueIsNan = Double.isNaN(plotPoint.getValue());
        switch (takeController().takeModificationPoint()) {
            case MODIFY_BEGIN:
                // Endpoints are moved only onto bars with a value, so dragging across a gap leaves
                // the handle at the last valid bar.
                if (!currentValueIsNan) {
                    setStartChartingPoint(plotPoint);
                }
                break;
            case MODIFY_END:
                if (!currentValueIsNan) {
                    setFinishChartingPoint(plotPoint);
                }
                break;
            case MODIFY_CENTER:
                dragByInternalPoint(correctIndex);
                break;
        }
        // Endpoints are always painted with handles during modification. The status label is
        // refreshed from labelsData, which paintObject has just recomputed.
        paintObject(g, true , false);
        assignCachedLabel(takeCachedLabel());
    }
    
    private void dragByInternalPoint(int correctIndex) {
        // The shift is the number of bars between the current cursor bar and the bar under the
        // drag anchor, and it is applied to the indices saved in startModification.
        int dragIndex = context.getBaseModel().calcExpectedXindexByCoord(getDragPoint().x);
        int shiftIndex = correctIndex - dragIndex;
        ChartingPoint newStartPoint;
        ChartingPoint newFinishPoint;
        int newStartPointIndex;
        int newFinishPointIndex;
        final int realIndex = context.getLastRealIndex();
        // Overflow at either edge pins the span to that edge while keeping its length. For
        // example, dragStart 10, dragFinish 19, last real 25 and shift 8 give 27 > 25, so the
        // finish becomes 25 and, with period 10, the start becomes 16.
        if (shiftIndex + dragFinish > realIndex) {
            newFinishPointIndex = realIndex;
            newStartPointIndex = realIndex - getPeriod() + 1;
        } else if (shiftIndex + dragStart < 0) {
            newStartPointIndex = 0;
            newFinishPointIndex = getPeriod() - 1;
        } else {
            newStartPointIndex = dragStart + shiftIndex;
            newFinishPointIndex = dragFinish + shiftIndex;
        }
        newStartPoint = getIndexPlotPoint(newStartPointIndex);
        newFinishPoint = getIndexPlotPoint(newFinishPointIndex);
        // Created once and reused across mouse moves; copy resets it to null.
        if (dragRegressionParameters == null) {
            dragRegressionParameters = new RegressionParameters(this);
        }
        dragRegressionParameters.calculateParameters(newStartPoint, newFinishPoint);
        // A candidate span whose parameters count fewer than two points is rejected, and the
        // endpoints stay where they were.
        if (dragRegressionParameters.getCount() < 2) {
            return;
        }
        setStartChartingPoint(newStartPoint);
        setFinishChartingPoint(newFinishPoint);
    }
    
    /**
     * Creates cached string regression line status panel labels
     */
    protected String[] takeCachedLabel() {
        // Formats the labels from the latest calculateLabels call for the status string.
        return DrawingUtil.formatLabels(
                labelsData, DrawingLabelFormat.STATUS_STRING,
                DrawingUtil.STATUS_STRING_LINE_PARAMS);
    }
    
    /**
     * Checks correct index or not and correct it if needed
     * @param index index to be checked
     * @return correct index
     */
    private int correctIndex(int index) {
        // Only the two sentinels and indices past the last real bar are remapped. For example,
        // index 120 with last real index 99 returns 99; any other value is returned unchanged.
        if (index == XAxisModel.BEFORE_BEGIN) {              
            return 0;
        } else if (index == XAxisModel.AFTER_END || index > context.getLastRealIndex()){
            return context.getLastRealIndex();
        }
        return index;
    }
    
    /**
     * Assigns line cache
     */
    private void assignLineCache(Line2D... lineCache) {
            // Because of varargs, an array from calculateLine is stored as it is, while a single
            // line from createLine is wrapped in a new one-element array.
            this.lineCache = lineCache;
    }

    /**
     * Takes cache
     * @return line cache or empty array if no cache is assigned
     */
    final Line2D[] takeLineCache() {
        // The cache holds whatever the last paintObject or cancelModification produced.
        if (lineCache != null) {
            return lineCache;
        }
        return EMPTY_CACHE;
    }
    
    @Override
    protected final Rectangle getBounds() {
        // Including the label box lets isMouseOver's coarse bounds test accept points on the label
        // as well as on the line.
        Rectangle bounds = getDrawingBounds();
        bounds.add(LinearDrawingLabelBoxHelper.getLabelBoxBounds(context.getLookAndFeel(), this));
        return bounds;
    }

    private Rectangle getDrawingBounds() {
        if (getStartPoint() != null && getFinishPoint() != null) {
            final Line2D[] lines = takeLineCache();
            // Bounds come from the cached lines, so they include any ray extension and lag until
            // the next paint or cancel.
            int minX = DrawingUtil.getMinX(lines);
            int minY = DrawingUtil.getMinY(lines);
            int maxX = DrawingUtil.getMaxX(lines);
            int maxY = DrawingUtil.getMaxY(lines);
            return new Rectangle(minX, minY, Math.abs(minX - maxX), Math.abs(minY - maxY)); 
        }
        return new Rectangle();
    }
    
    @Override
    public final boolean isOverActivePoint(Point point) {
        final ChartingPoint start = getStartPoint();
        final ChartingPoint finish = getFinishPoint();
        if (start != null && finish != null) {
            // Both handle rectangles are centred on the endpoints' screen positions for the
            // drawing's own Y axis.
            Point2D startPoint = translatePoint(start);
            Point2D finishPoint = translatePoint(finish);
            return DrawingUtil.getKeyPointBounds(startPoint).contains(point)
                    || DrawingUtil.getKeyPointBounds(finishPoint).contains(point);
        }
        return false;
    }
    
    @Override
    public ChartingPoint getCurrentBeginPoint() {
        return getStartPoint();
    }
    
    @Override
    public ChartingPoint getCurrentEndPoint() {
        return getFinishPoint();
    }
    
    @Override
    public boolean isMouseOver(Point point, YAxisModel yModel, JComponent host) {
        // Hidden drawings never take the mouse. Handles are tested first, so no tooltip is
        // assigned when the cursor is over a handle.
        if (isHiddenZ()) {
            return false;
        }
        if (isOverActivePoint(point)) {
            return true;
        }
        Rectangle bounds = getBounds();
        if (bounds != null && bounds.contains(point)) {
            // The bounds test is a cheap filter; the precise segment distance decides. The line
            // sets the tooltip, while the label box clears it.
            if (isMouseOverDrawing(point, yModel)) {
                assignTooltip(createTooltipForSelectedLine());
                return true;
            } else if (LinearDrawingLabelBoxHelper.isMouseOverLabelBox(context.getLookAndFeel(), this, point)) {
                assignTooltip(null);
                return true;
            }
        }
        return false;
    }
    
    protected String createTooltipForSelectedLine() {
        return createTooltip(0);
    }
    
    protected boolean isMouseOverDrawing(Point point, YAxisModel yModel) {
        // Expects exactly one cached line, as calculateLine and cancelModification both produce.
        assert takeLineCache().length == 1;
        Line2D line = takeLineCache()[0];
        Rectangle beginRect = DrawingUtil.getKeyPointBounds(DrawingUtil.translatePoint2DBack(context, yModel, 
                getStartPoint()));
        Rectangle endRect = DrawingUtil.getKeyPointBounds(DrawingUtil.translatePoint2DBack(context, yModel,
                getFinishPoint()));
        boolean mouseOverKeyPoints = beginRect.contains(point) || endRect.contains(point); 
        if (mouseOverKeyPoints) {
            return true;
        }
        // The distance is measured to the cached segment, rays included. With curve width 2, for
        // example, points within 6 pixels count as on the line.
        return line.ptSegDist(point) < 4.0 + curve.getWidth();
    }
    
    protected String createTooltip(int i) {
        // Both endpoints are formatted together by DrawingUtil for the tooltip.
        String[] formattedPoints = DrawingUtil.getFormattedChartingPoints(
                new ChartingPoint[]{getStartPoint(), getFinishPoint()}, context);
        
        return HtmlUtils.wrapHtml(getRegressionTooltip(formattedPoints));
    }
    
    /**
     * Construct regression tooltip
     * @param formattedPoints string representation of beginPoint and endPoint
     * @return regression line tooltip
     */
    protected final String getRegressionTooltip(String... formattedPoints) {
        int period;
        try {
            // The bar count comes from the current indices rather than the period field. For
            // example, start 10 and finish 29 give 20; an IllegalStateException from the index
            // lookup shows 0.
            period = Math.abs(getFinishIndex() - getStartIndex()) + 1;
        } catch (IllegalStateException e) {
            period = 0;
        }
        final String drawingClass = DrawingStorage.getDrawingName(getClass());
        String tooltip;
        if (isBaseOnSymbol()) {
           tooltip = String.format(REGRESSION_TOOLTIP_WITH_PRICE, drawingClass, getName(), 
                    formattedPoints[0], formattedPoints[1], period, getPrice().getName());    
        } else {
           tooltip = String.format(REGRESSION_TOOLTIP, drawingClass, getName(), 
                    formattedPoints[0], formattedPoints[1], period);
        }
        return tooltip;
    }

    protected void paintLine(Line2D[] lines, Graphics2D g2, boolean selectEnds, boolean highlighted) {
        // Color, stroke and antialiasing go to a copy of the Graphics, which is disposed at the
        // end, so the caller's settings are left untouched.
        g2 = (Graphics2D) g2.create();
        GraphicsUtils.enableAntialiasing(g2);
        g2.setColor(takeController().isPassiveMode() ? getCurve().getColor(context)
                : context.getLookAndFeel().getDrawingsLookAndFeel().getModificationColor());
        g2.setStroke(getCurve().getStroke(highlighted));
        for (int i = 0; i < lines.length; i++) {
            final Line2D line = lines[i];
            // Only the element at index 0 is stroked; calculateLine and createLine both supply
            // exactly one line.
            if (i == 0) {
                g2.setColor(takeController().isPassiveMode() ? getCurve().getColor(context)
                        : context.getLookAndFeel().getDrawingsLookAndFeel().getModificationColor());
                g2.setStroke(getCurve().getStroke(highlighted));
                PaintingUtils.fastDrawLine(g2, line.getX1(), line.getY1(), line.getX2(), line.getY2());
            }
        }
        paintActivePoint(g2, selectEnds);
        g2.dispose();
    }
    
    /**
     * Paints active points on lines ends if data intersection with drawing
     */
    protected final void paintActivePoint(Graphics2D g2, boolean selectEnds) {
        // Handles appear only when the caller asks for them, as in modification painting.
        if (!selectEnds) {
            return;
        }
        final Point2D startPoint = translatePoint(getStartPoint());
        final Point2D finishPoint = translatePoint(getFinishPoint());
        XAxisModel xModel = context.getBaseModel();
        // The start handle is drawn only when its x lies to the right of the first visible bar's x
        // coordinate.
        if (startPoint.getX() > xModel.calculateXcoordByIndex(xModel.getStartIndex())) {
            DrawingUtil.drawKeyPoint(g2, startPoint);
        }
        // The finish handle is drawn when its x is inside the actual width or past the x of the
        // last data bar.
        if (finishPoint.getX() < xModel.getActualWidth() ||
                finishPoint.getX() > xModel.calculateXcoordByIndex(context.getDataAmount() - 1)) {
            DrawingUtil.drawKeyPoint(g2, finishPoint);
        }
    }

    /**
     * Calculates array of lines that represent current regression line
     * @return regression line lines array
     */
    protected Line2D[] calculateLine() {
        // With isChange set, the parameters are rebuilt from both points when they are missing,
        // hold at most one point or report a pending update. Otherwise only the endpoint whose
        // time differs from the stored one is pushed in.
        ChartingPoint cp1 = getStartPoint();
        ChartingPoint cp2 = getFinishPoint();
        int startIndex = getStartIndex();
        int finishIndex = getFinishIndex();
        if (isChange) {
            if (regressionParameters == null 
                    || regressionParameters.getCount() <= 1
                    || regressionParameters.isNeedUpdate()) {
                regressionParameters = new RegressionParameters(this);
                regressionParameters.calculateParameters(cp1, cp2);
            } else {
                final long lastStartTime = regressionParameters.getStartChartingPoint().getTime();
                long lastFinishTime = regressionParameters.getFinishChartingPoint().getTime();
                if (lastStartTime != cp1.getTime()) {
                    regressionParameters.setNewStartPoint(cp1);
                } 
                if (lastFinishTime != cp2.getTime()) {
                    regressionParameters.setNewFinishPoint(cp2);
                }
            }
            // The endpoints are replaced by the parameters' own points only when these cover more
            // than one bar; otherwise the requested points are kept.
            if (regressionParameters.getCount() > 1) {
                cp1 = regressionParameters.getStartChartingPoint();
                cp2 = regressionParameters.getFinishChartingPoint();
            }
            // Writing the points back sets isChange again when a context exists. That is why it is
            // cleared after the indices and period are recomputed.
            setStartChartingPoint(cp1);
            setFinishChartingPoint(cp2);
            startIndex = getStartIndex();
            finishIndex = getFinishIndex();
        } else {
            cp1 = getStartPoint();
            cp2 = getFinishPoint();
        } 
        // The period counts both ends and ignores direction. For example, indices 40 and 49 in
        // either order give 10.
        period = Math.abs(finishIndex - startIndex) + 1;
        isChange = false;
        return new Line2D[] {createLine(cp1, cp2)};
    }
    
    /**
     * Creates line using specified charting points.
     * 
     * If start index less then finish index we use start point as the first point of line and
     * finish point as second point of line
     * 
     * If finish index less then start index we swap points
     * 
     * @param p1 first point
     * @param p2 second point
     * @return calculated line 
     */
    final Line2D createLine(ChartingPoint p1, ChartingPoint p2) {
        // The clip extends one average bar step beyond the panel width, so a right ray reaches
        // past the last visible bar slot.
        final int clipWidth = getIndicatorPanel().getWidth() 
                + (int) context.getBaseModel().getAverageStep();
        final int clipHeight = getIndicatorPanel().getHeight();
        Point2D point1 = translatePoint(p1);
        Point2D point2 = translatePoint(p2);
        // Points are passed in left-to-right index order, so leftRay and rightRay extend the
        // correct sides. Equal indices take the swapped branch.
        if (getStartIndex() < getFinishIndex()) {
            return DrawingUtil.calculateLineWithRay(context, getBasedOn().getYModel(), p1, p2,
                    point1, point2, leftRay, rightRay, clipWidth, clipHeight);
        } else {
            return DrawingUtil.calculateLineWithRay(context, getBasedOn().getYModel(), p2, p1,
                    point2, point1, leftRay, rightRay, clipWidth, clipHeight);
        }
    }

    /**
     * return charting point with calculated avg value if calculation is based on symbol
     * or data[index] if calculation is based on study
     * @param index - index in to calculate
     * @return value for index 
     */
    protected final ChartingPoint getIndexPlotPoint(int index) {
        Indicator basedOn = getBasedOn();
        double value = 0.0;
        // For symbols, HL2 maps to no fundamental type, and the value becomes the midpoint of high
        // and low. For example, high 12 and low 10 give 11.
        if (isBaseOnSymbol()) {
            FundamentalType type = null;
            switch (price) {
            case HIGH:
                type = FundamentalType.HIGH;
                break;
            case LOW:
                type = FundamentalType.LOW;
                break;
            case OPEN:
                type = FundamentalType.OPEN;
                break;
            case CLOSE:
                type = FundamentalType.CLOSE;
                break;
            case HL2:
                break;
            default:
                break;
            }
            if (type != null) {
                value = getContext().getSymbolPlot(type)
                        .getValue(index);
            } else {
                value = (getContext().getSymbolPlot(FundamentalType.HIGH)
                        .getValue(index) + getContext()
                        .getSymbolPlot(FundamentalType.LOW).getValue(index)) / 2.;
            }
        } else {
            // For studies, the values of visible plots and the price-selected component of each
            // HLOC series are summed and averaged. For example, plots at 5 and 7 with one HLOC
            // close of 9 give 7.
            int length = 0;
            ThinkscriptIndicatorUISettings uiSettings = basedOn.getIndicatorModel().getUiSettings();
            List<ThinkscriptPlotModel> plotList = uiSettings.getPlots();
            final CommonChartData chartData = getContext().getDataProvider().getChartData();
            ChartItem item = getContext().getDataProvider().getChartData()
                    .getItem(index);
            for (ThinkscriptPlotModel plotModel : plotList) {
                if (ThinkscriptPlotRuntimeUtil.isHidden(plotModel, chartData)) {
                    continue;
                }
                length++;
                DoubleKey key = plotModel.getValuesKey();
                value += item.getValue(key);
            }
            List<RegularHlocModel<PaletteBasedColor>> hlocs = uiSettings.getHlocs();
            for (RegularHlocModel<PaletteBasedColor> hloc : hlocs) {
                switch (price) {
                case HIGH:
                    value += item.getValue(hloc.getHighKey());
                    break;
                case LOW:
                    value += item.getValue(hloc.getLowKey());
                    break;
                case OPEN:
                    value += item.getValue(hloc.getOpenKey());
                    break;
                case CLOSE:
                    value += item.getValue(hloc.getCloseKey());
                    break;
                case HL2:
                    value += (item.getValue(hloc.getHighKey()) + item
                            .getValue(hloc.getLowKey())) / 2.;
                    break;
                default:
                    throw new IllegalStateException("Can't detect price type "
                            + price);
                }
                length++;
            }
            // With no visible plot and no HLOC series, this computes 0.0 / 0, which is NaN. The
            // NaN checks in creationShouldBeAborted and paintModifyingObject then treat the bar as
            // having no value.
            value /= length;
        }
        XAxisModel baseModel = context.getBaseModel();
        long time = Utils.mean(baseModel.getTime(index), baseModel.getTime(index + 1));
        return new ChartingPoint(time, value);
    }
    
    /**
     * @return is calculation based on symbol
     */
    public final boolean isBaseOnSymbol() {
        // Selects the symbol path in getIndexPlotPoint and the tooltip variant that includes the
        // price.
        return SymbolHelper.isSymbolOrInternalStudy(getBasedOn());
    }
    
    /**
     * @return true if drawing has price parameter in settings window and price label in left-upper corner
     */
    public boolean shouldHavePriceLabel() {
        // True for symbol or internal-study lines and for comparison studies.
        return isBaseOnSymbol() || ComparisonStudyHelper.isComparisonStudy(getBasedOn());
    }
    
    /**
     * @return Left Ray option value
     */
    @Override
    @CanBeDefault
    @ParameterMode(keyTrue = "On", keyFalse = "Off")
    public final boolean isLeftRay() {
        return leftRay;
    }
    
    /**
     * Set Left Ray option
     */
    @Override
    @ParameterMode(getTitleKey = "Left extension:")
    public final void setLeftRay(boolean leftRay) {
        // Changes no other state; a ray change is followed through afterRayChanged.
        this.leftRay = leftRay;
    }
    
    /**
     * @return Right Ray option value
     */
    @Override
    @CanBeDefault
    @ParameterMode(keyTrue = "On", keyFalse = "Off")
    public final boolean isRightRay() {
        return rightRay;
    }
    
    /**
     * Set Right Ray option
     */
    @Override
    @ParameterMode(getTitleKey = "Right extension:")
    public final void setRightRay(boolean rightRay) {
        this.rightRay = rightRay;
    }
    
    @Override
    public void afterRayChanged() {
        // Ray toggles go through the same post-modification handling as an edit.
        afterFinishModification();
    }
    
    /**
     * @return Regression Line Start Index
     */
    public final int getStartIndex() {
        try {
            // When the time lookup throws IllegalStateException, the times are compared instead. A
            // start at or after the finish maps to the last real index; otherwise it maps to 0.
            return calculateIndexByTime(getStartPoint().getTime());
        } catch (IllegalStateException e) {
            return getStartPoint().getTime() >= getFinishPoint().getTime() ? context.getLastRealIndex() : 0; 
        }
    }
    
    /**
     * Swap point that lies on chart near if begin point coordinate is great then end point coordinate 
     */
    private void correctPoint() {
        // The endpoints are swapped as fresh points with the same time and value. Clearing
        // isChange afterwards means the next calculateLine keeps these values instead of
        // recomputing parameters.
        if (getStartIndex() > getFinishIndex()) {
            final ChartingPoint startPoint = getStartPoint();
            final ChartingPoint finishPoint = getFinishPoint();
            setStartChartingPoint(new ChartingPoint(finishPoint.getTime(), finishPoint.getValue()));
            setFinishChartingPoint(new ChartingPoint(startPoint.getTime(), startPoint.getValue()));
            period = Math.abs(getFinishIndex() - getStartIndex()) + 1;
            isChange = false;
        }
    }
    
    /**
     * @return Regression Line Finish Index
     */
    public final int getFinishIndex() {
        try {
            // Mirrors getStartIndex: a finish at or after the start maps to the last real index;
            // otherwise it maps to 0. Equal times therefore give both ends the last real index.
            return calculateIndexByTime(getFinishPoint().getTime());
        } catch (IllegalStateException e) {
            return getFinishPoint().getTime() >= getStartPoint().getTime() ? context.getLastRealIndex() : 0;
        }
    }

    /**
     * calculate index on chart by regression Point
     * @param time
     * @return some index. can be -1 (left of the screen)
     */
    private int calculateIndexByTime(long time) {
        // May return the BEFORE_BEGIN or AFTER_END sentinels, or throw IllegalStateException,
        // which getStartIndex and getFinishIndex handle.
        return context.getBaseModel().calculateXindex(time);
    }
    
    /**
     * Translate charting point to plot point
     * @param chP charting point
     * @return plot point
     */
    private Point2D translatePoint(ChartingPoint chP) {
        // Screen coordinates always use the Y axis of the indicator the drawing is based on.
        return DrawingUtil.translatePoint2DBack(context, getBasedOn().getYModel(),
                chP);
    }

    /**
     * @return how much points we use to calculate regression line
     */
    public final int getPeriod() {
        // A period of 0, before any calculation, is reported as 1. The drag formula realIndex -
        // period + 1 then yields realIndex rather than a bar past the data.
        return period == 0 ? 1 : period;
    }
    
    /**
     * Sets period and and finish point
     *
     * @param period period to set
     */
    @ParameterMode(getTitleKey = "Calculation:",
            getFieldKey = "Length",
            getToolTipKey = "Specify the number of bars for which the regression line will be calculated")
    public void setPeriod(int period) {
        // Unchanged values and periods below 2 are ignored.
        if (this.period == period) {
            return;
        }
        if (period < 2) {
            return;
        }
        if (context != null) {
            isChange = true;
            int lastRealIndex = context.getLastRealIndex();
            // The span is shortened so the finish never passes the last real bar. For example,
            // start 90, requested period 20 and last real 99 give 10, with the finish on bar 99.
            period = getStartIndex() + period - 1 > lastRealIndex ? lastRealIndex - getStartIndex() + 1 : period;
            ChartingPoint newFinishPoint = getIndexPlotPoint(getStartIndex() 
                    + period - 1);
            setFinishChartingPoint(newFinishPoint);
        }
        // Without a context, only the number is stored and the finish point is left unchanged.
        this.period = period;
    }
    
    /**
     * @return curve settings 
     */
    @CanBeDefault
    public final Curve getCurve() {
        return curve;
    }
    
    /**
     * Sets curve settings of regression line
     */
    @ParameterMode(getTitleKey = "Curve")
    public final void setCurve(Curve curve) {
        // A change marks the line for recalculation only while the drawing is attached to a
        // context.
        isChange = context != null;
        this.curve = curve;
    }

    /**
     * @return current price field
     */
    @CanBeDefault
    public final Price getPrice() {
        return price;
    }
    
    /**
     * Sets price field
     */
    @ParameterMode(getTitleKey = "Price:")
    public void setPrice(Price price) {
        isChange = context != null;
        this.price = price;
        // Dropping the parameters forces calculateLine to rebuild them from values read with the
        // new price field.
        regressionParameters = null;
    }
    
    /**
     * @return regression line begin point
     */
    @ParameterMode(order = 1)
    public final ChartingPoint getStartPoint() {
        return startPoint;
    }
    
    public final void setStartChartingPoint(ChartingPoint startPoint) {
        // Without a context, nothing is stored and isChange stays false.
        isChange = context != null;
        if (!isChange) {
            return;
        }
        int index = context.getBaseModel().calculateXindex(startPoint.getTime());
        // Times that resolve before the first bar are rejected, and the previous point is kept;
        // AFTER_END is accepted.
        if (index != XAxisModel.BEFORE_BEGIN) {
            this.startPoint = startPoint;
        }
    }

    /**
     * A requested time at or beyond the last real bar is replaced, so a period-long span ends on
     * that bar. For example, last real 99 and period 10 give a start at bar 90.
     */
    @Deprecated
    @ParameterMode(isHidePrice = true, getTitleKey = "Begin point:")
    public final void setStartPoint(ChartingPoint startPoint) {
        isChange = context != null;
        if (isChange) {
            final int newStartIndex = calculateIndexByTime(startPoint.getTime());
            final int realIndex = context.getLastRealIndex();
            if (newStartIndex == XAxisModel.AFTER_END || newStartIndex > realIndex) {
                startPoint = getIndexPlotPoint(realIndex - getPeriod() + 1);
            }
        }
        this.startPoint = startPoint;
    }
    
    /**
     * @return regression line end point
     */
    @ParameterMode(order = 2)
    public final ChartingPoint getFinishPoint() {
        return finishPoint;
    }
    
    public final void setFinishChartingPoint(ChartingPoint finishPoint) {
        isChange = context != null;
        if (!isChange) {
            return;
        }
        int index = context.getBaseModel().calculateXindex(finishPoint.getTime());
        if (index != XAxisModel.BEFORE_BEGIN) {
            this.finishPoint = finishPoint;
        }
    }

    /**
     * Stores the point directly: no validation, and isChange is not set.
     */
    @Deprecated
    @ParameterMode(isHidePrice = true, isModificate = false, getTitleKey = "End point:")
    public final void setFinishPoint(ChartingPoint finishPoint) {
        this.finishPoint = finishPoint;
    }
    
    @Override
    public boolean isAlertCreationAllowed() {
        // Alerts are refused when either endpoint precedes the chart's time period or no slope can
        // be derived from the two points.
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
        // Alert data is built as for an inclined line through the current endpoints.
        return DrawingAlertDataCalculator.createAlertDataForInclined(getContext(),
                getName(), null, getStartPoint(), getFinishPoint());
    }

    @Override
    public LabelBoxShowing getCurrentLabelBoxShowing() {
        // During creation, fixed showing and position constants override the user's choice; the
        // same holds in getCurrentLabelBoxPosition.
        return takeController().isCreationMode() ? DrawingUtil.CREATION_LABELBOX_SHOWING
                                                 : getLabelBoxShowing();
    }

    @CanBeDefault
    public LabelBoxShowing getLabelBoxShowing() {
        return labelBoxShowing;
    }

    @ParameterMode(getTitleKey = "Show label:", order = 1)
    public void setLabelBoxShowing(LabelBoxShowing showing) {
        labelBoxShowing = showing;
    }

    @Override
    public LabelBoxPosition getCurrentLabelBoxPosition() {
        return takeController().isCreationMode() ? DrawingUtil.CREATION_LABELBOX_POSITION
                                                 : getLabelBoxPosition();
    }

    @CanBeDefault
    public LabelBoxPosition getLabelBoxPosition() {
        return labelBoxPosition;
    }

    @ParameterMode(getTitleKey = "Label position:", order = 2)
    public void setLabelBoxPosition(LabelBoxPosition position) {
        labelBoxPosition = position;
    }

    @Override
    public Point2D getLabelBoxPoint(LabelBoxPosition position) {
        return LinearDrawingLabelBoxHelper.getLabelBoxPoint(this, position);
    }

    @Override
    public LabelBoxOrientation chooseLabelBoxOrientation(LabelBoxPosition position) {
        double angle = LinearDrawingLabelBoxHelper.calculateAngle(this);
        // A positive angle places the box to the northwest; zero or a negative angle places it to
        // the northeast.
        return angle > 0 ? LabelBoxOrientation.NORTHWEST : LabelBoxOrientation.NORTHEAST;
    }

    @Override
    public String[] getLabelBoxLabels() {
        return DrawingUtil.formatLabels(labelsData, DrawingLabelFormat.LABEL_BOX,
                DrawingUtil.LABEL_BOX_LINE_PARAMS);
    }

    @Override
    public Color getColor() {
        // The same choice as paintLine: the curve color when passive, the look-and-feel
        // modification color otherwise.
        return takeController().isPassiveMode()
                ? curve.getColor(context)
                : context.getLookAndFeel().getDrawingsLookAndFeel().getModificationColor();
    }

    /**
     * Each constant carries a fixed numeric id separate from its declaration order, and a
     * localized display name with an English fallback.
     */
    public enum Price implements Named {
        LOW(0, LocalizerHook.getString_u("toschart.drawings.RegressionLine.Price.Low","Low")),
        HIGH(1, LocalizerHook.getString_u("toschart.drawings.RegressionLine.Price.High","High")),
        OPEN(2, LocalizerHook.getString_u("toschart.drawings.RegressionLine.Price.Open","Open")),
        CLOSE(3, LocalizerHook.getString_u("toschart.drawings.RegressionLine.Price.Close","Close")),
        HL2(4, LocalizerHook.getString_u("toschart.drawings.RegressionLine.Price.Hl2","(H+L)/2"));

        private final int id;
        private final String name;

        Price(int id, String name) {
            this.name = name;
            this.id = id;
        }

        public int getID() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }
    }
}
