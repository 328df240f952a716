/*
 * Declares the plot-level functions a thinkscript can call on a plot as Java methods. Annotations
 * give each parameter its script-side name, and in places a default value or a constant renderer.
 * In this class the void methods do nothing, and the queries return fixed values: false from
 * isHidden, null for both colors and 0 from takeValue.
 */
package com.fenvetro.toschart.thinkscript.integration;

import com.fenvetro.tos.thinkscript.data.BasePlot;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.FunctionParameterWrapper;
import com.fenvetro.tos.thinkscript.functions.annotations.DefaultBooleanValue;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;
import com.fenvetro.tos.thinkscript.functions.annotations.ThinkScriptConstantRenderer;

/**
 * All plot state beyond the name lives in BasePlot.
 */
public class ThinkscriptPlot extends BasePlot {

    /**
     * Protected, so instances come only from subclasses or this package; the name is passed
     * straight to BasePlot.
     */
    protected ThinkscriptPlot(String plotName) {
        super(plotName);
    }

    /*platform impl*/
    public boolean isHidden() {
        // Always false here, whatever hide or setHiding were called with.
        return false;
    }

    /*platform impl*/
    public void hide() {
    }

    /*platform impl*/
    public void setHiding(
            @FunctionParameterName("condition")
            @DefaultBooleanValue(false) boolean condition) {
    }

    /*platform impl*/
    public void hasCall(String name) {
    }

    /*platform impl*/
    public void setDefaultLineWeight(
            @FunctionParameterName("lineWeight") int value) {
    }

    /*platform impl*/
    public CustomColor takeDefaultColor() {
        // Returns null, so callers must handle a missing default color.
        return null;
    }

    /*platform impl*/
    public CustomColor getPaletteColor(
            @FunctionParameterName("name") String colorName) {
        // Returns null for every name, including names passed earlier to createPaletteColor.
        return null;
    }

    /*platform impl*/
    public void createPaletteColor(
            @FunctionParameterName("name") String colorName,
            @FunctionParameterName("color") CustomColor color) {
    }

    /*platform impl*/
    public void setDefaultPaintingStrategy(
            @ThinkScriptConstantRenderer("PaintingStrategy")
            @FunctionParameterName("paintingStrategy") FunctionParameterWrapper<Integer> paintingStrategy) throws ThinkScriptArgumentException {
    }

    /*platform impl*/
    public void hideTitle() {
    }

    /*platform impl*/
    public double takeValue(int plotOffset) throws ThinkScriptArgumentException {
        // Returns 0 for any offset, including negative ones.
        return 0;
    }
}
