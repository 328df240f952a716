/*
 * Supplies fixed fallback answers for every ThinkscriptApi query, keeping no per-symbol state.
 * Symbol lookups return empty strings, numeric lookups return NaN, tick size is 0.01, and dollar
 * value is 1.0. The price format is derived from that tick size. Every permission is granted, and
 * stock parameters come back as null.
 */
package com.fenvetro.toschart.thinkscript.api;

import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.math.StockParameters;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.thinkscript.functions.OptionClass;

import org.jetbrains.annotations.NotNull;

public class ThinkscriptApiDefaults implements ThinkscriptApi {
    /**
     * A shared instance; since the class holds no instance state, one object can serve every
     * caller.
     */
    public final static ThinkscriptApi DEFAULTS = new ThinkscriptApiDefaults();

    /**
     * A single default-constructed PricingParameters is returned for every option symbol.
     */
    private static final PricingParameters FAKE_PRICING_PARAMETERS = new PricingParameters();
    private final static double UNDEFINED_THINK_BACK_VALUE = 0. / 0.;

    @Override
    public boolean isOptionable() {
        return false;
    }

    @Override
    public String getUnderlyingSymbol(String optionSymbol) {
        return "";
    }

    @Override
    public PricingParameters getPricingParameters(String optionSymbol) {
        return FAKE_PRICING_PARAMETERS;
    }

    @Override
    public double getMinLotSize(String symbol) {
        return Double.NaN;
    }

    @Override
    public double getMarketMakerMove(String symbol) {
        return Double.NaN;
    }

    @Override
    public String getOptionInSeriesByOffset(String optionCode, int optionOffset) {
        return "";
    }

    @Override
    public String getAtmOption(String underlying, OptionClass optionClass, double atTheMoneyPrice, int yyyyMmDdExpiration) {
        return "";
    }

    @Override
    public String getNextExpirationOption(String optionCode) {
        return "";
    }

    @Override
    public StockParameters getStockParameters(String symbol) {
        // Callers get null here, not an empty parameters object.
        return null;
    }

    @Override
    public double getSeriesVolatility(String underlying, ExpirationStyle style, int offset) {
        return Double.NaN;
    }

    @Override
    public double getThinkBackPlTodayValue(String symbol) {
        return Double.NaN;
    }

    @Override
    public double getTickSize(String symbol) {
        // Every symbol, including null or empty, gets 0.01.
        return 0.01;
    }

    @Override
    public DoubleFormat getPriceFormat(String symbol) {
        // The format follows getTickSize, so here it is the AXIS_LABEL format for a 0.01 step, and
        // a subclass that overrides getTickSize changes the format too.
        final double tickSize = getTickSize(symbol);
        return DoubleFormatGroup.AXIS_LABEL.getFormat(tickSize);
    }

    @Override
    public double getDollarValue(@NotNull String symbol) {
        return 1.0;
    }

    @Override
    public boolean hasPermission(String key) {
        // Any key is granted.
        return true;
    }

}
