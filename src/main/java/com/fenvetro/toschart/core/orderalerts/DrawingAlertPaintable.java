/*
 * Paints an alert attached to a chart drawing: a labelled pillow beside the last real bar, plus a
 * line through the drawing's price there, and it handles hover, tooltips and grouping with
 * neighbouring alerts. The two chart points are computed lazily, once, from the chart context in
 * initPoints, and every paint translates them to pixels. paintObject draws the pillow, and its
 * returned rectangle becomes bounds, which the arrow, mouse hit tests and cursor checks all read,
 * so bounds stays empty until the first paint. Unhighlighted lines come from paintPriceLine and
 * highlighted ones from paintObject, and isHiddenZ gates both. The modification hooks do nothing,
 * and interaction goes through the controller returned by takeController.
 */
package com.fenvetro.toschart.core.orderalerts;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.HtmlUtils;
import com.fenvetro.toschart.control.subgraph.SubGraph;
import com.fenvetro.toschart.core.OrderGroupLogic;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.core.xaxis.XAxisModel;
import com.fenvetro.toschart.drawings.DrawingUtil;
import com.fenvetro.toschart.facade.ChartedOrder;
import com.fenvetro.toschart.facade.alertdrawing.DrawingAlertChartData;
import com.fenvetro.toschart.model.AlertShowType;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.ChartNumberFormatHelper;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.model.ModifiablePaintable;
import com.fenvetro.toschart.model.ModifiablePaintableController;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.widgets.GraphicsPrimitives;
import com.dxfeed.event.candle.CandleSymbol;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class DrawingAlertPaintable extends TradingPaintable<DrawingAlertPaintable> implements ModifiablePaintable {
    /**
     * Horizontal pixel gap: the pillow is drawn this far left of the bar centre, and the connector
     * line spans the same gap.
     */
    private static final int OFFSET = 15;
    /**
     * Format arguments in order: candle symbol, formatted last close, condition tooltip text,
     * drawing name, formatted drawing price at the last bar.
     */
    private static final String ALERT_TOOLTIP = LocalizerHook.getString_u("toschart.core.orderalerts." +
        "DrawingAlertPaintable.AlertTooltip", "Alert on %1$s. Price (current value: %2$s)<br>%3$s %4$s" +
        " (current value: %5$s)");
    private final DrawingAlertChartData drawingAlertData;
    /**
     * Pixel rectangle of the pillow from the latest paintPillow call; an empty rectangle until
     * then.
     */
    private Rectangle bounds = new Rectangle();
    /**
     * Both points stay null until initPoints runs, because they need the chart context.
     */
    private ChartingPoint endPoint;
    private ChartingPoint centerPoint;
    private final ModifiablePaintableController<DrawingAlertPaintable> controller;

    public DrawingAlertPaintable(DrawingAlertChartData drawingAlertData) {
        this.drawingAlertData = drawingAlertData;
        // The tooltip starts as the drawing name until updateTooltip replaces it.
        this.tooltip = drawingAlertData.getDrawingName();
        this.controller = new DrawingAlertController(this);
        clearNeighbours();
    }

    private void initPoints() {
        // Points are computed once, so later calls keep the first result.
        if (endPoint != null) return;
        XAxisModel baseModel = context.getBaseModel();
        double priceInLastBar = drawingAlertData.getPriceInLastBar();
        double barIncrement = drawingAlertData.getPricePerBarIncrement();
        int lastRealIndex = context.getLastRealIndex();
        // The time of the slot after the last real bar serves as that bar's end time.
        long barEndTime = baseModel.getTime(lastRealIndex + 1);
        long barStartTime = baseModel.getTime(lastRealIndex);
        // Example: price 50 and an increment of 2 per bar give centre (mid-bar, 50) and end (bar
        // end, 51), half a bar apart, so the line's slope matches the per-bar increment.
        endPoint = new ChartingPoint(barEndTime, priceInLastBar + barIncrement / 2);
        centerPoint = new ChartingPoint(Utils.mean(barStartTime, barEndTime), priceInLastBar);
    }


    @Override
    protected void paintObject (Graphics2D g, boolean highlighted) {
        if (isHiddenZ() || !isVisible()) return;
        initPoints();
        // Works on a copy so font and colour changes don't leak to the caller's Graphics; the copy
        // is disposed at the end.
        g = (Graphics2D) g.create();
        Point2D lastBarCenterPoint = DrawingUtil.translatePoint2DBack(context, getYAxis(), centerPoint);
        // Lines are drawn here only when highlighted; normal lines come from paintPriceLine.
        if (highlighted) paintLines(g, lastBarCenterPoint, true);
        paintPillow(g, lastBarCenterPoint, highlighted);
        ChartLookAndFeel laf = context.getLookAndFeel();
        // The arrow is anchored at the pillow's left edge, so paintPillow must update bounds
        // first.
        paintArrow(g, laf.getAlertArrowBackgroundColor(highlighted), bounds.x);
        g.dispose();
    }

    private void paintPillow(Graphics2D g, Point2D point, boolean highlighted) {
        // X comes from the bar centre, but y comes from getY() rather than from the translated
        // price.
        point = new Point2D.Double(point.getX(), getY());
        ChartLookAndFeel lookAndFeel = context.getLookAndFeel();
        g.setFont(lookAndFeel.getToschartFont());
        Point closeIconPoint = new Point();
        // paintAlert returns the pillow rectangle and fills closeIconPoint in place; the text
        // covers all neighbours.
        bounds = GraphicsPrimitives.INSTANCE.paintAlert(g, (int) (point.getX() - OFFSET), (int) point.getY(),
            OrderGroupLogic.formatDrawingAlerts(getNeighbours()), lookAndFeel, closeIconPoint, isGrouped(),
            highlighted);
        setCloseIconCoord(closeIconPoint);
    }

    @Override
    public void paintPriceLine(Graphics2D g) {
        initPoints();
        if (isHiddenZ() || !isVisible()) return;
        Point2D lastBarCenterPoint = DrawingUtil.translatePoint2DBack(context, getYAxis(), centerPoint);
        // Unhighlighted pass: every neighbour's line is drawn.
        paintLines(g, lastBarCenterPoint, false);
    }


    /**
     * Returns the first non-hidden neighbour whose line passes within 4 pixels of the point, or
     * null if this alert is hidden or invisible.
     */
    private DrawingAlertPaintable getAlertWithLineUnderPoint(Point2D point) {
        if (isHiddenZ() || !isVisible()) return null;
        for (DrawingAlertPaintable neighbour : getNeighbours()) {
            if (neighbour.isHiddenZ()) continue;
            Line2D line = neighbour.calculateLine();
            if (line.ptSegDist(point) < 4) return neighbour;
        }
        return null;
    }

    /**
     * For each alert, draws a connector from the pillow's left end (x1 - OFFSET, pillY) to (x1,
     * y2), then the alert's own line.
     */
    private void paintLines(Graphics2D g, Point2D point, boolean highlighted) {
        if (isHiddenZ() || !isVisible()) return;
        g = (Graphics2D) g.create();
        GraphicsUtils.enableAntialiasing(g);
        g.setColor(context.getLookAndFeel().getAlertArrowBorderColor(highlighted));
        DrawingAlertPaintable alertUnderCursor = null;
        if (highlighted) {
            Point cursorPoint = context.getMousePoint();
            //if cursor is over the pillow then don't highlight the line
            if (!bounds.contains(cursorPoint)) alertUnderCursor = getAlertWithLineUnderPoint(cursorPoint);
        }
        // Hovering a line narrows drawing to that one alert; otherwise, or with the cursor inside
        // the pillow, all neighbours are drawn.
        Collection<DrawingAlertPaintable> paintables = alertUnderCursor == null ?
            getNeighbours() : Collections.singletonList(alertUnderCursor);
        for (DrawingAlertPaintable paintable : paintables) {
            Line2D line = paintable.calculateLine();
            int x1 = (int) point.getX();
            int pillY = (int) point.getY();
            int y2;
            // A visible neighbour shares the pillow, so the connector stays horizontal; otherwise
            // it bends to that alert's own centre price.
            if (paintable.isVisible()) {
                y2 = pillY;
            } else {
                Point2D lineCenterPoint = DrawingUtil.translatePoint2DBack(context, getYAxis(), paintable.centerPoint);
                y2 = (int) lineCenterPoint.getY();
            }
            g.drawLine(x1 - OFFSET, pillY, x1, y2);
            g.draw(line);
        }
        g.dispose();
    }

    private Line2D calculateLine() {
        initPoints();
        SubGraph view = getBasedOn().getSubgraph().getView();
        // Uses both chart points and their pixel positions, extends as a ray per the
        // extend-price-level setting and is bounded by the view's width and height.
        return DrawingUtil.calculateLineWithRay(context, getBasedOn().getYModel(), centerPoint, endPoint,
            DrawingUtil.translatePoint2DBack(context, getYAxis(), centerPoint),
            DrawingUtil.translatePoint2DBack(context, getYAxis(), endPoint),
            isExtendOrderPriceLevel(), true, view.getWidth(), view.getHeight());
    }

    private boolean isExtendOrderPriceLevel() {
        return getContext().getCommonStyleSettings().isExtendOrderPriceLevel();
    }

    @Override
    public String getPillowText() {
        return drawingAlertData.getCondition().getConditionText();
    }

    @NotNull
    @Override
    protected CustomColor getColor() {
        return CustomColor.ALERT_COLOR;
    }

    @Override
    protected Rectangle getBounds() {
        return bounds;
    }

    @Override
    public void paint(YAxisModel yModel, Graphics2D g, JComponent host) {
        paintObject(g, false);
    }

    @Override
    public boolean isHiddenZ() {
        // Hidden when drawing alerts are disabled, the show mode is DO_NOT_SHOW, or the chart uses
        // range aggregation or a tick period.
        boolean alertsDisabled = !context.getConfigurationProvider().isDrawingAlertsEnabled();
        boolean modeOff = context.getCommonStyleSettings().getAlertShowMode() == AlertShowType.DO_NOT_SHOW;
        boolean tickOrRange = context.isRangeAggregationEnabled() || context.takeAggregationPeriod().isTick();
        return alertsDisabled || modeOff || tickOrRange;
    }

    @Override
    protected void updateTooltip() {
        StringBuilder sb = new StringBuilder();
        // One entry per neighbour, each followed by a line break, wrapped as HTML.
        for (DrawingAlertPaintable neighbour : getNeighbours()) {
            sb.append(provideTooltip(neighbour));
            sb.append("<br>");
        }
        this.tooltip = HtmlUtils.wrapHtml(sb.toString());
    }

    /**
     * Single-alert tooltip, used when the cursor is over that alert's line.
     */
    protected void updateTooltip(DrawingAlertPaintable target) {
        this.tooltip = HtmlUtils.wrapHtml(provideTooltip(target));
    }

    private String provideTooltip(DrawingAlertPaintable target) {
        DrawingAlertChartData drawingAlertData = target.drawingAlertData;
        CandleSymbol symbol = drawingAlertData.getCandleSymbol();
        DoubleKey closeKey = context.getAnchorKeyProvider().getCloseAnchorKey();
        // The target's data is combined with this chart's close at the last real bar.
        ChartItem lastRealItem = context.getDataProvider().getChartData().getItem(context.getLastRealIndex());
        String lastPrice = ChartNumberFormatHelper.formatValue(lastRealItem.getValue(closeKey), getContext());
        String alertTooltip = drawingAlertData.getCondition().getTooltipText();
        String drawingName = drawingAlertData.getDrawingName();
        double lastDrawingPrice = drawingAlertData.getPriceInLastBar();
        String formattedDrawingPrice = ChartNumberFormatHelper.formatValue(lastDrawingPrice, getContext());
        return String.format(ALERT_TOOLTIP, symbol, lastPrice, alertTooltip, drawingName,
            formattedDrawingPrice);
    }

    @Override
    protected boolean isFitToScreenEnabled() {
        return context.getCommonStyleSettings().isFitAlertsToScreen();
    }

    @Override
    protected double getYRegulatorPriceValue() {
        return drawingAlertData.getPriceInLastBar();
    }

    /**
     * this paintable can be grouped and should have unique affecting id
     *
     * @return {@code ChartedOrder} that represents this paintable
     */
    public ChartedOrder createChartedOrder() {
        // Only the type and id are set, so grouping can tell alerts apart by alert id.
        ChartedOrder chartedOrder = new ChartedOrder();
        chartedOrder.setType(ChartedOrder.Type.ALERT);
        chartedOrder.setChartedOrderId(drawingAlertData.getAlertId());
        return chartedOrder;
    }

    @Override
    protected int calcDrawingWidth(Font font) {
        // Measured with a mock Graphics at the origin, using the same text and grouping as
        // paintPillow, so it matches the painted pillow width.
        return GraphicsPrimitives.INSTANCE.calcAlertRect(
            GraphicsPrimitives.createMockGraphics(font), 0, 0, OrderGroupLogic.formatDrawingAlerts(getNeighbours()),
            context.getLookAndFeel(), isGrouped()).width;
    }

    /**
     * alerts should only by able to select alert that have visible line
     *
     * {@inheritDoc}
     */
    @Override
    public boolean isMouseOver(Point point, YAxisModel yModel, JComponent host) {
        if (isHiddenZ()) return false;
        initPoints();
        // A line hit takes priority and switches the tooltip to that alert alone; otherwise the
        // superclass hit test decides.
        DrawingAlertPaintable alertUnderCursor = getAlertWithLineUnderPoint(point);
        if (alertUnderCursor != null) {
            updateTooltip(alertUnderCursor);
            return true;
        }
        return super.isMouseOver(point, yModel, host);
    }

    public boolean isMouseOverPillow(Point point) {
        if (isHiddenZ() || !isVisible()) return false;
        // Tests against the rectangle from the last paint.
        return bounds != null && bounds.contains(point);
    }

    @Override
    public long getId() {
        return drawingAlertData.getAlertId();
    }

    /**
     * These painting and modification hooks are no-ops; drawing goes through paintObject and
     * paintPriceLine.
     */
    @Override
    public void paintPassive(Graphics2D g) {}

    @Override
    public void paintCreating(Graphics2D g) {}

    @Override
    public void paintSelected(Graphics2D g) {}

    @Override
    public void paintModifying(Graphics2D g) {}

    @Override
    public void finishModification(MouseEvent e) {}

    @Override
    public void startModification(MouseEvent e) {}

    @Override
    public ModifiablePaintableController<? extends ModifiablePaintable> takeController() {
        return controller;
    }
}
