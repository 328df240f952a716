/*
 * Draws trade pills on a chart: rounded labels coloured by buy or sell, each with a vertical arrow
 * from the pill centre to its bar's price level and, for multiple trades, two crescent arcs past
 * the right edge. paintBackground converts the font-size based shape constants to pixel fields and
 * then draws every given pill unhighlighted. paintForeground redraws the hovered pills in
 * highlight colours with those same fields, so a background pass must come first. Both draw on a
 * copy of the chart graphics, so font, paint and stroke changes stay off the chart's own graphics,
 * and the copy is disposed afterwards.
 */
package com.fenvetro.toschart.tradehistory.painter;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.tradehistory.api.TradeType;
import com.fenvetro.toschart.tradehistory.laf.TradeHistoryLaf;
import com.fenvetro.toschart.tradehistory.laf.TradeHistoryLafOwner;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.List;

public class TradePillPainter {

    /**
     * Half-width of the arrowhead base in pixels; the head's height is this times
     * ARROW_SIZE_MULTIPLIER, which the int cast makes 8.
     */
    private static final int ARROW_SIZE = 5;
    public static final double FONT_POSITION_MULTIPLIER = 0.75;
    public static final double ARROW_SIZE_MULTIPLIER = 1.6;
    private int radius;
    private int multiShift;
    private int arcThickness;
    private int arrowLineThickness;
    private int gapThickness;

    private void recalculatePillShapeParams(FontSizeConverter fsConverter) {
        radius = fsConverter.convertFontSizeToPixels(TradePill.PILL_RADIUS);
        arcThickness = fsConverter.convertFontSizeToPixels(TradePill.PILL_ARC_THICKNESS);
        gapThickness = fsConverter.convertFontSizeToPixels(TradePill.PILL_GAP_THICKNESS);
        // Room reserved at the right of a multiple pill for two arcs and their gaps; with arc 2
        // and gap 1 it is 6.
        multiShift = 2 * (arcThickness + gapThickness);
        arrowLineThickness = gapThickness;
    }

    void paintBackground(ChartGraphics<? extends TradeHistoryLafOwner> chartGraphics, List<TradePill> pills) {
        final TradeHistoryLafOwner lafOwner = chartGraphics.getLookAndFeel();
        recalculatePillShapeParams(lafOwner.getFontSizeConverter());
        Graphics2D g2 = createGraphics(chartGraphics, lafOwner);

        for (TradePill pillView : pills) {
            drawPill(g2, pillView, lafOwner.getTradeHistoryLaf(), false);
        }
        g2.dispose();
    }

    void paintForeground(ChartGraphics<? extends TradeHistoryLafOwner> chartGraphics, CrosshairPoint crosshairPoint,
        List<TradePill> pillsUnderMouse)
    {
        TradeHistoryLafOwner lafOwner = chartGraphics.getLookAndFeel();
        Graphics2D g2 = createGraphics(chartGraphics, lafOwner);
        for (TradePill pill : pillsUnderMouse) {
            drawPill(g2, pill, lafOwner.getTradeHistoryLaf(), true);
        }
        g2.dispose();
    }

    private static Graphics2D createGraphics(ChartGraphics<? extends TradeHistoryLafOwner> chartGraphics,
        TradeHistoryLafOwner lafOwner)
    {
        Graphics2D g2 = (Graphics2D) chartGraphics.getGraphics().create();
        g2.setFont(lafOwner.getFontLookAndFeel().getFont());
        GraphicsUtils.enableAntialiasing(g2);
        return g2;
    }

    private void drawPill(Graphics2D g2, TradePill tradePill, TradeHistoryLaf laf, boolean highlighted) {
        Rectangle2D bounds = tradePill.getBounds();
        int height = (int) bounds.getHeight();

        // The arrow goes first so the pill body covers the part of its line that starts at the
        // pill centre.
        drawArrow(g2, tradePill, laf, highlighted);

        int pillX = (int) bounds.getX();
        // A multiple pill's body is narrowed by multiShift, and the arcs then fill the freed
        // strip.
        int pillWidth = (int) (bounds.getWidth() - (tradePill.isMultiple() ? multiShift : 0));
        g2.setColor(resolvePillColor(tradePill.getType(), highlighted, laf));

        if (tradePill.isMultiple()) {
            int arcX = pillX + pillWidth;
            paintMultipillRightArcs(g2, arcX, (int) bounds.getY(), height);
        }

        // A corner arc height equal to the full height rounds both ends completely; the text
        // starts one radius in, with its baseline at three quarters of the height.
        g2.fill(new RoundRectangle2D.Double(pillX, bounds.getY(), pillWidth, height, 2 * radius, height));
        g2.setColor(laf.getFontColor());
        g2.drawString(tradePill.getDescription(), pillX + radius, (int) (bounds.getY() + FONT_POSITION_MULTIPLIER * height));
    }

    private void drawArrow(Graphics2D g2, TradePill tradePill, TradeHistoryLaf laf, boolean highlighted) {
        boolean isBuyTrade = tradePill.getType() == TradeType.BUY;

        // The line sits on the left edge for right-oriented pills, otherwise flush inside the
        // right edge.
        int x = (int) (tradePill.isRightOriented() ? tradePill.getBounds().getMinX() :
            tradePill.getBounds().getMaxX() - arrowLineThickness);

        int y1 = (int) tradePill.getBounds().getCenterY();
        int y2 = tradePill.getBarYPosition();

        Paint arrowPaint = isBuyTrade ? createBuyArrowPaint(laf, x, y1, y2, highlighted) :
            createSellArrowPaint(laf, x, y1, y2, highlighted);

        g2.setPaint(arrowPaint);
        Stroke oldStroke = g2.getStroke();
        g2.setStroke(new BasicStroke(arrowLineThickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));

        // Negative for buys: with size -8 the line stops at y2+8 and the triangle's base lies
        // below its tip at y2, so it points up; sells get +8 and point down.
        int arrowTriangleSize = (int) (ARROW_SIZE_MULTIPLIER * (isBuyTrade ? -ARROW_SIZE : ARROW_SIZE));
        g2.drawLine(x, y1, x, y2 - arrowTriangleSize);
        // Restored before the triangle, so its outline uses the previous stroke rather than the
        // line thickness.
        g2.setStroke(oldStroke);

        Shape triangle = createTriangleShape(x, y2, arrowTriangleSize);

        g2.fill(triangle);
        g2.draw(triangle);
    }

    private void paintMultipillRightArcs(Graphics2D g2, int baseX, int y, int height) {
        // Traced from baseX: the first arc's inner edge lies one gap past the body's rounded end
        // and its outer edge at baseX+gap+arc; the second is shifted by gap+arc, so it ends
        // exactly at baseX+multiShift.
        int arcX = baseX - 2 * radius + gapThickness;
        g2.fill(createArcShape(arcX, y, radius, arcThickness, height));
        arcX += gapThickness + arcThickness;
        g2.fill(createArcShape(arcX, y, radius, arcThickness, height));
    }

    private static Shape createArcShape(int x, int y, int radius, int arcThickness, int height) {
        // The arc from 270 degrees spanning 180 is the right half of an oval 2*radius+arcThickness
        // wide; subtracting the 2*radius oval leaves a crescent arcThickness wide at its middle.
        Area arcShape = new Area(new Arc2D.Double(x, y, 2 * radius + arcThickness, height, 270, 180, Arc2D.OPEN));
        arcShape.subtract(new Area(new Ellipse2D.Double(x, y, 2 * radius, height)));
        return arcShape;
    }

    private static Shape createTriangleShape(int x, int y, int shapeSize) {
        Path2D.Float triangle = new Path2D.Float();
        int arrowY = y - shapeSize;
        triangle.moveTo(x, y);
        triangle.lineTo(x - ARROW_SIZE, arrowY);
        triangle.lineTo(x + ARROW_SIZE, arrowY);
        triangle.lineTo(x, y);
        return triangle;
    }

    private static Paint createBuyArrowPaint(TradeHistoryLaf laf, int x, int y1, int y2, boolean highlighted) {
        // Highlighted arrows use a flat colour; otherwise the colour fades vertically from the
        // start colour at the pill centre to the finish colour at the bar.
        return highlighted ? laf.getBuyHighlightColor() :
            new GradientPaint(x, y1, laf.getBuyArrowStartColor(), x, y2, laf.getBuyArrowFinishColor());
    }

    private static Paint createSellArrowPaint(TradeHistoryLaf laf, int x, int y1, int y2, boolean highlighted) {
        return highlighted ? laf.getSellHighlightColor() :
            new GradientPaint(x, y1, laf.getSellArrowStartColor(), x, y2, laf.getSellArrowFinishColor());
    }

    private static Color resolvePillColor(TradeType type, boolean highlighted, TradeHistoryLaf laf) {
        return type == TradeType.BUY ? (highlighted ? laf.getBuyHighlightColor() : laf.getBuyBackgroundColor()) :
            (highlighted ? laf.getSellHighlightColor() : laf.getSellBackgroundColor());
    }
}
