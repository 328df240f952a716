// Stand-in for the thinkScript engine's provider of the price series of a symbol.
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.runtime.IFundamentalDataHolder;

/**
 * The series of each price type of a symbol.
 */
public abstract class FundamentalDataProvider {
    /** The series of a stored type, or null. */
    public abstract IFundamentalDataHolder provideFundamentalData(FundamentalType type);

    /** The series of any price type. */
    public IFundamentalDataHolder getSymbolPlot(FundamentalType type) {
        return provideFundamentalData(type);
    }
}
