/*
 * Combines tick size, dollar value and permission lookups with option, stock, volatility, lot-size
 * and ThinkBack P/L queries that scripts need about symbols. Two methods have defaults that return
 * empty results, so implementations without contract-change or active-contract data need not
 * supply them. ThinkscriptApiDefaults gives fixed fallback answers, and ThinkscriptApiAdapter
 * wraps another implementation and adds subscriptions.
 */
package com.fenvetro.toschart.thinkscript.api;

import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.math.StockParameters;
import com.fenvetro.tos.thinkscript.data.ScriptPermissionApi;
import com.fenvetro.tos.thinkscript.functions.OptionClass;
import com.fenvetro.toschart.facade.ContractChangeEvent;
import com.fenvetro.toschart.ticksize.TickSizeProvider;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public interface ThinkscriptApi extends TickSizeProvider, DollarValueProvider, ScriptPermissionApi {

    boolean isOptionable();

    String getUnderlyingSymbol(String symbol);

    PricingParameters getPricingParameters(String symbol);

    double getMinLotSize(String symbol);

    double getMarketMakerMove(String symbol);

    String getOptionInSeriesByOffset(String optionCode, int optionOffset);

    String getAtmOption(String underlying, OptionClass optionClass, double atTheMoneyPrice,
                        int yyyyMmDdExpiration);

    String getNextExpirationOption(String optionCode);

    StockParameters getStockParameters(String underlyingStockSymbol);

    double getSeriesVolatility(String underlying, ExpirationStyle style, int offset);

    /**
     * An empty list is the default, meaning no contract changes are known for the root.
     */
    default List<ContractChangeEvent> getContractChangeEvents(String rootSymbol) {
        return Collections.emptyList();
    }

    /**
     * gets today Realized P/L value for current session
     */
    double getThinkBackPlTodayValue(String symbol);

    /**
     * get back active contract of the futures symbol
     * @param rootSymbol root symbol of the contract
     * @return active contract symbol
     */
    default Optional<String> getActiveContract(String rootSymbol) {
        // Empty means no active contract is known; ThinkscriptApiAdapter overrides this with a
        // subscription lookup for futures roots.
        return Optional.empty();
    }
}
