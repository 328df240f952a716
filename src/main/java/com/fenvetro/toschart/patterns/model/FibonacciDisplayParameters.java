/*
 * Holds how a Fibonacci pattern is drawn: the inherited trendline color, a trendline style and
 * width, and an ordered array of curves. The curves are copied one by one when stored and again on
 * every read, so no caller shares the curve objects held here. equals and hashCode cover the
 * color, style, width and every curve in order, which lets storable models detect unchanged
 * display settings. toString shows only the color and curves.
 */
package com.fenvetro.toschart.patterns.model;

import com.fenvetro.tos.thinkscript.data.CustomColor;
import com.fenvetro.toschart.drawings.FibonacciCurve;

public class FibonacciDisplayParameters extends BasePatternDisplayParameters
{
    /**
     * These two values, with the curves below, are used by the Fibonacci storable model's default
     * constructor.
     */
    public static final int DEFAULT_TRENDLINE_STYLE = 1;
    public static final int DEFAULT_TRENDLINE_WIDTH = 1;
    /**
     * Passing this array to the constructor copies each curve, so instances never share these
     * curve objects.
     */
    public static final FibonacciCurve[] DEFAULT_FIBONACCI_CURVES = {new FibonacciCurve(0.0,
                                                                                   CustomColor.COLOR_9, 1, 2),
                                                                    new FibonacciCurve(0.236,
                                                                                   CustomColor.COLOR_9, 1, 1),
                                                                    new FibonacciCurve(0.382,
                                                                                   CustomColor.COLOR_9, 1, 1),
                                                                    new FibonacciCurve(0.5,
                                                                                   CustomColor.COLOR_9, 1, 1),
                                                                    new FibonacciCurve(0.618,
                                                                                   CustomColor.COLOR_9, 1, 1),
                                                                    new FibonacciCurve(0.786,
                                                                                   CustomColor.COLOR_9, 1, 1),
                                                                    new FibonacciCurve(1.0,
                                                                                   CustomColor.COLOR_9, 1, 2),
                                                                    new FibonacciCurve(1.618,
                                                                                   CustomColor.COLOR_9, 1, 1) };
    private final int trendlineStyle;
    private final int trendlineWidth;
    private final FibonacciCurve[] curvesData;

    public FibonacciDisplayParameters(CustomColor trendlineColor,
                                      int trendlineStyle,
                                      int trendlineWidth,
                                      FibonacciCurve ... curvesData)
    {
        super(trendlineColor);
        this.trendlineStyle = trendlineStyle;
        this.trendlineWidth = trendlineWidth;
        // Each curve is copied through FibonacciCurve's copy constructor; an empty varargs list
        // yields an empty array.
        this.curvesData = cloneFibonacciCurves(curvesData);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FibonacciDisplayParameters that = (FibonacciDisplayParameters) o;
        if (!this.trendlineColor.equals(that.trendlineColor) ||
            this.trendlineStyle != that.trendlineStyle ||
            this.trendlineWidth != that.trendlineWidth) return false;
        FibonacciCurve[] thatData = that.curvesData;
        if (thatData.length != this.curvesData.length)
            return false;
        // Curves are compared position by position, so the same curves in another order are not
        // equal.
        for (int i=0; i < thatData.length ; i++)
            if (!thatData[i].equals(this.curvesData[i]))
                return false;
        return true;
    }

    public int getTrendlineStyle()
    {
        return trendlineStyle;
    }

    public int getTrendlineWidth() {
        return trendlineWidth;
    }

    public FibonacciCurve[] getFibonacciCurves()
    {
        // Returns a fresh copy on each call, so edits to the returned array or its curves never
        // reach this object.
        return cloneFibonacciCurves(curvesData);
    }

    private static FibonacciCurve[] cloneFibonacciCurves(FibonacciCurve ... fibonacciCurves)
    {
        FibonacciCurve[] cloneOfCurvesData = new FibonacciCurve[fibonacciCurves.length];
        for (int i = 0; i < fibonacciCurves.length; i++)
        {
            cloneOfCurvesData[i] = new FibonacciCurve(fibonacciCurves[i]);
        }
        return cloneOfCurvesData;
    }

    @Override
    public int hashCode() {
        // Combines the same fields that equals compares, in the same order, so equal objects get
        // equal hashes.
        int result = trendlineColor.hashCode();
        result = 31 * result + trendlineStyle;
        result = 31 * result + trendlineWidth;
        for (int i=0; i < curvesData.length; i++)
            result = 31 * result + curvesData[i].hashCode();
        return result;
    }

    @Override
    public String toString()
    {
        // Style and width are left out of this text.
        StringBuilder str = new StringBuilder(
                "FibonacciDisplayParameters{trendlineColor=" + trendlineColor
        );
        for (FibonacciCurve data: curvesData)
            str.append(", ").append(data);
        str.append('}');
        return str.toString();
    }
}
