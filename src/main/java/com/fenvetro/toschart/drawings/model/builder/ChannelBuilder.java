package com.fenvetro.toschart.drawings.model.builder;

import com.fenvetro.toschart.drawings.model.ChannelData;
import com.fenvetro.toschart.drawings.model.DrawingCurve;
import com.fenvetro.toschart.drawings.model.DrawingOptionalCurve;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.LabelBoxLocation;
import com.fenvetro.toschart.drawings.model.LabelBoxShowStyle;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Builder for ChannelData, made from start and end points plus a height. Neither side is extended
 * unless withLeftExtended or withRightExtended sets it.
 */
public class ChannelBuilder extends DrawingBuilder<ChannelBuilder> {
    /**
     * Three inner levels at 0.25, 0.5 and 0.75, each built with visible false. Every builder that
     * never calls withChannelCurves uses this same list instance.
     */
    private static final List<DrawingOptionalCurve> DEFAULT_CHANNEL_CURVES = Arrays.asList(
            new DrawingOptionalCurveBuilder()
                    .withCoeff(0.25)
                    .withVisible(false)
                    .build(),
            new DrawingOptionalCurveBuilder()
                    .withCoeff(0.5)
                    .withVisible(false)
                    .build(),
            new DrawingOptionalCurveBuilder()
                    .withCoeff(0.75)
                    .withVisible(false)
                    .build()
    );
    private DrawingPoint start;
    private DrawingPoint end;
    /**
     * Left at 0.0 when only the point constructor is used, so withHeight supplies the channel's
     * height.
     */
    private double height;

    private LabelBoxLocation labelBoxLocation = LabelBoxLocation.LEFT;
    /**
     * The label box defaults to LEFT and HIDDEN.
     */
    private LabelBoxShowStyle labelBoxShowStyle = LabelBoxShowStyle.HIDDEN;

    private boolean leftExtended;
    private boolean rightExtended;

    private DrawingCurve curve = new DrawingCurveBuilder()
            .build();
    private List<DrawingOptionalCurve> channelCurves = DEFAULT_CHANNEL_CURVES;

    /**
     * Create builder for non-null start and end fields
     *
     * @param start channel start point
     * @param end   channel end point
     */
    public ChannelBuilder(DrawingPoint start, DrawingPoint end) {
        // A null start or end fails here with NullPointerException.
        this.start = Objects.requireNonNull(start);
        this.end = Objects.requireNonNull(end);
    }

    /**
     * Copy all properties from drawingData
     *
     * @param drawingData drawing data params
     */
    public ChannelBuilder(ChannelData drawingData) {
        // Every field, height included, is replaced from drawingData, so no default survives the
        // copy.
        super(drawingData);
        labelBoxLocation = drawingData.getLabelBoxLocation();
        labelBoxShowStyle = drawingData.getLabelBoxShowStyle();
        leftExtended = drawingData.isLeftExtended();
        rightExtended = drawingData.isRightExtended();
        start = drawingData.getStart();
        end = drawingData.getEnd();
        height = drawingData.getHeight();
        curve = drawingData.getCurve();
        channelCurves = drawingData.getChannelCurves();
    }


    /**
     * Set label box location
     *
     * @param labelBoxLocation label box location
     */
    public ChannelBuilder withLabelBoxLocation(LabelBoxLocation labelBoxLocation) {
        this.labelBoxLocation = labelBoxLocation;
        return this;
    }

    /**
     * Set label box show style
     *
     * @param labelBoxShowStyle label box show style
     */
    public ChannelBuilder withLabelBoxShowStyle(LabelBoxShowStyle labelBoxShowStyle) {
        this.labelBoxShowStyle = labelBoxShowStyle;
        return this;
    }

    /**
     * Set left extended flag
     *
     * @param leftExtended left extended flag
     */
    public ChannelBuilder withLeftExtended(boolean leftExtended) {
        this.leftExtended = leftExtended;
        return this;
    }

    /**
     * Set right extended flag
     *
     * @param rightExtended right extended flag
     */
    public ChannelBuilder withRightExtended(boolean rightExtended) {
        this.rightExtended = rightExtended;
        return this;
    }

    /**
     * Set start point
     *
     * @param start start point
     */
    public ChannelBuilder withStart(DrawingPoint start) {
        this.start = start;
        return this;
    }

    /**
     * Set end point
     *
     * @param end end point
     */
    public ChannelBuilder withEnd(DrawingPoint end) {
        this.end = end;
        return this;
    }

    /**
     * Set height
     *
     * @param height channel height
     */
    public ChannelBuilder withHeight(double height) {
        this.height = height;
        return this;
    }

    /**
     * Set curve
     *
     * @param curve drawing curve
     */
    public ChannelBuilder withCurve(DrawingCurve curve) {
        this.curve = curve;
        return this;
    }

    /**
     * Set list of channel curves
     *
     * @param channelCurves channel curves
     */
    public ChannelBuilder withChannelCurves(List<DrawingOptionalCurve> channelCurves) {
        this.channelCurves = channelCurves;
        return this;
    }

    /**
     * Build and return ChannelData instance
     *
     * @return ChannelData instance
     */
    public ChannelData build() {
        // Argument order must match the ChannelData constructor: name, the two label box settings,
        // the two extension flags, points, height, then curves.
        return new ChannelData(getName(), labelBoxLocation, labelBoxShowStyle, leftExtended, rightExtended,
                start, end, height, curve, channelCurves);
    }
}
