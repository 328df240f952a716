/*
 * Lists the series kinds the compare chart can plot, each with a localized title, a function that
 * reads one double from an item for a given quarter, and a formatter. The provider calls the
 * function for every item and quarter, and the formatter renders the resulting values. IV, HV and
 * straddle price are scaled to percent by the wrapper below. Stock price is read raw.
 */
package com.fenvetro.toschart.earnings.comparechart.model;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.toschart.earnings.common.model.EarningsQuarter;
import com.fenvetro.toschart.facade.ChartFormats;
import com.fenvetro.toschart.utils.UiUtils;

import java.text.DecimalFormat;
import java.util.function.ToDoubleBiFunction;

public enum DataType {
    IMP_VOLATILITY(LocalizerHook.getString_u("toschart.earnings.comparechart.model.DataType.ImpVolatility", "Underlying IV"),
            percentage(EccItem::getIV), ChartFormats.PERCENT_FORMAT),
    HISTORIC_VOLATILITY(LocalizerHook.getString_u("toschart.earnings.comparechart.model.DataType.HistoricVolatility", "Underlying HV"),
            percentage(EccItem::getHV), ChartFormats.PERCENT_FORMAT),
    STRADDLE_PRICE(LocalizerHook.getString_u("toschart.earnings.comparechart.model.DataType.StraddlePrice", "Straddle Price, %"),
            percentage(EccItem::getStraddlePrice), ChartFormats.PERCENT_FORMAT),
    /**
     * Not wrapped in percentage, so the raw price comes through. EarningsCompareDataProvider later
     * turns it into a percent change against the first item.
     */
    STOCK_PRICE_CHANGE(LocalizerHook.getString_u("toschart.earnings.comparechart.model.DataType.StockPriceChange", "Stock price change, %"),
            EccItem::getStockPrice, ChartFormats.PERCENT_FORMAT);

    private final String title;
    private final ToDoubleBiFunction<EccItem, EarningsQuarter> itemExtractFunction;
    private final DecimalFormat valueFormatter;

    /**
     * The formatter is built once per constant, when the enum is initialized, and is reused for
     * every formatValue call.
     */
    DataType(String title, ToDoubleBiFunction<EccItem, EarningsQuarter> itemExtractFunction, String format) {
        this.title = title;
        this.itemExtractFunction = itemExtractFunction;
        this.valueFormatter = UiUtils.createFormatter(format);
    }

    public String getTitle() {
        return title;
    }

    // return function : (item, quarter) -> value
    public ToDoubleBiFunction<EccItem, EarningsQuarter> getItemFunction() {
        return itemExtractFunction;
    }

    public String formatValue(double value) {
        return valueFormatter.format(value);
    }

    /**
     * Wraps a reader so that each call multiplies its result by 100. For example, an IV of 0.35
     * becomes 35.0, which suits the percent format.
     */
    private static ToDoubleBiFunction<EccItem, EarningsQuarter> percentage(
            ToDoubleBiFunction<EccItem, EarningsQuarter> itemExtractFunction) {
        return (eccItem, quarter) -> 100 * itemExtractFunction.applyAsDouble(eccItem, quarter);
    }
}
