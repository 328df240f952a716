// Stand-in for the thinkScript engine's derived price series (open + high + low + close) / 4.
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.runtime.IFundamentalDataHolder;

/**
 * The price (open + high + low + close) / 4 per bar.
 */
public class OHLC4DataHolder implements IFundamentalDataHolder {
    private final IFundamentalDataHolder open;
    private final IFundamentalDataHolder high;
    private final IFundamentalDataHolder low;
    private final IFundamentalDataHolder close;

    public OHLC4DataHolder(IFundamentalDataHolder open, IFundamentalDataHolder high, IFundamentalDataHolder low, IFundamentalDataHolder close) {
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
    }

    @Override
    public double take(int index) {
        double open = this.open.take(index);
        double high = this.high.take(index);
        double low = this.low.take(index);
        double close = this.close.take(index);
        return (open + high + low + close) / 4;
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
