/*
 * Gathers the options of a Fibonacci retracements drawing and builds a FibonacciRetracementsData
 * from them. The options are whether lines extend left or right, where the coefficient and price
 * labels sit, the two anchor points, the trendline style and the level curves. Construction from
 * two non-null points leaves every other field at its default. Construction from existing data
 * reads each value out of it, so the drawing can be changed through the chained with* setters and
 * rebuilt.
 */
package com.fenvetro.toschart.drawings.model.builder;

import com.fenvetro.toschart.drawings.model.DrawingCurve;
import com.fenvetro.toschart.drawings.model.DrawingOptionalCurve;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.FibonacciRetracementsData;
import com.fenvetro.toschart.drawings.model.HorizontalLabelShowStyle;

import java.util.List;
import java.util.Objects;

public class FibonacciRetracementsBuilder extends DrawingBuilder<FibonacciRetracementsBuilder> {

    /**
     * Left extension is off by default, since an unset boolean field is false, while right
     * extension starts on; a builder made from points therefore has only rightExtended true.
     */
    private boolean leftExtended;
    private boolean rightExtended = true;
    private HorizontalLabelShowStyle coeffStyle = HorizontalLabelShowStyle.LEFT;
    private HorizontalLabelShowStyle priceStyle = HorizontalLabelShowStyle.RIGHT;

    private DrawingPoint start;
    private DrawingPoint end;
    private DrawingCurve trendlineCurve = DefaultFibonacciCurves.getDefaultTrendline();

    private List<DrawingOptionalCurve> fibonacciCurves = DefaultFibonacciCurves.getDefaultCurves();

    public FibonacciRetracementsBuilder(DrawingPoint start, DrawingPoint end) {
        this.start = Objects.requireNonNull(start);
        this.end = Objects.requireNonNull(end);
    }

    /**
     * Each field of this class is assigned from the matching getter of src, and the curve list and
     * curves are kept as the references src returns.
     */
    public FibonacciRetracementsBuilder(FibonacciRetracementsData src) {
        super(src);
        this.leftExtended = src.isLeftExtended();
        this.rightExtended = src.isRightExtended();
        this.coeffStyle = src.getCoeffStyle();
        this.priceStyle = src.getPriceStyle();
        this.start = src.getStart();
        this.end = src.getEnd();
        this.trendlineCurve = src.getTrendlineCurve();
        this.fibonacciCurves = src.getFibonacciCurves();
    }

    public FibonacciRetracementsBuilder withLeftExtended(boolean leftExtended) {
        this.leftExtended = leftExtended;
        return this;
    }

    public FibonacciRetracementsBuilder withRightExtended(boolean rightExtended) {
        this.rightExtended = rightExtended;
        return this;
    }

    public FibonacciRetracementsBuilder withCoeffStyle(HorizontalLabelShowStyle coeffStyle) {
        this.coeffStyle = coeffStyle;
        return this;
    }

    public FibonacciRetracementsBuilder withPriceStyle(HorizontalLabelShowStyle priceStyle) {
        this.priceStyle = priceStyle;
        return this;
    }

    public FibonacciRetracementsBuilder withStart(DrawingPoint start) {
        this.start = start;
        return this;
    }

    public FibonacciRetracementsBuilder withEnd(DrawingPoint end) {
        this.end = end;
        return this;
    }

    public FibonacciRetracementsBuilder withTrendlineCurve(DrawingCurve trendlineCurve) {
        this.trendlineCurve = trendlineCurve;
        return this;
    }

    public FibonacciRetracementsBuilder withFibonacciCurves(List<DrawingOptionalCurve> fibonacciCurves) {
        this.fibonacciCurves = fibonacciCurves;
        return this;
    }

    @Override
    public FibonacciRetracementsData build() {
        // The two booleans and the two styles are same-typed pairs, so swapping either pair in
        // this call still compiles but flips the meaning; start and end are likewise both
        // DrawingPoint.
        return new FibonacciRetracementsData(getName(), leftExtended, rightExtended, coeffStyle, priceStyle,
                start, end, trendlineCurve, fibonacciCurves);
    }
}
