/*
 * Builds quadrant line drawings from a start and end point, a list of quadrant curves, a separate
 * trendline curve, three label styles and two extension flags. The quadrant curves default to
 * DefaultFibonacciCurves.getDefaultQuadrantCurves(), and the trendline defaults to a long-dashed
 * curve of width 1. Coefficient labels start on the left, price labels on the right and names
 * hidden, with no extension on either side. The copy constructor takes every field from an
 * existing QuadrantLinesData, and build passes the current fields to a new QuadrantLinesData.
 */
package com.fenvetro.toschart.drawings.model.builder;

import com.fenvetro.toschart.drawings.model.DrawingCurve;
import com.fenvetro.toschart.drawings.model.DrawingOptionalCurve;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.HorizontalLabelShowStyle;
import com.fenvetro.toschart.drawings.model.QuadrantLinesData;

import java.util.List;
import java.util.Objects;

public class QuadrantLinesBuilder extends DrawingBuilder<QuadrantLinesBuilder> {
    private DrawingPoint start;
    private DrawingPoint end;
    private List<DrawingOptionalCurve> quadrantCurves = DefaultFibonacciCurves.getDefaultQuadrantCurves();
    /**
     * The trendline gets its own look, long-dashed with width 1, separate from the quadrant
     * curves.
     */
    private DrawingCurve trendlineCurve = new DrawingCurveBuilder()
        .withStyle(DrawingCurve.LineStyle.LONG_DASHED)
        .withWidth(1)
        .build();
    private HorizontalLabelShowStyle coeffLabelStyle = HorizontalLabelShowStyle.LEFT;
    private HorizontalLabelShowStyle nameLabelStyle = HorizontalLabelShowStyle.HIDDEN;
    private HorizontalLabelShowStyle priceLabelStyle = HorizontalLabelShowStyle.RIGHT;
    private boolean leftExtended;
    private boolean rightExtended;

    public QuadrantLinesBuilder(final DrawingPoint start, final DrawingPoint end) {
        this.start = Objects.requireNonNull(start);
        this.end = Objects.requireNonNull(end);
    }

    public QuadrantLinesBuilder(final QuadrantLinesData src) {
        super(src);
        this.start = src.getStart();
        this.end = src.getEnd();
        // getCurves supplies the quadrant curves, under a different name than this field.
        this.quadrantCurves = src.getCurves();
        this.trendlineCurve = src.getTrendlineCurve();
        this.coeffLabelStyle = src.getCoeffLabelStyle();
        this.nameLabelStyle = src.getNameLabelStyle();
        this.priceLabelStyle = src.getPriceLabelStyle();
        this.leftExtended = src.isLeftExtended();
        this.rightExtended = src.isRightExtended();
    }

    public QuadrantLinesBuilder withStart(final DrawingPoint start) {
        this.start = start;
        return this;
    }

    public QuadrantLinesBuilder withEnd(final DrawingPoint end) {
        this.end = end;
        return this;
    }

    /**
     * The caller's list is stored, not copied, so changing it afterwards changes what the next
     * build receives.
     */
    public QuadrantLinesBuilder withQuadrantCurves(final List<DrawingOptionalCurve> quadrantCurves) {
        this.quadrantCurves = quadrantCurves;
        return this;
    }

    public QuadrantLinesBuilder withTrendlineCurve(final DrawingCurve trendlineCurve) {
        this.trendlineCurve = trendlineCurve;
        return this;
    }

    public QuadrantLinesBuilder withCoeffLabelStyle(final HorizontalLabelShowStyle coeffLabelStyle) {
        this.coeffLabelStyle = coeffLabelStyle;
        return this;
    }

    public QuadrantLinesBuilder withNameLabelStyle(final HorizontalLabelShowStyle nameLabelStyle) {
        this.nameLabelStyle = nameLabelStyle;
        return this;
    }

    public QuadrantLinesBuilder withPriceLabelStyle(final HorizontalLabelShowStyle priceLabelStyle) {
        this.priceLabelStyle = priceLabelStyle;
        return this;
    }

    public QuadrantLinesBuilder withLeftExtended(final boolean leftExtended) {
        this.leftExtended = leftExtended;
        return this;
    }

    public QuadrantLinesBuilder withRightExtended(final boolean rightExtended) {
        this.rightExtended = rightExtended;
        return this;
    }

    @Override
    public QuadrantLinesData build() {
        // Three label styles of one type and two booleans are adjacent here; swapping any of them
        // still compiles, so follow the QuadrantLinesData parameter order.
        return new QuadrantLinesData(getName(), coeffLabelStyle, nameLabelStyle, priceLabelStyle,
            leftExtended, rightExtended, start, end, quadrantCurves, trendlineCurve);
    }
}
