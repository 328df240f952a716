/*
 * Adds chart-side drawing state to a script plot. The overridden setters check line style, line
 * weight and painting strategy, and record them next to the superclass's copies. hasCall,
 * assignGradientColor and the palette methods take script calls, and chart code reads the results
 * back through the getters. The per-bar colors array is created by the first assignGradientColor
 * call and sized to the data amount. expandLength regrows it as bars arrive, so getColors returns
 * null until a gradient has been assigned.
 */
package com.fenvetro.toschart.thinkscript.integration;

import com.fenvetro.tos.localizer.LocalizerHook;
import com.fenvetro.tos.math.TosMath;
import com.fenvetro.tos.thinkscript.ScriptPublicApi;
import com.fenvetro.tos.thinkscript.constants.CurveConstants;
import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.tos.thinkscript.data.IDataHolder;
import com.fenvetro.tos.thinkscript.data.PlotImpl;
import com.fenvetro.tos.thinkscript.data.ScriptCoreApi;
import com.fenvetro.tos.thinkscript.data.ScriptDataAccessApi;
import com.fenvetro.tos.thinkscript.exceptions.ThinkScriptArgumentException;
import com.fenvetro.tos.thinkscript.functions.FunctionParameterWrapper;
import com.fenvetro.tos.thinkscript.functions.annotations.FunctionParameterName;
import com.fenvetro.tos.thinkscript.functions.annotations.ThinkScriptConstantRenderer;
import com.fenvetro.toschart.regular.laf.PaletteBasedColor;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.thinkscript.model.DefinedColors;
import com.fenvetro.toschart.thinkscript.model.GradientColor;
import com.fenvetro.util.EnumUtils;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ChartPlot extends PlotImpl {

    private static final String GRADIENT_LENGTH_MUST_BE_POSITIVE =
        LocalizerHook.getString_u(
            "toschart.thinkscript.integration.ChartPlot.GradientLengthMustBePositive",
            "Gradient length must be positive."
        );

    private static final String INVALID_STYLE =
        LocalizerHook.getString_u(
            "toschart.thinkscript.integration.ChartPlot.InvalidStyle",
            "Invalid style: %d"
        );

    private static final String INVALID_WIDTH =
        LocalizerHook.getString_u(
            "toschart.thinkscript.integration.ChartPlot.InvalidWidth",
            "Invalid width: %d"
        );

    public static final int MIN_LINE_WIDTH = 1;
    public static final int MAX_LINE_WIDTH = 5;

    /**
     * Named colors keyed case-insensitively, so "Up" and "UP" refer to one entry.
     */
    private final Map<String, CustomColor> palette = new TreeMap<String, CustomColor>(
        String.CASE_INSENSITIVE_ORDER
    );

    private boolean autoPaintingStrategy;
    private CurveConstants curveStyle = CurveConstants.FIRM;
    private int lineWeight = MIN_LINE_WIDTH;
    private boolean isHiddenTitle;

    /**
     * Set once hasCall sees a per-bar coloring call; no method here clears it again.
     */
    private boolean multicolored;
    /**
     * Per-bar colors indexed by bar number; slots that were neither assigned nor filled by
     * expandLength stay null.
     */
    private PaletteBasedColor[] colors;

    private boolean hidden;

    private boolean showLastPriceBubble = true;

    public ChartPlot(String name, IDataHolder delegate, ScriptPublicApi script) {
        super(name, delegate, script);
    }

    @Override
    public void setDefaultPaintingStrategy(
        @ThinkScriptConstantRenderer("PaintingStrategy")
        @FunctionParameterName("paintingStrategy") FunctionParameterWrapper<Integer> paintingStrategy
    ) throws ThinkScriptArgumentException {
        super.setDefaultPaintingStrategy(paintingStrategy);
        // Records the wrapper's isInputDependant flag, which isAutoPaintingStrategy exposes to the
        // package.
        autoPaintingStrategy = paintingStrategy.isInputDependant();
    }

    @Override
    public void setDefaultLineStyle(int lineStyle) {
        // The id is resolved before calling the superclass, so an unknown style throws without
        // changing either copy of the style.
        CurveConstants curveStyle = EnumUtils.findEnumValueById(CurveConstants.class, lineStyle);
        if (curveStyle == null) {
            throw new ThinkScriptArgumentException(String.format(INVALID_STYLE, lineStyle));
        }
        super.setDefaultLineStyle(lineStyle);
        this.curveStyle = curveStyle;
    }

    @Override
    public void setDefaultLineWeight(int lineWeight) {
        // Accepts 1 through 5 inclusive; a weight of 6 throws with "Invalid width: 6" and leaves
        // both stored weights unchanged.
        if (lineWeight < MIN_LINE_WIDTH || lineWeight > MAX_LINE_WIDTH) {
            throw new ThinkScriptArgumentException(String.format(INVALID_WIDTH, lineWeight));
        }
        super.setDefaultLineWeight(lineWeight);
        this.lineWeight = lineWeight;
    }

    @Override
    public void hideTitle() {
        super.hideTitle();
        this.isHiddenTitle = true;
    }

    boolean isAutoPaintingStrategy() {
        return autoPaintingStrategy;
    }

    CurveConstants getCurveStyle() {
        return curveStyle;
    }

    int getLineWeight() {
        return lineWeight;
    }

    boolean isHiddenTitle() {
        return isHiddenTitle;
    }

    @Override
    public void setDefaultColor(CustomColor color) {
        // A null color is ignored, so the previously set default stays in effect.
        if (color != null) {
            super.setDefaultColor(color);
        }
    }

    /**
     * The compound OR keeps an earlier true, so once AssignValueColor or AssignNormGradientColor
     * is seen (any case), later unrelated calls cannot reset the flag.
     */
    public void hasCall(String method) {
        multicolored |= "AssignValueColor".equalsIgnoreCase(method);
        multicolored |= "AssignNormGradientColor".equalsIgnoreCase(method);
    }

    public boolean isMulticolored() {
        return multicolored;
    }

    public void assignGradientColor(int cur_bar, int offset, ScriptDataAccessApi sdaa, ScriptCoreApi core,
                                    int length, CustomColor color1, CustomColor color2) throws ThinkScriptArgumentException {
        if (length <= 0) {
            throw new ThinkScriptArgumentException(GRADIENT_LENGTH_MUST_BE_POSITIVE);
        }

        // DEFAULT is compared by identity and replaced with the plot's current color, so either
        // end of the gradient can follow the plot color.
        if (color1 == CustomColor.DEFAULT) {
            color1 = getColor();
        }

        if (color2 == CustomColor.DEFAULT) {
            color2 = getColor();
        }

        // calculate ratio: (value(offset) - x) / (y - x)
        double val = delegate.takeValue(cur_bar + offset);

        // Scans bars cur_bar + offset down to cur_bar + offset - length + 1, taking absolute
        // values and skipping NaN; values -10, 20, 30 give min 10 and max 30.
        double min = Double.MAX_VALUE;
        double max = Double.MIN_VALUE;
        for (int i = 0; i < length; i++) {
            double value = Math.abs(delegate.takeValue(cur_bar + offset - i));
            if (Double.isNaN(value)) {
                // If the value is NaN, skip it and do not include it in calculations
                continue;
            }
            min = Math.min(min, value); // x
            max = Math.max(max, value); // y
        }

        double ratio;
        // When TosMath.equals reports min and max equal, ratio is fixed at 1, which avoids
        // dividing by a zero range.
        if (TosMath.equals(min, max)) {
            ratio = 1;
        } else {
            // The sign of the bar value is kept: with min 10 and max 30, a value of 25 gives (25 -
            // 10) / 20 = 0.75 and -25 gives -0.75.
            ratio = (Math.signum(val) * (Math.abs(val) - min)) / (max - min);
        }

        if (colors == null) {
            colors = new PaletteBasedColor[sdaa.getDataAmount()];
        }
        int bar = cur_bar + offset;
        // A bar outside the array is dropped without throwing.
        if (bar < 0 || bar > colors.length - 1) {
            return;
        }
        colors[bar] = new GradientColor(
            ThinkscriptUiIntegrationUtil.convertToChartColor(color1),
            ThinkscriptUiIntegrationUtil.convertToChartColor(color2),
            ratio
        );
    }

    public PaletteBasedColor[] getColors() {
        return colors;
    }

    /**
     * Grows colors when the data amount exceeds its length and never shrinks it; nothing happens
     * before the first gradient assignment.
     */
    @Override
    public void expandLength(int firstVisibleBar, int invalidIndex, ScriptDataAccessApi core) {
        super.expandLength(firstVisibleBar, invalidIndex, core);

        if (colors == null) {
            return;
        }

        int length = core.getDataAmount();
        PaletteBasedColor[] result;
        if (colors.length < length) {
            // The copy branch keeps entries 0 to invalidIndex - 1, capped at the old length; old
            // length 100, invalidIndex 90 and 120 bars keep 90 entries and leave 90 to 119 null.
            int lastCalculatedIndex = invalidIndex - 1;
            PaletteBasedColor[] newColors = new PaletteBasedColor[length];
            // If the old array ends before the first visible bar, its contents are dropped and
            // bars 0 to firstVisibleBar - 1 get the default color; old length 10, firstVisibleBar
            // 40 and 120 bars fill 0 to 39.
            if (colors.length < firstVisibleBar) {
                // make separate array
                ChartColor chartColor = ThinkscriptUiIntegrationUtil.convertToChartColor(
                    takeDefaultColor()
                );
                for (int i = 0; i < Math.min(firstVisibleBar, newColors.length); i++) {
                    newColors[i] = chartColor;
                }
            } else {
                System.arraycopy(colors, 0, newColors, 0, Math.max(0, Math.min(lastCalculatedIndex + 1, colors.length)));
            }
            result = newColors;
        } else {
            result = colors;
        }
        this.colors = result;
    }

    /**
     * Adds the color only if the name, ignoring case, is not yet present; changePaletteColor below
     * overwrites instead.
     */
    public void createPaletteColor(String name, CustomColor color) {
        if (!palette.containsKey(name)) {
            palette.put((name), color);
        }
    }

    public void changePaletteColor(String name, CustomColor color) {
        palette.put(name, color);
    }

    public Set<String> getPaletteKeySet() {
        // Read-only view of the live key set, so it reflects later palette changes.
        return Collections.unmodifiableSet(palette.keySet());
    }

    public CustomColor getPaletteColor(String name) {
        return palette.get(name);
    }

    public DefinedColors createDefinedColors() {
        return ThinkscriptUiIntegrationUtil.convertToDefinedColors(palette);
    }

    /**
     * hide and hideLastValueBubble are one-way: no method here clears hidden or restores the
     * bubble.
     */
    public void hide() {
        hidden = true;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void hideLastValueBubble() {
        showLastPriceBubble = false;
    }

    public boolean isShowBubble() {
        return showLastPriceBubble;
    }
}
