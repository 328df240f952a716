/*
 * Paints a price alert on the chart, reading the alert show mode from the common style settings on
 * every call. In the pill modes it draws a label pill with the neighbours' descriptions, an
 * optional arrow and a price line. In arrow-only mode it draws just an arrow at the right edge of
 * the canvas. The bounds field keeps the pill rectangle from the last non-dragged paint, and
 * getBounds reuses it for hit-testing in SHOW mode, so painting has to run before those bounds are
 * meaningful.
 */
package com.fenvetro.toschart.core.orderalerts;

import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.toschart.core.IYAxis;
import com.fenvetro.toschart.core.OrderGroupLogic;
import com.fenvetro.toschart.drawings.DrawingUtil;
import com.fenvetro.toschart.facade.ChartedOrder;
import com.fenvetro.toschart.model.AlertShowType;
import com.fenvetro.toschart.model.AxisScaleMode;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.model.CommonStyleSettings;
import com.fenvetro.toschart.widgets.GraphicsPrimitives;
import com.fenvetro.toschart.widgets.icons.ArrowIcon;
import com.fenvetro.util.Utilities;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public class AlertPaintable extends ChartedOrderBasedPaintable<AlertPaintable> {
    private static final float LINE_FS = 0.1f;
    /**
     * Empty until the first non-dragged pill paint; getBounds returns this same instance in SHOW
     * mode.
     */
    private Rectangle bounds = new Rectangle();

    public AlertPaintable(ChartedOrder chorder) {
        super(chorder);
        clearNeighbours();
    }

    @Override
    @NotNull
    protected CustomColor getColor() {
        return CustomColor.ALERT_COLOR;
    }

    @Override
    protected void paintOrder(Graphics2D g, double beginX, double beginY, double endX, double endY,
        boolean isDragged, String description, boolean highlighted)
    {
        AlertShowType showMode = getAlertShowMode();
        // Nothing is drawn when alerts are hidden or the paintable is invisible, and no close-icon
        // coordinate or bounds are recorded.
        if (showMode == AlertShowType.DO_NOT_SHOW || !isVisible()) return;
        // Works on a copy of the context so the font, colour and stroke set below do not leak to
        // the caller; every path that gets past the early return disposes this copy.
        g = (Graphics2D) g.create();
        int realWidth = getCanvasDimension().width;
        if (showMode != AlertShowType.SHOW_ARROW_ONLY) {
            Point cancelIcon = new Point();
            g.setFont(getOrderPillFont(context));
            if (isDragged) {
                // While dragging, the line runs from the drag position to the right canvas edge at
                // beginY. It returns early, so bounds and the close-icon coordinate keep their
                // pre-drag values.
                paintLineWithDescription(g, new Point((int) beginX, (int) beginY), new Point(realWidth, (int) beginY), description);
                GraphicsPrimitives.INSTANCE.paintAlert(g, (int) beginX, (int) beginY, handleLongDescription(OrderGroupLogic.formatAlerts(
                    getNeighbours())), context.getLookAndFeel(), cancelIcon, isGrouped(), highlighted);
                g.dispose();
                return;
            }
            double y = getY();
            // paintPriceLine draws only in SHOW mode, so a highlighted alert in another pill mode
            // gets no line here.
            if (highlighted) {
                paintPriceLine(g, beginX, beginY, endX, endY, true);
            }
            ChartLookAndFeel laf = context.getLookAndFeel();
            // paintAlert receives cancelIcon, which is then stored by setCloseIconCoord for the
            // close-icon hit test.
            bounds = GraphicsPrimitives.INSTANCE.paintAlert(g, (int)beginX, (int)y,
                handleLongDescription(OrderGroupLogic.formatAlerts(getNeighbours())), context.getLookAndFeel(),
                cancelIcon, isGrouped(), highlighted);
            boolean isManualScaling = (context.getCommonStyleSettings().getAxisScaleMode() == AxisScaleMode.MANUAL);
            // Manual axis scaling forces the arrow even in modes other than SHOW.
            if (showMode == AlertShowType.SHOW || isManualScaling) {
                paintArrow(g, laf.getAlertArrowBackgroundColor(highlighted), bounds.x);
            }
            setCloseIconCoord(cancelIcon);
        } else {
            // The status colour marks an alert that is updating or being drag-moved.
            Color color = (chorder.isUpdating() || takeController().isModificationDrawingMode()) ?
                    context.getLookAndFeel().getStatusForeground() : curve.getColor(context);
            g.setColor(color);
            g.setStroke(curve.getStroke());
            // The arrow sits flush with the right edge and is centred vertically on endY.
            ArrowIcon.ORDER_ARROW.paint(g, color, context,
                    realWidth - ArrowIcon.ORDER_ARROW.getWidth(context), (int) endY - ArrowIcon.ORDER_ARROW.getHeight(context) / 2,
                    true);
        }
        g.dispose();
    }

    @Override
    protected void paintPriceLine(Graphics2D g, double beginX, double beginY, double endX, double endY, boolean highlighted) {
        // The thickness is derived from a fixed font size, so it follows the look-and-feel scaling
        // rather than a fixed pixel count.
        int lineThickness = context.getLookAndFeel().getFontSizeConverter().convertFontSizeToPixels(LINE_FS);
        CommonStyleSettings settings = context.getCommonStyleSettings();
        AlertShowType showMode = settings.getAlertShowMode();
        if (showMode != AlertShowType.SHOW || !isVisible()) return;
        double y_position = getBeginY(getYAxis(), getChartedOrderPrice());
        // A price that maps to an infinite coordinate cannot be drawn, so the line is skipped.
        if (y_position == Double.POSITIVE_INFINITY || y_position == Double.NEGATIVE_INFINITY) return;
        double y = getY();
        int realWidth = getCanvasDimension().width;
        int lineX1 = (int) beginX;
        if (settings.isExtendOrderPriceLevel()) {
            lineX1 = 0;
        }
        ChartLookAndFeel laf = context.getLookAndFeel();
        g.setColor(laf.getAlertArrowBorderColor(highlighted));
        // The line is centred on y: with a thickness of 3 it starts at y - 1.
        g.fillRect(lineX1, (int)y - lineThickness/2, realWidth, lineThickness);
    }

    /**
     * Strings of 34 characters or fewer pass through unchanged. A 40-character string becomes
     * Utilities.limitedString(s, 15) followed by characters 25 to 39.
     */
    private static String handleLongDescription(String description) {
        if(description.length() < 35) return description;
        return Utilities.limitedString(description, 15) +
            description.substring(description.length()- 15, description.length());
    }

    @Override
    protected final void updateTooltip() {
        // One neighbour description per line, each followed by a break.
        StringBuilder sb = new StringBuilder("<html>");
        for (AlertPaintable cur : getNeighbours()) {
            sb.append(cur.getDescription());
            sb.append("<br>");
        }
        sb.append("</html>");
        tooltip = sb.toString();
    }

    @Override
    protected final Line2D calculateLine(double price) {
        IYAxis y_model = getYAxis();
        Point begin_point = DrawingUtil.translatePointBack(context, y_model, getBegin());
        Point end_point = DrawingUtil.translatePointBack(context, y_model,
                new ChartingPoint(calcEndTime(), getChartedOrderPrice()));
        // The begin x is replaced with a third of the canvas width: 900 pixels gives 300. Only the
        // y from getBegin is kept.
        begin_point.x = (int) (getCanvasDimension().getWidth() / 3);
        return new Line2D.Double(begin_point.x, begin_point.y, end_point.x, end_point.y);
    }

    @Override
    public Rectangle getBounds() {
        switch (getAlertShowMode()) {
            case DO_NOT_SHOW:
                return new Rectangle();
            case SHOW:
                // This is the rectangle from the last non-dragged paint, or an empty one before
                // any paint.
                return bounds;
            case SHOW_ARROW_ONLY:
                Line2D line = calculateLine(getChartedOrderPrice());
                Point end_point = new Point((int) line.getX2(), (int) line.getY2());
                int arrow_height = ArrowIcon.ORDER_ARROW.getHeight(context);
                int arrow_width = ArrowIcon.ORDER_ARROW.getWidth(context);
                // This matches where paintOrder draws the arrow: the right edge, centred on the
                // line's end y.
                return new Rectangle(getCanvasDimension().width - arrow_width,
                        end_point.y - arrow_height / 2,
                        arrow_width, arrow_height);
            default:
                throw new IllegalStateException("Undefined order type");
        }
    }

    @Override
    protected int calcDrawingWidth(Font font) {
        // Measures the full formatted text on a mock graphics placed at the origin; only the width
        // is used.
        return GraphicsPrimitives.INSTANCE.calcAlertRect(GraphicsPrimitives.createMockGraphics(font),
                0, 0, OrderGroupLogic.formatAlerts(getNeighbours()), context.getLookAndFeel(),
                        isGrouped()).width;
    }

    @Override
    protected boolean isFitToScreenEnabled() {
        return context.getCommonStyleSettings().isFitAlertsToScreen();
    }

    @Override
    protected boolean isSomeShowModeSet() {
        return getAlertShowMode() != AlertShowType.DO_NOT_SHOW;
    }

    @Override
    public boolean isMouseOverCloseIcon(Point point, JComponent host) {
        // Arrow-only mode draws no pill, so there is no close icon to hit.
        if (getAlertShowMode() == AlertShowType.SHOW_ARROW_ONLY) {
            return false;
        } else {
            return super.isMouseOverCloseIcon(point, host);
        }
    }

    private AlertShowType getAlertShowMode(){
        return context.getCommonStyleSettings().getAlertShowMode();
    }
}
