// Stand-in for the thinkScript engine's default host display of a script.
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.Any;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.functions.BaseFunctions;
import com.fenvetro.tos.thinkscript.functions.FunctionRecord;
import com.fenvetro.tos.thinkscript.functions.IFunctionCollection;
import com.fenvetro.tos.thinkscript.gui.ChartLabelHelper;
import com.fenvetro.tos.thinkscript.gui.ThinkScriptGui;
import com.fenvetro.tos.thinkscript.gui.ThinkscriptBubbleHelper;

import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps plots as {@link PlotImpl} and global colours by name; shows nothing else.
 */
public class ThinkScriptGuiImpl implements ThinkScriptGui {
    private final Map<String, CustomColor> globalColors = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Adds AddLabel(visible, text, color) of the language: {@link ChartLabelHelper#addLabel} on the bar.
     */
    public static void addChartLabel(IFunctionCollection map) {
        FunctionRecord record = BaseFunctions.getFunctionRecord(false, true, ChartLabelHelper.class, "AddLabel", "addLabel",
            false, new Class[]{boolean.class, Any.class, CustomColor.class});
        map.addFunction(record);
    }

    @Override
    public BasePlot createPlot(ScriptPublicApi script, String name, IDataHolder data, int plotIndex) {
        PlotImpl plot = new PlotImpl(name, data, script);
        plot.setColor(CustomColor.getSomeColor(plotIndex + 1));
        plot.onRegister();
        return plot;
    }

    @Override
    public void addCloud(IDataHolder first, IDataHolder second, CustomColor color1, CustomColor color2,
        boolean showBorder)
    {
    }

    @Override
    public void addChart(IDataHolder high, IDataHolder low, IDataHolder open, IDataHolder close, int typeOrdinal,
        CustomColor upColor, CustomColor downColor, CustomColor noChangeColor)
    {
    }

    @Override
    public void rememberThinkscriptBubbles(ThinkscriptBubbleHelper helper) {
    }

    @Override
    public void rememberChartLabel(ChartLabelHelper helper) {
    }

    @Override
    public void createPaletteColor(String name, CustomColor color) {
        globalColors.putIfAbsent(name, color);
    }

    @Override
    public CustomColor getPaletteColor(String name) {
        return globalColors.get(name);
    }

    @Override
    public void onReinitData() {
    }

    @Override
    public void onReset(int from) {
    }
}
