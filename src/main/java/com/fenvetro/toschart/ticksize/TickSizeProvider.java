/*
 * Supplies a tick size and a matching price format for each symbol. SYMBOL_BASED reads the tick
 * size from SymbolUtil.
 */
package com.fenvetro.toschart.ticksize;

import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.util.SymbolUtil;

public interface TickSizeProvider {

    TickSizeProvider SYMBOL_BASED = new TickSizeProvider() {
        public double getTickSize(String symbol) {
            return SymbolUtil.getTickSize(symbol);
        }

        public DoubleFormat getPriceFormat(String symbol) {
            // The format is chosen from the tick size alone, so symbols with equal ticks get the
            // same axis-label format.
            return DoubleFormatGroup.AXIS_LABEL.getFormat(getTickSize(symbol));
        }
    };

    double getTickSize(String symbol);

    DoubleFormat getPriceFormat(String symbol);

}
