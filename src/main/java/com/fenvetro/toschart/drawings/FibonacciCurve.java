/*
 * Holds one Fibonacci level: the base curve's colour, style, width and hidden flag, plus the
 * coefficient the drawings scale lengths or price ranges by. equals and hashCode add the
 * coefficient and hidden flag to the base comparison. Ordering uses the coefficient alone, so two
 * curves can compare as 0 yet be unequal.
 */
package com.fenvetro.toschart.drawings;

import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.toschart.regular.model.ChartColor;
import com.fenvetro.toschart.thinkscript.integration.ThinkscriptUiIntegrationUtil;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * The curve holding data for a given fibonacci level
 */
public class FibonacciCurve extends CoefficientCurve implements Comparable<FibonacciCurve> {
    private double koeff;

    public FibonacciCurve() {
        super();
    }

    public FibonacciCurve(FibonacciCurve curve) {
        super(curve);
        this.koeff = curve.koeff;
    }

    /**
     * The new level is created visible.
     */
    public FibonacciCurve(double koeff, CustomColor color, int style, int width) {
        super(color, style, width, false);
        this.koeff = koeff;
    }

    public FibonacciCurve(double koeff, ChartColor color, int style, int width, boolean hidden) {
        // The chart colour is converted to the custom colour type the base stores.
        super(ThinkscriptUiIntegrationUtil.convertToCustomColor(color), style, width, hidden);
        this.koeff = koeff;
    }

    public FibonacciCurve(double koeff, CustomColor color, int style, int width, boolean hidden) {
        super(color, style, width, hidden);
        this.koeff = koeff;
    }

    @Override
    public double getKoeff() {
        return koeff;
    }

    public void setKoeff(double koeff) {
        this.koeff = koeff;
    }

    @Override
    public boolean equals(Object obj) {
        boolean baseEquals = super.equals(obj);
        if (baseEquals && obj instanceof FibonacciCurve) {
            FibonacciCurve curve = (FibonacciCurve) obj;
            // Coefficients are compared with == and no tolerance.
            return koeff == curve.koeff && isHidden() == curve.isHidden();
        }
        return false;
    }

    @Override
    public String toString() {
        return "FibonacciCurveData{" +
            "koeff=" + koeff +
            ", color=" + color +
            ", style=" + style +
            ", width=" + width +
            ", hidden=" + isHidden() +
            '}';
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), this.koeff, this.isHidden());
    }

    @Override
    public int compareTo(@NotNull FibonacciCurve o) {
        // Ascending by coefficient; Double.compare places NaN after every number.
        // FibonacciArcs.setCurves sorts by this order.
        return Double.compare(koeff, o.koeff);
    }
}
