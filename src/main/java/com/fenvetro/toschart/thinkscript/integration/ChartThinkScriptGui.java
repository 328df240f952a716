/*
 * Keeps a case-insensitive palette of named colors that script calls fill and read. It implements
 * the recalculation listener with empty callbacks, so subclasses override only the events they
 * need.
 */
package com.fenvetro.toschart.thinkscript.integration;

import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.TSRecalculationListener;
import com.fenvetro.tos.thinkscript.data.ThinkScriptGuiImpl;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;

import java.util.Map;
import java.util.TreeMap;

/**
 * Base class for all graphical methods calls classes.
 */
public class ChartThinkScriptGui extends ThinkScriptGuiImpl implements TSRecalculationListener {

    private final Map<String, CustomColor> palette = new TreeMap<String, CustomColor>(
        String.CASE_INSENSITIVE_ORDER
    );

    public void createPaletteColor(
        @FunctionParameterName("name") String name,
        @FunctionParameterName("color") CustomColor color
    ) {
        // Unlike ChartPlot.createPaletteColor, an existing name, matched ignoring case, is
        // overwritten.
        palette.put((name), color);
    }

    public CustomColor getPaletteColor(@FunctionParameterName("name") String name) {
        return palette.get(name);
    }

    /**
     * Returns the live map, not a copy, so subclass changes are seen by getPaletteColor.
     */
    protected final Map<String, CustomColor> getExtractedGlobalColors() {
        return palette;
    }

    /**
     * Every listener callback is empty; a subclass that does not override one ignores that event.
     */
    public void onCalculateBar(int curBar) throws ThinkScriptArgumentException {
    }

    public void onReset(int from) {
    }

    public void onReinitData() {
    }

    public void onCall(String method) {
    }

    public void onDebug(int bar, double value) {
    }

    public void onError(String message) {
    }

    public void onScriptClose() {
    }
}
