/*
 * Base for painters that draw value labels as filled rounded rectangles (bubbles). Subclasses
 * supply the bubbles by overriding calculateBubbles and draw each label's text in
 * paintBubbleValue. Callers run the static avoidOverlapping to push overlapping rectangles
 * downward, then paintBubbles fills each shape and hands the text to the subclass. BubbleSizes
 * holds the pixel paddings, corner radius and vertical gap that these steps share.
 */
package com.fenvetro.toschart.facade.painters.painter;

import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.facade.mixins.CrosshairPoint;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.laf.FontLafOwner;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.laf.FontSizeConverterOwner;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

public abstract class AbstractBubblePainter<V, L extends FontSizeConverterOwner & FontLafOwner> {

    /**
     * Orders rectangles by top edge, so placement runs from the top of the chart downward.
     */
    private static final Comparator<Rectangle> COMPARATOR = Comparator.comparing(Rectangle::getY);

    protected AbstractBubblePainter() {
    }

    /**
     * The default returns an empty list, so nothing is painted unless a subclass overrides this
     * variant.
     */
    @NotNull
    protected List<Bubble<V>> calculateBubbles(ConvertersAndFormatters converters, VisibleChartData visibleData, FontMetrics fm, BubbleSizes params, L laf) {
        return Collections.emptyList();
    }

    @NotNull
    protected List<Bubble<V>> calculateBubbles(ConvertersAndFormatters converters, VisibleChartData visibleData, CrosshairPoint crosshairPoint, FontMetrics fm, BubbleSizes params, L laf) {
        return Collections.emptyList();
    }

    protected abstract int calcBubbleHeight(FontSizeConverter sizeConverter, FontMetrics fm);

    public abstract void paintBubbleValue(Graphics2D g2, FontMetrics fm, BubbleSizes params, Bubble<V> bubble);

    /**
     * The fill color set here is still current when paintBubbleValue runs, so subclasses can
     * derive the text color from it.
     */
    public void paintBubbles(Graphics2D g2, FontMetrics fm, BubbleSizes params, List<Bubble<V>> bubbles) {
        final int radius = params.radius;
        for (Bubble<V> bubble : bubbles) {
            Rectangle rect = bubble.getRect();
            g2.setColor(bubble.getColor());
            g2.fillRoundRect(rect.x, rect.y, rect.width, rect.height, radius, radius);
            paintBubbleValue(g2, fm, params, bubble);
        }
    }

    /**
     * Sorts the list in place by top edge and reassigns each bubble's rectangle; bubbles only move
     * down, and their x is left unchanged.
     */
    public static <T> void avoidOverlapping(BubbleSizes params, List<Bubble<T>> bubbles) {
        // Keyed by the bottom edge of each placed rectangle; the value is that rectangle padded by
        // the vertical space above and below.
        SortedMap<Integer, Rectangle> map = new TreeMap<>(Integer::compare);
        bubbles.sort((o1, o2) -> COMPARATOR.compare(o1.getRect(), o2.getRect()));
        bubbles.forEach(bubble -> bubble.setRect(avoidOverlapping(bubble.getRect(), map, params)));
    }

    private static Rectangle avoidOverlapping(Rectangle rect, SortedMap<Integer, Rectangle> map, BubbleSizes sizes) {
        final int space = sizes.verticalSpace;
        // Only placed rectangles whose bottom is at or below this top edge can overlap it.
        SortedMap<Integer, Rectangle> tailMap = map.tailMap(rect.y);
        List<Rectangle> list = new ArrayList<>(tailMap.values());
        list.sort(COMPARATOR);
        // Each hit moves this same rectangle below the padded one plus one more space, and later
        // candidates are tested against the moved position. Example: with space 2, a placed y=10
        // h=20 is stored as y=8 h=24, so a new y=25 h=20 intersects it and moves to 8+24+2=34.
        list.stream()
            .filter(rect::intersects)
            .forEach(prevRect -> rect.y = prevRect.y + prevRect.height + space);
        int key = rect.y + rect.height;
        // Bubbles sharing a bottom edge would replace each other in the map, so the key is bumped
        // until it is free.
        while (map.containsKey(key)) {
            key++;
        }
        map.put(key, new Rectangle(rect.x, rect.y - space, rect.width, rect.height + 2 * space));
        return rect;
    }

    @NotNull
    private Graphics2D createGraphics(ChartGraphics<? extends L> chartGraphics, L laf) {
        Graphics2D g2 = (Graphics2D) chartGraphics.getGraphics().create();
        GraphicsUtils.enableAntialiasing(g2);
        g2.setFont(laf.getFontLookAndFeel().getFont());
        return g2;
    }

    /**
     * Pixel sizes obtained through the font size converter: side padding inside a bubble, gap from
     * the bar center, corner radius and minimum vertical gap between bubbles.
     */
    public static class BubbleSizes {

        private static final float SIDE_GAP = 0.4F;
        private static final float OFFSET = 0.4F;
        private static final float RADIUS = 0.3F;
        private static final float MIN_VERTICAL_SPACE = 0.1F;

        public final int sideGap;
        public final int offset;
        public final int radius;
        public final int verticalSpace;

        public BubbleSizes(FontSizeConverter fConverter) {
            sideGap = fConverter.convertFontSizeToPixels(SIDE_GAP);
            offset = fConverter.convertFontSizeToPixels(OFFSET);
            radius = fConverter.convertFontSizeToPixels(RADIUS);
            verticalSpace = fConverter.convertFontSizeToPixels(MIN_VERTICAL_SPACE);
        }
    }

}
