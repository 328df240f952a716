/*
 * Static helpers that turn a confidence percentage into an upper or lower price level for a bar,
 * using StockModel and the stock parameters of the script's symbol.
 */
package com.fenvetro.toschart.core.logic;

import com.fenvetro.tos.math.StockModel;
import com.fenvetro.tos.math.StockParameters;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.ScriptDataAccessApi;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptApi;

public final class ProbabilityOfExpiringLogic {

    private ProbabilityOfExpiringLogic() {
    }

    public static double getUpProbability(int cur_bar, int offset,
                                          ScriptDataAccessApi dataApi, ScriptCoreApi coreApi,
                                          int prob_range) {

        // The bar is the current bar shifted by the offset, so an offset past the data reaches
        // into future bars.
        int bar = cur_bar + offset;
        StockParameters stockParam = getStockParametersForBar(coreApi, dataApi, bar);
        if (stockParam == null)
            return Double.NaN;

        double inverseNormal = getInverseNormal(dataApi, prob_range, bar);
        // Returns the price StockModel gives for the positive normal value. If getInverseNormal
        // gave NaN (a bar before the last real bar), that NaN is passed on.
        return StockModel.getPriceByNormalValue(stockParam, inverseNormal);
    }

    public static double getDownProbability(int cur_bar, int offset,
                                            ScriptDataAccessApi dataApi, ScriptCoreApi coreApi,
                                            int prob_range) {

        int bar = cur_bar + offset;
        StockParameters stock_param = getStockParametersForBar(coreApi, dataApi, bar);
        if (stock_param == null)
            return Double.NaN;

        double inverse_normal = getInverseNormal(dataApi, prob_range, bar);
        // Negating the normal value gives the level on the opposite side of the same range from
        // getUpProbability.
        return StockModel.getPriceByNormalValue(stock_param, -inverse_normal);
    }

    private static StockParameters getStockParametersForBar(ScriptCoreApi coreApi, ScriptDataAccessApi dataApi, int bar) {
        StockParameters stock_param = extractStockParameters(coreApi);
        if (stock_param == null)
            return null;

        // Bars past the data amount keep the parameters unchanged, without a days-to-expiration
        // value.
        if (bar > dataApi.getDataAmount())
            return stock_param;

        // whole days between the last real bar and the given bar
        double days_to_exp = Math.abs(dataApi.getTime(dataApi.getLastRealIndex()) - dataApi.getTime(bar)) / 1000L / 60L / 60L / 24L;
        // This changes the parameters object returned by extractStockParameters rather than a new
        // one. For example, a bar two days after the last real bar gives 2.0.
        stock_param.setDaysToExpiration(days_to_exp);
        return stock_param;
    }

    private static double getInverseNormal(ScriptDataAccessApi dataApi, int prob_range, int bar) {
        // Bars earlier than the last real bar get NaN, so only the last real bar and later bars
        // produce a level.
        if (bar < dataApi.getLastRealIndex())
            return Double.NaN;

        try {
            // This maps the two-sided range to its upper quantile: 68 gives 1 - 0.32/2 = 0.84, and
            // 95 gives 0.975.
            return StockModel.gausin(1 - (1 - (prob_range / 100.)) / 2);
        } catch (IllegalArgumentException e) {
            // A bad range rejected by gausin is rethrown as a script argument error with the same
            // message.
            throw new ThinkScriptArgumentException(e.getMessage());
        }
    }

    /**
     * This method extracts StockParameters for current primary symbol from ScriptCoreApi
     * @return stock parameters or null if they are absent
     */
    public static StockParameters extractStockParameters(ScriptCoreApi coreApi) {
        // The parameters are looked up for the script's own symbol.
        StockParameters stockParameters = coreApi.getStockParameters(coreApi.getSymbol());
        return fixStockParameters(stockParameters);
    }


    public static StockParameters extractStockParameters(ThinkscriptApi api, String symbol) {
        StockParameters stockParameters = api.getStockParameters(symbol);
        return fixStockParameters(stockParameters);
    }

    private static StockParameters fixStockParameters(StockParameters stockParameters) {
        // Missing parameters stay null, and callers turn that into NaN.
        if (stockParameters == null)
            return null;
        // A NaN yield is replaced with 0 in the same object.
        if (Double.isNaN(stockParameters.getYield()))
            stockParameters.setYield(0D);
        return stockParameters;
    }

    @Deprecated
    public static boolean hasVideo(int bar, int offset, ScriptCoreApi core) {
        return false;
    }

    @Deprecated
    public static boolean hasOption(int bar, int offset, ScriptCoreApi core, boolean isPut) {
        return false;
    }

    @Deprecated
    public static int getCorpActionsNumber(int curBar, int offset, ScriptCoreApi core) {
        return 0;
    }
}
