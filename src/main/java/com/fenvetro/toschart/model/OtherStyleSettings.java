/*
 * Holds a chart's style choices as mutable fields with defaults and exposes them through getters
 * and setters. When candle subscriptions are built, collectRequestParameters adds the chosen price
 * type as a candle symbol attribute. clone gives a copy with its own shortcut map, so changes to
 * one map do not reach the other. equals and hashCode use the same twelve fields, with the
 * shortcut map compared by content, so settings can be compared for changes or used as map keys.
 */
package com.fenvetro.toschart.model;

import com.fenvetro.logging.Logging;
import com.fenvetro.tos.chartdata.ChartAggregationPeriod;
import com.fenvetro.tos.chartdata.CompositeCandleSymbol;
import com.fenvetro.tos.chartdata.SymbolKind;
import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.RequestParameterCollector;
import com.fenvetro.toschart.symbol.DividendAdjustment;
import com.fenvetro.toschart.widgets.SettingInfo;
import com.dxfeed.event.candle.CandlePrice;
import com.dxfeed.event.candle.CandleSymbolAttribute;

import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

/**
 * Chart style settings. As a request parameter collector, it adds the selected price type to
 * candle subscriptions.
 */
public class OtherStyleSettings extends RequestParameterCollector implements Cloneable, TradingSessionSettings {
    /**
     * Used only by clone, to record a failed copy.
     */
    private static final Logging log = Logging.getLogging(OtherStyleSettings.class);

    /**
     * Adjustment choices, from none to all.
     */
    public static final DividendAdjustment[] ORDERED_ADJUSTMENTS = {
        DividendAdjustment.NONE,
        DividendAdjustment.SPECIAL,
        DividendAdjustment.ALL
    };

    /**
     * Default price type. This value is what collectRequestParameters hands to the subscription
     * for stock symbols.
     */
    private CandlePrice priceType = CandlePrice.LAST;
    private boolean showVolume = true;
    private boolean showCorpActions = true;
    private boolean showVideo = false;
    private boolean showOptions = false;
    private boolean tradingHoursOnly = false;
    private boolean highlightExtendedHours = true;
    private boolean startAggregationAtMarketOpen = true;
    private boolean showLikefolio = false;
    /**
     * No range check is made on this value, either here or in setStrikeQuantity.
     */
    private int strikeQuantity = 8;
    /**
     * The middle entry of ORDERED_ADJUSTMENTS.
     */
    private DividendAdjustment dividendAdjustment = DividendAdjustment.SPECIAL;
    /**
     * Keyed by setting id. The value shows whether that setting has a shortcut.
     */
    private HashMap<String, Boolean> shortCuts = new HashMap<String, Boolean>();

    public OtherStyleSettings() {
        // Price type has a shortcut by default.
        shortCuts.put(SettingInfo.PRICE_TYPE.getId(), Boolean.TRUE);
    }

    public boolean isShowVolume() {
        return showVolume;
    }

    public void setShowVolume(boolean showVolume) {
        this.showVolume = showVolume;
    }

    public boolean isShowCorpActions() {
        return showCorpActions;
    }

    public void setShowCorpActions(boolean showCorpActions) {
        this.showCorpActions = showCorpActions;
    }

    public boolean isShowVideo() {
        return showVideo;
    }

    public void setShowVideo(boolean showVideo) {
        this.showVideo = showVideo;
    }

    public boolean isShowOptions() {
        return showOptions;
    }

    public void setShowOptions(boolean showOptions) {
        this.showOptions = showOptions;
    }

    public void setTradingHoursOnly(boolean tradingHoursOnly) {
        this.tradingHoursOnly = tradingHoursOnly;
    }

    public boolean isTradingHoursOnly() {
        return tradingHoursOnly;
    }

    public boolean isHighlightExtendedHours() {
        return highlightExtendedHours;
    }

    public void setHighlightExtendedHours(boolean highlightExtendedHours) {
        this.highlightExtendedHours = highlightExtendedHours;
    }

    public int getStrikeQuantity() {
        return strikeQuantity;
    }

    public void setStrikeQuantity(int strikeQuantity) {
        this.strikeQuantity = strikeQuantity;
    }

    /**
     * Returns the map itself, not a copy. Edits made through it change this object's equals and
     * hashCode results.
     */
    public HashMap<String, Boolean> getShortCuts() {
        return shortCuts;
    }

    /**
     * Stores the given reference. A null map is allowed, because clone, equals and hashCode all
     * check for null.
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

    public DividendAdjustment getDividendAdjustment() {
        return dividendAdjustment;
    }

    public void setDividendAdjustment(DividendAdjustment dividendAdjustment) {
        this.dividendAdjustment = dividendAdjustment;
    }

    public boolean isStartAggregationAtMarketOpen() {
        return startAggregationAtMarketOpen;
    }

    public void setStartAggregationAtMarketOpen(boolean startAggregationAtMarketOpen) {
        this.startAggregationAtMarketOpen = startAggregationAtMarketOpen;
    }

    public boolean isShowLikefolio() {
        return showLikefolio;
    }

    public void setShowLikefolio(boolean showLikefolio) {
        this.showLikefolio = showLikefolio;
    }

    /**
     * Kept alongside setHighlightExtendedHours, and writes the same field.
     */
    @Deprecated
    public void setDontHighlightExtendedHours(boolean dontHighlightExtendedHours) {
        // Inverse of setHighlightExtendedHours: passing true stores false.
        highlightExtendedHours = !dontHighlightExtendedHours;
    }

    @Override
    public Object clone() {
        // Returns null if cloning throws CloneNotSupportedException; the exception is only logged.
        Object ss = null;
        try {
            // The default field copy is shallow. Without the next step the clone would share
            // shortCuts with this object.
            ss = super.clone();
            // A null map stays null in the copy.
            if (shortCuts != null)
                ((OtherStyleSettings) ss).shortCuts = new HashMap<String, Boolean>(shortCuts);
        } catch (CloneNotSupportedException e) {
            log.error(e.getMessage(), e);
        }
        return ss;
    }

    @Override
    public Set<? extends CandleSymbolAttribute<?>> collectRequestParameters(ChartContext context, CompositeCandleSymbol symbol, ChartAggregationPeriod period) {
        // Price type is requested only for symbols whose kind includes STOCK and only when the
        // context can subscribe for it. Otherwise no attribute is added.
        if (symbol.getSymbolKind().contains(SymbolKind.STOCK) && context.canSubscribeForPriceType())
            return Collections.singleton(priceType);
        else
            return Collections.emptySet();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof accepts subclasses, so a subclass instance can be equal when all these fields
        // match.
        if (!(o instanceof OtherStyleSettings)) return false;

        OtherStyleSettings that = (OtherStyleSettings) o;

        if (showLikefolio != that.showLikefolio) return false;
        if (highlightExtendedHours != that.highlightExtendedHours) return false;
        // Enum values are compared by identity, which is exact for enums. The same holds for
        // priceType.
        if (dividendAdjustment != that.dividendAdjustment) return false;
        if (showCorpActions != that.showCorpActions) return false;
        if (showOptions != that.showOptions) return false;
        if (showVideo != that.showVideo) return false;
        if (showVolume != that.showVolume) return false;
        if (strikeQuantity != that.strikeQuantity) return false;
        if (tradingHoursOnly != that.tradingHoursOnly) return false;
        if (priceType != that.priceType) return false;
        if (startAggregationAtMarketOpen != that.startAggregationAtMarketOpen) return false;
        // A null map equals only a null map.
        if (shortCuts != null ? !shortCuts.equals(that.shortCuts) : that.shortCuts != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals. Keep both in step when a field is added.
        int result = priceType != null ? priceType.hashCode() : 0;
        // Each step multiplies by 31 and adds the next field. A boolean adds 1 for true and 0 for
        // false. For example, a start of 5 with showVolume true gives 5*31+1=156.
        result = 31 * result + (showVolume ? 1 : 0);
        result = 31 * result + (dividendAdjustment != null ? dividendAdjustment.hashCode() : 0);
        result = 31 * result + (showCorpActions ? 1 : 0);
        result = 31 * result + (showVideo ? 1 : 0);
        result = 31 * result + (showOptions ? 1 : 0);
        result = 31 * result + (tradingHoursOnly ? 1 : 0);
        result = 31 * result + (highlightExtendedHours ? 1 : 0);
        result = 31 * result + (startAggregationAtMarketOpen ? 1 : 0);
        result = 31 * result + (showLikefolio ? 1 : 0);
        // The int is added as it is, so a change in strike count always shifts the hash.
        result = 31 * result + strikeQuantity;
        result = 31 * result + (shortCuts != null ? shortCuts.hashCode() : 0);
        return result;
    }
}
