/*
 * Keeps forex chart style options: the candle price type to request, a volume visibility flag and
 * shortcut flags keyed by setting id. As a RequestParameterCollector it turns the price type into
 * a candle symbol attribute when request parameters are collected, and clone gives each copy its
 * own shortcut map.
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

public class ForexStyleSettings extends RequestParameterCollector implements Cloneable {
	private static final Logging log = Logging.getLogging(ForexStyleSettings.class);

	/**
	 * Starts with one entry, the price type setting id mapped to true, which the constructor puts
	 * there; the getter and setter hand out and store this map by reference.
	 */
	private HashMap<String, Boolean> shortCuts = new HashMap<String, Boolean>();
	private CandlePrice priceType = CandlePrice.BID;
	private boolean showVolume = true;

	public ForexStyleSettings() {
		Boolean value = Boolean.TRUE;
		shortCuts.put(SettingInfo.PRICE_TYPE.getId(), value);
	}

	public HashMap<String, Boolean> getShortCuts() {
		return shortCuts;
	}

	public void setShortCuts(HashMap<String, Boolean> shortCuts) {
		this.shortCuts = shortCuts;
	}

    @Override
	public Object clone() {
		// super.clone copies fields shallowly, so the map is replaced with a fresh HashMap; if
		// CloneNotSupportedException is caught, it is logged and null is returned.
		Object ss = null;
		try {
			ss = super.clone();
			if (shortCuts != null) {
				((ForexStyleSettings) ss).shortCuts = new HashMap<String, Boolean>(shortCuts);
			}
		} catch (CloneNotSupportedException e) {
			log.error(e.getMessage(), e);
		}
		return ss;
	}

	public CandlePrice getPriceType() {
		return priceType;
	}

	public void setPriceType(CandlePrice priceType) {
		this.priceType = priceType;
	}

    @Override
    public Set<? extends CandleSymbolAttribute<?>> collectRequestParameters(ChartContext context, CompositeCandleSymbol symbol, ChartAggregationPeriod period) {
        // Only symbols whose kind includes FOREX get the price type attribute, BID by default; any
        // other symbol gets an empty set.
        if (symbol.getSymbolKind().contains(SymbolKind.FOREX)) {
            return Collections.singleton(priceType);
        }
        return Collections.emptySet();
    }

    public boolean isShowVolume() {
		return showVolume;
	}

	public void setShowVolume(boolean showVolume) {
		this.showVolume = showVolume;
	}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ForexStyleSettings)) return false;

        ForexStyleSettings that = (ForexStyleSettings) o;

        if (showVolume != that.showVolume) return false;
        if (priceType != that.priceType) return false;
        if (shortCuts != null ? !shortCuts.equals(that.shortCuts) : that.shortCuts != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (shortCuts != null ? shortCuts.hashCode() : 0);
        result = 31 * result + (priceType != null ? priceType.hashCode() : 0);
        result = 31 * result + (showVolume ? 1 : 0);
        return result;
    }
}
