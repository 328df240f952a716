/*
 * ChartPlot whose hidden flag is set from outside and whose palette lookup reports gaps. When the
 * parent has no color for a name, it records an error through the script's error API and falls
 * back to the plot's own color. The plot's own color also replaces the DEFAULT marker.
 */
package com.fenvetro.toschart.thinkscript.integration;

import com.fenvetro.tos.thinkscript.ScriptErrorsApi;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.IDataHolder;

/**
 * Chart plot that captures plot parameters from a running script and reports undefined palette colors.
 */
class PlotRuntimeDataExtractor extends ChartPlot {

    private final ScriptErrorsApi errorsApi;
    private boolean hidden;

    public PlotRuntimeDataExtractor(String name, IDataHolder delegate, ScriptPublicApi script) {
        super(name, delegate, script);
        // The script passed to the superclass is also kept as ScriptErrorsApi, used only for
        // reporting undefined colors.
        errorsApi = script;
    }

    public void setHiding(boolean hiding) {
        this.hidden = hiding;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public CustomColor getPaletteColor(String name) {
        CustomColor result = super.getPaletteColor(name);
        if (result == null) {
            errorsApi.addError("Color `" + name + "` isn't defined for plot `" + getName() + "`.");
        }
        return result == null || result == CustomColor.DEFAULT ? getColor() : result;
    }
}
