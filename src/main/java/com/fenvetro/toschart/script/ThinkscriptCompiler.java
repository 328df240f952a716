/*
 * Compiles script instances from a GenerationResult without a live chart, by passing
 * CompileUtils.newScriptInstance a calculator whose every query returns a fixed constant, an empty
 * collection, zero, NaN or null, or throws UnsupportedOperationException. The one-argument compile
 * supplies a fresh ChartThinkScriptGui and delegates to the two-argument form, which casts the
 * created instance to ThinkScriptExtractor. The calculator holds three nested anonymous objects
 * that reference one another: a core API, an empty strategy-data view and a data repository. Each
 * compile call gets its own calculator, but the static constants inside it are shared by all
 * calculators.
 */
package com.fenvetro.toschart.script;

import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.data.ExpirationStyle;
import com.fenvetro.tos.math.PricingParameters;
import com.fenvetro.tos.math.StockParameters;
import com.fenvetro.tos.qdext.DoubleFormat;
import com.fenvetro.tos.qdext.DoubleFormatGroup;
import com.fenvetro.tos.thinkscript.CompileUtils;
import com.fenvetro.tos.thinkscript.FastValueHolder;
import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.GenerationResult;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.TimingCache;
import com.fenvetro.tos.thinkscript.calculation.ScriptStatus;
import com.fenvetro.tos.thinkscript.calculation.ThinkScriptCalculator;
import com.fenvetro.tos.thinkscript.data.CoreApiProxy;
import com.fenvetro.tos.thinkscript.data.ISimpleHolder;
import com.fenvetro.tos.thinkscript.data.OptionParameters;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.exceptions.InvalidSymbolException;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptInterruptionException;
import com.fenvetro.tos.thinkscript.functions.OptionClass;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptGui;
import com.fenvetro.tos.thinkscript.request.SimplePriceType;
import com.fenvetro.tos.thinkscript.runtime.CorporateActionAdapter;
import com.fenvetro.tos.thinkscript.runtime.DataRepository;
import com.fenvetro.tos.thinkscript.runtime.ITimeMachine;
import com.fenvetro.tos.thinkscript.runtime.SubscriptionListener;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineSubscription;
import com.fenvetro.tos.thinkscript.runtime.TimeMachineUpdateListener;
import com.fenvetro.tos.thinkscript.strategies.IEntryOrder;
import com.fenvetro.tos.thinkscript.strategies.IExitOrder;
import com.fenvetro.tos.thinkscript.strategies.StateRecord;
import com.fenvetro.tos.thinkscript.strategies.StrategiesCoreDataAccess;
import com.fenvetro.tos.thinkscript.strategies.StrategyConfiguration;
import com.fenvetro.tos.util.CompositeSymbol;
import com.fenvetro.toschart.thinkscript.integration.ChartThinkScriptGui;
import com.fenvetro.toschart.thinkscript.integration.ThinkScriptExtractor;
import com.fenvetro.util.tree.IntTreeMap;

import java.util.Collections;
import java.util.List;
import java.util.NavigableSet;

import org.jetbrains.annotations.NonNls;

/**
 * The only one entrance to make ThinkScriptExtractor instance.
 *
 */
public class ThinkscriptCompiler {

    /**
     * The private constructor blocks instantiation, so the class is used only through its static
     * compile methods.
     */
    private ThinkscriptCompiler() {}

    // It uses default GUI ChartThinkScriptGui
    public static ScriptPublicApi compile(GenerationResult generationResult) {
        // Creates a new ChartThinkScriptGui on every call. The declared return type is the wider
        // ScriptPublicApi, although the delegate returns a ThinkScriptExtractor.
        return compile(generationResult, new ChartThinkScriptGui());
    }

    /**
     * A new calculator is created per call, so compiled scripts do not share the per-instance core
     * API or repository. The cast throws ClassCastException if CompileUtils returns an instance
     * that is not a ThinkScriptExtractor.
     */
    public static ThinkScriptExtractor compile(GenerationResult generationResult, ThinkScriptGui gui) {
        final StubThinkScriptCalculator calculator = new StubThinkScriptCalculator();

        return (ThinkScriptExtractor) CompileUtils.newScriptInstance(generationResult, calculator, gui);
    }

    /**
     * This calculator satisfies ThinkScriptCalculator with fixed answers. Lifecycle calls do
     * nothing, registration throws, and queries return constants, so a compiled script can be
     * built but has no market data, studies or strategies behind it.
     */
    @NonNls
    private static class StubThinkScriptCalculator implements ThinkScriptCalculator {
        /**
         * The symbol, composite symbol, candle symbol and option parameters below are all derived
         * from this one string, so they agree with each other.
         */
        private static final String SYMBOL = "null";
        private static final int ACCOUNT = 0;
        private static final int USER = 0;
        private static final String UNSUPPORTED_MESSAGE = "Method is not supported in stub compiler";
        private static final CompositeCandleSymbol CANDLE_SYMBOL = CompositeCandleSymbol.parseComposite(SYMBOL);
        private static final CompositeSymbol COMPOSITE_SYMBOL = CompositeSymbol.parseSymbol(SYMBOL);
        private static final ChartAggregationPeriod AGGREGATION_PERIOD = ChartAggregationPeriod.DAY;
        private static final NavigableSet<CorporateActionAdapter> EMPTY_CORP_ACTIONS = Collections.emptyNavigableSet();
        /**
         * A single map is shared by both order getters in every calculator instance. Nothing in
         * this class adds entries to it.
         */
        private static final IntTreeMap<?> EMPTY_ORDERS = new IntTreeMap<>();
        /**
         * The position, FPL and trade size getters all return this same holder object.
         */
        private static final ISimpleHolder STUB_HOLDER = new FastValueHolder();
        private static final TimingCache TIMING_CACHE = new TimingCache();
        private static final StockParameters STOCK_PARAMETERS = new StockParameters();
        /**
         * This empty trading view is returned both by coreApi.getStrategyCore and by
         * calculatedStrategiesState, so the two paths see the same object.
         */
        private final StrategiesCoreDataAccess strategiesCoreDataAccess = new StrategiesCoreDataAccess() {
            public IntTreeMap<List<IExitOrder>> getExitOrders() {
                // Unchecked cast; the shared map is always empty.
                return (IntTreeMap) EMPTY_ORDERS;
            }

            public IntTreeMap<List<IEntryOrder>> getEntryOrders() {
                // Unchecked cast; the shared map is always empty.
                return (IntTreeMap) EMPTY_ORDERS;
            }

            @Override
            public List<StateRecord> getTradeHistory() {
                return Collections.emptyList();
            }

            public List<? extends ScriptPublicApi> getStrategies() {
                return Collections.emptyList();
            }

            public List<IEntryOrder> getAllNotMatchedEntryOrders() {
                return Collections.emptyList();
            }

            @Override
            public ISimpleHolder getPosition() {
                return STUB_HOLDER;
            }

            @Override
            public ISimpleHolder getFpl() {
                return STUB_HOLDER;
            }

            public ISimpleHolder getTradeSize() {
                return STUB_HOLDER;
            }
        };
        /**
         * subscribe and getTimeMachine return null, so callers get no time machine. The
         * subscription and listener calls are ignored.
         */
        private final DataRepository<ITimeMachine> dataRepository = new DataRepository<ITimeMachine>() {
            @Override
            public ITimeMachine subscribe(TimeMachineSubscription key, TimeMachineUpdateListener<ITimeMachine> subscriber) {
                return null; // stub
            }

            public void unsubscribe(TimeMachineSubscription key, TimeMachineUpdateListener<ITimeMachine> subscriber) {
                // stub
            }

            @Override
            public ITimeMachine getTimeMachine(TimeMachineSubscription key) {
                return null; // stub
            }

            public void addSubscriptionListener(SubscriptionListener listener) {
                // stub
            }

            public void removeSubscriptionListener(SubscriptionListener listener) {
                // stub
            }
        };
        /**
         * Per-calculator core API. Symbol-specific queries ignore their argument and return the
         * same fixed answer for any symbol.
         */
        private final ScriptCoreApi coreApi = new ScriptCoreApi() {
            // Built once per calculator from SYMBOL and default PricingParameters, and returned on
            // every getOptionParameters call.
            private final OptionParameters emptyOptionParameters = new OptionParameters(SYMBOL, new PricingParameters());

            public int getAccount() {
                return ACCOUNT;
            }

            public int getUser() {
                return USER;
            }

            @Override
            public String getSymbol() {
                return SYMBOL;
            }

            // The price type is LAST, with no trading-hours filtering, no options, daily
            // aggregation and no secondary or range aggregation.
            public SimplePriceType getSimplePriceType() {
                return SimplePriceType.LAST;
            }

            public boolean isTradingHoursOnly() {
                return false;
            }

            public boolean isOptionable() {
                return false;
            }

            public ChartAggregationPeriod getAggregationPeriod() {
                return AGGREGATION_PERIOD;
            }

            public OptionParameters getOptionParameters() {
                return emptyOptionParameters;
            }

            public StrategiesCoreDataAccess getStrategyCore() {
                return strategiesCoreDataAccess;
            }

            public StrategyConfiguration getStrategySettings() {
                return StrategyConfiguration.MOCK; // stub
            }

            public CompositeSymbol getCompositeSymbol() {
                return COMPOSITE_SYMBOL;
            }

            public CompositeCandleSymbol getCompositeCandleSymbol() {
                return CANDLE_SYMBOL;
            }

            public boolean isSecondaryAggregationAllowed() {
                return false;
            }

            public boolean isRangeAggregation() {
                return false;
            }

            public DataRepository<ITimeMachine> getDataRepository() {
                return dataRepository;
            }

            // The numeric market queries (DV, tick size, minimum lot, market maker move, series
            // volatility) all return 0 regardless of symbol.
            @Override
            public double getDV(String symbol) {
                return 0;
            }

            @Override
            public double getTickSize(String symbol) {
                return 0;
            }

            public NavigableSet<CorporateActionAdapter> getCorporateActions(FundamentalType model) {
                return EMPTY_CORP_ACTIONS;
            }

            // A fixed descriptive string is returned instead of a real price type name.
            public String getPriceTypeForTickValue() {
                return "<current type>";
            }

            public double getMinLotSize(String symbol) {
                return 0;
            }

            // No tick-size rounding is applied; the double is printed as is, for example 1.5 gives
            // "1.5" and 2.0 gives "2.0".
            public String round(double value) {
                return String.valueOf(value);
            }

            @Override
            public DoubleFormat getPriceFormat(String symbol) {
                // Every symbol gets the axis-label format from DoubleFormatGroup.
                return DoubleFormatGroup.AXIS_LABEL.getFormat();
            }

            public double getMarketMakerMove(String symbol) {
                return 0;
            }

            public TimingCache getTimingCache() {
                return TIMING_CACHE;
            }

            // Returns its input unchanged and never actually throws InvalidSymbolException.
            public String normalizeSymbol(String symbol) throws InvalidSymbolException {
                return symbol;
            }

            public String getOptionInSeriesByOffset(String referenceSymbol, int offset) {
                return "";
            }

            public String getAtmOption(String underlyingSymbol, OptionClass optionClass, int expirationDate, double underlyingPrice) {
                return "";
            }

            public String getNextExpirationOption(String prevSymbol) {
                return "";
            }

            public boolean hasContractChangeEvent(String optionCode, long left, long right) {
                return false;
            }

            // This is the one core API query that fails instead of returning a default.
            public CoreApiProxy getProxy() {
                throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
            }

            public double getSeriesVolatility(String underlyingSymbol, ExpirationStyle expirationClass, int seriesInDays) {
                return 0;
            }

            @Override
            public StockParameters getStockParameters(String underlying) {
                return STOCK_PARAMETERS;
            }

            public int getRightExpansion() {
                return 0;
            }

            public boolean isRightExpansionFlat() {
                return false;
            }

            @Override
            public double getThinkBackPLTodayValue() {
                // NaN, rather than 0, signals that there is no thinkBack P/L value.
                return Double.NaN;
            }
        };

        /**
         * Collections.emptyList returns an immutable list, so callers cannot add studies through
         * it.
         */
        @Override
        public List<ScriptPublicApi> studies() {
            return Collections.emptyList();
        }

        @Override
        public List<ScriptPublicApi> strategies() {
            return Collections.emptyList();
        }

        @Override
        public StrategiesCoreDataAccess calculatedStrategiesState() {
            return strategiesCoreDataAccess;
        }

        /**
         * calculateAll, invalidateAll, reinitAll and reinitStrategies are all no-ops.
         */
        @Override
        public void calculateAll() throws ThinkScriptInterruptionException {
            // stub
        }

        public void invalidateAll() {
            // stub
        }

        @Override
        public void reinitAll() {
            // stub
        }

        public void reinitStrategies() {
            // stub
        }

        /**
         * Registration throws, so no study or strategy can be attached to this calculator.
         */
        @Override
        public ScriptStatus registerStudy(ScriptPublicApi study) {
            throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
        }

        @Override
        public ScriptStatus registerStrategy(ScriptPublicApi strategy) {
            throw new UnsupportedOperationException(UNSUPPORTED_MESSAGE);
        }

        /**
         * Removal is a no-op, which is consistent with nothing ever being registered.
         */
        @Override
        public void removeScript(ScriptPublicApi study) {
            // stub
        }

        @Override
        public void removeAll() {
            // stub
        }

        /**
         * Returns the same per-instance core API object on every call.
         */
        public ScriptCoreApi coreApi() {
            return coreApi;
        }

        /**
         * Always false, which matches registration never succeeding.
         */
        public boolean hasScript(ScriptPublicApi script) {
            return false;
        }

    }
}
