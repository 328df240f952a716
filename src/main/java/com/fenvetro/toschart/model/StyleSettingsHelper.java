/*
 * Routes per-chart style settings to the settings bucket that matches the chart symbol's kind. In
 * most methods options and futures options share one bucket, while futures, forex and stocks each
 * have their own. A symbol with exactly one kind is handled directly. A set of zero or several
 * kinds collapses to UNKNOWN, which most setters ignore, while several getters instead combine the
 * per-kind values over every kind in the set. The shortcut methods decide whether a setting's
 * shortcut shows: they read flags from the common bucket or the symbol-kind bucket, and hide the
 * shortcut when a related chart condition is off. All methods are static and read state through
 * the ChartContext passed in.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.tos.chartdata.SymbolKind;
import com.fenvetro.tos.thinkscript.constants.ChartPaintingType;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ChartMode;
import com.fenvetro.toschart.core.RegularMode;
import com.fenvetro.toschart.regular.provider.RegularSubscriptionKey;
import com.fenvetro.toschart.widgets.SettingInfo;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleType;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import static com.fenvetro.tos.chartdata.SymbolKind.FOREX;
import static com.fenvetro.tos.chartdata.SymbolKind.FUTURES;
import static com.fenvetro.tos.chartdata.SymbolKind.OPTION;
import static com.fenvetro.tos.chartdata.SymbolKind.STOCK;
import static com.fenvetro.toschart.widgets.SettingInfo.*;
import static com.dxfeed.event.candle.CandlePrice.ASK;
import static com.dxfeed.event.candle.CandlePrice.BID;
import static com.dxfeed.event.candle.CandlePrice.LAST;
import static com.dxfeed.event.candle.CandlePrice.MARK;

public class StyleSettingsHelper {
    /**
     * Candle price types with BID first, for forex; ORDINAL_PRICE_TYPES below lists the same four
     * values with LAST first.
     */
    public static final CandlePrice[] FOREX_PRICE_TYPES = {BID, ASK, MARK, LAST};
    public static final CandlePrice[] ORDINAL_PRICE_TYPES = {LAST, BID, ASK, MARK};

    /**
     * Static-only utility; the private constructor stops instantiation.
     */
    private StyleSettingsHelper() {
    }

    /**
     * The exact kind set that setShowOpenInterest and isShowOpenInterest still handle as a
     * composite. EnumSet equality compares contents, so a set holding OPTION, FUTURES and any
     * further kind does not match.
     */
    private static final Set<SymbolKind> OPTION_AND_FUTURES = EnumSet.of(OPTION, FUTURES);

    /**
     * Returns the single kind when the symbol has exactly one. An empty set, or a set of two or
     * more kinds such as OPTION plus FUTURES, gives UNKNOWN, so callers that switch on the result
     * fall to their default branch for composite symbols.
     */
    private static SymbolKind detectSymbolKind(ChartContext context) {
        Set<SymbolKind> kinds = context.getExtendedSymbol().getSymbolKind();
        return kinds.size() == 1 ? kinds.iterator().next() : SymbolKind.UNKNOWN;
    }

    public static boolean isShowVolume(ChartContext context) {
        // A chart mode whose configuration hides volume overrides every per-kind flag.
        if (context.getChartMode().getConfiguration().isHiddenVolume()) {
            return false;
        }

        Set<SymbolKind> kinds = context.getExtendedSymbol().getSymbolKind();
        // Starts false and ORs each kind's flag, so volume shows if any kind in the set wants it,
        // and an empty kind set yields false. For OPTION plus STOCK, with options off and stocks
        // on, the result is true.
        boolean show = false;
        for (SymbolKind symbolKind : kinds) {
            show |= isShowVolume(context, symbolKind);
        }
        return show;
    }

    /**
     * Kinds that reach the default branch vote true, so in a mixed set they force volume on.
     */
    private static boolean isShowVolume(ChartContext context, SymbolKind symbolKind) {
        switch (symbolKind) {
            case FUTURES_OPTION:
            case OPTION:
                return context.getOptionsStyleSettings().isShowVolume();
            case FUTURES:
                return context.getFuturesStyleSettings().isShowVolume();
            case FOREX:
                return context.getForexStyleSettings().isShowVolume();
            case STOCK:
                return context.getOtherStyleSettings().isShowVolume();
            default: return true;
        }
    }

    public static void setShowVolume(ChartContext context, boolean isShowVolume) {
        // Writes only when the symbol has one kind; for composite or kindless symbols UNKNOWN
        // reaches the default branch and nothing is stored.
        SymbolKind symbolKind = detectSymbolKind(context);
        switch (symbolKind) {
            case FUTURES_OPTION:
            case OPTION:
                context.getOptionsStyleSettings().setShowVolume(isShowVolume);
                break;
            case FUTURES:
                context.getFuturesStyleSettings().setShowVolume(isShowVolume);
                break;
            case FOREX:
                context.getForexStyleSettings().setShowVolume(isShowVolume);
                break;
            case STOCK:
                context.getOtherStyleSettings().setShowVolume(isShowVolume);
                break;
            default: break;
        }
    }

    public static void setShowOpenInterest(ChartContext context, boolean show) {
        SymbolKind symbolKind = detectSymbolKind(context);
        switch (symbolKind) {
            case FUTURES_OPTION:
            case OPTION:
                context.getOptionsStyleSettings().setShowOpenInterest(show);
                break;
            case FUTURES:
                context.getFuturesStyleSettings().setShowOpenInterest(show);
                break;
            // Composite symbols are handled only when the set is exactly OPTION and FUTURES; then
            // both buckets receive the same value so the two stay in step. Forex and stock symbols
            // have no case here and are left unchanged.
            case UNKNOWN:
                if (OPTION_AND_FUTURES.equals(context.getExtendedSymbol().getSymbolKind())) {
                    context.getOptionsStyleSettings().setShowOpenInterest(show);
                    context.getFuturesStyleSettings().setShowOpenInterest(show);
                } break;
        }
    }

    public static boolean isShowOpenInterest(ChartContext context) {
        SymbolKind symbolKind = detectSymbolKind(context);
        switch (symbolKind) {
            case FUTURES_OPTION:
            case OPTION:
                return context.getOptionsStyleSettings().isShowOpenInterest();
            case FUTURES:
                return context.getFuturesStyleSettings().isShowOpenInterest();
            // Mirrors the setter: for the OPTION and FUTURES pair the flag counts as on if either
            // bucket has it on. Every other case falls through to return false.
            case UNKNOWN:
                if (OPTION_AND_FUTURES.equals(context.getExtendedSymbol().getSymbolKind())) {
                    return context.getOptionsStyleSettings().isShowOpenInterest() || context.getFuturesStyleSettings().isShowOpenInterest();
                } break;
        }
        return false;
    }

    public static boolean isShowOptions(ChartContext context) {
        return isShowOptions(context, context.getStyleSettings());
    }

    /**
     * Reads from the StyleSettings passed in rather than the context's own buckets, so a caller
     * can evaluate a settings object that is not yet applied; the one-argument overload passes the
     * context's current settings.
     */
    public static boolean isShowOptions(ChartContext context, StyleSettings styleSettings) {
        // A chart symbol that is not singular never shows options, whatever its kinds.
        if (!context.getExtendedSymbol().getChartSymbol().isSingular()) {
            return false;
        }

        SymbolKind symbolKind = detectSymbolKind(context);

        // Only futures and stock symbols can show options; options, forex and UNKNOWN all give
        // false.
        switch (symbolKind) {
            case FUTURES:
                return styleSettings.getFuturesStyleSettings().isShowOptions();
            case STOCK:
                return styleSettings.getOtherStyleSettings().isShowOptions();
            default: return false;
        }
    }

    public static void setTradingHoursOnly(final ChartContext context, final boolean tradingHoursOnly) {
        // Forex symbols have no case here, so like UNKNOWN they fall to the default branch and
        // nothing is written.
        SymbolKind symbolKind = detectSymbolKind(context);
        switch (symbolKind) {
            case FUTURES_OPTION:
            case OPTION:
                context.getOptionsStyleSettings().setTradingHoursOnly(tradingHoursOnly);
                break;
            case FUTURES:
                context.getFuturesStyleSettings().setTradingHoursOnly(tradingHoursOnly);
                break;
            case STOCK:
                context.getOtherStyleSettings().setTradingHoursOnly(tradingHoursOnly);
                break;
            default: break;
        }
    }

    public static boolean isTradingHoursOnly(ChartContext context) {
        // A symbol with no kinds reports false before the loop, because the AND loop below would
        // otherwise return true for an empty set.
        if (context.getExtendedSymbol().isSymbolKindEmpty()) {
            return false;
        }

        final Set<SymbolKind> kinds = context.getExtendedSymbol().getSymbolKind();

        // A forex-only symbol is never limited to trading hours. A forex kind inside a mixed set
        // instead reaches the per-kind default, which returns true and so does not veto the
        // result.
        if (detectSymbolKind(context) == SymbolKind.FOREX) {
            return false;
        }

        // ANDs the flag over all kinds, so the result is true only when every kind's bucket
        // agrees. For FUTURES plus OPTION with futures on and options off, the result is false.
        boolean showTHO = true;
        for (SymbolKind symbolKind : kinds) {
            showTHO &= isTradingHoursOnly(context, symbolKind);
        }
        return showTHO;
    }

    /**
     * Kinds with no trading-hours bucket return true, the identity for the AND in the caller.
     */
    private static boolean isTradingHoursOnly(ChartContext context, SymbolKind symbolKind) {
        switch (symbolKind) {
            case FUTURES_OPTION:
            case OPTION:
                return context.getOptionsStyleSettings().isTradingHoursOnly();
            case FUTURES:
                return context.getFuturesStyleSettings().isTradingHoursOnly();
            case STOCK:
                return context.getOtherStyleSettings().isTradingHoursOnly();
            default: return true;
        }
    }

    public static void setHighlightExtendedHours(final ChartContext context, final boolean highlight) {
        SymbolKind symbolKind = detectSymbolKind(context);
        switch (symbolKind) {
            case FUTURES_OPTION:
            case OPTION:
                context.getOptionsStyleSettings().setHighlightExtendedHours(highlight);
                break;
            case FUTURES:
                context.getFuturesStyleSettings().setHighlightExtendedHours(highlight);
                break;
            case STOCK:
                context.getOtherStyleSettings().setHighlightExtendedHours(highlight);
                break;
            default: break;
        }
    }

    public static boolean isHighlightExtendedHours(ChartContext context) {
        final Set<SymbolKind> kinds = context.getExtendedSymbol().getSymbolKind();
        // Forex-only symbols, and charts where isMonkeyChartType is true, never highlight extended
        // hours.
        if (context.getExtendedSymbol().isSingularSymbolKind(SymbolKind.FOREX) || context.isMonkeyChartType()) return false;

        // ORs over the kinds, so any one bucket with highlighting on turns it on. Kinds without a
        // bucket, including forex in a mixed set, add false, and an empty set gives false.
        boolean show = false;
        for (SymbolKind symbolKind : kinds) {
            show |= isHighlightExtendedHours(context, symbolKind);
        }

        return show;
    }

    private static boolean isHighlightExtendedHours(ChartContext context, SymbolKind symbolKind) {
        switch (symbolKind) {
            case FUTURES_OPTION:
            case OPTION:
                return context.getOptionsStyleSettings().isHighlightExtendedHours();
            case FUTURES:
                return context.getFuturesStyleSettings().isHighlightExtendedHours();
            case STOCK:
                return context.getOtherStyleSettings().isHighlightExtendedHours();
            default: return false;
        }
    }

    public static void setStartAggregationAtMarketOpen(final ChartContext context, final boolean startAggregationAtMarketOpen) {
        // As in the other setters, composite, kindless and forex symbols are skipped.
        SymbolKind symbolKind = detectSymbolKind(context);
        switch (symbolKind) {
            case FUTURES_OPTION:
            case OPTION:
                context.getOptionsStyleSettings().setStartAggregationAtMarketOpen(startAggregationAtMarketOpen);
                break;
            case FUTURES:
                context.getFuturesStyleSettings().setStartAggregationAtMarketOpen(startAggregationAtMarketOpen);
                break;
            case STOCK:
                context.getOtherStyleSettings().setStartAggregationAtMarketOpen(startAggregationAtMarketOpen);
                break;
            default: break;
        }
    }

    public static boolean isStartAtMarketOpen(final ChartContext context) {
        // Reads only for a single-kind symbol. Composite, forex and kindless symbols report false
        // rather than combining buckets as isTradingHoursOnly does.
        SymbolKind symbolKind = detectSymbolKind(context);
        boolean startAtMarketOpen = false;
        switch (symbolKind) {
            case FUTURES_OPTION:
            case OPTION:
                startAtMarketOpen = context.getOptionsStyleSettings().isStartAggregationAtMarketOpen();
                break;
            case FUTURES:
                startAtMarketOpen = context.getFuturesStyleSettings().isStartAggregationAtMarketOpen();
                break;
            case STOCK:
                startAtMarketOpen = context.getOtherStyleSettings().isStartAggregationAtMarketOpen();
                break;
            default: break;
        }
        return startAtMarketOpen;
    }

    public static void setStrikeQuantity(final ChartContext context, final int optionNumber) {
        // Only the futures and stock buckets hold a strike quantity; the switch has no default, so
        // every other kind is ignored.
        SymbolKind symbolKind = detectSymbolKind(context);
        switch (symbolKind) {
            case FUTURES:
                context.getFuturesStyleSettings().setStrikeQuantity(optionNumber);
                break;
            case STOCK:
                context.getOtherStyleSettings().setStrikeQuantity(optionNumber);
                break;
        }
    }

    public static int getStrikeQuantity(final ChartContext context) {
        // Returns 0 for every kind other than futures and stock, including composite symbols.
        SymbolKind symbolKind = detectSymbolKind(context);
        switch (symbolKind) {
            case FUTURES:
                return context.getFuturesStyleSettings().getStrikeQuantity();
            case STOCK:
                return context.getOtherStyleSettings().getStrikeQuantity();
        }
        return 0; // default value
    }


    public static void setPriceType(final ChartContext context, final CandlePrice priceType) {
        // Skips the write when the value already matches the current one. For UNKNOWN getPriceType
        // reports CandlePrice.DEFAULT and the switch writes nothing, so composite symbols never
        // change their stored price type.
        if (priceType == getPriceType(context)) {
            return;
        }

        SymbolKind symbolKind = detectSymbolKind(context);
        switch (symbolKind) {
            case FUTURES_OPTION:
            case OPTION:
                context.getOptionsStyleSettings().setPriceType(priceType);
                break;
            case FUTURES:
                context.getFuturesStyleSettings().setPriceType(priceType);
                break;
            case FOREX:
                context.getForexStyleSettings().setPriceType(priceType);
                break;
            case STOCK:
                context.getOtherStyleSettings().setPriceType(priceType);
                break;
            default: break;
        }
    }

    public static CandlePrice getPriceType(final ChartContext context) {
        // Composite or kindless symbols report CandlePrice.DEFAULT instead of any bucket's stored
        // value.
        SymbolKind symbolKind = detectSymbolKind(context);
        switch (symbolKind) {
            case FUTURES_OPTION:
            case OPTION:
                return context.getOptionsStyleSettings().getPriceType();
            case FUTURES:
                return context.getFuturesStyleSettings().getPriceType();
            case FOREX:
                return context.getForexStyleSettings().getPriceType();
            case STOCK:
                return context.getOtherStyleSettings().getPriceType();
            default: return CandlePrice.DEFAULT;
        }
    }


    /**
     * Delegates using the setting's id as the map key.
     */
    public static void setShortCut(Map<String, Boolean> shortCuts, SettingInfo settingInfo, boolean showShortCut) {
        setShortCut(shortCuts, settingInfo.getId(), showShortCut);
    }

    /**
     * Enabling stores true. Disabling removes the key instead of storing false, and useShortCut
     * reads an absent key as false, so both forms mean off.
     */
    public static void setShortCut(Map<String, Boolean> shortCuts, String settingId, boolean showShortCut) {
        if (showShortCut) {
            shortCuts.put(settingId, showShortCut);
        } else {
            shortCuts.remove(settingId);
        }
    }

    public static boolean useSettingShortcut(ChartContext context, SettingInfo settingInfo) {
        return useSettingShortcut(context, settingInfo.getId());
    }

    /**
     * Resolution order: common settings first, then the composite filter, then the one bucket
     * matching the symbol kind. At most one of the four kind flags is true, and FUTURES_OPTION and
     * UNKNOWN match none, so those symbols get false for every non-common setting.
     */
    public static boolean useSettingShortcut(ChartContext context, String settingId) {
        HashMap<String, Boolean> commonShortCuts = context.getCommonStyleSettings().getShortCuts();
        HashMap<String, Boolean> optionsShortCuts = context.getOptionsStyleSettings().getShortCuts();
        HashMap<String, Boolean> equitiesShortCuts = context.getOtherStyleSettings().getShortCuts();
        HashMap<String, Boolean> forexShortCuts = context.getForexStyleSettings().getShortCuts();
        HashMap<String, Boolean> futuresShortCuts = context.getFuturesStyleSettings().getShortCuts();
        SymbolKind symbolKind = detectSymbolKind(context);
        boolean isOptionSymbol = symbolKind == OPTION;
        boolean isForexSymbol = symbolKind == FOREX;
        boolean isFuturesSymbol = symbolKind == FUTURES;
        boolean isRegularSymbol = symbolKind == STOCK;

        if (isCommonSetting(settingId)) {
            return useCommonShortCut(commonShortCuts, settingId, context);
        }

        // Composite chart symbols hide shortcuts for the settings listed in
        // isForbiddenForComposite, whatever the stored flags say.
        if (!context.getExtendedSymbol().getChartSymbol().isSingular() && isForbiddenForComposite(settingId)) {
            return false;
        }

        // Forex goes straight to useShortCut, so the trading-hours gates in useSymbolTypeShortCut
        // never apply to forex.
        return isOptionSymbol && useSymbolTypeShortCut(optionsShortCuts, settingId, context)
                || isFuturesSymbol && useSymbolTypeShortCut(futuresShortCuts, settingId, context)
                || isForexSymbol && useShortCut(forexShortCuts, settingId)
                || isRegularSymbol && useSymbolTypeShortCut(equitiesShortCuts, settingId, context);
    }

    /**
     * Applies setting-specific gates before the stored flag. Each gate returns false when a
     * related chart condition is off, so the stored flag is consulted only once all gates pass.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    private static boolean useCommonShortCut(HashMap<String, Boolean> commonShortCuts, String settingId, ChartContext context) {
        // The chart type shortcut is on by default: a null lookup returns true, while an explicit
        // entry is honoured by the final lookup.
        if (CHART_TYPE.getId().equals(settingId) && commonShortCuts.get(settingId) == null) {
            return true;
        }

        // The percentage bubbles shortcut depends on percentage view being on.
        if (PERCENTAGE_BUBBLES.getId().equals(settingId) && !context.getCommonStyleSettings().isPercentageView()) {
            return false;
        }

        ChartMode chartMode = context.getChartMode();

        // Seasonality style, season highlighting and earnings highlighting are hidden unless the
        // chart mode's configuration is seasonality.
        if ((SEASONALITY_STYLE.getId().equals(settingId) || HIGHLIGHT_SEASONS.getId().equals(settingId) || HIGHLIGHT_EARNINGS.getId().equals(settingId))
            && !chartMode.getConfiguration().isSeasonality()) {
            return false;
        }

        // The equivolume close-price level applies only to a RegularMode chart painted as
        // EQUIVOLUME; any other mode or painting type hides it.
        if (EQUIVOLUME_CLOSE_PRICE_LEVEL.getId().equals(settingId)
            && (!(chartMode instanceof RegularMode) || !chartMode.getChartPaintingType().equals(ChartPaintingType.EQUIVOLUME))) {
            return false;
        }

        // The status-string shortcut is hidden when the data box mode is NONE.
        if (HIDE_STATUS_STRING.getId().equals(settingId) && context.getChartGroupProperties().getDataBoxMode() == DataBoxMode.NONE) {
                return false;
        }

        // Study highlighting is hidden while studies are switched off.
        if (HIGHLIGHT_STUDIES.getId().equals(settingId) && !context.getCommonStyleSettings().isShowStudies()) {
                return false;
        }

        return useShortCut(commonShortCuts, settingId);
    }

    /**
     * Both gates use the combined trading-hours value from isTradingHoursOnly. Highlighting
     * extended hours shows only when trading-hours-only is off, and starting aggregation at market
     * open only when it is on, so the two never show together.
     */
    private static boolean useSymbolTypeShortCut(HashMap<String, Boolean> typeShortCuts, String settingId, ChartContext context) {
        boolean tradingHoursOnly = isTradingHoursOnly(context);

        if (HIGHLIGHT_EXTENDED_HOURS.getId().equals(settingId) && tradingHoursOnly) {
            return false;
        }

        if (START_AGGREGATION_AT_MARKET_OPEN.getId().equals(settingId) && !tradingHoursOnly) {
            return false;
        }

        return useShortCut(typeShortCuts, settingId);
    }

    /**
     * A missing key maps to false; the null check means a null entry never throws on unboxing.
     */
    private static boolean useShortCut(HashMap<String, Boolean> shortCuts, String settingId) {
        Boolean useShortCut = shortCuts.get(settingId);
        return useShortCut == null ? false : useShortCut;
    }

    /**
     * Settings whose shortcuts are hidden for chart symbols that are not singular.
     */
    private static boolean isForbiddenForComposite(final String settingId) {
        return SHOW_CORPORATE_ACTIONS.getId().equals(settingId)
                || SHOW_OPTIONS.getId().equals(settingId)
                || SHOW_THEO_PRICE.getId().equals(settingId)
                || SHOW_CONTRACT_CHANGE_EVENTS.getId().equals(settingId)
                || ADJUST_FOR_CONTRACT_CHANGES.getId().equals(settingId);
    }

    /**
     * Settings whose shortcut flags live in the common bucket instead of a per-kind bucket; any id
     * not listed is looked up per symbol kind. A new shared setting needs an entry here, and, if
     * it depends on chart state, a gate in useCommonShortCut.
     */
    private static boolean isCommonSetting(final String settingId) {
        return PERCENTAGE_VIEW.getId().equals(settingId)
                || PERCENTAGE_BUBBLES.getId().equals(settingId)
                || USE_LOG_SCALE.getId().equals(settingId)
                || SHOW_BUBBLES.getId().equals(settingId)
                || SHOW_LAST_PRICE_BUBBLE.getId().equals(settingId)
                || EXTEND_ORDER_PRICE_LEVEL.getId().equals(settingId)
                || SHOW_EXPIRATION_FRIDAY.getId().equals(settingId)
                || SHOW_DAY_ROLLOVER_LINE.getId().equals(settingId)
                || SHOW_YEAR_MARKING_LINE.getId().equals(settingId)
                || KEEP_PRICE_ZOOM.getId().equals(settingId)
                || KEEP_TIME_ZOOM.getId().equals(settingId)
                || SHOW_GRID.getId().equals(settingId)
                || SHOW_STUDIES.getId().equals(settingId)
                || HIGHLIGHT_STUDIES.getId().equals(settingId)
                || FIT_HIGH_LOW_TO_SCREEN.getId().equals(settingId)
                || FIT_ORDERS_TO_SCREEN.getId().equals(settingId)
                || FIT_ALERTS_TO_SCREEN.getId().equals(settingId)
                || FIT_STUDIES_TO_SCREEN.getId().equals(settingId)
                || FIT_ARROWS_TO_SCREEN.getId().equals(settingId)
                || FIT_PATTERNS_TO_SCREEN.getId().equals(settingId)
                || FIT_PREDICTED_RANGE_TO_SCREEN.getId().equals(settingId)
                || COLOR_VOLUME_AS_SYMBOL_TICKS.getId().equals(settingId)
                || OVERLAPPED_VOLUME.getId().equals(settingId)
                || SHOW_UPPER_SUBGRAPH.getId().equals(settingId)
                || CHART_SCALE.getId().equals(settingId)
                || CHART_TYPE.getId().equals(settingId)
                || CHART_MODE.getId().equals(settingId)
                || CROSS_TYPE.getId().equals(settingId)
                || SNAP_MODE.getId().equals(settingId)
                || CROSSHAIR_SNAP_MODE.getId().equals(settingId)
                || ORDERS.getId().equals(settingId)
                || ALERTS.getId().equals(settingId)
                || SYNCHRONIZE_CROSSHAIR.getId().equals(settingId)
                || DATABOX_MODE.getId().equals(settingId)
                || HIDE_STATUS_STRING.getId().equals(settingId)
                || MY_TOOLS_MODE.getId().equals(settingId)
                || CHART_AGGREGATIION_TYPE.getId().equals(settingId)
                || CHART_AGGREGATION_PERIOD.getId().equals(settingId)
                || CHART_TIME_PERIOD.getId().equals(settingId)
                || CHART_PRICE_RANGE.getId().equals(settingId)
                || TIMEZONE.getId().equals(settingId)
                || HIGHLIGHT_PHANTOM_RANGE_BARS.getId().equals(settingId)
                || SHOW_WICKS_ON_CANDLE.getId().equals(settingId)
                || SHOW_WICKS_ON_CANDLE_TREND.getId().equals(settingId)
                || SHOW_WICKS_ON_HEIKIN_ASHI.getId().equals(settingId)
                || EMPHASIZE_FIRST_DIGIT_MP.getId().equals(settingId)
                || EMPHASIZE_FIRST_DIGIT_MP_EXPANDED.getId().equals(settingId)
                || SHOW_SYMBOL_LOGO.getId().equals(settingId)
                || SHOW_TRADE_EXECUTION.getId().equals(settingId)
                || ENABLE_LEFT_AXIS.getId().equals(settingId)
                || SEASONALITY_STYLE.getId().equals(settingId)
                || HIGHLIGHT_SEASONS.getId().equals(settingId)
                || HIGHLIGHT_EARNINGS.getId().equals(settingId)
                || EQUIVOLUME_CLOSE_PRICE_LEVEL.getId().equals(settingId);
    }

    /**
     * Shown only when all four checks pass: the stock bucket's flag is on, the chart mode shows
     * studies, the aggregation is not price range, and the candle period is not tick-based. The
     * flag comes from the stock bucket whatever the symbol kind.
     */
    public static boolean isLikefolioShown(ChartContext context) {
        if (!context.getOtherStyleSettings().isShowLikefolio()) {
            return false;
        }

        if (!context.getChartMode().getConfiguration().showStudies()) {
            return false;
        }

        RegularSubscriptionKey subscriptionKey = context.getSubscriptionKey();

        if (subscriptionKey.getType() == ChartAggregationType.PRICE_RANGE) {
            return false;
        }

        if (subscriptionKey.getCandlePeriod().getType() == CandleType.TICK) {
            return false;
        }

        return true;
    }

}
