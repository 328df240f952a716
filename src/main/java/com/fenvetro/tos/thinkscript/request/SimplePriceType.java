/*
 * Maps five lowercase price names to dxFeed CandlePrice values and back. Both lookups scan the
 * constants in declaration order and return null when nothing matches, so callers must handle a
 * missing price kind.
 */
package com.fenvetro.tos.thinkscript.request;

import com.dxfeed.event.candle.CandlePrice;

public enum SimplePriceType {

    BID("bid", CandlePrice.BID),
    ASK("ask", CandlePrice.ASK),
    MARK("mark", CandlePrice.MARK),
    LAST("last", CandlePrice.LAST),
    SETTLEMENT("settlement", CandlePrice.SETTLEMENT);

    private final String name;
    private final CandlePrice priceType;

    SimplePriceType(String name, CandlePrice priceType) {
        this.name = name;
        this.priceType = priceType;
    }

    public String getName() {
        return name;
    }

    public CandlePrice getPriceType() {
        return priceType;
    }

    public static SimplePriceType getSimplePriceByCandlePrice(CandlePrice priceType) {
        for (SimplePriceType simple : SimplePriceType.values()) {
            if (simple.getPriceType() == priceType)
                return simple;
        }
        return null;
    }

    /**
     * Matching ignores case, so "Bid" and "BID" both give CandlePrice.BID; a null name matches
     * nothing and yields null.
     */
    public static CandlePrice getCandlePriceByName(String name) {
        for (SimplePriceType simple : SimplePriceType.values()) {
            if (simple.getName().equalsIgnoreCase(name))
                return simple.getPriceType();
        }
        return null;
    }

}
