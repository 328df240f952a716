/*
 * Converts a chart query to and from its string form. The fields are joined by semicolons in this
 * order: symbol, period short name, range short name without spaces, and extra bar count. parse
 * reads back the fields that constructSymbolForChartQuery writes. Its ParseException offsets give
 * the field index, not a character position.
 */
package com.fenvetro.tos.thinkscript.qd.chartquery;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;

import java.text.ParseException;

public class ChartQuerySymbolParser {

    private static final String SEPARATOR = ";";

    private ChartQuerySymbolParser() {}

    static ChartQueryData parse(String unparsedSymbol) throws ParseException {
        // split drops trailing empty strings. More than four fields are accepted and the extras
        // ignored, and a symbol that contains a semicolon shifts every later field.
        String[] values = unparsedSymbol.split(SEPARATOR);
        if (values.length < 4) throw new ParseException("Values number should be 4", 0);
        String symbol = values[0];

        ChartAggregationPeriod aggregationPeriod;
        try {
            aggregationPeriod = ChartAggregationPeriod.getPeriodByShortName(values[1]);
            // A short-name lookup is tried first, and only if it returns null is a period created
            // from the same text. An IllegalArgumentException from either step becomes a
            // ParseException.
            if(aggregationPeriod == null) aggregationPeriod = ChartAggregationPeriod.create(values[1]);
        } catch (IllegalArgumentException ex) {
            throw new ParseException("There is no such aggregation period: " + values[1], 1);
        }

        ChartRange chartRange;
        try {
            chartRange = ChartRange.getChartRangeByShortName(values[2]);
        } catch (IllegalArgumentException ignored) {
            throw new ParseException("Can't parse chartRange: " + values[2], 2);
        }

        int extraBars;
        try {
            // A negative number parses here, but the constructor then rejects it with
            // IllegalArgumentException rather than ParseException.
            extraBars = Integer.parseInt(values[3]);
        } catch (NumberFormatException e) {
            throw new ParseException("Can't parse int: " + values[3], 3);
        }

        // The input string is stored as given, not rebuilt from the parsed fields.
        return new ChartQueryData(unparsedSymbol, symbol, aggregationPeriod, chartRange, extraBars);
    }

    static String constructSymbolForChartQuery(String symbol, ChartAggregationPeriod aggregationPeriod, ChartRange chartRange, int extraBarsQuantity) {
        StringBuilder builder = new StringBuilder(symbol);
        builder.append(SEPARATOR).append(aggregationPeriod.getShortName())
                .append(SEPARATOR).append(chartRange.getShortNameWithoutSpace())
                .append(SEPARATOR).append(Integer.toString(extraBarsQuantity));
        return builder.toString();
    }

}
