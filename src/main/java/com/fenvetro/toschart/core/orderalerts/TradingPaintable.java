/*
 * Base for order pills drawn on a chart panel at a price level. Subclasses supply the price,
 * color, bounds, text and painting, while this class turns the price into a y coordinate through
 * the y axis. A price whose coordinate falls inside the yOffset-pixel margin at either edge is
 * flagged with an infinity and pinned next to that edge, where paintArrow draws a vertical
 * OrderArrow. init must run before painting or hit testing because it loads the icons, the
 * based-on indicator and the curve. Pills can be grouped through the neighbours list, and the
 * min/max values and offsets feed the fit-to-screen range.
 */
package com.fenvetro.toschart.core.orderalerts;

import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.toschart.control.subgraph.IndicatorPanel;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.IYAxis;
import com.fenvetro.toschart.core.Indicator;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.drawings.Curve;
import com.fenvetro.toschart.drawings.IndicatorBasedPaintable;
import com.fenvetro.toschart.model.ChartLookAndFeel;
import com.fenvetro.toschart.model.Highlightable;
import com.fenvetro.toschart.model.IRegulator;
import com.fenvetro.toschart.model.TooltipProvider;
import com.fenvetro.toschart.model.Utils;
import com.fenvetro.toschart.widgets.GraphicsPrimitives;
import com.fenvetro.toschart.widgets.icons.OrderArrow;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;

public abstract class TradingPaintable<E extends TradingPaintable<E>> extends IndicatorBasedPaintable
    implements IRegulator, TooltipProvider, Highlightable {

    /**
     * Markers that getBeginY returns in place of a coordinate; callers compare them with ==, which
     * works exactly for infinities.
     */
    protected static final double ABOVE_VISIBLE_AREA = Double.POSITIVE_INFINITY;
    protected static final double BELOW_VISIBLE_AREA = Double.NEGATIVE_INFINITY;

    protected Icon noteIcon;
    protected Icon deleteIcon;
    // coordinates of delete icon
    private Point closeIconCoord;

    protected String tooltip;
    private boolean highlighted;
    private boolean visible = true;
    /**
     * Font height cached by getPillHeight; NaN means it has not been measured yet.
     */
    private double bubbleHeight = Double.NaN;
    /**
     * Pills grouped with this one; empty until clearNeighbours seeds it with this instance, after
     * which it always holds at least one entry.
     */
    private final List<E> neighbours = new ArrayList<E>();

    protected Curve curve = Curve.getDefaultCurve();

    public static Font getOrderPillFont(ChartContext context) {
        return context.getLookAndFeel().getThinkScriptLaf().getWritingsOnChartFont();
    }

    /**
     * super.init runs first because initIcons reads the context's look and feel. A pill with no
     * indicator is attached to the current symbol, and the curve is rebuilt from the subclass's
     * getColor, so getColor must already work at this point.
     */
    public void init(ChartContext context){
        super.init(context);
        initIcons();
        Indicator oldBasedOn = getBasedOn();
        if (oldBasedOn == null) {
            setBasedOn(context.getCurrentSymbol());
        }
        CustomColor color = getColor();
        curve = new Curve(color, 1, 1);
    }

    public final boolean isCursorOver() {
        if (isHiddenZ()) {
            return false;
        }
        return isMouseOver(getRelativeMousePoint(), getBasedOn().getYModel(), getIndicatorPanel());
    }

    protected void initIcons(){
        ChartLookAndFeel lookAndFeel = context.getLookAndFeel();
        noteIcon = lookAndFeel.getNoteIcon();
        deleteIcon = lookAndFeel.getOrderPillCancelIcon();
    }

    public boolean takeHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean b) {
        highlighted = b;
    }

    public final void paintIfHighlighted(Graphics2D g2) {
        if (isHiddenZ()) {
            return;
        }

        if (highlighted) {
            paintObject(g2, true);
        }
    }

    /**
     * Paints only when getBeginY flags the price; a price inside the visible band draws nothing.
     * For ABOVE_VISIBLE_AREA the arrow points up at canvas height minus arrow height, otherwise it
     * points down at y 0.
     */
    protected void paintArrow(Graphics2D g2, Color color, double shiftX) {
        double beginY = getBeginY(getYAxis(), getYRegulatorPriceValue());
        if (beginY == ABOVE_VISIBLE_AREA || beginY == BELOW_VISIBLE_AREA) {
            boolean arrowUp = beginY == ABOVE_VISIBLE_AREA;
            OrderArrow arrow = OrderArrow.VERTICAL;
            double y = arrowUp ? getCanvasDimension().getHeight() - arrow.getHeight(context) : 0;
            arrow.paint(g2, color, context, Utils.round(shiftX), Utils.round(y), arrowUp);
        }
    }

    /**
     * After this, any method that reads context, such as yOffset or getPillHeight, cannot work, so
     * this must be the last call.
     */
    public void close() {
        context = null;
    }

    public String takeToolTipText() {
        return tooltip;
    }

    public boolean isDraggable() {
        return false;
    }

    protected void setCloseIconCoord(Point aCloseIconCoord) {
        closeIconCoord = aCloseIconCoord;
    }

    /**
     * Needs setCloseIconCoord to have been called and the delete icon loaded by init; the hit area
     * is the icon's size placed at that corner.
     */
    public boolean isMouseOverCloseIcon(Point relative, JComponent uiComponent) {
        Rectangle closeIconBounds = new Rectangle(closeIconCoord.x, closeIconCoord.y,
                                                  deleteIcon.getIconWidth(), deleteIcon.getIconHeight());
        return closeIconBounds.contains(relative);
    }

    /**
     * Returns false for hidden pills or null bounds; otherwise isMouseOverFigure decides, and
     * subclasses can override it to test a narrower shape.
     */
    public boolean isMouseOver(Point relative, YAxisModel y_model, JComponent uiComponent) {
        if (isHiddenZ()) {
            return false;
        }
        Rectangle bounds = getBounds();
        if (bounds != null && bounds.contains(relative)) {
            return isMouseOverFigure(relative, bounds);
        }
        return false;
    }

    /**
     * A hit also refreshes the tooltip, so takeToolTipText then returns current text.
     */
    protected boolean isMouseOverFigure(Point relative, Rectangle bounds) {
        if (bounds.contains(relative)) {
            updateTooltip();
            return true;
        }
        return false;
    }

    protected double getY() {
        return getPricePaintY(getYRegulatorPriceValue());
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean isVisible) {
        this.visible = isVisible;
    }

    /**
     * Example: pill height 14 gives a top half of 7; with an arrow 8 high, yOffset is 15. On a 400
     * pixel panel a coordinate below 15 returns NEGATIVE_INFINITY and one above 385 returns
     * POSITIVE_INFINITY.
     */
    protected double getBeginY(final IYAxis y_model, double priceValue) {
        double yEnd = y_model.calcCoordByValue(priceValue);

        if (yEnd < yOffset()) {
            yEnd = Double.NEGATIVE_INFINITY;
        } else if (yEnd > (getCanvasDimension().getHeight() - yOffset())) {
            yEnd = Double.POSITIVE_INFINITY;
        }
        return yEnd;
    }

    /**
     * BELOW_VISIBLE_AREA is pinned to yOffset and ABOVE_VISIBLE_AREA to aboveVisibleY, so the pill
     * center stays on the panel.
     */
    public double getPricePaintY(double priceValue) {
        double realY = getBeginY(getYAxis(), priceValue);
        if (realY == BELOW_VISIBLE_AREA) {
            realY = belowVisibleY();
        } else if (realY == ABOVE_VISIBLE_AREA) {
            realY = aboveVisibleY();
        }
        return realY;
    }

    /**
     * With the numbers above this gives 400 - 8 - (14 - 7) = 385, the same limit getBeginY uses.
     */
    protected double aboveVisibleY() {
        int lowerPillHalf = getPillHeight() - getTopPillHalf();
        return getCanvasDimension().getHeight()
               - OrderArrow.VERTICAL.getHeight(context)
               - lowerPillHalf;
    }

    protected Dimension getCanvasDimension() {
        IndicatorPanel panel = getIndicatorPanel();
        return new Dimension(panel.getWidth(), panel.getHeight());
    }

    protected int belowVisibleY() {
        return yOffset();
    }

    protected abstract void paintObject(Graphics2D g2, boolean highlight);

    public abstract void paintPriceLine(Graphics2D g2);

    @NotNull
    protected abstract CustomColor getColor();

    protected abstract Rectangle getBounds();

    protected abstract void updateTooltip();

    /**
     * Both bounds equal the price, so with fit-to-screen on the axis range includes it; NaN leaves
     * the range alone.
     */
    public double getMinValue() {
        return isFitToScreenEnabled() ? getYRegulatorPriceValue() : Double.NaN;
    }

    public double getMaxValue() {
        return isFitToScreenEnabled() ? getYRegulatorPriceValue() : Double.NaN;
    }

    /**
     * The same margin on both sides leaves room for half a pill plus the arrow at either edge.
     */
    public int getUpperOffset() {
        return getLowerOffset();
    }

    public int getLowerOffset() {
        return isFitToScreenEnabled() ?
               yOffset() : 0;
    }

    protected int yOffset() {
        return this.getTopPillHalf() + OrderArrow.VERTICAL.getHeight(context);
    }

    protected abstract boolean isFitToScreenEnabled();

    protected abstract int calcDrawingWidth(Font font);

    protected int takeBubbleWidth() {
        return calcDrawingWidth(getOrderPillFont(context));
    }

    protected int getTopPillHalf() {
        return getPillHeight()/2;
    }

    /**
     * Measured from the order pill font on first use, then kept for the life of the instance.
     */
    protected int getPillHeight() {
        if (Double.isNaN(bubbleHeight)) {
            bubbleHeight = GraphicsPrimitives.getHeight(getOrderPillFont(context));
        }
        return (int) bubbleHeight;
    }

    public abstract long getId();

    public double getPaintY() {
        double realY = getPricePaintY(getYRegulatorPriceValue());
        return realY - getTopPillHalf();
    }

    public abstract String getPillowText();

    public void addNeightbour(E cur) {
        neighbours.add(cur);
    }

    /**
     * Resets the group to this pill alone, so isGrouped stays false until addNeightbour adds
     * another.
     */
    public void clearNeighbours() {
        neighbours.clear();
        neighbours.add((E) this);
    }

    /**
     * contains other pills (items)
     */
    protected boolean isGrouped() {
        return neighbours.size() > 1;
    }

    public Collection<E> getNeighbours() {
        return Collections.unmodifiableList(neighbours);
    }

    /**
     * @return the list of all neighbours ids, including itself
     */
    public final List<Long> getIds() {
        // The pill's own id appears only after clearNeighbours has seeded the list.
        List<Long> result = new ArrayList<Long>(neighbours.size());
        for (TradingPaintable<?> o : neighbours) {
            result.add(o.getId());
        }
        return result;
    }

    protected abstract double getYRegulatorPriceValue();

}
