/*
 * Draws one candle in a pattern column and remembers its painted geometry. paint takes pixel rows
 * from the overridable getLow, getHigh, getTop, getBottom and getCenterY; by default these give a
 * fixed-size candle centered on the middle of the y range. The x bounds come from the column's
 * open and close points. paint then fills and outlines a rounded body and draws both wicks.
 * isMouseOver, getCenter and subtractFrom read the fields paint stores, so they reflect the last
 * paint and need one to have happened.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.patterns.wizard.laf.PatternItemLaf;
import com.fenvetro.toschart.patterns.wizard.laf.PatternWizardLafOwner;
import com.fenvetro.toschart.patterns.wizard.model.CandlePointType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Area;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;

class PaintableCandle implements Clickable {
    static final float WICK_HEIGHT_FONT_SIZE = 2f;
    static final float BODY_HEIGHT_FONT_SIZE = 10f;
    /**
     * Whole candle height: 2 + 10 + 2 = 14 font-size units, with one wick above and one below the
     * body.
     */
    static final float CANDLE_HEIGHT_FONT_SIZE = 2 * WICK_HEIGHT_FONT_SIZE + BODY_HEIGHT_FONT_SIZE;
    private static final float BORDER_WIDTH_FONT_SIZE = 0.1f;
    private static final float BORDER_RADIUS_FONT_SIZE = 0.3f;

    private final int index;
    /**
     * Set by paint and null until then, which getCenter and subtractFrom check. It includes the
     * horizontal offset.
     */
    private RectangularShape shape;
    /**
     * Pixel bounds from the last paint, read by isMouseOver. left and right are stored without the
     * paint offset, while the drawn shape is shifted by it.
     */
    private int high;
    private int low;
    private int left;
    private int right;

    PaintableCandle(int index) {
        this.index = index;
    }

    final void paint(Graphics2D g2, Converters converters, int offset, Color borderColor, Color fillColor,
                     PatternWizardLafOwner lafOwner)
    {
        XAxisConverter xConverter = converters.getXConverter();
        YAxisConverter yConverter = converters.getYConverter();
        FontSizeConverter fontSizeConverter = lafOwner.getFontSizeConverter();

        // Fields are refreshed on every paint, so hit tests follow the latest converters and font
        // scale.
        left = getLeft(xConverter);
        right = getRight(xConverter);
        high = getHigh(yConverter, fontSizeConverter);
        low = getLow(yConverter, fontSizeConverter);
        int bottom = getBottom(yConverter, fontSizeConverter);
        int top = getTop(yConverter, fontSizeConverter);
        int width = right - left;
        int center = left + width / 2;
        // Example: if 5 font-size units convert to 20 px and the center is 100, top is 80, bottom
        // is 120 and the body height is 40. In AWT, y grows downward, so top is the smaller
        // number.
        int bodyHeight = bottom - top;

        // The corner diameter is twice the radius from getBorderRadiusFontSize, which lets a
        // subclass such as the doji shrink the corners without touching paint.
        int diameter = 2 * lafOwner.getFontSizeConverter().convertFontSizeToPixels(getBorderRadiusFontSize());
        g2.setStroke(new BasicStroke(lafOwner.getFontSizeConverter().convertFontSizeToPixels(BORDER_WIDTH_FONT_SIZE)));
        g2.setColor(fillColor);

        // Only x is shifted by offset; all y values are used as computed.
        shape = new RoundRectangle2D.Float(left + offset, top, width, bodyHeight, diameter, diameter);

        g2.fill(shape);
        g2.setColor(borderColor);
        // After the outline, the high wick runs from one pixel above top up to high, and the low
        // wick from one pixel below bottom down to low. Both wicks sit at the horizontal middle
        // shifted by offset, so they meet the outline without crossing the fill.
        g2.draw(shape);

        // Draw high wick
        g2.drawLine(center + offset, top - 1, center + offset, high);
        // Draw low wick
        g2.drawLine(center + offset, bottom + 1, center + offset, low);
    }

    final void paintIndex(Graphics2D g2, Converters converters, int offset, PatternItemLaf laf,
                          PatternWizardLafOwner lafOwner)
    {
        paintIndex(g2, converters, index, offset, laf, lafOwner);
    }

    /**
     * The label shows the index plus one, e.g. index 0 reads #1. It is horizontally centered on
     * the column's center and shifted by offset. Its baseline sits on the last pixel row of the y
     * converter's height.
     */
    static void paintIndex(Graphics2D g2, Converters converters, int index, int offset, PatternItemLaf laf,
                            PatternWizardLafOwner lafOwner)
    {
        XAxisConverter xConverter = converters.getXConverter();
        YAxisConverter yConverter = converters.getYConverter();

        g2.setFont(lafOwner.getPatternWizardLaf().getPatternItemIndexFont());
        FontMetrics fm = g2.getFontMetrics();
        String text = "#" + Integer.toString(index + 1);
        int textWidth = fm.stringWidth(text);

        int centerX = xConverter.columnCenterToPixel(index);
        int left = centerX - textWidth / 2;
        int textBaseLine = yConverter.getHeight() - 1;

        g2.setColor(laf.getIndexColor());
        g2.drawString(text, left + offset, textBaseLine);
    }

    @Override
    public final boolean isMouseOver(Point cursor, Converters converters) {
        // The hit area covers high to low and left to right, so wicks are included. Before any
        // paint, all four fields are 0.
        return PointUtils.isInsideRectangle(high, left, low, right, cursor);
    }

    public final Point getCenter() {
        // (-1, -1) signals that paint has not yet created a shape.
        if (shape == null) {
            return new Point(-1, -1);
        }
        return new Point((int) shape.getCenterX(), (int) shape.getCenterY());
    }

    /**
     * Default levels are offsets from getCenterY. low and high lie half the full candle height
     * away; top and bottom lie half the body height away, keeping the candle symmetric about the
     * center.
     */
    protected int getLow(YAxisConverter converter, FontSizeConverter fontSizeConverter) {
        int half = getHalfCandleHeight(fontSizeConverter);
        return getCenterY(converter) + half;
    }

    protected int getHigh(YAxisConverter converter, FontSizeConverter fontSizeConverter) {
        int half = getHalfCandleHeight(fontSizeConverter);
        return getCenterY(converter) - half;
    }

    protected int getTop(YAxisConverter converter, FontSizeConverter fontSizeConverter) {
        int halfBody = getHalfBodyHeight(fontSizeConverter);
        return getCenterY(converter) - halfBody;
    }

    protected int getBottom(YAxisConverter converter, FontSizeConverter fontSizeConverter) {
        int halfBody = getHalfBodyHeight(fontSizeConverter);
        return getCenterY(converter) + halfBody;
    }

    protected float getBorderRadiusFontSize() {
        return BORDER_RADIUS_FONT_SIZE;
    }

    final int getLeft(XAxisConverter xAxisConverter) {
        // Horizontally, the body spans from the column's OPEN point to its CLOSE point.
        return xAxisConverter.candlePointToPixel(index, CandlePointType.OPEN);
    }

    final int getRight(XAxisConverter xAxisConverter) {
        return xAxisConverter.candlePointToPixel(index, CandlePointType.CLOSE);
    }

    protected int getCenterY(YAxisConverter converter) {
        // The default center is the pixel of the midpoint of the y range. For example, a range of
        // 10 to 30 maps the value 20.
        return converter.valueToPixel((converter.getMinY() + converter.getMaxY()) * 0.5);
    }

    /**
     * Each half is rounded once by the converter and applied on both sides, so low minus high and
     * bottom minus top are always even.
     */
    private static int getHalfCandleHeight(FontSizeConverter fontSizeConverter) {
        return fontSizeConverter.convertFontSizeToPixels(CANDLE_HEIGHT_FONT_SIZE * 0.5f);
    }

    private static int getHalfBodyHeight(FontSizeConverter fontSizeConverter) {
        return fontSizeConverter.convertFontSizeToPixels(BODY_HEIGHT_FONT_SIZE * 0.5f);
    }

    /**
     * Removes only the rounded body, not the wicks, from the target area. paint must have run
     * first, or the shape is missing and this throws.
     */
    final void subtractFrom(Area target) {
        if (shape == null) {
            throw new IllegalStateException("Can not use subtractFrom without defined shape. Paint this first.");
        }
        target.subtract(new Area(shape));
    }
}
