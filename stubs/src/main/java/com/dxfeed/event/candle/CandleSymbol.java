// Stand-in for the candle symbol of the candle API: BASE{=5m,a=s,price=mark,tho=true}.
package com.dxfeed.event.candle;

import com.dxfeed.event.market.MarketEventSymbols;

import java.io.Serializable;

/**
 * Symbol of a candle series: a base symbol with attributes for period, price, session and alignment.
 * The string form is normalized: default attributes are dropped, known ones written canonically,
 * other attributes are kept as they are.
 */
public class CandleSymbol implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String symbol;
    private final transient String baseSymbol;
    private final transient CandlePrice price;
    private final transient CandleSession session;
    private final transient CandlePeriod period;
    private final transient CandleAlignment alignment;

    private CandleSymbol(String s) {
        s = CandleAttributes.normalize(s, CandlePrice.KEY, v -> CandleAttributes.parse(CandlePrice.values(), v));
        s = CandleAttributes.normalize(s, CandleSession.KEY, v -> CandleAttributes.parse(CandleSession.values(), v));
        s = CandleAttributes.normalize(s, CandlePeriod.KEY, CandlePeriod::parse);
        s = CandleAttributes.normalize(s, CandleAlignment.KEY, v -> CandleAttributes.parse(CandleAlignment.values(), v));
        symbol = s;
        baseSymbol = MarketEventSymbols.getBaseSymbol(s);
        price = CandlePrice.getAttributeForSymbol(s);
        session = CandleSession.getAttributeForSymbol(s);
        period = CandlePeriod.getAttributeForSymbol(s);
        alignment = CandleAttributes.get(s, CandleAlignment.KEY, CandleAlignment.DEFAULT,
            v -> CandleAttributes.parse(CandleAlignment.values(), v));
    }

    /**
     * Parses a candle symbol string.
     *
     * @throws IllegalArgumentException when a known attribute has an invalid value
     */
    public static CandleSymbol valueOf(String symbol) {
        if (symbol == null)
            throw new NullPointerException("symbol");
        return new CandleSymbol(symbol);
    }

    /**
     * Returns the candle symbol for {@code symbol} with the given attributes set.
     */
    public static CandleSymbol valueOf(String symbol, CandleSymbolAttribute<?> attribute,
        CandleSymbolAttribute<?>... attributes)
    {
        symbol = attribute.changeAttributeForSymbol(symbol);
        for (CandleSymbolAttribute<?> a : attributes)
            symbol = a.changeAttributeForSymbol(symbol);
        return new CandleSymbol(symbol);
    }

    public String getBaseSymbol() {
        return baseSymbol;
    }

    public CandlePrice getPrice() {
        return price;
    }

    public CandleSession getSession() {
        return session;
    }

    public CandlePeriod getPeriod() {
        return period;
    }

    public CandleAlignment getAlignment() {
        return alignment;
    }

    private Object readResolve() {
        return new CandleSymbol(symbol);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof CandleSymbol && symbol.equals(((CandleSymbol) o).symbol);
    }

    @Override
    public int hashCode() {
        return symbol.hashCode();
    }

    @Override
    public String toString() {
        return symbol;
    }
}
