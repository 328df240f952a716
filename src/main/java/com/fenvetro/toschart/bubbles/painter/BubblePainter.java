/*
 * Draws rounded speech-bubble labels with small triangular tails, anchored at price levels above
 * and below each visible bar: "Hi"/"Lo" bubbles for symbol indicators and any bubbles returned by
 * the two custom providers. paint walks each visible item and each y-axis converter group,
 * fetchBubbles turns model bubbles into PaintableBubble screen records, the lists are sorted, and
 * paintBubbles stacks bubbles that share a coordinate one on top of the other. The static
 * fillYDataAccumulator repeats the same height arithmetic in value space, so the y-axis can
 * reserve top and bottom room for the stacks before painting.
 */
package com.fenvetro.toschart.bubbles.painter;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.GraphicsUtils;
import com.fenvetro.toschart.bubbles.api.BubbleInfo;
import com.fenvetro.toschart.bubbles.api.BubblesMixinSettings;
import com.fenvetro.toschart.bubbles.api.CustomBubblesProvider;
import com.fenvetro.toschart.bubbles.laf.BubbleLaf;
import com.fenvetro.toschart.bubbles.laf.BubbleLafOwner;
import com.fenvetro.toschart.core.model.SubgraphModel;
import com.fenvetro.toschart.core.model.indicator.ColorConverter;
import com.fenvetro.toschart.core.model.indicator.IndicatorModel;
import com.fenvetro.toschart.core.model.indicator.IndicatorType;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.ItemObjectKey;
import com.fenvetro.toschart.facade.painters.BackgroundPainter;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ChartGraphics;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.laf.FontLafOwner;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.laf.FontSizeConverterOwner;
import com.fenvetro.toschart.model.ColorUtils;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;
import com.fenvetro.toschart.yaxis.YData;
import com.fenvetro.toschart.yaxis.YDataAccumulator;
import com.fenvetro.util.Pair;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * The look-and-feel type L must supply the bubble colors, the font and the font-size converter
 * that turns relative sizes into pixels.
 */
public class BubblePainter<I extends IndicatorModel, C, L extends BubbleLafOwner & FontLafOwner & FontSizeConverterOwner>
        implements BackgroundPainter<L>
{
    /**
     * Adding half a step to a bar's visible index gives the horizontal center of that bar, e.g.
     * bar 3 becomes 3.5.
     */
    private static final double BAR_MIDPOINT_INDEX_STEP = 0.5;

    private static final String LOW_BUBBLE_TEXT_PATTERN = LocalizerHook.getString_u(
            "toschart.bubbles.painter.BubblePainter.LowBubbleTextPattern",
            "Lo: %s");
    private static final String HIGH_BUBBLE_TEXT_PATTERN = LocalizerHook.getString_u(
            "toschart.bubbles.painter.BubblePainter.HighBubbleTextPattern",
            "Hi: %s");

    /**
     * Java's split drops trailing empty strings, so "a\n" yields one line while "" yields a single
     * empty line.
     */
    private static final Pattern NEWLINE = Pattern.compile("\\n");

    private static final int DEFAULT_LINES_COUNT = 1;
    /**
     * Both factors are relative font sizes passed through the font-size converter: one line's
     * pixel height and the baseline offset of the first line.
     */
    private static final float TEXT_LINE_HEIGHT = 1.6f;
    private static final float TEXT_TOP_OFFSET = 1.3f;

    private static final int BUBBLE_GROUP_OFFSET = 5;
    private static final int BUBBLE_INNER_X_GAP = 5;
    private static final int BUBBLE_OUTER_TOP_GAP = 2;           // top gap between bubble row background upper border and border of next bubble row group
    private static final int MIN_BUBBLE_WIDTH = 16;
    private static final int BUBBLE_ARC = 10;
    private static final int BORDER_WIDTH = 1;                   // width of border to paint around bubbles' backgrounds

    private static final int TAIL_HEIGHT = 8;
    private static final int TAIL_WIDTH = 8;

    /**
     * Each tail triangle has its tip at the origin, which becomes the anchor point (bar midpoint,
     * price coordinate) once the graphics are translated, and it opens toward the side the bubble
     * body extends to.
     */
    private static final Polygon TAIL_TOP_RIGHT = new Polygon(
            new int[]{0, TAIL_WIDTH / 2, TAIL_WIDTH}, new int[]{0, -TAIL_HEIGHT, -TAIL_HEIGHT}, 3
    );
    private static final Polygon TAIL_TOP_LEFT = new Polygon(
            new int[]{0, -TAIL_WIDTH / 2, -TAIL_WIDTH}, new int[]{0, -TAIL_HEIGHT, -TAIL_HEIGHT}, 3
    );
    private static final Polygon TAIL_BOTTOM_RIGHT = new Polygon(
            new int[]{0, TAIL_WIDTH / 2, TAIL_WIDTH}, new int[]{0, TAIL_HEIGHT, TAIL_HEIGHT}, 3
    );
    private static final Polygon TAIL_BOTTOM_LEFT = new Polygon(
            new int[]{0, -TAIL_WIDTH / 2, -TAIL_WIDTH}, new int[]{0, TAIL_HEIGHT, TAIL_HEIGHT}, 3
    );

    /**
     * Orders bubbles by screen coordinate, so bubbles at the same coordinate end up next to each
     * other and can be stacked.
     */
    private static final AscComparator ASC_COMPARATOR = new AscComparator();

    private final SubgraphModel<I> subgraphModel;
    private final ConvertersAndFormatters converters;
    private final BubblesMixinSettings settings;
    private final ColorConverter<C, L> colorConverter;
    private final CustomBubblesProvider<I, C> customUpBubblesProvider;
    private final CustomBubblesProvider<I, C> customDownBubblesProvider;

    public BubblePainter(SubgraphModel<I> subgraphModel,
                         ConvertersAndFormatters converters,
                         BubblesMixinSettings settings,
                         ColorConverter<C, L> colorConverter,
                         CustomBubblesProvider<I, C> customUpBubblesProvider,
                         CustomBubblesProvider<I, C> customDownBubblesProvider)
    {
        this.subgraphModel = subgraphModel;
        this.converters = converters;
        this.settings = settings;
        this.colorConverter = colorConverter;
        this.customUpBubblesProvider = customUpBubblesProvider;
        this.customDownBubblesProvider = customDownBubblesProvider;
    }

    /**
     * Generates Y data for Hi, Low and custom bubble values and fills accumulator
     *
     * @param result          is Y data accumulator to fill
     * @param indicators      is indicators seems will be painted in a dataset
     * @param visibleChartData visible data items seems will be painted in a dataset
     */
    public static <I extends IndicatorModel, C, L extends FontSizeConverterOwner> void fillYDataAccumulator(
            YDataAccumulator result,
            Set<I> indicators,
            VisibleChartData visibleChartData,
            CustomBubblesProvider<I, C> customUpBubblesProvider,
            CustomBubblesProvider<I, C> customDownBubblesProvider,
            L lafOwner,
            BubblesMixinSettings settings) {
        // When fitting is off, nothing is reserved and bubbles may be clipped at the chart edges.
        if (!settings.fitBubbles()) {
            return;
        }
        // Hi/Lo bubbles are always one line high, so their height is just one line size.
        int lineSize = lafOwner.getFontSizeConverter().convertFontSizeToPixels(TEXT_LINE_HEIGHT);
        int defaultBubbleSize = DEFAULT_LINES_COUNT * lineSize;
        ItemObjectKey<Double> currentHighKey = settings.getCurrentHighKey();
        ItemObjectKey<Double> currentLowKey = settings.getCurrentLowKey();
        NavigableMap<Double, Integer> upGroups = new TreeMap<>();
        NavigableMap<Double, Integer> downGroups = new TreeMap<>();
        for (ChartItem chartItem : visibleChartData.getVisibleItems()) {
            // The maps are reused for each item, because space is reserved per bar and not summed
            // over bars.
            upGroups.clear();
            downGroups.clear();
            for (I indicatorModel : indicators) {
                // Hi/Lo heights are only counted for symbol indicators, as in fetchBubbles; a null
                // high or low is ignored by putBubbleHeight.
                if (indicatorModel.getType() == IndicatorType.SYMBOL && settings.showHighLowBubble()) {
                    putBubbleHeight(downGroups, chartItem.getValue(currentLowKey), defaultBubbleSize);
                    putBubbleHeight(upGroups, chartItem.getValue(currentHighKey), defaultBubbleSize);
                }
                List<BubbleInfo<C>> upBubbles = customUpBubblesProvider.getCustomBubbles(indicatorModel, chartItem);
                List<BubbleInfo<C>> downBubbles = customDownBubblesProvider.getCustomBubbles(indicatorModel, chartItem);
                putBubblesHeight(upGroups, upBubbles, lineSize);
                putBubblesHeight(downGroups, downBubbles, lineSize);
            }
            // Up groups are walked from the highest price down and down groups from the lowest
            // price up, so each side starts at the outermost stack.
            fillAccumulator(upGroups.descendingMap(), result, true);
            fillAccumulator(downGroups, result, false);
        }
    }

    /**
     * Adds a YData only for a group whose stack (plus BUBBLE_GROUP_OFFSET) is taller than every
     * group already visited, i.e. more extreme in price. Example for up groups with heights 28 at
     * 110 and 70 at 100: 110 gets a top offset of 33, and 100 gets 75 because 75 > 33; a later
     * group of 20 would be skipped.
     */
    private static void fillAccumulator(SortedMap<Double, Integer> groups, YDataAccumulator dest, boolean isUp) {
        int maxHeight = 0;
        for (Map.Entry<Double, Integer> group : groups.entrySet()) {
            int currHeight = group.getValue() + BUBBLE_GROUP_OFFSET;
            if (currHeight > maxHeight) {
                maxHeight = currHeight;
                YData yData = new YData(group.getKey());
                if (isUp) {
                    yData.addTopOffset(currHeight);
                } else {
                    yData.addBottomOffset(currHeight);
                }
                dest.add(yData);
            }
        }
    }

    /**
     * A null list adds nothing; a bubble with null text counts as one line.
     */
    private static <C> void putBubblesHeight(Map<Double, Integer> dest, List<BubbleInfo<C>> src, int lineSize) {
        if (src != null) {
            for (BubbleInfo<C> bubble : src) {
                String text = bubble.getText();
                int linesCount = text == null ? DEFAULT_LINES_COUNT : splitLines(text).length;
                int height = linesCount * lineSize;
                double location = bubble.getLocation();
                putBubbleHeight(dest, location, height);
            }
        }
    }

    /**
     * The first bubble at a location pays for the tail; each further one stacks on top with a gap.
     * Example with a line size of 20: a Hi bubble gives 20 + 8 = 28, and a two-line custom bubble
     * at the same price then gives 40 + 28 + 2 = 70.
     */
    private static void putBubbleHeight(Map<Double, Integer> dest, Double location, int height) {
        // A null location means that bubble has no value for this item and takes no room.
        if (location != null) {
            if (dest.containsKey(location)) {
                height += dest.get(location) + BUBBLE_OUTER_TOP_GAP;
            } else {
                height += TAIL_HEIGHT;
            }
            dest.put(location, height);
        }
    }

    /**
     * Null text is drawn as one empty line, which keeps heights and widths consistent with the
     * line count used in putBubblesHeight.
     */
    private static String[] splitLines(String text) {
        return text == null ? new String[]{""} : NEWLINE.split(text);
    }

    /**
     * Measures raw text only, without padding or border, and returns 0 for an empty list.
     */
    private static int calculateMaxBubbleWidth(List<PaintableBubble> bubbles, FontMetrics metrics) {
        int width = 0;
        for (PaintableBubble bubble : bubbles) {
            width = Math.max(width, calculateTextWidth(splitLines(bubble.getText()), metrics));
        }
        return width;
    }

    private static int calculateTextWidth(String[] textLines, FontMetrics metrics) {
        int width = 0;
        for (String line : textLines) {
            width = Math.max(metrics.stringWidth(line), width);
        }
        return width;
    }

    /**
     * The price is formatted with the indicator's y formatter and inserted into the localized "Hi:
     * %s" or "Lo: %s" pattern.
     */
    private static String createHiLoBubbleText(double price, boolean isUp, ChartFormatter formatter) {
        String pattern = isUp ? HIGH_BUBBLE_TEXT_PATTERN : LOW_BUBBLE_TEXT_PATTERN;
        String formattedPrice = formatter.formatValue(price).getFullValue();
        return String.format(pattern, formattedPrice);
    }

    private static <C, L> void convertCustomBubbles(
            List<BubbleInfo<C>> src,
            List<PaintableBubble> dest,
            YAxisConverter yConverter,
            ColorConverter<C, L> colorConverter,
            L lafOwner)
    {
        if (src != null) {
            for (BubbleInfo<C> bubble : src) {
                // The value-space location is turned into a screen y coordinate by this group's
                // axis converter; sorting and stacking work on that coordinate.
                double coord = yConverter.convertValueToCoordinate(bubble.getLocation());
                String text = bubble.getText();
                // Custom bubbles keep their own color, converted through the look and feel, while
                // Hi/Lo bubbles use the look-and-feel background.
                Color bgColor = colorConverter.toColor(bubble.getColor(), lafOwner);
                dest.add(new PaintableBubble(text, bgColor, coord));
            }
        }
    }

    private static void convertHiLoBubbles(Double price, List<PaintableBubble> dest, YAxisConverter yConverter,
                                           ChartFormatter formatter, BubbleLaf laf, boolean isUp) {
        if (price != null) {
            double coord = yConverter.convertValueToCoordinate(price);
            String text = createHiLoBubbleText(price, isUp, formatter);
            Color bgColor = laf.getHighLowBubbleBackground();
            dest.add(new PaintableBubble(text, bgColor, coord));
        }
    }

    /**
     * The body is built at the origin and then shifted by (dx, dy) relative to the anchor, and the
     * tail is added untranslated, so its tip stays at the anchor; later bubbles in a stack get no
     * tail.
     */
    private static Area createBubbleArea(boolean isUp, boolean isRight, boolean paintTail, int bubbleHeight,
                                         int bubbleWidth, int dx, int dy) {
        Area body = new Area(new RoundRectangle2D.Double(0, 0, bubbleWidth, bubbleHeight, BUBBLE_ARC, BUBBLE_ARC));
        body.transform(AffineTransform.getTranslateInstance(dx, dy));
        if (paintTail) {
            body.add(createBubbleTail(isUp, isRight));
        }
        return body;
    }

    private static Area createBubbleTail(boolean up, boolean right) {
        Polygon polygon = up ?
                (right ? TAIL_TOP_RIGHT : TAIL_TOP_LEFT) :
                (right ? TAIL_BOTTOM_RIGHT : TAIL_BOTTOM_LEFT);
        return new Area(polygon);
    }

    /**
     * The width is the text width plus inner padding and border on both sides, with a floor.
     * Example: 30 px of text gives 30 + 10 + 2 = 42; 2 px of text gives 14, raised to 16.
     */
    private static int calculateBubbleWidth(String[] textLines, FontMetrics metrics) {
        int textWidth = calculateTextWidth(textLines, metrics);
        int bubbleWidth = textWidth + 2 * BUBBLE_INNER_X_GAP + 2 * BORDER_WIDTH;
        if (bubbleWidth < MIN_BUBBLE_WIDTH) {
            bubbleWidth = MIN_BUBBLE_WIDTH;
        }
        return bubbleWidth;
    }

    /**
     * The border color is derived from the fill so it contrasts with it. The translation is undone
     * afterward because the same graphics draw every bubble of the call.
     */
    private static void paintBubbleArea(Graphics2D g, PaintableBubble currBubble, Area body, int x, int y) {
        Color bgColor = currBubble.getColor();
        Color borderColor = ColorUtils.getContrastMonochromeBorderColor(bgColor);
        g.translate(x, y);
        g.setColor(bgColor);
        g.fill(body);
        g.setStroke(new BasicStroke(BORDER_WIDTH));
        g.setColor(borderColor);
        g.draw(body);
        g.translate(-x, -y);
    }

    private static void paintText(Graphics2D g, String[] textLines, int x, int y, int dx, int dy, int lineHeight,
                                  int textTopOffset, Color textColor) {
        g.translate(x, y);
        g.setColor(textColor);
        for (int i = 0; i < textLines.length; i++) {
            String textLine = textLines[i];
            // drawString takes a baseline, so each line starts textTopOffset below the body top
            // and moves down one lineHeight per line; x leaves the padding and border on the left.
            float textY = dy + textTopOffset + lineHeight * i;
            float textX = dx + BUBBLE_INNER_X_GAP + BORDER_WIDTH;
            g.drawString(textLine, textX, textY);
        }
        g.translate(-x, -y);
    }

    /**
     * The result is truncated to whole pixels.
     */
    private int calculateBarMidpoint(int barIndex) {
        XAxisConverter xConverter = converters.getXConverter();
        double middleIndex = barIndex + BAR_MIDPOINT_INDEX_STEP;
        return (int) xConverter.convertVisibleIndexToCoordinate(middleIndex);
    }

    @Override
    public void paint(ChartGraphics<? extends L> chartGraphics, VisibleChartData visibleData)
    {
        List<PaintableBubble> upBubbles = new ArrayList<>();
        List<PaintableBubble> downBubbles = new ArrayList<>();
        L lafOwner = chartGraphics.getLookAndFeel();
        ReadOnlyList<ChartItem> visibleItems = visibleData.getVisibleItems();
        // Indicators are grouped by the y-axis converter they use, so the bubbles of each group
        // are placed on their own scale.
        List<Pair<YAxisConverter, Iterable<I>>> yModelMapping = converters.mapConverters(subgraphModel.getIndicators());
        for (int i = 0; i < visibleItems.size(); i++) {
            ChartItem currentItem = visibleItems.get(i);
            // The lists are cleared for each group, so stacking happens only among bubbles of the
            // same item and the same axis group.
            for (Pair<YAxisConverter, Iterable<I>> indicatorGroup : yModelMapping) {
                upBubbles.clear();
                downBubbles.clear();
                fetchBubbles(currentItem, upBubbles, downBubbles, indicatorGroup, lafOwner);
                // Up bubbles go in ascending coordinate order and down bubbles in descending
                // order; within each run of equal coordinates, paintBubbles stacks the bubbles
                // outward from the price.
                upBubbles.sort(ASC_COMPARATOR);
                downBubbles.sort(Collections.reverseOrder(ASC_COMPARATOR));
                paintBubbles(chartGraphics, i, upBubbles, true);
                paintBubbles(chartGraphics, i, downBubbles, false);
            }
        }
    }

    /**
     * Fills both lists for one item and one axis group. A Hi/Lo pair is added only for symbol
     * indicators when high/low bubbles are enabled, and only if at least one of high and low
     * exists.
     */
    private void fetchBubbles(ChartItem chartItem, List<PaintableBubble> upBubbles, List<PaintableBubble> downBubbles,
                              Pair<YAxisConverter, Iterable<I>> indicatorGroup, L lafOwner) {
        ItemObjectKey<Double> currentHighKey = settings.getCurrentHighKey();
        ItemObjectKey<Double> currentLowKey = settings.getCurrentLowKey();
        YAxisConverter yConverter = indicatorGroup.first;
        BubbleLaf laf = lafOwner.getBubbleLaf();
        for (I indicatorModel : indicatorGroup.getSecond()) {

            if (indicatorModel.getType() == IndicatorType.SYMBOL && settings.showHighLowBubble()) {
                Double high = chartItem.getValue(currentHighKey);
                Double low = chartItem.getValue(currentLowKey);
                if (low != null || high != null) {
                    ChartFormatter formatter = converters.getYFormatter(indicatorModel);
                    convertHiLoBubbles(high, upBubbles, yConverter, formatter, laf, true);
                    convertHiLoBubbles(low, downBubbles, yConverter, formatter, laf, false);
                }
            }

            List<BubbleInfo<C>> customUpBubbles = customUpBubblesProvider.getCustomBubbles(indicatorModel, chartItem);
            List<BubbleInfo<C>> customDownBubbles = customDownBubblesProvider.getCustomBubbles(indicatorModel, chartItem);
            convertCustomBubbles(customUpBubbles, upBubbles, yConverter, colorConverter, lafOwner);
            convertCustomBubbles(customDownBubbles, downBubbles, yConverter, colorConverter, lafOwner);
        }
    }

    /**
     * The bubbles must already be sorted so that equal coordinates are adjacent; only the first of
     * each run gets a tail, and later ones stack away from the price.
     */
    private void paintBubbles(ChartGraphics<? extends L> graphics, int barPos, List<PaintableBubble> bubbles, boolean isUp) {
        // Works on a copy of the graphics, so font, stroke, color and antialiasing changes do not
        // leak to other painters; the finally block disposes it even if painting throws.
        Graphics2D g = createGraphics2D(graphics);
        try {
        FontSizeConverter fontSizeConverter = graphics.getLookAndFeel().getFontSizeConverter();
        int lineHeight = fontSizeConverter.convertFontSizeToPixels(TEXT_LINE_HEIGHT);
        int textTopOffset = fontSizeConverter.convertFontSizeToPixels(TEXT_TOP_OFFSET);
        Color textColor = graphics.getLookAndFeel().getBubbleLaf().getHighLowBubbleForeground();
        int x = calculateBarMidpoint(barPos);
        // The side is chosen once for the whole list, so every bubble of a bar points the same
        // way.
        boolean isRight = areBubblesRight(bubbles, x, g);
        PaintableBubble prevBubble = null;
        int offset = 0;

        for (PaintableBubble currBubble : bubbles) {
            String[] textLines = splitLines(currBubble.getText());
            int bubbleHeight = lineHeight * textLines.length;
            int bubbleWidth = calculateBubbleWidth(textLines, g.getFontMetrics());
            // A tail is drawn when the coordinate differs from the previous bubble's, which starts
            // a new stack.
            boolean paintTail = (prevBubble == null || prevBubble.getLocation() != currBubble.getLocation());
            int y = (int) currBubble.getLocation();
            // On the right side the body starts 5 px left of the anchor, so the right-pointing
            // tail sits inside its left part; on the left side the body ends 5 px right of the
            // anchor.
            int dx = isRight ? -BUBBLE_INNER_X_GAP : -bubbleWidth + BUBBLE_INNER_X_GAP;
            int dy = isUp ? -bubbleHeight : 0;
            // The first bubble of a stack is shifted by the tail height and resets the offset.
            // Example for an up bubble with a line height of 20: dy = -20 - 8 = -28, so the body
            // spans 28 to 8 px above the price and the tail fills the last 8 px.
            if (paintTail) {
                offset = 0;
                dy += isUp ? -TAIL_HEIGHT : TAIL_HEIGHT;
            } else {
                // Later bubbles in a stack move the anchor itself outward by the heights already
                // used, and keep the tailless dy.
                y += isUp ? -offset : offset;
            }
            // create area
            Area body = createBubbleArea(isUp, isRight, paintTail, bubbleHeight, bubbleWidth, dx, dy);

            // draw area
            paintBubbleArea(g, currBubble, body, x, y);

            // draw text
            paintText(g, textLines, x, y, dx, dy, lineHeight, textTopOffset, textColor);

            // The bounds include the tail, so in the example above the next bubble moves up 28 + 2
            // = 30 px and leaves a 2 px gap.
            offset += body.getBounds().height + BUBBLE_OUTER_TOP_GAP;
            prevBubble = currBubble;
        }
        } finally {
            g.dispose();
        }
    }

    /**
     * Bubbles go to the right of the bar only if the widest text fits before the plot's pixel
     * width; otherwise they are placed to the left.
     */
    private boolean areBubblesRight(List<PaintableBubble> bubbles, int x, Graphics2D g) {
        int totalWidth = converters.getXConverter().getPixelAmount();
        int maxBubbleWidth = calculateMaxBubbleWidth(bubbles, g.getFontMetrics());
        return x + maxBubbleWidth < totalWidth;
    }

    private Graphics2D createGraphics2D(ChartGraphics<? extends L> graphics) {
        Graphics2D g = (Graphics2D) graphics.getGraphics().create();
        GraphicsUtils.enableAntialiasing(g);
        g.setFont(graphics.getLookAndFeel().getFontLookAndFeel().getFont());
        return g;
    }

    private static class AscComparator implements Comparator<PaintableBubble> {
        @Override
        public int compare(PaintableBubble o1, PaintableBubble o2) {
            return Double.compare(o1.getLocation(), o2.getLocation());
        }
    }
}
