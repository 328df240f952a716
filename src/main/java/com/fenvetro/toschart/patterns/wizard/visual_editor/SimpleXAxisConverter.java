/*
 * Maps column indices of the pattern to x pixels, starting at pixel 0. Each candle or
 * mixed-candles item gets a candle-width column with an inset on both sides, each trend gets a
 * narrower column, and one extra candle column follows the items. Column starts are cumulative,
 * and lookups in both directions use that list.
 */
package com.fenvetro.toschart.patterns.wizard.visual_editor;

import com.fenvetro.toschart.laf.FontSizeConverter;
import com.fenvetro.toschart.patterns.wizard.model.CandlePointType;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.NonNls;

public final class SimpleXAxisConverter implements XAxisConverter {
    /**
     * Sizes are in font-size units and are converted to pixels, so the columns scale with the font
     * size.
     */
    private static final float CANDLE_WIDTH = 6f;
    private static final float INSET_FONT_SIZE = 2f;

    /**
     * Ascending and starting at 0; for n items it holds n+2 starts, e.g. two candles with 10-pixel
     * columns give [0, 10, 20, 30].
     */
    private final List<Integer> columnStarts;
    private final int inset;
    private final int width;
    private final Supplier<Rectangle> viewRectangleSupplier;

    public static SimpleXAxisConverter createSimpleXConverter(List<CalculatedPatternItem> calculatedPatternItems,
                                                              FontSizeConverter fontSizeConverter, int width,
                                                              Supplier<Rectangle> viewRectangleSupplier) {
        int inset = fontSizeConverter.convertFontSizeToPixels(INSET_FONT_SIZE);
        int candleWidth = fontSizeConverter.convertFontSizeToPixels(CANDLE_WIDTH);

        int candleColumnWidth = candleWidth + 2 * inset;
        int trendColumnWidth = fontSizeConverter.convertFontSizeToPixels(1.7f) +
                inset * 2;

        List<Integer> columnStarts = new ArrayList<>();
        columnStarts.add(0);
        for (CalculatedPatternItem patternItem : calculatedPatternItems) {
            int columnWidth = patternItem.match(
                    candle -> candleColumnWidth,
                    mixedCandles -> candleColumnWidth,
                    calculatedTrend -> trendColumnWidth
            );
            addNextColumnStart(columnStarts, columnWidth);
        }
        // Adds a column after the last item, so index n, one past the items, also has a start and
        // an end; n+2 starts match the n+2 vertical lines that VisualEditorGrid draws.
        addNextColumnStart(columnStarts, candleColumnWidth);

        return new SimpleXAxisConverter(Collections.unmodifiableList(columnStarts), inset, width,
                viewRectangleSupplier);
    }

    private SimpleXAxisConverter(List<Integer> columnStarts, int inset, int width,
                                 Supplier<Rectangle> viewRectangleSupplier) {
        this.columnStarts = columnStarts;
        this.inset = inset;
        this.width = width;
        this.viewRectangleSupplier = viewRectangleSupplier;
    }

    @Override
    public int candlePointToPixel(int index, CandlePointType type) {
        // For the column [10, 20] with inset 2, OPEN is 12, CLOSE is 18, and HIGH and LOW are both
        // 15.
        switch (type) {
            case HIGH:
            case LOW:
                return columnCenterToPixel(index);
            case OPEN:
                return columnStartToPixel(index) + inset;
            case CLOSE:
                return columnStartToPixel(index + 1) - inset;
            default:
                throw new IllegalStateException("Unhandled CandlePointType value: " + type);
        }
    }

    @Override
    public int columnStartToPixel(int index) {
        // An index outside the list makes List.get throw; start indices run from 0 to n+1 and
        // center indices from 0 to n.
        return columnStarts.get(index);
    }

    @Override
    public int columnCenterToPixel(int index) {
        final int left = columnStartToPixel(index);
        final int right = columnStartToPixel(index + 1);
        // Integer division rounds odd widths toward the left edge.
        return left + (right - left) / 2;
    }

    @Override
    public int pixelToIndex(int x) {
        if (x < 0) {
            return -1;
        }
        // For starts [0, 10, 20, 30], x 15 returns -3, so the insertion point is 2 and the result
        // is 1; x 35 gives 3, the last start, rather than -1.
        int indexCandidate = Collections.binarySearch(columnStarts, x);
        if (indexCandidate >= 0) {
            return indexCandidate;
        }
        // Because x >= 0 and the first start is 0, a miss always has an insertion point of at
        // least 1.
        assert indexCandidate < -1 : "-1 case should be handled by (x < 0) above";
        return -(indexCandidate + 1) - 1;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public Rectangle getViewRectangle() {
        return viewRectangleSupplier.get();
    }

    private static void addNextColumnStart(List<Integer> columnStarts, int columnWidth) {
        // Needs a non-empty list, which the initial 0 guarantees.
        columnStarts.add(columnStarts.get(columnStarts.size() - 1) + columnWidth);
    }

    @Override
    public @NonNls String toString() {
        return "SimpleXAxisConverter";
    }
}
