// Stand-in for the thinkScript engine's base of a chart host's core API.
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.chartdata.CompositeCandleSymbol;

/**
 * The core API of a chart: the script's host data and the chart's bar axis.
 */
public abstract class ChartingCoreApi implements ScriptCoreApi, ScriptDataAccessApi {
    @Override
    public CompositeCandleSymbol getCompositeCandleSymbol() {
        return CompositeCandleSymbol.parseComposite(getSymbol());
    }
}
