// Stand-in for the thinkScript engine's plot: a named series with its painting settings.
package com.fenvetro.tos.thinkscript.data;

import com.fenvetro.tos.thinkscript.functions.FunctionParameterWrapper;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * A plot of a script. Its values come from its parent series; the script sets its colour, line style and
 * weight, painting strategy and named palette colours.
 */
public class BasePlot implements IBasePlot {
    protected String name;
    private IDataHolder parent;
    private CustomColor color = CustomColor.COLOR_0;
    private CustomColor defaultColor;
    /** Whether the colour is still the one the plot was created with. */
    protected boolean isDefaultColor = true;
    private int lineStyle = 1;
    private int lineWeight = 1;
    private int paintingStrategy = LineType._LINE.id;
    private int pixelOffset;
    private boolean titleHidden;
    private boolean hidden;
    private boolean constant;
    private final Map<Integer, CustomColor> valueColors = new TreeMap<>();
    private final Map<String, CustomColor> palette = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public BasePlot(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    /** Sets the series the plot shows. */
    public void assignParent(IDataHolder newParent) {
        this.parent = newParent;
    }

    @Override
    public double takeValue(int index) {
        return parent == null ? Double.NaN : parent.takeValue(index);
    }

    @Override
    public double takeValue2(int index, int offset) {
        return takeValue(index + offset);
    }

    /** Called when the plot is registered with its script; resets what the script sets. */
    public void onRegister() {
        titleHidden = false;
        hidden = false;
        synchronized (valueColors) {
            valueColors.clear();
        }
    }

    @Override
    public CustomColor getColor() {
        return color;
    }

    public void setColor(CustomColor color) {
        this.color = color;
        this.isDefaultColor = false;
    }

    /** SetDefaultColor of the language. */
    public void setDefaultColor(CustomColor color) {
        this.defaultColor = color;
        this.color = color;
    }

    public CustomColor takeDefaultColor() {
        return defaultColor != null ? defaultColor : color;
    }

    /** SetStyle of the language. */
    public void setDefaultLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
    }

    /** SetLineWeight of the language. */
    public void setDefaultLineWeight(int lineWeight) {
        this.lineWeight = lineWeight;
    }

    /** SetPaintingStrategy of the language. */
    public void setDefaultPaintingStrategy(FunctionParameterWrapper<Integer> paintingStrategy) {
        this.paintingStrategy = paintingStrategy.getRawFunctionParameter();
    }

    /** The painting strategy the script set. */
    public LineType getLineType() {
        LineType type = LineType.findById(paintingStrategy);
        return type != null ? type : LineType._LINE;
    }

    /** SetPixelOffset of the language. */
    public void setPixelOffset(int pixelOffset) {
        this.pixelOffset = pixelOffset;
    }

    public int getPixelOffset() {
        return pixelOffset;
    }

    /** Whether the plot has the same value on every bar (e.g. a level line). */
    public boolean isConstant() {
        return constant;
    }

    public void setConstant(boolean constant) {
        this.constant = constant;
    }

    /** Whether missing values are drawn as a line between the known ones; not done here. */
    public boolean isApproximationEnabled() {
        return false;
    }

    /** AssignValueColor of the language: the colour of the plot on a bar. */
    public void assignValueColor(int bar, CustomColor color) {
        synchronized (valueColors) {
            valueColors.put(bar, color);
        }
    }

    /**
     * The colour of the plot on a bar: the one assigned to it, else {@link CustomColor#DEFAULT} (no colour of its own:
     * the bar is painted in the plot's colour, which the user may change).
     */
    public CustomColor takeValueColor(int bar, int plotIndex) {
        CustomColor assigned;
        synchronized (valueColors) {
            assigned = valueColors.get(bar);
        }
        return assigned == null ? CustomColor.DEFAULT : assigned;
    }

    public void hideTitle() {
        titleHidden = true;
    }

    public boolean isTitleHidden() {
        return titleHidden;
    }

    public void hide() {
        hidden = true;
    }

    public boolean isHidden() {
        return hidden;
    }

    /** Told of each function the script calls on the plot. */
    public void hasCall(String method) {
    }

    /** DefineColor of the language: the first colour of a name is kept. */
    public void createPaletteColor(String colorName, CustomColor color) {
        palette.putIfAbsent(colorName, color);
    }

    /** Color of the language. */
    public CustomColor getPaletteColor(String colorName) {
        return palette.get(colorName);
    }

    public Map<String, CustomColor> getPaletteRO() {
        return Collections.unmodifiableMap(palette);
    }

    /** Called when the number of bars grows. */
    public void expandLength(int firstVisibleBar, int invalidIndex, ScriptDataAccessApi core) {
    }

    @Override
    public String toString() {
        return name;
    }
}
