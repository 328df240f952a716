/*
 * Base for curve approximators that turn a point list into a Path2D; each keeps its kind and a
 * power, and two count as equal when kind and power match.
 */
package com.fenvetro.toschart.facade.productcurve;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.List;

public abstract class Approximator {
    private final ApproximationType type;
    private int power;

    protected Approximator(ApproximationType type) {
        this.type = type;
    }

    public abstract Path2D approximate(List<? extends Point2D> points);

    public abstract int getMaxPower();
    public abstract int getMinPower();

    public int getPower() {
        return power;
    }

    /**
     * Clamps rather than rejects: if the range is 1 to 5, setPower(9) stores 5 and setPower(0)
     * stores 1.
     */
    public void setPower(int power) {
        if (power > getMaxPower())
            power = getMaxPower();
        if (power < getMinPower())
            power = getMinPower();

        this.power = power;
    }

    public ApproximationType getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Approximator))
            return false;

        Approximator that = (Approximator) o;
        return that.getType() == type && that.getPower() == power;
    }

    @Override
    public int hashCode() {
        // Power 3 adds 93 to the type's hash; both fields are the ones equals compares, so equal
        // approximators hash alike.
        return type.hashCode() + 31 * power;
    }
}
