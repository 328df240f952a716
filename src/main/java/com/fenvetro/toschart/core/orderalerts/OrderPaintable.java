/*
 * Paints an order as a pill plus a horizontal price line, with its right edge at two-thirds of the
 * canvas width. Orders in a group chain leftward through offsetFrom, each starting a fixed gap
 * before the previous one's left edge. paintOrder draws either a dragged preview or the normal
 * pill, and in the normal case it records baseIconBound, which getBounds returns for hit testing.
 * The left icons depend on the group id and the shrunk state, so setShrinked rebuilds them, and
 * the tooltip joins one line per neighbour.
 */
package com.fenvetro.toschart.core.orderalerts;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.functions.DateTimeHelper;
import com.fenvetro.toschart.HtmlUtils;
import com.fenvetro.toschart.core.OrderGroupLogic;
import com.fenvetro.toschart.facade.ChartedOrder;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.model.AxisScaleMode;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.OrderShowType;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.widgets.ActiveTraderRendererDirection;
import com.fenvetro.toschart.widgets.GraphicsPrimitives;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Line2D;
import java.util.stream.Collectors;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

/**
 * paintable for painting order data
 */
public class OrderPaintable extends ChartedOrderBasedPaintable<OrderPaintable> {

    /**
     * Line thickness in font-size units, converted to pixels when painting.
     */
    private static final float LINE_FS = 0.1f;
    private static final String PAINTABLE_TOOLTIP = LocalizerHook.getString_u("toschart.core." +
        "orderalerts.OrderPaintable.PaintableTooltip", "%1$s on %2$s");

    /**
     * The previous order in the group, placed to the right; getBeginX positions this one to its
     * left.
     */
    public OrderPaintable offsetFrom;
    private Icon[] leftIcons;
    private Rectangle baseIconBound;
    private static final int RIGHTSIDE_OFFSET = 2;
    private boolean isShrinked;

    public OrderPaintable(ChartedOrder chorder) {
        super(chorder);
        clearNeighbours();
    }

    /**
     * Copies the order data, binds the copy to the same context and visibility, and starts it
     * without neighbours.
     */
    public static OrderPaintable createCopy(ChartedOrderBasedPaintable<?> orderPaintable) {
        ChartedOrder chCopy = orderPaintable.getChorder().createCopy();
        OrderPaintable oCopy = new OrderPaintable(chCopy);
        oCopy.init(orderPaintable.getContext());
        oCopy.clearNeighbours();
        oCopy.setVisible(orderPaintable.isVisible());
        return oCopy;
    }

    @NotNull
    @Override
    protected CustomColor getColor() {
        return chorder.isBuy() ? CustomColor.UPTICK_COLOR : CustomColor.DOWNTICK_COLOR;
    }

    @Override
    protected void paintOrder(Graphics2D g, double beginX, double beginY, double endX, double endY,
                              boolean isDragged, String description, boolean highlighted) {
        int halfPill = getTopPillHalf();
        ChartLookAndFeel laf = context.getLookAndFeel();
        OrderShowType showMode = getOrderShowMode();
        // Nothing is painted when orders are hidden by show mode or this order is invisible.
        if (showMode == OrderShowType.DO_NOT_SHOW || !isVisible()) return;

        // Drag preview: a line from two-thirds width to the drag target and a pill centred on
        // beginY, with no delete icon and no bounds update.
        if (isDragged) {
            paintLineWithDescription(g, new Point(Utils.round(getTwoThirds()), Utils.round(beginY)),
                new Point(Utils.round(endX), Utils.round(endY)), description);
            int pillY = (int) (beginY - halfPill);
            GraphicsPrimitives.INSTANCE.paintOrder(g, (int) beginX, pillY, leftIcons, getParams(false),
                laf, null);
            return;
        }
        g = (Graphics2D) g.create();
        g.setFont(getOrderPillFont(context));
        if (highlighted) paintPriceLine(g, beginX, beginY, endX, endY, true);
        ActiveTraderRendererDirection direction = getATRDirection(highlighted);
        Point deleteIconPoint = new Point();
        // The pill is centred vertically on getY().
        int pillY = (int) getY() - halfPill;
        GraphicsPrimitives.PillParams params = getParams(highlighted);
        GraphicsPrimitives.INSTANCE.paintOrder(g, (int) beginX, pillY, leftIcons, params, laf, deleteIconPoint);
        boolean isManualScaling = context.getCommonStyleSettings().getAxisScaleMode() == AxisScaleMode.MANUAL;
        // The arrow is drawn only when fit-to-screen is off or the axis is scaled manually,
        // shifted right by the pill's border radius in pixels.
        if (!isFitToScreenEnabled() || isManualScaling) {
            FontSizeConverter fontSizeConverter = getContext().getLookAndFeel().getFontSizeConverter();
            int pillRadius = fontSizeConverter.convertFontSizeToPixels(params.getBorderRadiusFs());
            paintArrow(g, laf.getOrderPillBackgroundColor(direction), beginX + pillRadius);
        }
        int height = GraphicsPrimitives.getHeight(g.getFont());
        g.setStroke(BASIC_STROKE);
        setCloseIconCoord(deleteIconPoint);
        // Records the pill rectangle for getBounds; the width comes from takeBubbleWidth and the
        // height from the font.
        baseIconBound = new Rectangle((int) beginX, pillY, takeBubbleWidth(), height);
        g.dispose();
    }

    @Override
    protected void paintPriceLine(Graphics2D g, double beginX, double beginY, double endX, double endY,
                                  boolean highlighted) {
        int lineThickness = context.getLookAndFeel().getFontSizeConverter().convertFontSizeToPixels(LINE_FS);
        OrderShowType showMode = getOrderShowMode();
        if (showMode == OrderShowType.DO_NOT_SHOW || !isVisible()) return;
        double begY = getBeginY(getYAxis(), getChartedOrderPrice());
        // An infinite begin Y means the price has no pixel position, so no line is drawn.
        if (begY == Double.POSITIVE_INFINITY || begY == Double.NEGATIVE_INFINITY) return;

        ActiveTraderRendererDirection direction = getATRDirection(highlighted);
        ChartLookAndFeel laf = context.getLookAndFeel();
        g.setColor(laf.getOrderPillBorderColor(direction));
        double y = getY();
        int lineX1 = getTwoThirds();
        if (context.getCommonStyleSettings().isExtendOrderPriceLevel()) {
            lineX1 = 0;
        }
        int lineLength = (int) getCanvasDimension().getWidth() - lineX1;
        // Example: canvas 900 wide gives lineX1 600 and length 300; thickness 3 gives a rectangle
        // from y-1 that is 3 pixels tall.
        g.fillRect(lineX1, (int) y - lineThickness / 2, lineLength, lineThickness);
    }

    @Override
    protected int calcDrawingWidth(Font font) {
        return GraphicsPrimitives.INSTANCE.calcOrderWidth(GraphicsPrimitives.createMockGraphics(font),
            leftIcons, getParams(false), context.getLookAndFeel()).width;
    }

    @Override
    protected Line2D calculateLine(double price) {
        double beginY = getBeginY(getYAxis(), price);
        // The end x is the larger of the actual width and the pixel amount, so the line spans the
        // whole axis.
        int endX = Math.max(context.getBaseModel().getActualWidth(), context.getBaseModel().getPixelAmount());
        return new Line2D.Double(getBeginX(), beginY, endX, beginY);
    }

    @Override
    protected boolean isFitToScreenEnabled() {
        return context.getCommonStyleSettings().isFitOrdersToScreen();
    }

    @Override
    protected Rectangle getBounds() {
        // Empty rectangle when orders are hidden or the pill has not been painted yet.
        if (isSomeShowModeSet()) {
            Rectangle bound = baseIconBound;
            return bound == null ? new Rectangle() : bound;
        }
        return new Rectangle();
    }

    @Override
    public boolean isMouseOverCloseIcon(Point point, JComponent host) {
        if (!isVisible()) return false;
        return super.isMouseOverCloseIcon(point, host);
    }

    public boolean isShrinked() {
        return isShrinked;
    }

    public void setShrinked(boolean shrinked) {
        isShrinked = shrinked;
        initIcons();
    }

    @Override
    protected void initIcons() {
        super.initIcons();
        // The group icon appears only for grouped orders that are not shrunk.
        if (chorder.getOrderGroupId() != 0 && !isShrinked()) {
            leftIcons = new Icon[]{context.getLookAndFeel().getGroupOrderIcon()};
        } else {
            leftIcons = GraphicsPrimitives.NO_ICONS;
        }
    }

    protected GraphicsPrimitives.PillParams getParams(boolean highlighted) {
        ActiveTraderRendererDirection direction = getATRDirection(highlighted);
        // The icon flag needs both a direction with an icon and a non-shrunk pill; the text comes
        // from all neighbours.
        return new GraphicsPrimitives.PillParams(direction, isGrouped(), direction.isWithIcon() && !isShrinked(),
                OrderGroupLogic.formatOrders(getNeighbours(), isShrinked()));
    }

    private static int getWidthAndOffsets() {
        // Gap of 4 pixels between neighbouring pills.
        return 2 * RIGHTSIDE_OFFSET;
    }

    /**
     * An offset to the start of this {@code OrderPaintable} if it should be shifted from the default
     * right position. Since default value is used for the first element in a group (and a single element)
     * the only available value is the ending point of the previous element. Therefore, only other elements
     * in the group may have offset
     *
     * @return offset to the start of this {@code OrderPaintable}
     */
    public double getBeginX() {
        double x;
        if (offsetFrom == null) {
            x = getTwoThirds();
        } else {
            x = offsetFrom.getBeginX() - getWidthAndOffsets();
        }
        // Example: canvas 900, bubble width 80 gives 600 - 80 = 520; the next order, 70 wide,
        // offset from it gives 520 - 4 - 70 = 446.
        return x - takeBubbleWidth();
    }

    @Override
    protected void updateTooltip() {
        // Without a context the tooltip is left unchanged, and with no neighbours it becomes empty
        // HTML.
        if (context == null) return;
        if (getNeighbours().isEmpty()) {
            this.tooltip = HtmlUtils.wrapHtml("");
            return;
        }
        String tooltip = getNeighbours().stream()
            .map(this::createPaintableTooltip)
            .collect(Collectors.joining("<br>"));
        this.tooltip = HtmlUtils.wrapHtml(tooltip);
    }

    private String createPaintableTooltip(OrderPaintable paintable) {
        // The order time is formatted in the chart's time zone, honouring daily ranging.
        String date = DateTimeHelper.formatDateTimeString(paintable.chorder.getTime(), context.getTimeZone(),
                context.isDailyRanged());
        return String.format(PAINTABLE_TOOLTIP, paintable.getDescription(), date);
    }

    @Override
    protected boolean isSomeShowModeSet() {
        return getOrderShowMode() != OrderShowType.DO_NOT_SHOW;
    }

    private OrderShowType getOrderShowMode() {
        return context.getCommonStyleSettings().getOrderShowMode();
    }

    private int getTwoThirds() {
        // Truncated toward zero: a width of 1000 gives 666.
        return (int) (getCanvasDimension().getWidth() * 2.0 / 3.0);
    }
}
