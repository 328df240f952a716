/*
 * Gives the bar index range scanned for min/max scaling. With fit-to-high-low on, the range runs
 * from 0 to the last data bar; otherwise it is clipped to the base model's visible start and end.
 */
package com.fenvetro.toschart.core;

public final class MinMaxState {
    private MinMaxState() {}

    public static int getStartIndex(ChartContext context) {
        if (context.getCommonStyleSettings().isAutoScaleFitToHighLowEnabled())
            return 0;
        int lastRealIndex = context.getLastRealIndex();
        final int startIndex = Math.max(0, context.getBaseModel().getStartIndex());
        // If the last real bar lies before the visible start, scanning starts at 0.
        if (lastRealIndex < startIndex)
            return 0;
        return startIndex;
    }

    public static int getEndIndex(ChartContext context) {
        int result = context.getDataAmount();
        // Integer.MIN_VALUE is left undecremented so it cannot wrap to Integer.MAX_VALUE; a data
        // amount of 100 gives 99.
        if (result != Integer.MIN_VALUE) {
            // last real candle
            result--;
        }
        if (context.getCommonStyleSettings().isAutoScaleFitToHighLowEnabled()) {
            return result;
        } else {
            return Math.min(result, context.getBaseModel().getEndIndex());
        }
    }
}
