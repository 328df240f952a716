/*
 * Wraps another YAxisModel and forwards every method to it unchanged, results included, so a proxy
 * behaves exactly like its delegate unless a subclass overrides a method. The two interface
 * methods that have defaults are forwarded too, so the delegate's own versions run instead of the
 * interface's throwing or empty ones. Calls the delegate makes on itself go straight to the
 * delegate and never come back through the proxy.
 */
package com.fenvetro.toschart.core;

import com.fenvetro.toschart.model.IRegulator;
import com.fenvetro.toschart.yaxis.YDataAccumulator;

import java.awt.Color;
import java.util.ArrayList;

public class YAxisModelProxy implements YAxisModel {

    /**
     * Set once at construction; every forwarded call reaches this instance.
     */
    private final YAxisModel delegate;

    public YAxisModelProxy(YAxisModel delegate) {
        this.delegate = delegate;
    }

    @Override
    public int calcCoordByValue(double y, IRegulator regulator) {
        // The regulator is passed through; YAxisModelImpl ignores it.
        return delegate.calcCoordByValue(y,regulator);
    }

    @Override
    public double getScaleUnit() {
        return delegate.getScaleUnit();
    }

    @Override
    public Color getForeColor() {
        return delegate.getForeColor();
    }

    @Override
    public void setForeColor(Color forecolor) {
        delegate.setForeColor(forecolor);
    }

    @Override
    public void clearRegulators() {
        delegate.clearRegulators();
    }

    @Override
    public void addRegulator(IRegulator regulator) {
        delegate.addRegulator(regulator);
    }

    @Override
    public void setAccumulatedYDatas(YDataAccumulator accumulator) {
        // Overriding here bypasses the interface default that throws
        // UnsupportedOperationException; whether this works depends on the delegate.
        delegate.setAccumulatedYDatas(accumulator);
    }

    @Override
    public void setPreferredTopOffset(int preferredTopOffset) {
        // Bypasses the interface's empty default so the delegate's preferred offset is set.
        delegate.setPreferredTopOffset(preferredTopOffset);
    }

    @Override
    public ArrayList<Double> getScaleLines() {
        return delegate.getScaleLines();
    }

    @Override
    public ArrayList<Double> getLabelLines() {
        return delegate.getLabelLines();
    }

    @Override
    public void clearForces() {
        // Clears the delegate's forced floor and upper offset, which otherwise stay across
        // recalculations.
        delegate.clearForces();
    }

    @Override
    public void setIgnoreExpansion(boolean ignoreExpansion) {
        delegate.setIgnoreExpansion(ignoreExpansion);
    }

    @Override
    public boolean isIgnoreExpansion() {
        return delegate.isIgnoreExpansion();
    }

    @Override
    public void setOnBaseSubgraph(boolean is_on_base_subgraph) {
        delegate.setOnBaseSubgraph(is_on_base_subgraph);
    }

    @Override
    public boolean isPersentScale() {
        return delegate.isPersentScale();
    }

    @Override
    public void setHeight(int height) {
        delegate.setHeight(height);
    }

    @Override
    public int getHeight() {
        return delegate.getHeight();
    }

    @Override
    public void setForceUpperOffset(int force_upper_offset) {
        delegate.setForceUpperOffset(force_upper_offset);
    }

    @Override
    public boolean isNotDefined() {
        return delegate.isNotDefined();
    }

    @Override
    public double getMaxY() {
        return delegate.getMaxY();
    }

    @Override
    public double getMinY() {
        return delegate.getMinY();
    }

    @Override
    public double calcViewByValue(double value, double baseValue, boolean percentScale) {
        return delegate.calcViewByValue(value, baseValue, percentScale);
    }

    @Override
    public boolean isOnBaseSubgraph() {
        return delegate.isOnBaseSubgraph();
    }

    @Override
    public void clearScaleLines() {
        delegate.clearScaleLines();
    }

    @Override
    public void addScaleLine(double y_value) {
        delegate.addScaleLine(y_value);
    }

    @Override
    public void addLabelLine(double y_value) {
        delegate.addLabelLine(y_value);
    }

    @Override
    public void setForceMinYZero() {
        // Forces the floor on the delegate; the floor stays there until clearForces.
        delegate.setForceMinYZero();
    }

    @Override
    public ChartContext getContext() {
        return delegate.getContext();
    }

    @Override
    public ManualAxisRegulator getManualRegulator() {
        return delegate.getManualRegulator();
    }

    @Override
    public void setManualRegulator(ManualAxisRegulator manualRegulator) {
        delegate.setManualRegulator(manualRegulator);
    }

    @Override
    public void resetManualRegulator() {
        // Acts on the delegate's manual regulator, so any effect on its bounds belongs to the
        // delegate.
        delegate.resetManualRegulator();
    }

    @Override
    public int calcCoordByValue(double y) {
        return delegate.calcCoordByValue(y);
    }

    @Override
    public double calcPreciseCoordByValue(double y) {
        return delegate.calcPreciseCoordByValue(y);
    }

    @Override
    public double calcValueByCoord(double coord) {
        return delegate.calcValueByCoord(coord);
    }

    @Override
    public void updateData() {
        // Starts the delegate's range recalculation; the proxy keeps no state of its own to
        // refresh.
        delegate.updateData();
    }

    @Override
    public boolean isManualScale() {
        return delegate.isManualScale();
    }

    @Override
    public void setLeftAxis(boolean leftAxis) {
        delegate.setLeftAxis(leftAxis);
    }
}
