/*
 * A y-axis model that answers almost nothing: every method here throws
 * UnsupportedOperationException except getScaleUnit, which returns 0.0. That covers scale and
 * label lines, regulators, height, labels, colours, manual scaling and value-to-coordinate
 * mapping, so any use of it for layout or painting fails at the first such call. No fields or
 * constructor are declared, so instances hold no state and are built only through the implicit
 * no-argument constructor.
 */
package com.fenvetro.toschart.helpers;

import com.fenvetro.toschart.core.ChartContext;
import com.fenvetro.toschart.core.ManualAxisRegulator;
import com.fenvetro.toschart.core.YAxisModel;
import com.fenvetro.toschart.model.IRegulator;

import java.awt.Color;
import java.util.ArrayList;

public class YAxisModelNotSupported implements YAxisModel {

    /**
     * The regulator-aware coordinate lookup throws just as the plain calcCoordByValue overload
     * further down does.
     */
    @Override
    public int calcCoordByValue(double y, IRegulator regulator) {
        throw new UnsupportedOperationException();
    }

    public void clearRegulators() {
        throw new UnsupportedOperationException();
    }

    public void addRegulator(IRegulator r) {
        throw new UnsupportedOperationException();
    }

    public ArrayList<Double> getScaleLines() {
        throw new UnsupportedOperationException();
    }

    public ArrayList<Double> getLabelLines() {
        throw new UnsupportedOperationException();
    }

    public void clearForces() {
        throw new UnsupportedOperationException();
    }

    public void setOnBaseSubgraph(boolean is_on_base_subgraph) {
        throw new UnsupportedOperationException();
    }

    public boolean isPersentScale() {
        throw new UnsupportedOperationException();
    }

    public void setHeight(int height) {
        throw new UnsupportedOperationException();
    }

    public int getHeight() {
        throw new UnsupportedOperationException();
    }

    public double getDownLbl() {
        throw new UnsupportedOperationException();
    }

    public double getUpLbl() {
        throw new UnsupportedOperationException();
    }

    public void setVisible(boolean is_visible) {
        throw new UnsupportedOperationException();
    }

    public void setForceUpperOffset(int force_upper_offset) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isNotDefined() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getMaxY() {
        throw new UnsupportedOperationException();
    }

    @Override
    public double getMinY() {
        throw new UnsupportedOperationException();
    }

    /**
     * Converting a value to a view value throws like the other mapping calls, whether or not base
     * closes count as 100.
     */
    @Override
    public double calcViewByValue(double y, double value, boolean base_closes_as_100) {
        throw new UnsupportedOperationException();
    }

    /**
     * This is the single method that returns instead of throwing. A caller reading only this value
     * gets 0.0 rather than an exception; dividing a double by it gives Infinity or NaN rather than
     * an error, for example 10.0 / 0.0 is Infinity.
     */
    @Override
    public double getScaleUnit() {
        return 0.0;
    }

    @Override
    public boolean isOnBaseSubgraph() {
        throw new UnsupportedOperationException();
    }

    public void setUpDownLabels(double up_lbl, double down_lbl) {
        throw new UnsupportedOperationException();
    }

    public void clearScaleLines() {
        throw new UnsupportedOperationException();
    }

    public void addScaleLine(double y) {
        throw new UnsupportedOperationException();
    }

    public void addLabelLine(double y) {
        throw new UnsupportedOperationException();
    }

    public void setForceMinYZero() {
        throw new UnsupportedOperationException();
    }

    public int getInternalHeight() {
        throw new UnsupportedOperationException();
    }

    public ChartContext getContext() {
        throw new UnsupportedOperationException();
    }

    public void updateData() {
        throw new UnsupportedOperationException();
    }

    public boolean isManualScale() {
        throw new UnsupportedOperationException();
    }

    public Color getForeColor() {
        throw new UnsupportedOperationException();
    }

    public void setForeColor(Color forecolor) {
        throw new UnsupportedOperationException();
    }

    // ------------------ MAP VALUES and COORDS relations --------------------------
    public double calcPreciseCoordByValue(double y) {
        // Precise and rounded value-to-coordinate mapping both throw, so neither can place a line
        // even approximately.
        throw new UnsupportedOperationException();
    }

    public int calcCoordByValue(double y) {
        throw new UnsupportedOperationException();
    }

    public double calcValueByCoord(double Y) {
        throw new UnsupportedOperationException();
    }

    /**
     * Getting, setting and resetting the manual regulator all throw, so manual scaling cannot be
     * read, switched on or cleared through this model.
     */
    @Override
    public ManualAxisRegulator getManualRegulator() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setManualRegulator(ManualAxisRegulator manualRegulator) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void resetManualRegulator() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isIgnoreExpansion() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setIgnoreExpansion(boolean ignoreExpansion) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setLeftAxis(boolean leftAxis) {
        throw new UnsupportedOperationException();
    }
}
