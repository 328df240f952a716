/*
 * Parses and formats chart values, choosing between the symbol's price format, applied after
 * rounding to its tick size, and general number formats. The formatValue overloads narrow down to
 * the int significantDigits variant. That variant uses the price path when usePriceFormat is set,
 * and otherwise a significant-digit or default format. The Drawing overload picks the price path
 * when the drawing's y model is on the base subgraph.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.thinkscript.functions.InternalFunctions;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.drawings.Drawing;
import com.fenvetro.toschart.facade.StringConstants;
import com.fenvetro.toschart.utils.UiUtils;

import java.text.ParseException;
import java.util.regex.Pattern;

public class ChartNumberFormatHelper {
    /**
     * Optional minus, one or more digits each optionally followed by a comma, then either an
     * optional dot or up to two apostrophes, then digits; for example "-1,234.5" and "12'16"
     * match, while ".5", "1e5" and the empty string do not.
     */
    private static final Pattern PRICE_PATTERN = Pattern.compile("-?([0-9],?)+(\\.?|'{0,2})[0-9]*");

    private ChartNumberFormatHelper() {
    }

    /**
     * Tries to parse price string value into double
     *
     * @param value   Input string value to parse
     * @param context Current ChartContext
     * @return result double value, or NaN if parse fails
     */
    public static double parseValue(String value, ChartContext context) {
        // The pattern check runs first, so text of the wrong shape gives NaN without reaching
        // either format; a null value fails here with an exception.
        if (!PRICE_PATTERN.matcher(value).matches()) {
            return Double.NaN;
        }
        try {
            return context.getExtendedSymbol().getPriceFormat().parse(value);
        } catch (NumberFormatException e) {
            // Only a NumberFormatException from the symbol's format triggers this fallback; the
            // default chart format reports failure with ParseException, which maps to NaN.
            try {
                return InternalFunctions.getDefaultChartFormat().parse(value).doubleValue();
            } catch (ParseException e1) {
                return Double.NaN;
            }
        }
    }

    /**
     * Returns formatted string value of double
     *
     * @param value Input double value to format
     * @return formatted value
     */
    public static String formatValue(double value, ChartContext context, boolean usePriceFormat) {
        return formatValue(value, context, usePriceFormat, false);
    }

    /**
     * Returns formatted string value of double
     *
     * @param value                Input double value to format
     * @param maxSignificantDigits whether to limit the output to six significant digits
     * @return formatted value
     */
    public static String formatValue(double value, ChartContext context, boolean usePriceFormat,
                                     boolean maxSignificantDigits) {
        // -1 disables the significant-digit limit, sending the value to
        // InternalFunctions.formatDefault.
        int significantDigits = maxSignificantDigits ? Utils.SIGNIFICANT_DIGITS : -1;
        return formatValue(value, context, usePriceFormat, significantDigits);
    }

    public static String formatValue(double value, ChartContext context, boolean usePriceFormat, int significantDigits) {
        // With usePriceFormat set, significantDigits is ignored and the chart's own symbol is
        // used.
        if (usePriceFormat) {
            return formatPrice(value, context.getSymbolName(), context);
        } else {
            return significantDigits > 0 ?
                    Utils.yAxisFormat(value, significantDigits) :
                    InternalFunctions.formatDefault(value);
        }
    }

    public static String formatValue(double price, ChartContext context) {
        return formatValue(price, context, true);
    }

    public static String formatValue(double value, Drawing drawing) {
        final YAxisModel yModel = drawing.getBasedOn().getYModel();
        if (yModel == null) {
            throw new NullPointerException("yModel");
        }
        return formatValue(value, drawing.getContext(), yModel.isOnBaseSubgraph());
    }

    public static String formatPrice(double price, String symbol, ChartContext context) {
        // The context check comes first, so a null context throws even when symbol is also null.
        if (context == null) {
            throw new IllegalArgumentException("context can't be null");
        }
        if (symbol == null) {
            return StringConstants.NAN_STRING;
        }
        double tickSize = Utils.getTickSize(symbol, context);
        double rPrice = UiUtils.roundByTickSize(price, tickSize);
        return getPriceFormat(symbol, context).format(rPrice);
    }

    public static double roundByTickSize(double price, String symbol, ChartContext context) {
        double tickSize = Utils.getTickSize(symbol, context);
        return UiUtils.roundByTickSize(price, tickSize);
    }

    public static DoubleFormat getPriceFormat(String symbolName, ChartContext context) {
        // A symbol other than the chart's own, including null, takes the configuration provider's
        // axis label format.
        if (context.getSymbolName().equals(symbolName)) {
            return context.getExtendedSymbol().getPriceFormat();
        } else {
            return context.getConfigurationProvider().getAxisLabelFormat(symbolName);
        }
    }

}
