/*
 * Shared state and logic for y-axis models: the data range, a forced minimum, height, scale and
 * label lines, regulators, scale unit and foreground color. Bound getters return NaN for an
 * undefined axis and the manual regulator's values in manual scale mode, otherwise values computed
 * from the stored bounds. Which manual regulator applies depends on whether this model is the base
 * subgraph's y model, its left model, or neither. chooseScaleUnit is for subclasses that compute a
 * range and want a display divisor.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.model.AxisScaleMode;
import com.fenvetro.toschart.model.BaseUtils;
import com.fenvetro.toschart.model.IRegulator;
import com.fenvetro.toschart.model.Utils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseYAxisModel implements YAxisModel {
    /**
     * Extremes start inverted so the first real value replaces both; until then minY is above
     * maxY.
     */
    protected double maxY = -Double.MAX_VALUE;
    protected double minY = Double.MAX_VALUE;
    /**
     * Double.MAX_VALUE here means no forced minimum, because the value is combined with minY in
     * getMinY.
     */
    protected double forceMinY = Double.MAX_VALUE;
    protected int height;
    protected ArrayList<Double> scaleLines = new ArrayList<>();
    protected ArrayList<Double> labelLines = new ArrayList<>();
    protected boolean isOnBaseSubgraph;
    protected final List<IRegulator> yaxisRegulators = BaseUtils.newArrayList();
    protected ManualAxisRegulator manualRegulator;
    protected final ChartContext context;

    protected boolean ignoreExpansion;

    protected double scaleUnit = 1;

    private Color foreColor;

    private boolean leftAxis;

    protected BaseYAxisModel(ChartContext context) {
        if (context == null) {
            throw new IllegalArgumentException("Context can't be null");
        }

        this.context = context;
        foreColor = context.getLookAndFeel().getYAxisLookAndFeel().getAxisForeground();
    }

    @Override
    public final ChartContext getContext() {
        return context;
    }

    /**
     * The base model uses the common manual axis regulator, a defined left model uses the left
     * axis regulator, and any other model uses the field set through setManualRegulator.
     */
    @Override
    public ManualAxisRegulator getManualRegulator() {
        return (isBaseModel() ?
                    context.getCommonStyleSettings().getManualAxisRegulator() :
                    (isLeftModel() ? context.getCommonStyleSettings().getLeftAxisRegulator() :
                            manualRegulator));
    }

    /**
     * Reports false once the chart is closed, so after closing getManualRegulator falls back to
     * the field.
     */
    private boolean isBaseModel() {
        if (context == null || context.getEventManager().getChart().isClosed()) {
            return false;
        } else {
            return context.getBaseSubgraph().getYModel() == this;
        }
    }

    private boolean isLeftModel() {
        if (context == null || context.getEventManager().getChart().isClosed()) {
            return false;
        } else {
            return context.getBaseSubgraph().getModel().getLeftYModel() == this && !isNotDefined();
        }
    }

    @Override
    public void setManualRegulator(ManualAxisRegulator manualRegulator) {
        this.manualRegulator = manualRegulator;
    }

    @Override
    public double getMaxY() {
        if (isNotDefined())
            return Double.NaN;

        return isManualScale() ? getManualRegulator().getMaxValue() : Utils.max(maxY, minY);
    }

    @Override
    public double getMinY() {
        if (isNotDefined())
            return Double.NaN;

        return isManualScale() ? getManualRegulator().getMinValue() : Utils.min(Utils.min(minY, forceMinY), maxY);
    }

    /**
     * Manual scale needs both a non-null regulator and the common MANUAL scale mode.
     */
    @Override
    public boolean isManualScale() {
        return ((getManualRegulator() != null) &&
                (context.getCommonStyleSettings().getAxisScaleMode() == AxisScaleMode.MANUAL));
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public ArrayList<Double> getScaleLines() {
        return scaleLines;
    }

    @Override
    public ArrayList<Double> getLabelLines() {
        return labelLines;
    }

    @Override
    public boolean isIgnoreExpansion() {
        return ignoreExpansion;
    }

    @Override
    public void setIgnoreExpansion(boolean ignoreExpansion) {
        this.ignoreExpansion = ignoreExpansion;
    }

    @Override
    public boolean isOnBaseSubgraph() {
        return isOnBaseSubgraph;
    }

    @Override
    public void setOnBaseSubgraph(boolean isOnBaseSubgraph) {
        this.isOnBaseSubgraph = isOnBaseSubgraph;
    }

    @Override
    public void clearRegulators() {
        yaxisRegulators.clear();
    }

    @Override
    public void addRegulator(IRegulator regulator) {
        // Duplicates, by equals, are skipped, so adding the same regulator twice keeps one entry.
        if (!yaxisRegulators.contains(regulator)) {
            yaxisRegulators.add(regulator);
        }
    }

    /**
     * A right axis on the base subgraph always uses unit 1. Otherwise the unit follows the largest
     * absolute bound: above 1e9 gives 1e9, above 1e6 gives 1e6, above 99e3 gives 1e3, and small
     * values get 1e-9, 1e-6 or 1e-3; for example max 2.5e6 and min -10 give 1e6. Values between
     * these bands, such as 0.5, leave the previous unit unchanged.
     */
    protected void chooseScaleUnit(double tmp_max, double tmp_min) {
        if (isOnBaseSubgraph && !leftAxis) {
            scaleUnit = 1;
            return;
        }

        double maxAbsValue = getMaxAbsValue(tmp_max, tmp_min);

        // Zero and values too large to divide meaningfully fall back to unit 1.
        if (maxAbsValue > Double.MAX_VALUE / 2 || maxAbsValue == 0) {
            scaleUnit = 1;
        } else if (maxAbsValue > 1e9) {
            scaleUnit = 1e9;
        } else if (maxAbsValue > 1e6) {
            scaleUnit = 1e6;
        } else if (maxAbsValue > 99e3) {
            scaleUnit = 1e3;
        } else if (maxAbsValue < 9.99e-7) {
            // strict comparison: negative powers of 10 are not exact in binary
            scaleUnit = 1e-9;
        } else if (maxAbsValue < 0.0009989999999999999) {
            scaleUnit = 1e-6;
        } else if (maxAbsValue < 99e-3) {
            scaleUnit = 1e-3;
        }
    }

    private static double getMaxAbsValue(double val1, double val2) {
        return Math.max(Math.abs(val1), Math.abs(val2));
    }

    @Override
    public double getScaleUnit() {
        return scaleUnit;
    }

    @Override
    public void addScaleLine(double yValue) {
        scaleLines.add(yValue);
    }

    @Override
    public void addLabelLine(double yValue) {
        labelLines.add(yValue);
    }

    /**
     * Clears the label lines too, so both lists are always rebuilt together.
     */
    @Override
    public void clearScaleLines() {
        scaleLines.clear();
        labelLines.clear();
    }

    @Override
    public Color getForeColor() {
        // While printing, the look-and-feel axis color is used instead of the stored foreground.
        return context.isIsPrinting() ? context.getLookAndFeel().getAxisForecolor() : foreColor;
    }

    @Override
    public void setForeColor(Color foreColor) {
        this.foreColor = foreColor;
    }

    @Override
    public void setLeftAxis(boolean leftAxis) {
        this.leftAxis = leftAxis;
    }

}
