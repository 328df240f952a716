// Stand-in for the thinkScript engine's plot of a running script instance.
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.ScriptPublicApi;

/**
 * A plot whose values are the series that the script computes.
 */
public class PlotImpl extends BasePlot {
    protected final IDataHolder delegate;
    protected final ScriptPublicApi script;

    public PlotImpl(String name, IDataHolder delegate, ScriptPublicApi script) {
        super(name);
        this.delegate = delegate;
        this.script = script;
        assignParent(delegate);
    }
}
