// Stand-in for the candle aggregation period of the candle API (written into symbols as {=5m}).
package com.dxfeed.event.candle;

import java.io.Serializable;

/**
 * Aggregation period of candles: a value and a {@link CandleType}, e.g. "5m" or "d".
 * The default, one tick, is not written into symbols.
 */
public class CandlePeriod implements CandleSymbolAttribute<CandlePeriod>, Serializable {
    private static final long serialVersionUID = 1L;

    static final String KEY = "";

    public static final CandlePeriod TICK = new CandlePeriod(1, CandleType.TICK);
    public static final CandlePeriod DAY = new CandlePeriod(1, CandleType.DAY);
    public static final CandlePeriod DEFAULT = TICK;

    private final double value;
    private final CandleType type;

    private CandlePeriod(double value, CandleType type) {
        this.value = value;
        this.type = type;
    }

    public static CandlePeriod valueOf(double value, CandleType type) {
        if (value == 1 && type == CandleType.TICK)
            return TICK;
        if (value == 1 && type == CandleType.DAY)
            return DAY;
        return new CandlePeriod(value, type);
    }

    public double getValue() {
        return value;
    }

    public CandleType getType() {
        return type;
    }

    public long getPeriodIntervalMillis() {
        return (long) (value * type.getPeriodIntervalMillis());
    }

    /**
     * Parses "5m", "d", "1.5h", "DAY" or "10MINUTE": an optional number followed by a type.
     *
     * @throws IllegalArgumentException when the string is not a period
     */
    public static CandlePeriod parse(String s) {
        if (s == null || s.isEmpty())
            throw new IllegalArgumentException("Empty candle period");
        int i = 0;
        while (i < s.length() && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.'))
            i++;
        double value;
        try {
            value = i == 0 ? 1 : Double.parseDouble(s.substring(0, i));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Invalid candle period: " + s, e);
        }
        return valueOf(value, CandleAttributes.parse(CandleType.values(), s.substring(i)));
    }

    public static CandlePeriod getAttributeForSymbol(String symbol) {
        return CandleAttributes.get(symbol, KEY, DEFAULT, CandlePeriod::parse);
    }

    @Override
    public String changeAttributeForSymbol(String symbol) {
        return CandleAttributes.change(symbol, KEY, this, DEFAULT);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof CandlePeriod))
            return false;
        CandlePeriod that = (CandlePeriod) o;
        return Double.compare(value, that.value) == 0 && type == that.type;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(value) * 31 + type.hashCode();
    }

    @Override
    public String toString() {
        if (value == 1)
            return type.toString();
        return (value == (long) value ? Long.toString((long) value) : Double.toString(value)) + type;
    }
}
