/*
 * Draws a charted order or alert as a horizontal price line with a description and lets the user
 * drag it to a new price. The constructor creates a ChartedOrderBasedController for this item;
 * init, startModification and finishModification switch its mode, and paint delegates to it unless
 * the item is hidden. The painting paths resolve a price with getChartedOrderPrice, turn it into a
 * line with the subclass's calculateLine, and draw it with the subclass's paintOrder. During a
 * drag, the price under the mouse is cached, so the line can stay at the last dragged price if the
 * pointer leaves the subgraph.
 */
package com.fenvetro.toschart.core.orderalerts;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.drawings.DrawingUtil;
import com.fenvetro.toschart.facade.ChartedOrder;
import com.fenvetro.toschart.model.ChartingPoint;
import com.fenvetro.toschart.model.ModifiablePaintable;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.subgraph.SubgraphMouseData;
import com.fenvetro.toschart.widgets.ActiveTraderRendererDirection;
import com.fenvetro.toschart.widgets.icons.ArrowIcon;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.font.LineMetrics;
import java.awt.geom.Line2D;

import javax.swing.JComponent;

public abstract class ChartedOrderBasedPaintable<E extends ChartedOrderBasedPaintable<E>>
    extends TradingPaintable<E> implements ModifiablePaintable {
    /**
     * Sentinel for "no dragged price cached yet"; paintModifying compares against it with ==,
     * which is exact for infinity.
     */
    private static final double UNDEFINED_PRICE = Double.NEGATIVE_INFINITY;

    protected final ChartedOrder chorder;
    private final ChartedOrderBasedController orderViewController;
    /**
     * Price under the mouse during modification. It is kept across paints so a focus-lost repaint
     * can reuse it.
     */
    private double cachePrice;
    protected static final BasicStroke BASIC_STROKE = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
    private boolean isWaitingForUpdate;
    /**
     * The drag position is held as a ChartingPoint rather than pixels and is converted against the
     * Y model of the item this is based on, on both set and get.
     */
    private ChartingPoint dragChartingPoint;

    protected ChartedOrderBasedPaintable(ChartedOrder chorder) {
        super();
        this.orderViewController = new ChartedOrderBasedController(this);
        this.cachePrice = UNDEFINED_PRICE;
        this.chorder = chorder;
    }

    @Override
    public void paintCreating(Graphics2D g) {
        // Orders and alerts come from the order data, so reaching the creating phase is always an
        // error.
        throw new IllegalStateException("Orders and alerts can't be created manually!");
    }

    @Override
    public void paintPassive(Graphics2D g) {
        paintObject(g, false);
    }

    @Override
    public void paintSelected(Graphics2D g) {
        // Selected and passive states draw identically and unhighlighted.
        paintObject(g, false);
    }

    @Override
    public void startModification(MouseEvent e) {
        takeController().setModificationDrawingMode();
    }

    @Override
    public void finishModification(MouseEvent e) {
        takeController().setModifyNonePoint();
    }

    public Point getDragPoint() {
        if (dragChartingPoint == null) {
            return null;
        }
        return DrawingUtil.translatePointBack(context, getBasedOn().getYModel(), dragChartingPoint);
    }

    public void setDragPoint(Point dragPoint) {
        if (dragPoint == null) {
            dragChartingPoint = null;
            return;
        }
        dragChartingPoint = DrawingUtil.translatePoint(getBasedOn().getYModel(), context, dragPoint);
    }

    @Override
    final public void init(ChartContext context) {
        super.init(context);
        takeController().setPassiveMode();
    }

    abstract protected boolean isSomeShowModeSet();

    public boolean isWaitingForUpdate() {
        return isWaitingForUpdate;
    }

    @Override
    protected void paintObject(Graphics2D g, boolean highlighted) {
        // An open order (close time 0) extends to calcEndTime, one aggregation period past the
        // last bar.
        final long endTime = chorder.getCloseTime() == 0 ? calcEndTime() : chorder.getCloseTime();
        // Painting is skipped only when neither the start time nor the end time maps to a bar
        // index (both return -1).
        if (context.getBaseModel().calculateXindex(chorder.getTime()) == -1
            && context.getBaseModel().calculateXindex(endTime) == -1) return;

        final Line2D line = calculateLine(getChartedOrderPrice());

        paintOrder(g, line.getX1(), line.getY1(), line.getX2(), line.getY2(),
            false, getDescription(), highlighted);
    }

    protected ActiveTraderRendererDirection getATRDirection(boolean highlighted) {
        final boolean isBuy = chorder.isBuy();
        final ActiveTraderRendererDirection direction;
        if (highlighted) {
            direction = isBuy ?
                ActiveTraderRendererDirection.HIGH_BUY :
                ActiveTraderRendererDirection.HIGH_SELL;
        } else {
            direction = isBuy ?
                ActiveTraderRendererDirection.BUY :
                ActiveTraderRendererDirection.SELL;
        }
        return direction;
    }

    public int getBubbleWidth() {
        return takeBubbleWidth();
    }

    /**
     * While the order is updating, the description is rebuilt by the context's commands; otherwise
     * the order's own description is used.
     */
    final protected String getDescription() {
        final String description;
        if (chorder.isUpdating()) {
            description = context.getCommands().getDescription(chorder);
        } else {
            description = chorder.getDescription();
        }
        return description;
    }

    @Override
    final public void paintModifying(Graphics2D g) {
        final Line2D line = calculateLine(getChartedOrderPrice());
        String description = getDescription();
        // NO_POINT marks that the mouse has left the subgraph; it is compared by reference.
        final boolean focusLost = (getRelativeMousePoint() == SubgraphMouseData.NO_POINT);
        final int mousePointY = getRelativeMousePoint().y;

        // A preview description is built only when the mouse row differs from the line's rounded
        // Y. It is built from a copy, so the real order's price is not changed here. For example,
        // with the line at y=120 and the mouse at y=135, the copy gets the price for row 135.
        if (Utils.round(line.getP1().getY()) != mousePointY) {
            final ChartedOrder copy = chorder.createCopy();

            if (!focusLost) {
                cachePrice = getPriceByPoint(mousePointY);
            } else {
                // Focus was lost before any drag price was cached, so fall back to the order's own
                // price.
                if (cachePrice == UNDEFINED_PRICE) {
                    cachePrice = chorder.getPrice();
                }
            }

            copy.setChartPrice(cachePrice);
            description = context.getCommands().getDescription(copy);
        }

        // The line follows the mouse row while the pointer is inside. Otherwise it sits at the
        // cached price's row, or stays at the original line if nothing was cached.
        final double beginY;
        if (!focusLost) {
            beginY = mousePointY;
        } else {
            if (cachePrice == UNDEFINED_PRICE) {
                beginY = line.getP1().getY();
            } else {
                beginY = getPointByPrice(cachePrice);
            }
        }

        // Both ends share beginY, so the line stays horizontal. It is drawn with the bubble and
        // highlighted.
        paintOrder(g, Utils.round(line.getP1().getX()), beginY, Utils.round(line.getP2().getX()), beginY, true, description, true);
    }

    @Override
    public ChartedOrderBasedController takeController() {
        return orderViewController;
    }

    @Override
    public void paintPriceLine(Graphics2D g) {
        final Line2D line = calculateLine(getChartedOrderPrice());
        paintPriceLine(g, line.getX1(), line.getY1(), line.getX2(), line.getY2(), false);
    }

    @Override
    public long getId() {
        return getChorder().getChartedOrderId();
    }


    protected final void paintLineWithDescription(Graphics2D g,
                                                  Point begin,
                                                  Point end,
                                                  String description) {
        // The antialiasing hint is saved and restored at the end, so the caller's Graphics keeps
        // its setting.
        final Object oldAAHints = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        GraphicsUtils.enableAntialiasing(g);
        // A settled order uses the curve color. An order that is updating or being dragged uses
        // the status foreground.
        final Color color = !chorder.isUpdating() && !takeController().isModificationDrawingMode() ?
            curve.getColor(context) : context.getLookAndFeel().getStatusForeground();

        g.setColor(color);

        g.setStroke(curve.getStroke());

        int beginX = begin.x;
        // When the order price level is extended, the line starts at the left edge, x=0.
        if (context.getCommonStyleSettings().isExtendOrderPriceLevel())
            beginX = 0;
        g.drawLine(beginX, begin.y, end.x, end.y);

        // This moves the caller's end Point left by the arrow width, so the arrow ends where the
        // line ends and the text aligns to the arrow's left edge.
        end.x -= ArrowIcon.ORDER_ARROW.getWidth(context);

        ArrowIcon.ORDER_ARROW.paint(g, color, context, end.x, end.y - ArrowIcon.ORDER_ARROW.getHeight(context) / 2, true);

        g.setFont(getOrderPillFont(context));
        final LineMetrics metrics = g.getFontMetrics().getLineMetrics(description + " ", g);

        int y = end.y;
        // Alerts and sell orders put the text above the line: the baseline is raised by descent
        // plus 2. Buy orders put it below: the baseline is lowered by leading plus ascent plus 2.
        if (chorder.getType() == ChartedOrder.Type.ALERT || !chorder.isBuy()) {
            y -= metrics.getDescent() + 2;
        } else {
            y += metrics.getLeading() + metrics.getAscent() + 2;
        }

        // The text is right-aligned to the arrow, and the trailing space leaves a gap before it.
        final int x = end.x - Utils.calculateStringWidth(context, description + " ");
        if (description != null) {
            g.setColor(context.getLookAndFeel().getTransparentBackground());
            // The backdrop starts at the text top (baseline minus leading plus ascent), spans the
            // full line height, and has a 1px margin on each side.
            g.fillRect(x - 1, y - (int) (metrics.getLeading() + metrics.getAscent()), Utils.calculateStringWidth(context, description) + 2, (int) metrics.getHeight());
            g.setColor(color);
            g.drawString(description, x, y);
        }
        if (chorder.hasUserNote()) {
            // The note icon sits 2px left of the text, with its bottom near the baseline.
            noteIcon.paintIcon(null, g, x - noteIcon.getIconWidth() - 2, y - noteIcon.getIconHeight() + 2);
        }
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAAHints);
    }

    @Override
    protected double getYRegulatorPriceValue() {
        return getChartedOrderPrice();
    }

    public final ChartingPoint getBegin() {
        return new ChartingPoint(calcBeginTime(), getChartedOrderPrice());
    }

    protected long calcEndTime() {
        // With at least one bar, the end is the last bar's time plus one aggregation period; for
        // example, last bar 1000 and period 60 give 1060. With no data, the current chart time is
        // used.
        return context.getDataAmount() - 1 >= 0 ?
            context.getBaseModel().getTime(context.getDataAmount() - 1) + context.takeAggregationPeriod().getValue() :
            context.getCurrentChartTime();
    }

    /**
     * A start time later than the end time is clamped to the end time.
     */
    private long calcBeginTime() {
        if (chorder.getTime() > calcEndTime()) {
            return calcEndTime();
        }
        return chorder.getTime();
    }

    protected abstract void paintOrder(Graphics2D g, double x1, double y1, double x2, double y2,
                                       boolean drawBubble, String text, boolean highlighted);

    protected abstract Line2D calculateLine(double price);

    protected abstract void paintPriceLine(Graphics2D g, double x1, double y1, double x2, double y2, boolean drawBubble);

    @Override
    public final boolean isHiddenZ() {
        // The item is hidden when no show mode is set, when fit-to-screen is on and the end time
        // has no bar index, or when it is not visible.
        if (!isSomeShowModeSet()) return true;

        if (isFitToScreenEnabled()) {
            if (context.getBaseModel().calculateXindex(calcEndTime()) == -1) {
                return true;
            }
        }
        return !isVisible();
    }

    @Override
    public final boolean isMouseOver(Point point, YAxisModel yModel, JComponent host) {
        if (!isVisible()) {
            return false;
        }
        return super.isMouseOver(point, yModel, host);
    }

    @Override
    protected boolean isMouseOverFigure(Point relative, Rectangle bounds) {
        if (!isSomeShowModeSet()) return false;
        return super.isMouseOverFigure(relative, bounds);
    }

    public final double getChartedOrderPrice() {
        // A NEGATIVE_INFINITY chart price means none is set. The fallback order is price, then
        // stop price, then the last price, skipping NaN values. A NaN chart price also yields the
        // last price.
        if (chorder.getChartPrice() == Double.NEGATIVE_INFINITY) {
            return !Double.isNaN(chorder.getPrice()) ? chorder.getPrice() :
                !Double.isNaN(chorder.getStopPrice()) ? chorder.getStopPrice() :
                    context.getLastPrice();
        } else {
            if (Double.isNaN(chorder.getChartPrice())) {
                return context.getLastPrice();
            }
            return chorder.getChartPrice();
        }
    }

    public final ChartedOrder getChorder() {
        return chorder;
    }

    @Override
    public String getPillowText() {
        return getChorder().getTypeDescriptionNotNull();
    }

    @Override
    final public String toString() {
        return chorder.getDescription();
    }

    /**
     * Converts a pixel row to a price with the based-on item's Y model; getPointByPrice is the
     * inverse.
     */
    double getPriceByPoint(int y) {
        final YAxisModel y_model = getBasedOn().getYModel();
        return y_model.calcValueByCoord(y);
    }

    private int getPointByPrice(double price) {
        final YAxisModel y_model = getBasedOn().getYModel();
        return y_model.calcCoordByValue(price);
    }

    @Override
    public boolean isDraggable() {
        // Grouped items are never draggable, even if the order itself can be changed.
        return !isGrouped() && chorder.isChangeable();
    }

    @Override
    public void paint(YAxisModel y_model, Graphics2D g, JComponent host) {
        if (isHiddenZ()) return;
        if (isSomeShowModeSet()) takeController().paint(g);
    }

    public void setWaitingForUpdate(boolean waitingForUpdate) {
        isWaitingForUpdate = waitingForUpdate;
    }

}
