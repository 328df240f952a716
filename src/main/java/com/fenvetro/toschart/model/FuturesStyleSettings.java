/*
 * Keeps futures chart style options: the candle price type, visibility flags for volume, open
 * interest, options and contract change events, contract change adjustment, the trading session
 * flags required by TradingSessionSettings, a strike quantity and a map of shortcut flags. As a
 * RequestParameterCollector it decides which price attribute to request for a futures chart,
 * choosing settlement prices for daily candles when settlementClose is on. clone copies all fields
 * and gives the copy its own shortcut map, and equals and hashCode both cover the same twelve
 * fields.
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

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class FuturesStyleSettings extends RequestParameterCollector implements Cloneable, TradingSessionSettings {
    private static final Logging log = Logging.getLogging(FuturesStyleSettings.class);

    /**
     * Initial strikeQuantity for new instances; it is package-private, so other classes in this
     * package can refer to it.
     */
    static final int DEFAULT_STRIKE_QUANTITY = 8;

    /**
     * LAST by default, unlike the forex settings, which default to BID; collectRequestParameters
     * requests this value only when settlementClose does not apply and the context allows
     * subscribing for a price type.
     */
    private CandlePrice priceType = CandlePrice.LAST;
    private boolean showVolume = true;
    private boolean showOpenInterest = true;
    private boolean showOptions = false;
    private boolean adjustForContractChanges = false;
    private boolean showContractChangeEvents = true;
    private boolean tradingHoursOnly = false;
    /**
     * settlementClose, highlightExtendedHours and startAggregationAtMarketOpen have no initializer
     * and so start as false; settlementClose switches daily futures requests to settlement prices.
     */
    private boolean settlementClose;
    private boolean highlightExtendedHours;
    private boolean startAggregationAtMarketOpen;
    private int strikeQuantity = DEFAULT_STRIKE_QUANTITY;
    /**
     * Filled by the constructor with one entry, the price type setting id mapped to true;
     * getShortCuts returns this map itself, and setShortCuts stores the given map without copying
     * it.
     */
    private HashMap<String, Boolean> shortCuts = new HashMap<String, Boolean>();

    public FuturesStyleSettings() {
        shortCuts.put(SettingInfo.PRICE_TYPE.getId(), Boolean.TRUE);
    }

    public void setShowVolume(boolean showVolume) {
        this.showVolume = showVolume;
    }

    public boolean isShowVolume() {
        return showVolume;
    }

    public void setShowOpenInterest(boolean showOpenInterest) {
        this.showOpenInterest = showOpenInterest;
    }

    public boolean isShowOpenInterest() {
        return showOpenInterest;
    }

    public void setShowOptions(boolean showOptions) {
        this.showOptions = showOptions;
    }

    public boolean isShowOptions() {
        return showOptions;
    }

    public HashMap<String, Boolean> getShortCuts() {
        return shortCuts;
    }

    public boolean isShowContractChangeEvents() {
        return showContractChangeEvents;
    }

    public boolean isAdjustForContractChanges() {
        return adjustForContractChanges;
    }

    public void setAdjustForContractChanges(boolean adjustForContractChanges) {
        this.adjustForContractChanges = adjustForContractChanges;
    }

    public void setShowContractChangeEvents(boolean showContractChangeEvents) {
        this.showContractChangeEvents = showContractChangeEvents;
    }

    public void setShortCuts(HashMap<String, Boolean> shortCuts) {
        this.shortCuts = shortCuts;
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

    public int getStrikeQuantity() {
        return strikeQuantity;
    }

    public void setStrikeQuantity(int strikeQuantity) {
        this.strikeQuantity = strikeQuantity;
    }

    public boolean isSettlementClose() {
        return settlementClose;
    }

    public void setSettlementClose(boolean settlementClose) {
        this.settlementClose = settlementClose;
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
        // super.clone copies every primitive and the enum reference, so only the shortcut map
        // needs replacing to keep the copy from sharing it. If CloneNotSupportedException is
        // caught, it is logged and null is returned, so callers receive null in that case.
        Object ss = null;
        try {
            ss = super.clone();
            if (shortCuts != null) {
                ((FuturesStyleSettings) ss).shortCuts = new HashMap<String, Boolean>(shortCuts);
            }
        } catch (CloneNotSupportedException e) {
            log.error(e.getMessage(), e);
        }
        return ss;
    }

    @Override
    public Set<CandleSymbolAttribute<?>> collectRequestParameters(ChartContext context, CompositeCandleSymbol symbol, ChartAggregationPeriod period) {
        // A new mutable HashSet is returned on every call; it is empty when the symbol kind lacks
        // FUTURES or when neither branch below adds an attribute.
        Set<CandleSymbolAttribute<?>> result = new HashSet<>();
        if (symbol.getSymbolKind().contains(SymbolKind.FUTURES)) {
            // Settlement wins only for daily periods. With settlementClose on, a daily chart gets
            // SETTLEMENT, while an intraday chart falls through to the configured price type, and
            // gets that only if context.canSubscribeForPriceType() is true.
            if (settlementClose && period.isDaily()) {
                result.add(CandlePrice.SETTLEMENT);
            } else if (context.canSubscribeForPriceType()) {
                result.add(priceType);
            }
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FuturesStyleSettings)) return false;

        FuturesStyleSettings that = (FuturesStyleSettings) o;

        if (adjustForContractChanges != that.adjustForContractChanges) return false;
        if (highlightExtendedHours != that.highlightExtendedHours) return false;
        if (settlementClose != that.settlementClose) return false;
        if (showContractChangeEvents != that.showContractChangeEvents) return false;
        if (showOpenInterest != that.showOpenInterest) return false;
        if (showOptions != that.showOptions) return false;
        if (showVolume != that.showVolume) return false;
        if (strikeQuantity != that.strikeQuantity) return false;
        if (tradingHoursOnly != that.tradingHoursOnly) return false;
        if (priceType != that.priceType) return false;
        if (startAggregationAtMarketOpen != that.startAggregationAtMarketOpen) return false;
        if (shortCuts != null ? !shortCuts.equals(that.shortCuts) : that.shortCuts != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same twelve fields that equals compares using the usual 31 multiplier, with
        // booleans as 1 or 0 and strikeQuantity as its own value, so equal settings hash alike.
        int result = (priceType != null ? priceType.hashCode() : 0);
        result = 31 * result + (showVolume ? 1 : 0);
        result = 31 * result + (showOpenInterest ? 1 : 0);
        result = 31 * result + (showOptions ? 1 : 0);
        result = 31 * result + (adjustForContractChanges ? 1 : 0);
        result = 31 * result + (showContractChangeEvents ? 1 : 0);
        result = 31 * result + (tradingHoursOnly ? 1 : 0);
        result = 31 * result + (settlementClose ? 1 : 0);
        result = 31 * result + (highlightExtendedHours ? 1 : 0);
        result = 31 * result + (startAggregationAtMarketOpen ? 1 : 0);
        result = 31 * result + strikeQuantity;
        result = 31 * result + (shortCuts != null ? shortCuts.hashCode() : 0);
        return result;
    }
}
