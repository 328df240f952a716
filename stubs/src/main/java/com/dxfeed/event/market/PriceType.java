// Stand-in for the price type of a market-data summary (regular, indicative, preliminary, final).
package com.dxfeed.event.market;

/**
 * Type of a price value; the code is the ordinal as kept in two bits of the record's flags.
 */
public enum PriceType {
    REGULAR, INDICATIVE, PRELIMINARY, FINAL;

    private static final PriceType[] VALUES = values();

    public int getCode() {
        return ordinal();
    }

    public static PriceType valueOf(int code) {
        return VALUES[code & 3];
    }
}
