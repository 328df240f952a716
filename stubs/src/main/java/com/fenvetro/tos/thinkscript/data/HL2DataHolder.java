// Stand-in for the thinkScript engine's derived price series (high + low) / 2.
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.runtime.IFundamentalDataHolder;

/**
 * The price (high + low) / 2 per bar.
 */
public class HL2DataHolder implements IFundamentalDataHolder {
    private final IFundamentalDataHolder high;
    private final IFundamentalDataHolder low;

    public HL2DataHolder(IFundamentalDataHolder high, IFundamentalDataHolder low) {
        this.high = high;
        this.low = low;
    }

    @Override
    public double take(int index) {
        double high = this.high.take(index);
        double low = this.low.take(index);
        return (high + low) / 2;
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
