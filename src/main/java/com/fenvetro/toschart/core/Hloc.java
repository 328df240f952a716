/*
 * Bundles a symbol's four price series, high, low, open and close, each wrapped as a DoubleSeq
 * that reports through the given script errors API. The symbol-data constructor pulls each series
 * by fundamental type and forwards them to the main constructor in high, low, open, close order.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.tos.thinkscript.FundamentalType;
import com.fenvetro.tos.thinkscript.ScriptErrorsApi;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.toschart.control.subgraph.dataproviders.DataHolderWrapper;
import com.fenvetro.toschart.core.dataprovider.DoubleSeq;
import com.fenvetro.toschart.thinkscript.integration.SymbolData;

public class Hloc {

    private final DoubleSeq plotLow;
    private final DoubleSeq plotHigh;
    private final DoubleSeq plotOpen;
    private final DoubleSeq plotClose;
    
    public Hloc(SymbolData symbolData, ScriptErrorsApi errorsApi) {
        this(symbolData.getSymbolPlot(FundamentalType.HIGH),
             symbolData.getSymbolPlot(FundamentalType.LOW),
             symbolData.getSymbolPlot(FundamentalType.OPEN),
             symbolData.getSymbolPlot(FundamentalType.CLOSE),
             errorsApi);
    }

    /**
     * Parameters are ordered high, low, open, close, which differs from the field order; passing
     * them in another order silently swaps the series.
     */
    public Hloc(IDataHolder high,
                IDataHolder low,
                IDataHolder open,
                IDataHolder close,
                ScriptErrorsApi errorsApi) {
        // Each wrapper is created once here, so the getters return the same instances on every
        // call.
        plotLow = new DataHolderWrapper(low, errorsApi);
        plotHigh = new DataHolderWrapper(high, errorsApi);
        plotOpen = new DataHolderWrapper(open, errorsApi);
        plotClose = new DataHolderWrapper(close, errorsApi);
    }

    public DoubleSeq getPlotLow() {
        return plotLow;
    }

    public DoubleSeq getPlotHigh() {
        return plotHigh;
    }

    public DoubleSeq getPlotOpen() {
        return plotOpen;
    }

    public DoubleSeq getPlotClose() {
        return plotClose;
    }

}
