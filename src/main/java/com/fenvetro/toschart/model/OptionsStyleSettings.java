/*
 * Holds the display settings of an option chart: session handling, which extra series to show, the
 * candle price type and a map of shortcut flags keyed by setting id. The session getters and
 * setters implement TradingSessionSettings, while collectRequestParameters turns the price type
 * into a request attribute when a chart subscribes to data. clone gives the copy its own shortcut
 * map, and equals and hashCode compare by value, so copies can be checked against the original to
 * detect edits.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.chartdata.SymbolKind;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.RequestParameterCollector;
import com.fenvetro.toschart.widgets.SettingInfo;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSymbolAttribute;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

/**
 * Style settings for option charts. It also contributes the candle price type to data requests.
 */
public class OptionsStyleSettings extends RequestParameterCollector implements Cloneable, TradingSessionSettings{

    /**
     * Used only by clone, to report a failed Object.clone.
     */
    private final static Logging log = Logging.getLogging(OptionsStyleSettings.class);

    private boolean tradingHoursOnly = false;
    private boolean highlightExtendedHours = true;
    private boolean startAggregationAtMarketOpen = true;
    private boolean showOpenInterest = true;
    private boolean showTheoPrice = true;
    private boolean showVolume = true;
    private CandlePrice priceType = CandlePrice.LAST;
    /**
     * Keys are setting ids such as the one from SettingInfo.PRICE_TYPE. A null map is tolerated by
     * clone, equals and hashCode.
     */
    private HashMap<String, Boolean> shortCuts = new HashMap<>();

    public OptionsStyleSettings() {
        // The price type shortcut is enabled by default.
        shortCuts.put(SettingInfo.PRICE_TYPE.getId(), Boolean.TRUE);
    }

    @Override
    public boolean isTradingHoursOnly() {
        return tradingHoursOnly;
    }

    @Override
    public void setTradingHoursOnly(boolean tradingHoursOnly) {
        this.tradingHoursOnly = tradingHoursOnly;
    }

    @Override
    public boolean isHighlightExtendedHours() {
        return highlightExtendedHours;
    }

    @Override
    public void setHighlightExtendedHours(boolean highlightExtendedHours) {
        this.highlightExtendedHours = highlightExtendedHours;
    }

    /**
     * Stores the negation, so passing true here turns highlighting off.
     */
    @Deprecated
    public void setDontHighlightExtendedHours(boolean dontHighlightExtendedHours) {
        this.highlightExtendedHours = !dontHighlightExtendedHours;
    }

    public boolean isShowOpenInterest() {
        return showOpenInterest;
    }

    public void setShowOpenInterest(boolean showOpenInterest) {
        this.showOpenInterest = showOpenInterest;
    }

    public boolean isShowTheoPrice() {
        return showTheoPrice;
    }

    public void setShowTheoPrice(boolean showTheoPrice) {
        this.showTheoPrice = showTheoPrice;
    }

    public boolean isShowVolume() {
        return showVolume;
    }

    public void setShowVolume(boolean showVolume) {
        this.showVolume = showVolume;
    }

    /**
     * Returns the live map, so a caller that edits it changes this object's equals and hashCode
     * results.
     */
    public HashMap<String, Boolean> getShortCuts() {
        return shortCuts;
    }

    /**
     * Keeps the given map itself without copying it.
     */
    public void setShortCuts(HashMap<String, Boolean> shortCuts) {
        this.shortCuts = shortCuts;
    }

    public CandlePrice getPriceType() {
        return priceType;
    }

    public void setPriceType(CandlePrice priceType) {
        this.priceType = priceType;
    }

    @Override
    public boolean isStartAggregationAtMarketOpen() {
        return startAggregationAtMarketOpen;
    }

    @Override
    public void setStartAggregationAtMarketOpen(boolean startAggregationAtMarketOpen) {
        this.startAggregationAtMarketOpen = startAggregationAtMarketOpen;
    }

    @Override
    public Object clone() {
        // Stays null if cloning fails, so callers receive null in that case.
        OptionsStyleSettings ss = null;
        try {
            // Field-by-field copy; the booleans and the enum price type need no further work.
            ss = (OptionsStyleSettings) super.clone();
            if (shortCuts != null) {
                // A fresh map keeps shortcut edits on the copy from reaching the original. Boolean
                // values are immutable, so copying the entries is enough.
                ss.shortCuts = new HashMap<>(shortCuts);
            }
        } catch (CloneNotSupportedException e) {
            // The exception is logged rather than rethrown, and the method goes on to return null.
            log.error(e.getMessage(), e);
        }
        return ss;
    }

    @Override
    public Set<? extends CandleSymbolAttribute<?>> collectRequestParameters(ChartContext context, CompositeCandleSymbol symbol, ChartAggregationPeriod period) {
        // The price type is requested only for option symbols, and only when the context allows
        // subscribing by price type. All other cases add no request attributes.
        if (symbol.getSymbolKind().contains(SymbolKind.OPTION) && context.canSubscribeForPriceType()) {
            // CandlePrice is itself a candle symbol attribute, so the chosen price type can be
            // handed back directly as the only request parameter.
            return Collections.singleton(priceType);
        }
        return Collections.emptySet();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof OptionsStyleSettings)) return false;
        OptionsStyleSettings that = (OptionsStyleSettings) o;
        // Compares the same fields that hashCode uses. shortCuts is compared by content.
        if (highlightExtendedHours != that.highlightExtendedHours) return false;
        if (showOpenInterest != that.showOpenInterest) return false;
        if (showTheoPrice != that.showTheoPrice) return false;
        if (showVolume != that.showVolume) return false;
        if (tradingHoursOnly != that.tradingHoursOnly) return false;
        // Enum constants are singletons, so identity comparison is enough.
        if (priceType != that.priceType) return false;
        if (startAggregationAtMarketOpen != that.startAggregationAtMarketOpen) return false;
        if (shortCuts != null ? !shortCuts.equals(that.shortCuts) : that.shortCuts != null) return false;
        
        return true;
    }

    @Override
    public int hashCode() {
        // Folds each field into a 31-based running hash. With the defaults: tradingHoursOnly false
        // gives 0, then highlight gives 1, start at open 32, open interest 993, theo price 30784
        // and volume 954305, before the price type and map are mixed in.
        int result = (tradingHoursOnly ? 1 : 0);
        result = 31 * result + (highlightExtendedHours ? 1 : 0);
        result = 31 * result + (startAggregationAtMarketOpen ? 1 : 0);
        result = 31 * result + (showOpenInterest ? 1 : 0);
        result = 31 * result + (showTheoPrice ? 1 : 0);
        result = 31 * result + (showVolume ? 1 : 0);
        // Enum hashCode is identity-based, so the result can differ between JVM runs and should
        // not be stored.
        result = 31 * result + (priceType != null ? priceType.hashCode() : 0);
        result = 31 * result + (shortCuts != null ? shortCuts.hashCode() : 0);
        return result;
    }
}
