// Stand-in for the thinkScript engine's series of one fundamental type of a symbol.
package com.fenvetro.tos.thinkscript.runtime;

import com.fenvetro.tos.thinkscript.data.IDataHolder;

/**
 * Values of one {@link com.fenvetro.tos.thinkscript.FundamentalType} per bar.
 */
public interface IFundamentalDataHolder extends IDataHolder {
    /**
     * @return the value at the bar index, NaN outside the bars
     */
    double take(int index);
}
