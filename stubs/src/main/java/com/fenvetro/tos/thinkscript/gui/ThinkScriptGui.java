// Stand-in for the thinkScript engine's callbacks from a running script to its host's display.
package com.fenvetro.tos.thinkscript.gui;

import com.fenvetro.tos.thinkscript.Any;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.data.BasePlot;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;

/**
 * What a script asks its host to show: plots, clouds, charts, bubbles, labels and global colours. The
 * script makes a series for each plot and the host wraps it in a {@link BasePlot} of its own.
 */
public interface ThinkScriptGui {
    /** Makes the plot of a script for the series data; plotIndex counts the plots of the script from 0. */
    BasePlot createPlot(ScriptPublicApi script, String name, IDataHolder data, int plotIndex);

    /** AddCloud of the language. */
    void addCloud(IDataHolder first, IDataHolder second, CustomColor color1, CustomColor color2, boolean showBorder);

    /** AddChart of the language. */
    void addChart(IDataHolder high, IDataHolder low, IDataHolder open, IDataHolder close, int typeOrdinal,
        CustomColor upColor, CustomColor downColor, CustomColor noChangeColor);

    /** Keeps the bubbles of an AddChartBubble call. */
    void rememberThinkscriptBubbles(ThinkscriptBubbleHelper helper);

    /** Keeps the label of an AddLabel call. */
    void rememberChartLabel(ChartLabelHelper helper);

    /** DefineGlobalColor of the language. */
    void createPaletteColor(String name, CustomColor color);

    /** GlobalColor of the language. */
    CustomColor getPaletteColor(String name);

    /** addLastPriceBubble of the language: a bubble with the last value of the series. Not shown by default. */
    default void addLastPriceBubble(IDataHolder data, CustomColor color) {
    }

    /** AddVerticalLine(visible, text, color, stroke) on bar curBar + offset. Not shown by default. */
    default void addVerticalLine(int curBar, int offset, boolean visible, Any text, CustomColor color, int strokeCode) {
    }

    /** AssignPriceColor(color) on bar curBar + offset. Not shown by default. */
    default void assignPriceColor(int curBar, int offset, CustomColor color) {
    }

    /** HidePricePlot(hide). Not shown by default. */
    default void hidePricePlot(double hide) {
    }

    /** SetChartType(type) of the language. Not shown by default. */
    default void setChartType(int curBar, int offset, ScriptCoreApi core, double type) {
    }

    /** position of the language: the strategies' position on bar curBar + offset; NaN without strategies. */
    default double getPosition(int curBar, int offset) {
        return Double.NaN;
    }

    /** FPL of the language: the strategies' floating profit on bar curBar + offset; NaN without strategies. */
    default double getFpl(int curBar, int offset) {
        return Double.NaN;
    }

    /** The script is set up anew (e.g. new data): forget what was shown. */
    void onReinitData();

    /** The bars from that index on are calculated anew. */
    void onReset(int from);
}
