/*
 * Draws a horizontal price level on a chart subgraph from two charting points that share one
 * price, optionally stretched as rays to the left and right panel edges, with optional name and
 * price labels and an alarm icon. Painting, hit-testing and bounds all go through calculateLine,
 * which copies the begin value into the end point and turns both into a screen segment clipped to
 * the panel. Mouse editing is driven by the controller's modification point: startModification
 * picks begin, end or center from a press, paintModifyingObject previews the drag, and
 * finishModification writes the snapped points back with begin placed left of end. Creation takes
 * two clicks, the first placing begin and the second placing end at begin's price. The tooltip is
 * rebuilt whenever the name or the begin point changes.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.HtmlUtils;
import com.fenvetro.toschart.PaintingUtils;
import com.fenvetro.toschart.core.ActiveDrawingManager;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.core.xaxis.XAxisModel;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.facade.alertdrawing.DrawingAlertCreationData;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.subgraph.SubgraphMouseData;
import com.fenvetro.toschart.utils.SnapUtils;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Also serves the horizontal-ray actions through the ray getters, setters and afterRayChanged
 * below.
 */
public class PriceLevel extends Drawing implements HorizontalRaysActionsExecutor {

    /**
     * Pixel padding used for label offsets, icon placement and the inflation of the hit-test
     * bounds.
     */
    private static final int BORDER = 2;

    private static final Logging log = Logging.getLogging(PriceLevel.class);

    /**
     * Format arguments are the drawing type name, the drawing name and the price label; this
     * variant is chosen on the base subgraph.
     */
    private static final String CURRENCY_TOOLTIP = LocalizerHook.getString_u(
            "toschart.drawings.PriceLevel.PriceTooltip",
            "%1$s<br>Name: \"%2$s\"<br>($%3$s)");
    private static final String TOOLTIP = LocalizerHook.getString_u("toschart.drawings.PriceLevel.Tooltip",
            "%1$s<br>Name: \"%2$s\"<br>(%3$s)");

    /**
     * Line color and stroke; the stroke also depends on whether the drawing is highlighted.
     */
    private Curve curve = Curve.getDefaultCurve();
    /**
     * Anchor point whose value is the price of the whole level; tooltip, alert data and labels all
     * read it.
     */
    private ChartingPoint begin;
    /**
     * Only its time bounds the segment; its value is overwritten with the begin value before each
     * layout.
     */
    private ChartingPoint end;
    private NameStyle style = NameStyle.DO_NOT_SHOW;
    private NameStyle priceStyle = NameStyle.DO_NOT_SHOW;
    private boolean leftRay;
    /**
     * Right extension is on by default and left is off, so a fresh level runs from begin to the
     * right edge.
     */
    private boolean rightRay = true;
    private boolean withAlarmIcon;

    /**
     * Loaded only by setWithAlarmIcon; painting and hit-tests read it only while withAlarmIcon is
     * true.
     */
    private Icon alarmIcon;

    public PriceLevel() {
    }

    public PriceLevel(String uuid) {
        super(uuid);
    }

    @Override
    protected void paintObject(Graphics2D g, boolean select_ends, boolean highlighted) {
        YAxisModel yModel = getBasedOn().getYModel();
        Point2D start = DrawingUtil.translatePoint2DBack(context, yModel, getBeginChartingPoint());
        Point2D end = DrawingUtil.translatePoint2DBack(context, yModel, getEndChartingPoint());

        paintLine(g, select_ends, getBeginChartingPoint(), getEndChartingPoint(), start, end, highlighted);
    }

    /**
     * Paints on a child Graphics that is disposed at the end, so the color, stroke and font set
     * here do not leak to the caller.
     */
    private void paintLine(Graphics2D g2, boolean selectEnds, ChartingPoint beginChP,
                           ChartingPoint endChP, Point2D start, Point2D end, boolean highlighted) {
        g2 = (Graphics2D) g2.create();

        // During creation or while handles are selected, the line takes the modification color and
        // its key points are drawn.
        boolean isModificate = (selectEnds || takeController().isCreationMode());
        g2.setColor(isModificate ? context.getLookAndFeel().getDrawingsLookAndFeel().getModificationColor() :
                curve.getColor(context));
        g2.setStroke(curve.getStroke(highlighted));

        // paint line
        XAxisModel x_model = context.getBaseModel();
        // Note that calculateLine sets endChP's value to beginChP's, so the passed end point is
        // changed in place.
        Line2D line = calculateLine(beginChP, endChP);

        PaintingUtils.fastDrawLine(g2, line.getX1(), line.getY1(), line.getX2(), line.getY2());

        // The icon sits at the right edge of the pixel area, just above the line.
        if (withAlarmIcon) {
            alarmIcon.paintIcon(context.getCommands().getParentComponent(), g2, getIconX(), getIconY(start.getY()));
        }

        if (isModificate) {
            // A handle is drawn only when its point lies inside the visible x range: right of the
            // first visible bar for the start, left of the actual width for the end.
            if (start.getX() > x_model.calculateDoubleXcoordByIndex(x_model.getStartIndex())) {
                DrawingUtil.drawKeyPoint(g2, start);
            }
            if (end.getX() < x_model.getActualWidth()) {
                DrawingUtil.drawKeyPoint(g2, end);
            }
        }
        paintLabel(g2, beginChP, line, highlighted, selectEnds);
        g2.dispose();
    }

    /**
     * Builds the left and right label texts from style and priceStyle, then drops either one that
     * does not fit on the visible part of the line.
     */
    private void paintLabel(Graphics2D g2, ChartingPoint chP, Line2D line, boolean highlighted, boolean select_ends) {
        // Nothing is drawn while highlighted or when both the name and the price are hidden.
        if ((style == NameStyle.DO_NOT_SHOW && priceStyle == NameStyle.DO_NOT_SHOW) || highlighted) {
            return;
        }

        double x1 = Math.min(line.getX1(), line.getX2());
        double x2 = Math.max(line.getX1(), line.getX2());
        int clipWidth = getIndicatorPanel().getWidth();
        // Skips the label when the whole segment lies left of x = 0 or right of the panel width.
        if ((x1 <= 0 && x2 <= 0) || (x1 > clipWidth && x2 > clipWidth)) {
            // no label should be painted in these cases
            return;
        }
        String leftLabel = null;
        String rightLabel = null;
        boolean isModificate = (select_ends || takeController().isCreationMode());
        String name = getName();
        boolean onBaseSubgraph = isOnBaseSubgraph();

        // On the base subgraph the price is prefixed with a dollar sign and then wrapped; the
        // price comes from chP while editing so it follows the dragged point.
        String prefix = onBaseSubgraph ? "$" : "";
        // in creation or modification mode the price label is taken from the adjusted charting point
        String priceLabel = prefix +
                DrawingUtil.getPriceLabel(isModificate ? chP.getValue() :
                        getBeginChartingPoint().getValue(), this);
        if (onBaseSubgraph) {
            priceLabel = DrawingUtil.wrapValue(priceLabel);
        }
        switch (style) {
            case AT_LEFT_EDGE:
                leftLabel = name;
                break;
            case AT_RIGHT_EDGE:
                rightLabel = name;
                break;
            default:
        }

        // When the name and the price share a side they are joined as the name, a space and the
        // price in parentheses; otherwise the price stands alone.
        switch (priceStyle) {
            case AT_LEFT_EDGE:
                leftLabel = leftLabel != null ? leftLabel + " (" + priceLabel + ")" : priceLabel;
                break;
            case AT_RIGHT_EDGE:
                rightLabel = rightLabel != null ? rightLabel + " (" + priceLabel + ")" : priceLabel;
                break;
            default:
        }

        // Depending on free space (length of left + right label) and
        // spare line part on the left we should or may not paint label
        Font font = context.getLookAndFeel().getThinkScriptLaf().getWritingsOnChartFont();
        g2.setFont(font);
        double leftLabelLength = getLabelLengthInPixels(g2, font, leftLabel);
        double rightLabelLength = getLabelLengthInPixels(g2, font, rightLabel);
        double twoLabelsLength = leftLabelLength + rightLabelLength;

        // Example: panel width 800 and x1 700 leave 100 px; with labels of 60 and 70 px (130 in
        // total) the right label is dropped and the 60 px left one is kept.
        double leftVisibleLinePartLength = clipWidth - x1;
        // paint left label only if there is space enough for one of them
        if (leftVisibleLinePartLength < twoLabelsLength) {
            rightLabel = null;
            if (leftVisibleLinePartLength < leftLabelLength) {
                leftLabel = null;
            }
        }
        // Same test from the other side: with x2 = 50 and labels of 30 and 40 px, the left label
        // is dropped and the 40 px right one still fits.
        if (x2 < twoLabelsLength) {
            leftLabel = null;
            if (x2 < rightLabelLength) {
                rightLabel = null;
            }
        }

        // Nothing is drawn once both labels have been dropped.
        if (leftLabel == null && rightLabel == null) {
            return;
        }
        DrawingUtil.drawHorizontalLineLabels(g2, context, getIndicatorPanel(), line,
                leftLabel, rightLabel);

    }

    /**
     * Returns 0 for a null label or Graphics, so an absent side adds nothing to the combined
     * width.
     */
    private static double getLabelLengthInPixels(Graphics2D g2, Font font, String label) {
        if (label == null || g2 == null) {
            return 0;
        }
        FontRenderContext fontRenderContext = g2.getFontRenderContext();
        return font.getStringBounds(label, fontRenderContext).getWidth();
    }

    /**
     * Computes where the name text starts, for the name hit-box in isMouseOver. At the left edge
     * it starts BORDER past the line start (clamped to 0). Otherwise it ends intStep before the
     * line end, or before clipWidth - BORDER when the end runs past. If the line is closer to the
     * top than one text height, the text goes below it; for example, a height of 14 at y = 10
     * pushes the baseline down by leading + ascent + BORDER.
     */
    private Point calculateStartStringPoint(Line2D line, String name, LineMetrics metrics, int clipWidth, int intStep) {
        int x, y;
        if (style.equals(NameStyle.AT_LEFT_EDGE)) {
            x = Utils.round((line.getX1() < 0 ? 0 : line.getX1()) + BORDER);
        } else {
            boolean outsideVisibleWidth = (line.getX2() + BORDER > clipWidth);
            x = (outsideVisibleWidth ? (clipWidth - BORDER) : (Utils.round(line.getX2()))) - intStep -
                    Utils.calculateStringWidth(context, name);
        }
        y = (Utils.round(line.getY1()));
        if (metrics.getHeight() > y) {
            y += metrics.getLeading() + metrics.getAscent() + BORDER;
        } else {
            y -= (metrics.getDescent() + BORDER);
        }
        return new Point(x, y);
    }

    /**
     * Produces the on-screen segment for a pair of charting points, applying the ray flags and
     * clipping, and is shared by painting, bounds and hit-testing.
     */
    private Line2D calculateLine(ChartingPoint startChP, ChartingPoint endChP) {
        // align the end point's value with the start point
        endChP.setValue(startChP.getValue());

        Point2D start = DrawingUtil.translatePoint2DBack(context, getBasedOn().getYModel(),
                startChP);
        Point2D end = DrawingUtil.translatePoint2DBack(context, getBasedOn().getYModel(),
                endChP);

        XAxisModel x_model = context.getBaseModel();
        // The clip width is padded by one average bar step so a right ray reaches past the last
        // visible bar.
        int clipWidth = getIndicatorPanel().getWidth() + (int) x_model.getAverageStep();
        int clipHeight = getIndicatorPanel().getHeight();

        YAxisModel yAxisModel = getBasedOn().getYModel();
        Line2D line;
        // Orders the points by time so calculateLineWithRay always receives the earlier point
        // first.
        if (startChP.getTime() < endChP.getTime()) {
            line = DrawingUtil.calculateLineWithRay(context, yAxisModel, startChP, endChP, start, end, leftRay, rightRay,
                    clipWidth, clipHeight);
        } else if (startChP.getTime() > endChP.getTime()) {
            line = DrawingUtil.calculateLineWithRay(context, yAxisModel, endChP, startChP, end, start, leftRay, rightRay,
                    clipWidth, clipHeight);
        } else {
            // With equal times the segment is built directly: each end goes to the panel edge if
            // its ray is on, else to its own x but not below -ceil(step); with a step of 8 and
            // start x = -50 the left x becomes -8.
            line = new Line2D.Double(leftRay ? 0 :
                    Math.max((int) Math.ceil(-x_model.getAverageStep()), start.getX()),
                    start.getY(), rightRay ? clipWidth :
                    Math.max((int) Math.ceil(-x_model.getAverageStep()), end.getX()), end.getY());
        }
        return line;
    }

    /**
     * Places the icon's top so that its bottom sits BORDER pixels above the given line y.
     */
    private int getIconY(double startY) {
        return Utils.round(startY - alarmIcon.getIconHeight() - BORDER);
    }

    /**
     * Right-aligns the icon inside the chart's pixel width, leaving a BORDER gap.
     */
    private int getIconX() {
        return context.getBaseModel().getPixelAmount() - BORDER - alarmIcon.getIconWidth();
    }

    @Override
    protected void paintModifyingObject(Graphics2D g, boolean selectEnds) {
        Point relativePoint = getRelativeMousePoint();
        if (relativePoint == SubgraphMouseData.NO_POINT) {
            return;
        }
        YAxisModel yModel = getBasedOn().getYModel();
        Point2D snappedPoint = SnapUtils.snapDrawingPointIfNeeded(getBasedOn(), context,
                relativePoint);
        Point2D begP, endP;
        switch (takeController().takeModificationPoint()) {
            case MODIFY_BEGIN:
                // When moving begin, the end keeps its x but takes the mouse y, so the preview
                // stays horizontal; MODIFY_END mirrors this.
                endP = DrawingUtil.translatePoint2DBack(context, yModel,
                        getEndChartingPoint());
                endP.setLocation(endP.getX(), snappedPoint.getY());
                begP = snappedPoint;
                break;
            case MODIFY_END:
                begP = DrawingUtil.translatePoint2DBack(context, yModel,
                        getBeginChartingPoint());
                begP.setLocation(begP.getX(), snappedPoint.getY());
                endP = snappedPoint;
                break;
            case MODIFY_CENTER:

                // A center drag shifts both points together by the drag offset.
                Point2D[] points =
                        calculateDraggedPoints(relativePoint, false, getBeginChartingPoint(), getEndChartingPoint());
                begP = points[0];
                endP = points[1];
                break;
            default:
                return;
        }
        // The pixel points are turned back into charting points so paintLine labels the preview
        // with the dragged price.
        paintLine(g, selectEnds, DrawingUtil.translatePoint(getBasedOn(), context, begP),
                DrawingUtil.translatePoint(getBasedOn(), context, endP), begP, endP, false);
    }

    /**
     * Needs a non-null context, because the icon comes from the current look and feel.
     */
    public void setWithAlarmIcon(boolean withAlarmIcon) {
        this.withAlarmIcon = withAlarmIcon;
        ChartLookAndFeel lookAndFeel = context.getLookAndFeel();
        alarmIcon = lookAndFeel.getEditAlarmIcon();
    }

    @Override
    protected void actualCreateDrawing(MouseEvent e) {
        Point relativePoint = e.getPoint();
        Point2D snappedPoint = SnapUtils.snapDrawingPointIfNeeded(getBasedOn(), context,
                relativePoint);
        switch (takeController().takeModificationPoint()) {
            case MODIFY_BEGIN:
                this.assignBegin(DrawingUtil.translatePoint(getBasedOn(), context, snappedPoint));
                // The drawing is moved to the active layer, next to the current active drawing if
                // there is one, else next to itself.
                Drawing drawing = context.getActiveDrawing() == null ? this : context.getActiveDrawing();
                DrawingController.moveFromSubGraphToActiveLayer(context, this, drawing, this);

                takeController().setModifyEndPoint();
                break;
            case MODIFY_END:
                ChartingPoint point = DrawingUtil.translatePoint(getBasedOn(), context, snappedPoint);
                // The end takes the begin price, so the mouse y of the second click is ignored.
                point.setValue(getBeginChartingPoint().getValue());
                this.setEnd(point);

                // Runs the normal finish step with the same event so the stored points are
                // snapped, ordered and the tooltip set before the drawing is added.
                finishModification(e);
                context.addDrawing(this);

                takeController().passivatePaintable();
                takeController().setModifyNonePoint();
                break;
        }
    }

    @Override
    protected boolean creationShouldBeAborted(MouseEvent e) {
        return false;
    }

    @Override
    public void startModification(MouseEvent e) {
        Point relative_event_point = e.getPoint();
        YAxisModel yModel = getBasedOn().getYModel();
        Rectangle beginRect = DrawingUtil.getKeyPointBounds(
                DrawingUtil.translatePointBack(context, yModel, getBeginChartingPoint()));
        Rectangle endRect = DrawingUtil.getKeyPointBounds(
                DrawingUtil.translatePointBack(context, yModel, getEndChartingPoint()));
        if (e.getID() == MouseEvent.MOUSE_PRESSED && beginRect.contains(relative_event_point)) {
            takeController().setModifyBeginPoint();
            takeController().setModificationDrawingMode();
        } else if (e.getID() == MouseEvent.MOUSE_PRESSED && endRect.contains(relative_event_point)) {
            takeController().setModifyEndPoint();
            takeController().setModificationDrawingMode();
        } else if (isMouseOver(e.getPoint(), getBasedOn().getYModel(), getIndicatorPanel())) {
            setDragPoint(relative_event_point);
            if (e.getID() == MouseEvent.MOUSE_PRESSED) {
                takeController().setModifyCenterPoint();
                takeController().setModificationDrawingMode();
            }
        }
    }

    @Override
    public void finishModification(MouseEvent e) {
        Point relativePoint = e.getPoint();
        // Points are updated only when the release lies inside the indicator panel, but the
        // modification point is reset either way.
        if (getIndicatorPanel().contains(e.getPoint())) {
            YAxisModel y_model = getBasedOn().getYModel();
            Point2D new_begin = DrawingUtil.translatePoint2DBack(context, y_model,
                    getBeginChartingPoint());
            Point2D new_end = DrawingUtil.translatePoint2DBack(context, y_model, getEndChartingPoint());
            Point2D snappedPoint = SnapUtils.snapDrawingPointIfNeeded(getBasedOn(), context,
                    relativePoint);
            switch (takeController().takeModificationPoint()) {
                case MODIFY_BEGIN:
                    new_begin = snappedPoint;
                    new_end.setLocation(new_end.getX(), snappedPoint.getY());
                    break;
                case MODIFY_END:
                    new_begin.setLocation(new_begin.getX(), snappedPoint.getY());
                    new_end = snappedPoint;
                    break;
                case MODIFY_CENTER:
                    Point2D[] points = calculateDraggedPoints(relativePoint, false, getBeginChartingPoint(),
                            getEndChartingPoint());
                    new_begin = points[0];
                    new_end = points[1];
                    break;
            }

            // Keeps begin left of end; for example, begin x 300 and end x 120 are swapped.
            if (new_begin.getX() > new_end.getX()) {
                Point2D buf = new_begin;
                new_begin = new_end;
                new_end = buf;
            }

            this.assignBegin(DrawingUtil.translatePoint(getBasedOn(), context, new_begin));
            this.setEnd(DrawingUtil.translatePoint(getBasedOn(), context, new_end));
            updateTooltip();
        }
        takeController().setModifyNonePoint();
    }

    @Override
    public void copy(Drawing drawing) {
        super.copy(drawing);
        if (!(drawing instanceof PriceLevel)) {
            return;
        }
        PriceLevel priceLevel = (PriceLevel) drawing;

        this.begin = priceLevel.begin == null ? null : priceLevel.begin.copy();
        this.end = priceLevel.end == null ? null : priceLevel.end.copy();

        this.curve = new Curve(priceLevel.curve);
        this.style = priceLevel.style;
        this.priceStyle = priceLevel.priceStyle;
        this.rightRay = priceLevel.rightRay;
        this.leftRay = priceLevel.leftRay;
        takeController().assignModificationPoint(drawing.takeController().takeModificationPoint());
        updateTooltip();
    }

    @Override
    public void initDefaults() {
        PriceLevel defaultDrawing = (PriceLevel) context.getDefaultForDrawing(getClass());
        if (defaultDrawing == null) {
            return;
        }
        style = defaultDrawing.style;
        priceStyle = defaultDrawing.priceStyle;
        curve = defaultDrawing.getCurve();
        rightRay = defaultDrawing.rightRay;
        leftRay = defaultDrawing.leftRay;
    }

    /**
     * Turns both rays on so the level spans the full width, and clears any modification point.
     */
    public void useDefaultMode() {
        this.rightRay = true;
        this.leftRay = true;
        takeController().setModifyNonePoint();
    }

    @Override
    public boolean isMouseOver(Point point, YAxisModel yModel, JComponent host) {
        if (isHiddenZ()) {
            return false;
        }

        if (isOverActivePoint(point)) {
            return true;
        }

        // Check for bounds
        if (!getBounds().contains(point)) {
            return false;
        }

        if (takeToolTipText() == null) {
            updateTooltip();
        }
        Line2D line = calculateLine(getBeginChartingPoint(), getEndChartingPoint());

        String name = getName();
        LineMetrics metrics =
                context.getLookAndFeel().getThinkScriptLaf().getWritingsOnChartFont()
                        .getLineMetrics(name + " ", context.getFontRenderContext());

        int textWidth = Utils.calculateStringWidth(context, name);
        int intStep = (int) context.getBaseModel().getAverageStep();
        int clipWidth = getIndicatorPanel().getWidth() + intStep;

        Point p1 = calculateStartStringPoint(line, name, metrics, clipWidth, intStep);
        Rectangle mouseCaptureTextRectangle =
                new Rectangle(p1.x - BORDER, p1.y - (int) (metrics.getLeading() + metrics.getAscent()),
                        textWidth + 2 * BORDER, (int) metrics.getHeight() + BORDER);

        Rectangle firstKeyPointRectangle = DrawingUtil.getKeyPointBounds((int) line.getX1(), (int) line.getY1());
        Rectangle secondKeyPointRectangle = DrawingUtil.getKeyPointBounds((int) line.getX2(), (int) line.getY2());

        boolean isOverText = mouseCaptureTextRectangle.contains(point);
        // The mouse counts as on the line within 4 pixels of the segment.
        boolean isOverLine = line.ptSegDist(point) < 4;
        Rectangle2D mouseCaptureIconRectangle = withAlarmIcon ? new Rectangle2D.Double(getIconX(),
                getIconY(line.getY1()), alarmIcon.getIconWidth(), alarmIcon.getIconHeight()) : null;
        boolean isOverIcon = withAlarmIcon && mouseCaptureIconRectangle.contains(point);
        boolean isOverKeyPoints = firstKeyPointRectangle != null && firstKeyPointRectangle.contains(point) ||
                secondKeyPointRectangle != null && secondKeyPointRectangle.contains(point);
        return isOverText || isOverLine || isOverIcon || isOverKeyPoints;
    }

    /**
     * Leaves the tooltip unchanged until the context, the parent indicator with its y model, and a
     * defined begin point all exist.
     */
    protected void updateTooltip() {
        if (context == null || getBasedOn() == null || getBasedOn().getYModel() == null) {
            return;
        }
        if (ChartingPoint.isUndefined(begin)) {
            return;
        }
        String drawingClass = DrawingStorage.getDrawingName(getClass());
        String priceLabel = DrawingUtil.getPriceLabel(getBeginChartingPoint().getValue(), this);
        String tooltipPattern = isOnBaseSubgraph() ? CURRENCY_TOOLTIP : TOOLTIP;
        assignTooltip(HtmlUtils.wrapHtml(String.format(tooltipPattern, drawingClass, getName(), priceLabel)));
    }

    @Override
    protected Rectangle getBounds() {
        ChartingPoint beginChP = getBeginChartingPoint();
        Point beg_p = DrawingUtil.translatePointBack(context,
                getBasedOn().getYModel(), beginChP);
        int y, height, x, width;
        int clipWidth = getIndicatorPanel().getWidth() + (int) context.getBaseModel().getAverageStep();
        Line2D line = calculateLine(beginChP, getEndChartingPoint());
        x = Utils.round((line.getX1() < 0 ? 0 : line.getX1()) - 2 * BORDER);
        width = Utils.round((line.getX2() > clipWidth ? clipWidth : line.getX2() - line.getX1()) + 4 * BORDER);
        y = Utils.round(line.getY1() - 2 * BORDER);
        // Without an icon or labels the band is 8 px tall and centered on the line: a line at y =
        // 200 gives y = 196 and height 8.
        height = 2 * BORDER + 4;
        if (withAlarmIcon) {
            // With the icon, the band starts at the icon top and reaches 2 * BORDER below the
            // line.
            y = getIconY(beg_p.getY());
            height = Utils.round(line.getY1() + 2 * BORDER - y);
        } else {
            if (!style.equals(NameStyle.DO_NOT_SHOW) || !priceStyle.equals(NameStyle.DO_NOT_SHOW)) {
                String name = getName();
                LineMetrics metrics =
                        context.getLookAndFeel().getThinkScriptLaf().getWritingsOnChartFont()
                                .getLineMetrics(name + " ", context.getFontRenderContext());
                // With labels and a text height of 14, the y = 196 band moves up to 184 and grows
                // to a height of 22.
                y -= metrics.getHeight() - BORDER;
                height += metrics.getHeight();
            }
        }
        return new Rectangle(x, y, width, height);
    }

    @Override
    public boolean isOverActivePoint(Point point) {
        if (ChartingPoint.isUndefined(begin)) {
            return false;
        }

        Point begin = DrawingUtil.translatePointBack(context, getBasedOn().getYModel(),
                getBeginChartingPoint());
        Point end = DrawingUtil.translatePointBack(context, getBasedOn().getYModel(),
                getEndChartingPoint());

        return (begin != null && DrawingUtil.getKeyPointBounds(begin).contains(point)) ||
                (end != null && DrawingUtil.getKeyPointBounds(end).contains(point));
    }

    @Override
    public boolean isValid() {
        // An undefined begin makes the drawing invalid and is logged as an error.
        boolean is_valid = super.isValid() && !ChartingPoint.isUndefined(begin);

        if (!is_valid) {
            log.error("Begin point is null on " + getName() + " drawing");
        }

        return is_valid;
    }

    public ChartingPoint getBeginChartingPoint() {
        return begin;
    }

    @Deprecated
    public final ChartingPoint getBegin() {
        return begin;
    }

    @ParameterMode(getTitleKey = "DrawingName")
    @Override
    public void setName(String name) {
        super.setName(name);
        updateTooltip();
    }

    /**
     * Stores the point as given and rebuilds the tooltip, which shows its price.
     */
    public void setBeginNoEvent(ChartingPoint begin) {
        this.begin = begin;
        updateTooltip();
    }

    @Deprecated
    @ParameterMode(getTitleKey = "Begin")
    public final void setBegin(ChartingPoint begin) {
        // Replaces the end with a new point at the begin price and a fixed far time, then assigns
        // begin.
        end = new ChartingPoint(4000000000000L, begin.getValue());
        assignBegin(begin);
    }

    private void assignBegin(ChartingPoint begin) {
        setBeginNoEvent(begin);
    }

    /**
     * Creates the end lazily from a copy of begin with a fixed far time, or fills a NaN end value
     * from begin; begin must be set first.
     */
    private ChartingPoint getEndChartingPoint() {
        if (ChartingPoint.isUndefined(end)) {
            end = getBeginChartingPoint().copy();
            end.setTime(4000000000000L);
        } else if (Double.isNaN(end.getValue())) {
            end.setValue(begin.getValue());
        }
        return end;
    }

    @Deprecated
    public final ChartingPoint getEnd() {
        return end;
    }

    @ParameterMode(isHidePrice = true, getTitleKey = "End point:")
    public final void setEnd(ChartingPoint end) {
        this.end = end;
    }

    @CanBeDefault
    public final Curve getCurve() {
        return curve;
    }

    @CanBeDefault
    @ParameterMode(order = 1, keyTrue = "On", keyFalse = "Off")
    @Override
    public boolean isLeftRay() {
        return leftRay;
    }

    @Override
    @ParameterMode(getTitleKey = "Left extension:")
    public void setLeftRay(boolean leftRay) {
        this.leftRay = leftRay;
    }

    @CanBeDefault
    @ParameterMode(order = 2, keyTrue = "On", keyFalse = "Off")
    @Override
    public boolean isRightRay() {
        return rightRay;
    }

    @Override
    @ParameterMode(getTitleKey = "Right extension:")
    public void setRightRay(boolean rightRay) {
        this.rightRay = rightRay;
    }

    @Override
    public void afterRayChanged() {
        afterFinishModification();
    }

    @ParameterMode(getTitleKey = "Curve")
    public void setCurve(Curve curve) {
        this.curve = curve;
    }

    @CanBeDefault
    @ParameterMode(order = 3)
    public NameStyle getNameStyleOnly() {
        return style;
    }

    @ParameterMode(getTitleKey = "Show name:")
    public void setNameStyleOnly(NameStyle style) {
        this.style = style;
    }

    @Deprecated
    public NameStyle getNameStyle() {
        return style;
    }

    @Deprecated
    @ParameterMode(isHide = true)
    public void setNameStyle(NameStyle style) {
        this.style = style;
        priceStyle = style;
    }

    @CanBeDefault
    @ParameterMode(order = 4)
    public NameStyle getPriceStyle() {
        return priceStyle;
    }

    @ParameterMode(getTitleKey = "Show price:")
    public void setPriceStyle(NameStyle priceStyle) {
        this.priceStyle = priceStyle;
    }

    /**
     * Returns null for a NaN or infinite value, or when the native drawing cannot be created.
     * Otherwise it sets both rays on, places begin and end at the value, names the drawing, adds
     * it to the context and passivates it.
     */
    public static PriceLevel createPriceLevel(ChartContext context, double value,
                                              long begin_date, String name, Indicator based_on) {
        Drawing drawing = ActiveDrawingManager.createNativeDrawing(context, based_on, PriceLevel.class);
        if (!Double.isNaN(value) && !Double.isInfinite(value) && drawing != null) {
            PriceLevel price_level = (PriceLevel) drawing;

            price_level.useDefaultMode();

            price_level.assignBegin(new ChartingPoint(begin_date, value));
            price_level.setEnd(new ChartingPoint(4000000000000L, value));
            price_level.setName(name);
            price_level.takeController().setModificationDrawingMode();

            context.addDrawing(price_level);
            price_level.passivateDrawing();

            return price_level;
        }
        return null;
    }

    /**
     * Returns 0 while the end point is undefined.
     */
    public long takeEndTime() {
        if (ChartingPoint.isUndefined(end)) {
            return 0L;
        }
        return end.getTime();
    }

    @Override
    public boolean isAlertCreationAllowed() {
        return true;
    }

    @Override
    public DrawingAlertCreationData getAlertData() {
        return DrawingAlertDataCalculator.createAlertDataForHorizontal(getContext(), getName(), null, begin.getValue());
    }

    /**
     * Numeric codes are 0 for hidden, 2 for left and 1 for right, not the declaration order.
     * findByCode maps a code back and falls back to DO_NOT_SHOW for unknown codes. toString
     * returns the localized display text.
     */
    public enum NameStyle {
        DO_NOT_SHOW(0, StringConstants.DO_NOT_SHOW),
        AT_LEFT_EDGE(2, LocalizerHook.getString_u(
                "toschart.drawings.PriceLevel.NameStyle.AtLeftEdge",
                "On the left")),
        AT_RIGHT_EDGE(1,
                LocalizerHook.getString_u("toschart.drawings.PriceLevel.NameStyle.AtRightEdge",
                        "On the right"));

        private final int style;
        private final String name;

        NameStyle(int style, String name) {
            this.style = style;
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }

        public int getStyle() {
            return style;
        }

        public static NameStyle findByCode(int code) {
            for (NameStyle style : values()) {
                if (style.style == code) {
                    return style;
                }
            }
            return NameStyle.DO_NOT_SHOW;
        }
    }

}
