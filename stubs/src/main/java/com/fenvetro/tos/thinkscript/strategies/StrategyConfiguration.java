// Stand-in for the thinkScript engine's global settings of strategies.
package com.fenvetro.tos.thinkscript.strategies;

import java.io.Serializable;

/**
 * How strategies place orders: whether several entries are allowed (1 = one, 2 = two, other = the entry
 * count), the maximum number of entries and the default trade size.
 */
public class StrategyConfiguration implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Settings for code that has no chart settings: one entry of 100. */
    public static final StrategyConfiguration MOCK = new StrategyConfiguration(1, 1, 100);

    private int multipleOrdersAllowed;
    private int entryOrderCount;
    private int tradeSize;

    public StrategyConfiguration(int multipleOrdersAllowed, int entryOrderCount, int tradeSize) {
        this.multipleOrdersAllowed = multipleOrdersAllowed;
        this.entryOrderCount = entryOrderCount;
        this.tradeSize = tradeSize;
    }

    public StrategyConfiguration(StrategyConfiguration other) {
        this(other.multipleOrdersAllowed, other.entryOrderCount, other.tradeSize);
    }

    public int getMultipleOrdersAllowed() {
        return multipleOrdersAllowed;
    }

    public void setMultipleOrdersAllowed(int multipleOrdersAllowed) {
        this.multipleOrdersAllowed = multipleOrdersAllowed;
    }

    public int getEntryOrderCount() {
        return entryOrderCount;
    }

    public void setEntryOrderCount(int entryOrderCount) {
        this.entryOrderCount = entryOrderCount;
    }

    /** The number of entries allowed: 1 and 2 for those modes, else the entry count. */
    public int getEntryOrdersCount() {
        if (multipleOrdersAllowed == 1)
            return 1;
        if (multipleOrdersAllowed == 2)
            return 2;
        return entryOrderCount;
    }

    public int getTradeSize() {
        return tradeSize;
    }

    public void setTradeSize(int tradeSize) {
        this.tradeSize = tradeSize;
    }
}
