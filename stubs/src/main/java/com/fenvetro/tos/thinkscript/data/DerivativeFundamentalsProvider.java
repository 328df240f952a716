// Stand-in for the thinkScript engine's provider that derives hl2, hlc3 and ohlc4 from the stored prices.
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.runtime.IFundamentalDataHolder;

/**
 * Gives the stored series as they are and computes the derived prices from them.
 */
public abstract class DerivativeFundamentalsProvider extends FundamentalDataProvider {
    @Override
    public IFundamentalDataHolder getSymbolPlot(FundamentalType type) {
        switch (type) {
        case HL2:
            return new HL2DataHolder(provideFundamentalData(FundamentalType.HIGH),
                provideFundamentalData(FundamentalType.LOW));
        case HLC3:
            return new HLC3DataHolder(provideFundamentalData(FundamentalType.HIGH),
                provideFundamentalData(FundamentalType.LOW), provideFundamentalData(FundamentalType.CLOSE));
        case OHLC4:
            return new OHLC4DataHolder(provideFundamentalData(FundamentalType.OPEN),
                provideFundamentalData(FundamentalType.HIGH), provideFundamentalData(FundamentalType.LOW),
                provideFundamentalData(FundamentalType.CLOSE));
        default:
            return provideFundamentalData(type);
        }
    }
}
