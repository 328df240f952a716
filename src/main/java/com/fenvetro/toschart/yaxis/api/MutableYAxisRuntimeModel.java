/*
 * Mutable y-axis runtime state: a value multiplier, foreground colour, scale mode and manual
 * min/max range, on top of the generic axis model. Its defaults are multiplier 1.0, AUTO mode and
 * a NaN range. The multiplier, scale-mode and range setters notify listeners only when the value
 * actually changes.
 */
package com.fenvetro.toschart.yaxis.api;

import com.fenvetro.toschart.axis.api.MutableAxisRuntimeModel;
import com.fenvetro.toschart.model.AxisScaleMode;
import com.fenvetro.toschart.model.Value;
import com.fenvetro.toschart.yaxis.MinMax;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

public class MutableYAxisRuntimeModel extends MutableAxisRuntimeModel<Value> implements YAxisRuntimeModel {

    private double multiplier = 1.0;
    private Color foreground;
    private AxisScaleMode scaleMode = AxisScaleMode.AUTO;
    private MinMax manualMinMax = new MinMax(Double.NaN, Double.NaN);

    public MutableYAxisRuntimeModel() {
        // Used for per-indicator models: no scale-line colour, and the foreground stays null.
        super(null);
    }

    public MutableYAxisRuntimeModel(Color foreground, Color scaleLineColor) {
        super(scaleLineColor);
        this.foreground = foreground;
    }

    @Override
    public double getMultiplier() {
        return multiplier;
    }

    public void setMultiplier(double multiplier) {
        if (this.multiplier == multiplier) return;
        this.multiplier = multiplier;
        // Fires with a null argument, while the other setters pass this.
        fireEvent(null);
    }

    @Override
    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color foreground) {
        // Stores the colour without firing an event.
        this.foreground = foreground;
    }

    @Override
    public AxisScaleMode getScaleMode() {
        return scaleMode;
    }

    public void setScaleMode(final AxisScaleMode scaleMode) {
        if (this.scaleMode != scaleMode) {
            this.scaleMode = scaleMode;
            fireEvent(this);
        }
    }

    @Override
    public MinMax getManualMinMax() {
        return manualMinMax;
    }

    public void setManualMinMax(@NotNull final MinMax manualMinMax) {
        // Passing null throws NullPointerException here, because equals is called on the argument.
        if (!manualMinMax.equals(this.manualMinMax)) {
            this.manualMinMax = manualMinMax;
            fireEvent(this);
        }
    }
}
