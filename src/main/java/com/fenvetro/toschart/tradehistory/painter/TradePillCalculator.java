/*
 * Lays out trade pills for the visible chart items, one per side for each item that has
 * executions. Each pill is centered a fixed distance from the item's anchor value, toward larger y
 * for buys and smaller y for sells. It is placed left of the bar unless that would cross x = 0,
 * then moved vertically past earlier pills it overlaps. Placed rectangles are collected in a map
 * during one calculatePills call and cleared at its end, and pixel sizes are taken again from the
 * font-size converter at the start of each call.
 */
package com.fenvetro.toschart.tradehistory.painter;

import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.facade.painters.ChartFormatter;
import com.fenvetro.toschart.facade.painters.ConvertersAndFormatters;
import com.fenvetro.toschart.facade.painters.VisibleChartData;
import com.fenvetro.toschart.facade.painters.XAxisConverter;
import com.fenvetro.toschart.facade.painters.YAxisConverter;
import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.ticksize.TickSizeProvider;
import com.fenvetro.toschart.tradehistory.api.TradeExecutionHistoryKey;
import com.fenvetro.toschart.tradehistory.api.TradeInfo;
import com.fenvetro.toschart.tradehistory.api.TradeType;
import com.fenvetro.toschart.utils.collections.ReadOnlyList;

import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class TradePillCalculator {
    /**
     * Pixel distances: the arrow ends 6 px from the anchor point, pill centers sit 50 px from it,
     * and placed rectangles are padded by 3 px above and below.
     */
    private static final int GAP_FROM_BAR_TO_ARROW = 6;
    private static final int VERTICAL_GAP_BETWEEN_PILLS = 3;
    private static final int MINIMUM_ARROW_HEIGHT = 50;
    /**
     * Half a visible index, so x falls at the middle of the bar rather than at its left edge.
     */
    private static final float BAR_MIDDLE_OFFSET = 0.5f;

    private int multiShift;
    private int radius;
    private int pillHeight;

    private final DoubleKey buyAnchorKey;
    private final DoubleKey sellAnchorKey;
    private final TickSizeProvider tickSizeProvider;

    public TradePillCalculator(DoubleKey buyAnchorKey,
                               DoubleKey sellAnchorKey, TickSizeProvider tickSizeProvider) {
        this.buyAnchorKey = buyAnchorKey;
        this.sellAnchorKey = sellAnchorKey;
        this.tickSizeProvider = tickSizeProvider;
    }

    /**
     * Holds placed rectangles keyed by (right edge x, y) and ordered by x, then y; each is stored
     * padded by the vertical gap on both sides.
     */
    private final SortedMap<IntPair, Rectangle> map = new TreeMap<>(IntPair.COMPARATOR);

    private void recalculatePillShapeParameters(FontSizeConverter fsConverter) {
        pillHeight = fsConverter.convertFontSizeToPixels(TradePill.PILL_HEIGHT);
        radius = fsConverter.convertFontSizeToPixels(TradePill.PILL_RADIUS);
        int arcThickness = fsConverter.convertFontSizeToPixels(TradePill.PILL_ARC_THICKNESS);
        int spaceThickness = fsConverter.convertFontSizeToPixels(TradePill.PILL_GAP_THICKNESS);
        // Example: an arc of 2 px and a gap of 1 px give 6 px of extra width.
        multiShift = 2 * (arcThickness + spaceThickness);
    }

    private static List<TradeInfo> getTradeInfoList(ChartItem chartItem, TradeExecutionHistoryKey key) {
        return chartItem.getValue(key.getKey());
    }

    public List<TradePill> calculatePills(VisibleChartData visibleData,
                                          ConvertersAndFormatters converters,
                                          FontSizeConverter fsConverter,
                                          FontMetrics fontMetrics) {
        //pill size parameters depend on the current font size
        recalculatePillShapeParameters(fsConverter);
        List<TradePill> pills = new ArrayList<>();
        ReadOnlyList<ChartItem> visibleItems = visibleData.getVisibleItems();
        for (int i = 0; i < visibleItems.size(); ++i) {
            createTradePills(visibleItems.get(i), TradeExecutionHistoryKey.BUY, i, converters, fontMetrics, pills);
            createTradePills(visibleItems.get(i), TradeExecutionHistoryKey.SELL, i, converters, fontMetrics, pills);
        }
        // Cleared so that a later call on the same calculator does not avoid pills from this
        // layout.
        map.clear();
        return pills;
    }


    private void createTradePills(ChartItem chartItem,
                                  TradeExecutionHistoryKey key,
                                  int itemIndex,
                                  ConvertersAndFormatters converters,
                                  FontMetrics fontMetrics,
                                  List<TradePill> pills) {
        List<TradeInfo> tradeInfoList = getTradeInfoList(chartItem, key);
        // An item with no trades on this side gets no pill.
        if (tradeInfoList == null || tradeInfoList.isEmpty()) {
            return;
        }
        XAxisConverter xConverter = converters.getXConverter();
        YAxisConverter yConverter = converters.getYConverter(null);
        TradeType type = key == TradeExecutionHistoryKey.BUY ? TradeType.BUY : TradeType.SELL;
        DoubleKey anchorKey = type == TradeType.BUY ? buyAnchorKey : sellAnchorKey;
        int barX = (int) xConverter.convertVisibleIndexToCoordinate(itemIndex + BAR_MIDDLE_OFFSET);
        // The pill's y position comes from the side's anchor value on the item, not from trade
        // prices.
        int barY = (int) yConverter.convertValueToCoordinate(chartItem.getValue(anchorKey));
        pills.add(createTradePills(tradeInfoList, type, barX, barY, fontMetrics, converters.getYFormatter(null)));
    }

    private TradePill createTradePills(List<TradeInfo> tradeInfoList,
                                       TradeType type,
                                       int barX,
                                       int barY,
                                       FontMetrics fontMetrics,
                                       ChartFormatter formatter) {
        /* get arrow end, pill start dependent on trade type */
        final int arrowY;
        final int initialY;
        // initialY is the top of the pill, so subtracting half its height centers the pill 50 px
        // from barY. Example: barY 300 and pillHeight 16 give a sell top of 242 and a buy top of
        // 342.
        switch (type) {
            case SELL:
                arrowY = barY - GAP_FROM_BAR_TO_ARROW;
                initialY = barY - MINIMUM_ARROW_HEIGHT - pillHeight / 2;
                break;
            case BUY:
                arrowY = barY + GAP_FROM_BAR_TO_ARROW;
                initialY = barY + MINIMUM_ARROW_HEIGHT - pillHeight / 2;
                break;
            default:
                throw new IllegalStateException("TradeType " + type + " is not supported");
        }
        TradePill view = new TradePill(arrowY, tradeInfoList, tickSizeProvider, formatter);
        // Example: a 60 px text with radius 7 gives 74 px; a multi-trade pill with multiShift 6
        // gets 80 px.
        int width = fontMetrics.stringWidth(view.getDescription()) + 2 * radius + (view.isMultiple() ? multiShift : 0);
        int initialX = barX - width;
        // With barX 50 and width 74, initialX would be -24, so the pill flips to start at barX.
        if (initialX < 0) {
            /* move descriptions to the right side of trade placement if there is no space for it*/
            view.setRightOriented(true);
            initialX = barX;
        }
        view.setBounds(avoidOverlapping(new Rectangle(initialX, initialY, width, pillHeight), type));
        return view;
    }

    /**
     * Walks the placed rectangles in order, by ascending y for buys and descending y for sells,
     * and each one rect still intersects pushes rect past it. Since rect is changed in place,
     * later intersection tests use the new y, so the pills stack. The final rect is then
     * registered for later pills.
     */
    private Rectangle avoidOverlapping(Rectangle rect, TradeType type) {
        // Keeps the rectangles whose right edge lies beyond rect's left edge; those ending further
        // left cannot intersect it.
        SortedMap<IntPair, Rectangle> tailMap = map.tailMap(new IntPair(rect.x, rect.y));
        List<Rectangle> list = new ArrayList<>(tailMap.values());
        Collections.sort(list, getComparator(type));
        list.stream()
            .filter(rect::intersects)
            .forEach(prevRect -> {
                // Example with pillHeight 16 and a pill placed at y 100, stored as y 97 with
                // height 22: a buy moves to 97 + 22 = 119, 3 px below that pill, and a sell moves
                // to 97 - 16 = 81, ending 3 px above it.
                final int yStep = type == TradeType.BUY ? prevRect.height : -pillHeight;
                rect.y = prevRect.y + yStep;
            });
        // Two pills with the same right edge and y share a key, so the later one replaces the
        // earlier one in the map.
        map.put(new IntPair(rect.x + rect.width, rect.y), new Rectangle(rect.x, rect.y - VERTICAL_GAP_BETWEEN_PILLS, rect.width, rect.height + 2 * VERTICAL_GAP_BETWEEN_PILLS));
        return rect;
    }

    private static Comparator<Rectangle> getComparator(TradeType type) {
        return type == TradeType.BUY ? ASC_COMPARATOR : DESC_COMPARATOR;
    }
    private static final Comparator<Rectangle> ASC_COMPARATOR =
            (Rectangle o1, Rectangle o2) -> Double.compare(o1.getY(), o2.getY());
    private static final Comparator<Rectangle> DESC_COMPARATOR =
            (Rectangle o1, Rectangle o2) -> Double.compare(o2.getY(), o1.getY());

    private static class IntPair {
        private final int xValue;
        private final int yValue;

        IntPair(int x, int y) {
            this.xValue = x;
            this.yValue = y;
        }

        /**
         * Orders by x first, and by y only when x is equal.
         */
        static final Comparator<IntPair> COMPARATOR = (IntPair o1, IntPair o2) -> {
            final int diff = Integer.compare(o1.xValue, o2.xValue);
            return diff != 0 ? diff : Integer.compare(o1.yValue, o2.yValue);
        };
    }
}
