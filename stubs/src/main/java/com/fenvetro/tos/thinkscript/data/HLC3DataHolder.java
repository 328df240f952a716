// Stand-in for the thinkScript engine's derived price series (high + low + close) / 3.
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.runtime.IFundamentalDataHolder;

/**
 * The price (high + low + close) / 3 per bar.
 */
public class HLC3DataHolder implements IFundamentalDataHolder {
    private final IFundamentalDataHolder high;
    private final IFundamentalDataHolder low;
    private final IFundamentalDataHolder close;

    public HLC3DataHolder(IFundamentalDataHolder high, IFundamentalDataHolder low, IFundamentalDataHolder close) {
        this.high = high;
        this.low = low;
        this.close = close;
    }

    @Override
    public double take(int index) {
        double high = this.high.take(index);
        double low = this.low.take(index);
        double close = this.close.take(index);
        return (high + low + close) / 3;
    }

    @Override
    public double takeValue(int index) {
        return take(index);
    }

    @Override
    public double takeValue2(int index, int offset) {
        return take(index + offset);
    }
}
