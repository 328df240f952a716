/*
 * Builds a time level drawing from a start point and a single double end value, plus a line curve,
 * name and time label styles and top and bottom extension flags. A new builder starts with a
 * default curve, both labels hidden and extension on in both directions. The copy constructor
 * instead takes every field from an existing TimeLevelData. build passes the current fields to a
 * new TimeLevelData each time it is called.
 */
package com.fenvetro.toschart.drawings.model.builder;

import com.fenvetro.toschart.drawings.model.DrawingCurve;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.TimeLevelData;
import com.fenvetro.toschart.drawings.model.VerticalLabelShowStyle;

import java.util.Objects;

public class TimeLevelBuilder extends DrawingBuilder<TimeLevelBuilder> {
    private DrawingPoint start;
    /**
     * The end is a plain double rather than a point; it has no default and is set only by the
     * constructors or withEndValue.
     */
    private double endValue;
    private DrawingCurve curve = new DrawingCurveBuilder().build();
    private VerticalLabelShowStyle nameLabelStyle = VerticalLabelShowStyle.HIDDEN;
    private VerticalLabelShowStyle timeLabelStyle = VerticalLabelShowStyle.HIDDEN;
    /**
     * Both extension flags default to true, unlike the price level builder, where only the right
     * side is extended.
     */
    private boolean topExtended = true;
    private boolean bottomExtended = true;

    public TimeLevelBuilder(final DrawingPoint start, final double endValue) {
        this.start = Objects.requireNonNull(start);
        this.endValue = endValue;
    }

    public TimeLevelBuilder(final TimeLevelData src) {
        super(src);
        this.start = src.getStart();
        this.endValue = src.getEndValue();
        this.curve = src.getCurve();
        this.nameLabelStyle = src.getNameLabelStyle();
        this.timeLabelStyle = src.getTimeLabelStyle();
        this.topExtended = src.isTopExtended();
        this.bottomExtended = src.isBottomExtended();
    }

    public TimeLevelBuilder withStart(final DrawingPoint start) {
        this.start = start;
        return this;
    }

    public TimeLevelBuilder withEndValue(final double endValue) {
        this.endValue = endValue;
        return this;
    }

    public TimeLevelBuilder withCurve(final DrawingCurve curve) {
        this.curve = curve;
        return this;
    }

    public TimeLevelBuilder withNameLabelStyle(final VerticalLabelShowStyle nameLabelStyle) {
        this.nameLabelStyle = nameLabelStyle;
        return this;
    }

    public TimeLevelBuilder withTimeLabelStyle(final VerticalLabelShowStyle timeLabelStyle) {
        this.timeLabelStyle = timeLabelStyle;
        return this;
    }

    public TimeLevelBuilder withTopExtended(final boolean topExtended) {
        this.topExtended = topExtended;
        return this;
    }

    public TimeLevelBuilder withBottomExtended(final boolean bottomExtended) {
        this.bottomExtended = bottomExtended;
        return this;
    }

    @Override
    public TimeLevelData build() {
        // nameLabelStyle and timeLabelStyle share a type, as do the two flags, so a swapped pair
        // compiles; follow the TimeLevelData parameter order.
        return new TimeLevelData(getName(), nameLabelStyle, timeLabelStyle, topExtended, bottomExtended,
            start, endValue, curve);
    }
}
