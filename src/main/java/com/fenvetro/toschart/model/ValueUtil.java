/*
 * Builds Value objects for chart labels from the chart context's symbol and formatting helpers. A
 * price is split into pip parts only for a singular forex symbol, using that symbol's price
 * precision. Simple values and all other prices stay whole.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.tos.chartdata.SymbolKind;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ExtendedSymbol;

public class ValueUtil {

    private static final int PERCENT_CHAR = 37; // "%"
    private static final int APOSTROPHE_CHAR = 39; // "'"

    private ValueUtil() {}

    public static Value createPriceValue(ChartContext context, String price) {
        ExtendedSymbol exSymbol = context.getExtendedSymbol();
        if (!isNeedSplitPriceValue(exSymbol, price)) {
            return Value.withoutPips(price);
        }
        return Value.withPips(price, exSymbol.getPricePrecision());
    }

    /**
     * Text containing '%' or an apostrophe is left whole. The split counts every character after
     * the last dot, so such a character would shift the split point.
     */
    private static boolean isNeedSplitPriceValue(ExtendedSymbol exSymbol, String priceValue) {
        return exSymbol.isSingular() && exSymbol.isSingularSymbolKind(SymbolKind.FOREX)
            && priceValue.indexOf(PERCENT_CHAR) < 0
            && priceValue.indexOf(APOSTROPHE_CHAR) < 0;
    }

    /**
     * Formats the number for the context's symbol, then applies the same splitting rules as the
     * string overload.
     */
    public static Value createPriceValue(ChartContext context, double price) {
        String priceStr = ChartNumberFormatHelper.formatPrice(price, context.getSymbolName(), context);
        return createPriceValue(context, priceStr);
    }

    /**
     * Formats without the pip split, whatever the symbol is.
     */
    public static Value createSimpleValue(ChartContext context, double value) {
        String strValue = ChartNumberFormatHelper.formatValue(value, context, false, true);
        return Value.withoutPips(strValue);
    }

}
