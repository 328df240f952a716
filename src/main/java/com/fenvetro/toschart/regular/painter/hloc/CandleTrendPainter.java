/*
 * Changes the candle rules: direction comes from comparing this close with the previous candle's
 * close, and the body is filled whenever open is above close, ignoring the palette's fill flags.
 */
package com.fenvetro.toschart.regular.painter.hloc;

import com.fenvetro.toschart.core.model.indicator.ColorConverter;
import com.fenvetro.toschart.core.model.item.ChartItem;
import com.fenvetro.toschart.core.model.item.DoubleKey;
import com.fenvetro.toschart.regular.model.hloc.CandleHlocSettings;

/**
 * Paints candle stick on trend
 */
public class CandleTrendPainter<C, L> extends CandlePainter<C, L> {

    protected CandleTrendPainter(ColorConverter<C, L> colorConverter) {
        super(colorConverter);
    }

    @Override
    protected TickType getTickType(ChartItem item, ChartItem previousItem, DoubleKey closeKey, DoubleKey openKey) {
        // Uses the previous item that CandlePainter passes in; in the background pass this is the
        // last candle actually drawn.
        return calculateTickType(previousItem, item, closeKey);
    }

    /**
     * A null previous item or a NaN close on either side gives NEUTRAL; e.g. previous close 10 and
     * close 11 give UP.
     */
    public static TickType calculateTickType(ChartItem previousItem, ChartItem item, DoubleKey closeKey) {
        if (previousItem == null) {
            return TickType.NEUTRAL;
        }

        double prevClose = previousItem.getValue(closeKey);
        double close = item.getValue(closeKey);

        if (!Double.isNaN(prevClose) && !Double.isNaN(close)) {
            return prevClose > close ? TickType.DOWN : (prevClose < close ? TickType.UP : TickType.NEUTRAL);
        } else {
            return TickType.NEUTRAL;
        }
    }

    @Override
    protected boolean shouldFill(CandleHlocSettings<C> candlePalette, ChartItem item, ChartItem previousItem, DoubleKey closeKey, DoubleKey openKey) {
        // A NaN open or close makes the comparison false, so such a candle is not filled.
        return item.getValue(openKey) > item.getValue(closeKey);
    }
}
