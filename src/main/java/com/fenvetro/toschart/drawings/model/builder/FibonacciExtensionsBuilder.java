/*
 * Collects the settings of a Fibonacci extensions drawing in fields and hands them all to a new
 * FibonacciExtensionsData in build. Callers change the fields through chained with* calls, each of
 * which returns this. A builder starts from three required points, with every other field at its
 * declared default. It can also start from an existing FibonacciExtensionsData whose values are
 * read back field by field, so a drawing can be edited and rebuilt. Each build call creates a new
 * data object from the current values and passes the stored curve list on as the same reference.
 */
package com.fenvetro.toschart.drawings.model.builder;

import com.fenvetro.toschart.drawings.model.DrawingCurve;
import com.fenvetro.toschart.drawings.model.DrawingOptionalCurve;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.FibonacciExtensionsData;
import com.fenvetro.toschart.drawings.model.HorizontalLabelShowStyle;

import java.util.List;
import java.util.Objects;

public class FibonacciExtensionsBuilder extends DrawingBuilder<FibonacciExtensionsBuilder> {

    private boolean extension = true;
    /**
     * The two label styles default to opposite sides, LEFT for the coefficient and RIGHT for the
     * price; they share a type, so the compiler does not check their order in build.
     */
    private HorizontalLabelShowStyle coeffStyle = HorizontalLabelShowStyle.LEFT;
    private HorizontalLabelShowStyle priceStyle = HorizontalLabelShowStyle.RIGHT;

    private DrawingPoint start;
    private DrawingPoint end;
    private DrawingPoint middle;

    private DrawingCurve trendlineCurve = DefaultFibonacciCurves.getDefaultTrendline();
    /**
     * Comes from the same factory call as trendlineCurve, so both lines get the default trendline
     * look unless one is replaced.
     */
    private DrawingCurve extensionCurve = DefaultFibonacciCurves.getDefaultTrendline();

    private List<DrawingOptionalCurve> fibonacciCurves = DefaultFibonacciCurves.getDefaultCurves();

    /**
     * Only this constructor rejects null points, throwing NullPointerException at once; the with*
     * setters store whatever they are given.
     */
    public FibonacciExtensionsBuilder(DrawingPoint start, DrawingPoint end, DrawingPoint middle) {
        this.start = Objects.requireNonNull(start);
        this.end = Objects.requireNonNull(end);
        this.middle = Objects.requireNonNull(middle);
    }

    public FibonacciExtensionsBuilder(FibonacciExtensionsData src) {
        super(src);
        this.extension = src.isExtension();
        this.coeffStyle = src.getCoeffStyle();
        this.priceStyle = src.getPriceStyle();
        this.start = src.getStart();
        this.end = src.getEnd();
        this.middle = src.getMiddle();
        this.trendlineCurve = src.getTrendlineCurve();
        this.extensionCurve = src.getExtensionCurve();
        this.fibonacciCurves = src.getFibonacciCurves();
    }

    public FibonacciExtensionsBuilder withExtension(boolean extension) {
        this.extension = extension;
        return this;
    }

    public FibonacciExtensionsBuilder withCoeffStyle(HorizontalLabelShowStyle coeffStyle) {
        this.coeffStyle = coeffStyle;
        return this;
    }

    public FibonacciExtensionsBuilder withPriceStyle(HorizontalLabelShowStyle priceStyle) {
        this.priceStyle = priceStyle;
        return this;
    }

    public FibonacciExtensionsBuilder withStart(DrawingPoint start) {
        this.start = start;
        return this;
    }

    public FibonacciExtensionsBuilder withEnd(DrawingPoint end) {
        this.end = end;
        return this;
    }

    public FibonacciExtensionsBuilder withMiddle(DrawingPoint middle) {
        this.middle = middle;
        return this;
    }

    public FibonacciExtensionsBuilder withTrendlineCurve(DrawingCurve trendlineCurve) {
        this.trendlineCurve = trendlineCurve;
        return this;
    }

    public FibonacciExtensionsBuilder withExtensionCurve(DrawingCurve extensionCurve) {
        this.extensionCurve = extensionCurve;
        return this;
    }

    public FibonacciExtensionsBuilder withFibonacciCurves(List<DrawingOptionalCurve> fibonacciCurves) {
        this.fibonacciCurves = fibonacciCurves;
        return this;
    }

    @Override
    public FibonacciExtensionsData build() {
        // Arguments are positional, and start, end and middle are all DrawingPoint, so reordering
        // them still compiles but moves the points; middle comes last of the three.
        return new FibonacciExtensionsData(getName(), extension, coeffStyle, priceStyle, start, end, middle, trendlineCurve,
                extensionCurve, fibonacciCurves);
    }
}
