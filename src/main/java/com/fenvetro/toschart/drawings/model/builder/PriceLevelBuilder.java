/*
 * Assembles a price level drawing from a start point and a numeric end time, plus a line curve,
 * name and price label styles and left and right extension flags, and hands them to PriceLevelData
 * in build. A new builder starts with a default curve, both labels hidden and only the right side
 * extended. The copy constructor instead takes every value from an existing level, so callers can
 * change a few fields and rebuild. Each build call creates a new data object from the current
 * fields, so one builder can produce several variants.
 */
package com.fenvetro.toschart.drawings.model.builder;

import com.fenvetro.toschart.drawings.model.DrawingCurve;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.HorizontalLabelShowStyle;
import com.fenvetro.toschart.drawings.model.PriceLevelData;

import java.util.Objects;

public class PriceLevelBuilder extends DrawingBuilder<PriceLevelBuilder> {
    private DrawingPoint start;
    private long endTime;
    /**
     * Each builder instance builds its own default curve here.
     */
    private DrawingCurve curve = new DrawingCurveBuilder().build();
    private HorizontalLabelShowStyle nameLabelStyle = HorizontalLabelShowStyle.HIDDEN;
    private HorizontalLabelShowStyle priceLabelStyle = HorizontalLabelShowStyle.HIDDEN;
    private boolean leftExtended;
    /**
     * Right extension defaults to true while left extension stays false.
     */
    private boolean rightExtended = true;

    public PriceLevelBuilder(final DrawingPoint start, final long endTime) {
        this.start = Objects.requireNonNull(start);
        this.endTime = endTime;
    }

    public PriceLevelBuilder(final PriceLevelData src) {
        super(src);
        this.start = src.getStart();
        this.endTime = src.getEndTime();
        this.curve = src.getCurve();
        this.nameLabelStyle = src.getNameLabelStyle();
        this.priceLabelStyle = src.getPriceLabelStyle();
        this.leftExtended = src.isLeftExtended();
        this.rightExtended = src.isRightExtended();
    }

    public PriceLevelBuilder withStart(final DrawingPoint start) {
        this.start = start;
        return this;
    }

    public PriceLevelBuilder withEndTime(final long endTime) {
        this.endTime = endTime;
        return this;
    }

    public PriceLevelBuilder withCurve(final DrawingCurve curve) {
        this.curve = curve;
        return this;
    }

    public PriceLevelBuilder withNameLabelStyle(final HorizontalLabelShowStyle nameLabelStyle) {
        this.nameLabelStyle = nameLabelStyle;
        return this;
    }

    public PriceLevelBuilder withPriceLabelStyle(final HorizontalLabelShowStyle priceLabelStyle) {
        this.priceLabelStyle = priceLabelStyle;
        return this;
    }

    public PriceLevelBuilder withLeftExtended(final boolean leftExtended) {
        this.leftExtended = leftExtended;
        return this;
    }

    public PriceLevelBuilder withRightExtended(final boolean rightExtended) {
        this.rightExtended = rightExtended;
        return this;
    }

    @Override
    public PriceLevelData build() {
        // The two label styles and the two booleans sit next to each other with identical types,
        // so a swapped pair compiles silently; match the PriceLevelData parameter order.
        return new PriceLevelData(getName(), nameLabelStyle, priceLabelStyle, leftExtended,
            rightExtended, start, endTime, curve);
    }
}
