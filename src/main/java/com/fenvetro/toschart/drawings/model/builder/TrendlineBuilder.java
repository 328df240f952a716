/*
 * Collects the fields of a trendline drawing and turns them into a TrendlineData through build. A
 * builder starts either from two required end points, with every other trendline field at its
 * default, or from an existing TrendlineData whose trendline fields it copies. The with methods
 * each overwrite one field and return the same builder so calls can be chained. build passes the
 * current values, together with the name from the inherited getName, to the TrendlineData
 * constructor, and leaves the builder unchanged.
 */
package com.fenvetro.toschart.drawings.model.builder;

import com.fenvetro.toschart.drawings.model.DrawingCurve;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.LabelBoxLocation;
import com.fenvetro.toschart.drawings.model.LabelBoxShowStyle;
import com.fenvetro.toschart.drawings.model.TrendlineData;

import java.util.Objects;

/**
 * Builder for trendline drawing data
 */
public class TrendlineBuilder extends DrawingBuilder<TrendlineBuilder> {

    private DrawingPoint start;
    private DrawingPoint end;
    /**
     * Each builder gets its own curve from a new DrawingCurveBuilder, so a trendline built without
     * withCurve carries that builder's default curve.
     */
    private DrawingCurve curve = new DrawingCurveBuilder().build();
    /**
     * Until changed, a built trendline has no arrows and a hidden label box on the left.
     */
    private TrendlineData.ArrowStyle arrowStyle = TrendlineData.ArrowStyle.NONE;
    private LabelBoxLocation labelBoxLocation = LabelBoxLocation.LEFT;
    private LabelBoxShowStyle labelBoxShowStyle = LabelBoxShowStyle.HIDDEN;
    /**
     * Both extension flags start false, as plain boolean fields do.
     */
    private boolean leftExtended;
    private boolean rightExtended;

    public TrendlineBuilder(DrawingPoint start, DrawingPoint end) {
        // Only this constructor rejects null end points; withStart and withEnd store whatever they
        // are given.
        this.start = Objects.requireNonNull(start);
        this.end = Objects.requireNonNull(end);
    }

    public TrendlineBuilder(TrendlineData src) {
        // The parent builder receives the source first; the lines below copy each
        // trendline-specific field, so calling build at once yields a trendline with those same
        // values.
        super(src);
        this.start = src.getStart();
        this.end = src.getEnd();
        this.curve = src.getCurve();
        this.arrowStyle = src.getArrowStyle();
        this.labelBoxLocation = src.getLabelBoxLocation();
        this.labelBoxShowStyle = src.getLabelBoxShowStyle();
        this.leftExtended = src.isLeftExtended();
        this.rightExtended = src.isRightExtended();
    }

    public TrendlineBuilder withStart(DrawingPoint start) {
        this.start = start;
        return this;
    }

    public TrendlineBuilder withEnd(DrawingPoint end) {
        this.end = end;
        return this;
    }

    public TrendlineBuilder withCurve(DrawingCurve curve) {
        this.curve = curve;
        return this;
    }

    public TrendlineBuilder withArrowStyle(TrendlineData.ArrowStyle arrowStyle) {
        this.arrowStyle = arrowStyle;
        return this;
    }

    public TrendlineBuilder withLabelBoxLocation(LabelBoxLocation labelBoxLocation) {
        this.labelBoxLocation = labelBoxLocation;
        return this;
    }

    public TrendlineBuilder withLabelBoxShowStyle(LabelBoxShowStyle labelBoxShowStyle) {
        this.labelBoxShowStyle = labelBoxShowStyle;
        return this;
    }

    public TrendlineBuilder withLeftExtended(boolean leftExtended) {
        this.leftExtended = leftExtended;
        return this;
    }

    public TrendlineBuilder withRightExtended(boolean rightExtended) {
        this.rightExtended = rightExtended;
        return this;
    }

    @Override
    public TrendlineData build() {
        // Arguments are positional and must match the TrendlineData constructor order; the two
        // adjacent booleans would compile even if swapped. Calling build twice gives two separate
        // objects with equal values.
        return new TrendlineData(getName(), arrowStyle, labelBoxLocation, labelBoxShowStyle, leftExtended,
            rightExtended, start, end, curve);
    }
}
