/*
 * Adapts chart-side services to the script runtime's core data interface. Symbol, period and
 * session questions are answered from the current subscription key. Instrument and option queries
 * go to the script API, bar counts and times come from the market data logic, and portfolio and
 * position history come from the account agent. The key, user info, playback flag and begin date
 * are mutable and set only through setters, so setKey and setUserInfo must run before portfolio or
 * position queries, because those build their portfolio keys from that state. In playback mode
 * those queries return empty maps without subscribing.
 */
package com.fenvetro.toschart.thinkscript.integration;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.ChartRange;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.data.fundamental.HistoryField;
import com.fenvetro.tos.data.fundamental.HistoryPeriodType;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.math.StockParameters;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.symbols.PortfolioKey;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.data.ChartingCoreApi;
import com.fenvetro.tos.thinkscript.data.OptionParameters;
import com.fenvetro.tos.thinkscript.data.ScriptPermissionApi;
import com.fenvetro.tos.thinkscript.functions.InternalFunctions;
import com.fenvetro.tos.thinkscript.functions.OptionClass;
import com.fenvetro.tos.thinkscript.qd.MarketCentral;
import com.fenvetro.tos.thinkscript.request.SimplePriceType;
import com.fenvetro.tos.thinkscript.runtime.BaseStrategyRegistry;
import com.fenvetro.tos.thinkscript.runtime.CorporateActionAdapter;
import com.fenvetro.tos.thinkscript.runtime.DataRepository;
import com.fenvetro.tos.thinkscript.runtime.IFundamentalDataHolder;
import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;
import com.fenvetro.tos.thinkscript.strategies.StrategiesCoreDataAccess;
import com.fenvetro.tos.thinkscript.strategies.StrategyConfiguration;
import com.fenvetro.tos.thinkscript.version.VersionFamily;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.tos.util.SymbolUtil;
import com.fenvetro.toschart.base.UserInfo;
import com.fenvetro.toschart.facade.ContractChangeEvent;
import com.fenvetro.toschart.model.ChartAggregationType;
import com.fenvetro.toschart.portfolio.agent.AccountDataAgent;
import com.fenvetro.toschart.portfolio.model.PortfolioDataRecord;
import com.fenvetro.toschart.portfolio.model.PositionDataRecord;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.stockfundamentals.agent.StockFundamentalsAgent;
import com.fenvetro.toschart.stockfundamentals.agent.StockFundamentalsSubscriptionKey;
import com.fenvetro.toschart.thinkscript.api.ThinkscriptApi;
import com.fenvetro.toschart.utils.UiUtils;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSession;

import java.util.Collections;
import java.util.List;
import java.util.NavigableMap;
import java.util.NavigableSet;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * Implements core data access used by scripting app/frontend.
 */
public class ChartCoreApi extends ChartingCoreApi {
    /**
     * Created once per instance and handed out unchanged by getStrategyCore.
     */
    private final StrategiesCoreDataAccess strategyRegistry = new BaseStrategyRegistry();
    private final ThinkscriptApi api;
    private final MarketDataLogic marketDataLogic;
    private final MarketCentral<?> marketCentral;
    private final AccountDataAgent accountDataAgent;
    private final StockFundamentalsAgent stockFundamentalsAgent;
    private final SymbolData symbolData;
    private final ChartDataStatus dataStatus;
    private final StrategyConfigurationProvider strategyConfigurationProvider;
    /**
     * Fixed default key, a daily aggregation over a one-year range, used until setKey replaces it;
     * every symbol, period, session and portfolio key query reads whichever key is current at call
     * time.
     */
    @NonNls
    private RegularSubscriptionKey key = new RegularSubscriptionKey(
        CompositeCandleSymbol.parseComposite("IBM"), ChartAggregationPeriod.DAY, ChartRange.YEAR1);
    /**
     * When true, getPortfolioData and getPositionData return empty maps instead of subscribing to
     * the account agent.
     */
    private boolean playbackMode;
    /**
     * Start time handed to the account agent for portfolio and position subscriptions; zero until
     * setBeginDate is called.
     */
    private long beginDate;
    /**
     * Starts as UserInfo.VOID; getAccount, getUser and the portfolio key builder read whatever
     * setUserInfo last stored.
     */
    private UserInfo currentUserInfo = UserInfo.VOID;

    // uses a mock strategy configuration provider
    public ChartCoreApi(ThinkscriptApi api, MarketDataLogic marketDataLogic, MarketCentral<?> marketCentral,
        AccountDataAgent accountDataAgent, StockFundamentalsAgent stockFundamentalsAgent)
    {
        this(api, marketDataLogic, marketCentral, accountDataAgent, stockFundamentalsAgent, new MockStrategyConfigurationProvider());
    }

    public ChartCoreApi(ThinkscriptApi api, MarketDataLogic marketDataLogic, MarketCentral<?> marketCentral,
        AccountDataAgent accountDataAgent, StockFundamentalsAgent stockFundamentalsAgent, StrategyConfigurationProvider strategyConfigurationProvider)
    {
        this.api = api;
        this.marketDataLogic = marketDataLogic;
        this.marketCentral = marketCentral;
        this.accountDataAgent = accountDataAgent;
        this.stockFundamentalsAgent = stockFundamentalsAgent;
        // Both helpers wrap the same market data logic, so versions and symbol plots describe the
        // same bars that getTime and getLastRealIndex report.
        this.dataStatus = new ChartDataStatus(marketDataLogic);
        this.symbolData = new SymbolData(marketDataLogic);
        this.strategyConfigurationProvider = strategyConfigurationProvider;
    }

    /**
     * An account id of 0 means no specific account, so the builder falls back to a user
     * subscription; if the user id is also 0 it returns null, which callers turn into an empty
     * map. Example: account 0 and user 42 give a user subscription for 42, while account 7 gives
     * an account subscription for 7 whatever the user. Period, alignment and session are copied
     * from the current key so that portfolio records line up with the chart's bars.
     */
    private PortfolioKey.Builder createPortfolioKeyBuilder(int accountId) {
        if (accountId == 0 && currentUserInfo.getUserId() == 0)
            return null;
        PortfolioKey.Builder keyBuilder = new PortfolioKey.Builder();
        if (accountId == 0)
            keyBuilder.asUserSubscription(currentUserInfo.getUserId());
        else
            keyBuilder.asAccountSubscription(accountId);
        keyBuilder.setPeriod(key.getCandlePeriod()).setAlignment(key.getSymbol().getFullSymbol().getAlignment())
            .setSession(key.getSymbol().getFullSymbol().getSession());
        return keyBuilder;
    }

    /**
     * Returns null when no account or user is known; otherwise it narrows the builder to one
     * position symbol.
     */
    private PortfolioKey createPortfolioPositionKey(int accountId, String symbol) {
        PortfolioKey.Builder keyBuilder = createPortfolioKeyBuilder(accountId);
        if (keyBuilder == null) return null;
        keyBuilder = keyBuilder.setPositionSymbol(symbol, false);
        return keyBuilder.build();
    }

    private PortfolioKey createPortfolioKey(int accountId) {
        PortfolioKey.Builder builder = createPortfolioKeyBuilder(accountId);
        return builder != null ? builder.build() : null;
    }

    /**
     * Yields 0 when the user info holds no current account, which the portfolio key builder treats
     * as "use the user".
     */
    public int getAccount() {
        return currentUserInfo.getCurrentAccountId().orElse(0);
    }

    public int getUser() {
        return currentUserInfo.getUserId();
    }

    public VersionFamily getPrimaryMiDataGroupVersion() {
        return dataStatus.getPrimaryMiDataGroupVersion();
    }

    public VersionFamily getExpansionGroupVersion() {
        return dataStatus.getExpansionGroupVersion();
    }

    public IFundamentalDataHolder getSymbolPlot(FundamentalType type) {
        return symbolData.getSymbolPlot(type);
    }

    @Override
    public String getSymbol() {
        // Base symbol only, without the candle attributes that the full symbol carries.
        return key.getSymbol().getBaseSymbol();
    }

    public SimplePriceType getSimplePriceType() {
        // Derived from the candle price attribute of the key's full symbol.
        return SimplePriceType.getSimplePriceByCandlePrice(key.getSymbol().getFullSymbol().getPrice());
    }

    public CompositeCandleSymbol getCompositeCandleSymbol() {
        return key.getSymbol();
    }

    public boolean isTradingHoursOnly() {
        // True only when the key's session attribute is REGULAR; any other session counts as
        // extended hours.
        return key.getSymbol().getFullSymbol().getSession().equals(CandleSession.REGULAR);
    }


    public boolean isOptionable() {
        return api.isOptionable();
    }

    public ChartAggregationPeriod getAggregationPeriod() {
        return key.getPeriod();
    }

    public boolean isRangeAggregation() {
        return key.getType() == ChartAggregationType.PRICE_RANGE;
    }

    /**
     * Returns null for a null or empty symbol, for missing pricing parameters, or for an option
     * whose underlying cannot be resolved. A NaN yield is set to 0.0 before use. A non-option
     * symbol is its own underlying, while an option symbol is paired with the underlying that the
     * API reports.
     */
    public OptionParameters getOptionParameters() {
        String symbol = getSymbol();
        if (symbol == null || symbol.isEmpty()) {
            return null;
        }
        PricingParameters pp = api.getPricingParameters(symbol);

        if (pp == null)
            return null;

        if (Double.isNaN(pp.getYield())) {
            pp.setYield(0.0);
        }

        if (!SymbolUtil.isOptionSymbol(symbol))
            return new OptionParameters(symbol, pp);
        String underlying = api.getUnderlyingSymbol(symbol);

        if (underlying == null)
            return null;

        return new OptionParameters(underlying, pp);
    }

    /**
     * Each of the four listed types reads a different action set from the current MI data. Any
     * other type falls through to the IllegalArgumentException, and a null type throws
     * NullPointerException at the switch.
     */
    public NavigableSet<CorporateActionAdapter> getCorporateActions(FundamentalType type) {
        ITimeMachine data = marketDataLogic.getMiData();
        switch (type) {
        case SPLIT:
            return data.provideSplitActions().getCorpActionRecords();
        case DIVIDEND:
            return data.provideDividendActions().getCorpActionRecords();
        case EARNINGS:
            return data.provideEarningsActions().getCorpActionRecords();
        case CONFERENCE_CALL:
            return data.provideConferenceCallActions().getCorpActionRecords();
        }
        throw new IllegalArgumentException("unexpected corporate action type:" + type);
    }

    /**
     * The key is resolved for the current account, or 0 when there is none. An unresolvable key or
     * playback mode yields an empty map; otherwise the agent subscribes from beginDate and returns
     * its data.
     */
    public NavigableMap<Long, PortfolioDataRecord> getPortfolioData() {
        int currentAccountId = currentUserInfo.getCurrentAccountId().orElse(0);
        PortfolioKey currentPortfolioKey = createPortfolioKey(currentAccountId);
        if (currentPortfolioKey == null || playbackMode)
            return Collections.emptyNavigableMap();
        return accountDataAgent.getPortfolioDataAndSubscribe(currentPortfolioKey, beginDate);
    }

    public NavigableMap<Long, PositionDataRecord> getPositionData(String symbol) {
        int currentAccountId = currentUserInfo.getCurrentAccountId().orElse(0);
        // Futures symbols are replaced by the API's active contract when one is known, and are
        // kept as given otherwise.
        if (SymbolUtil.isFuturesSymbol(symbol)) {
            symbol = api.getActiveContract(symbol).orElse(symbol);
        }

        PortfolioKey portfolioPositionKey = createPortfolioPositionKey(currentAccountId, symbol);
        if (portfolioPositionKey == null || playbackMode)
            return Collections.emptyNavigableMap();
        return accountDataAgent.getPositionDataAndSubscribe(portfolioPositionKey, beginDate);
    }

    public double getStockFundamentalsData(String symbol, HistoryPeriodType periodType, HistoryField field, long barTimestamp) {
        // This local key shadows the chart key field and identifies one fundamentals value by
        // symbol, period type, field and bar time.
        StockFundamentalsSubscriptionKey key = StockFundamentalsSubscriptionKey.create(symbol, periodType, field, barTimestamp);
        return stockFundamentalsAgent.getFundamentalsDataAndSubscribe(key);
    }

    public @NotNull StrategiesCoreDataAccess getStrategyCore() {
        return strategyRegistry;
    }

    public StrategyConfiguration getStrategySettings() {
        return strategyConfigurationProvider.provideStrategyConfiguration();
    }

    public CompositeSymbol getCompositeSymbol() {
        return key.getSymbol().getBaseComposite();
    }

    public DataRepository<?> getDataRepository() {
        return marketCentral.getTimeMachineRepository();
    }

    @Override
    public double getDV(String symbol) {
        return api.getDollarValue(symbol);
    }

    @Override
    public double getTickSize(String symbol) {
        return api.getTickSize(symbol);
    }

    /**
     * Always the mark price, whatever the chart's own price type.
     */
    public String getPriceTypeForTickValue() {
        return CandlePrice.MARK.toString();
    }

    public double getMinLotSize(String symbol) {
        return api.getMinLotSize(symbol);
    }
    
    /**
     * Returns "N/A" when there is no symbol or its tick size is zero, so no rounding by a zero
     * tick is attempted.
     */
    public String round(double value) {
        String symbol = getSymbol();
        if (symbol == null) return "N/A";
        double tickSize = getTickSize(symbol);
        if (tickSize == 0) return "N/A";
        // coarse tick sizes use generic formatting, finer ones round by tick and use the symbol's price format
        if (tickSize >= 1e-4d)
            return InternalFunctions.double2String(value);
        // A tick of 0.01 takes the generic path, as does exactly 1e-4. A tick of 0.00005 is below
        // the threshold, so the value is rounded with UiUtils.roundByTickSize and formatted with
        // the symbol's price format.
        double roundedValue = UiUtils.roundByTickSize(value, tickSize);
        return getPriceFormat(symbol).format(roundedValue);
    }

    @Override
    public DoubleFormat getPriceFormat(String symbol) {
        return api.getPriceFormat(symbol);
    }

    public double getMarketMakerMove(String symbol) {
        return api.getMarketMakerMove(symbol);
    }

    public String getOptionInSeriesByOffset(String optionCode, int optionOffset) {
        return api.getOptionInSeriesByOffset(optionCode, optionOffset);
    }

    public String getAtmOption(String underlying, OptionClass optionClass, int yyyyMmDd, double lastPrice) {
        // The API takes the price before the date, so the two arguments are passed in the opposite
        // order from this method's parameters.
        return api.getAtmOption(underlying, optionClass, lastPrice, yyyyMmDd);
    }

    public String getNextExpirationOption(String optionCode) {
        return api.getNextExpirationOption(optionCode);
    }

    public double getSeriesVolatility(String underlying, ExpirationStyle style, int series) {
        return api.getSeriesVolatility(underlying, style, series);
    }

    @Override
    public StockParameters getStockParameters(String symbol) {
        return api.getStockParameters(symbol);
    }

    @Override
    public double getThinkBackPLTodayValue() {
        // Uses the chart's current symbol rather than a caller-supplied one.
        return api.getThinkBackPlTodayValue(getSymbol());
    }

    /**
     * Matches only events whose time lies in the half-open interval (fromTime, toTime], and a null
     * or empty event list yields false. Example: an event at 100 is found for the range 99 to 100
     * but not for the range 100 to 200.
     */
    public boolean hasContractChangeEvent(String rootSymbol, long fromTime, long toTime) {
        List<ContractChangeEvent> events = api.getContractChangeEvents(rootSymbol);
        if (events == null || events.isEmpty()) {
            return false;
        }
        return events.stream()
            .map(ContractChangeEvent::getTime)
            .anyMatch(time -> time > fromTime && time <= toTime);
    }

    /**
     * Returns the count of real bars. Expansion bars start at this index, which is where
     * ChartDataStatus begins reading their times.
     */
    public int getLastRealIndex() {
        return marketDataLogic.size();
    }

    public int getDataAmount() {
        // Real bars plus right expansion; for example, 250 bars with 10 expansion bars give 260.
        return marketDataLogic.size() + getRightExpansion();
    }

    public int getHistoricalBarsCount() {
        return marketDataLogic.getHistoricalBarsCount();
    }

    public int getRightExpansion() {
        return marketDataLogic.getExpansion();
    }

    public long getTime(int index) {
        return marketDataLogic.getTime(index);
    }

    public ScriptPermissionApi getPermissionApi() {
        // The script API object itself serves as the permission API.
        return this.api;
    }

    public RegularSubscriptionKey getKey() {
        return key;
    }

    /**
     * The new key takes effect for later queries only; nothing already returned or subscribed is
     * updated.
     */
    public void setKey(RegularSubscriptionKey key) {
        this.key = key;
    }

    public void setUserInfo(UserInfo info) {
        this.currentUserInfo = info;
    }

    /**
     * Only affects later portfolio and position calls; existing subscriptions are left as they
     * are.
     */
    public void setPlaybackMode(boolean playbackMode) {
        this.playbackMode = playbackMode;
    }

    public void setBeginDate(long dt) {
        this.beginDate = dt;
    }
}
