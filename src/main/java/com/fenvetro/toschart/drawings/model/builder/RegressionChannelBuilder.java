/*
 * Extends the regression line builder with channel settings: a list of deviation curves, a
 * calculation mode and three numbers for max high, max low and deviation. The inherited line
 * fields stay private in RegressionLineBuilder, so build reads them through its protected getters
 * and passes them, followed by the channel fields, to RegressionChannelData. Each inherited setter
 * is overridden only to narrow its return type. That lets a chain such as
 * withPrice(...).withMode(...) keep the channel type and still reach the channel setters.
 */
package com.fenvetro.toschart.drawings.model.builder;

import com.fenvetro.toschart.drawings.model.DrawingCurve;
import com.fenvetro.toschart.drawings.model.DrawingOptionalCurve;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.LabelBoxLocation;
import com.fenvetro.toschart.drawings.model.LabelBoxShowStyle;
import com.fenvetro.toschart.drawings.model.RegressionChannelData;
import com.fenvetro.toschart.drawings.model.RegressionLineData;

import java.util.Arrays;
import java.util.List;

public class RegressionChannelBuilder extends RegressionLineBuilder {
    /**
     * Two width-2 curves with coefficients 1 and -1; this one list instance is shared by every
     * builder that keeps the default and is passed as is to build.
     */
    private static final List<DrawingOptionalCurve> DEFAULT_REGRESSION_CHANNEL_CURVES = Arrays.asList(
        new DrawingOptionalCurveBuilder()
            .withCoeff(1)
            .withWidth(2)
            .build(),
        new DrawingOptionalCurveBuilder()
            .withCoeff(-1)
            .withWidth(2)
            .build());

    private List<DrawingOptionalCurve> deviationCurves = DEFAULT_REGRESSION_CHANNEL_CURVES;
    private RegressionChannelData.Mode mode = RegressionChannelData.Mode.STANDARD_DEVIATION;
    /**
     * maxHigh, maxLow and deviation start at 0.0 unless set or copied from a source.
     */
    private double maxHigh;
    private double maxLow;
    private double deviation;

    public RegressionChannelBuilder(final DrawingPoint startPoint, final DrawingPoint endPoint) {
        // Passes the points through unchanged; the parent constructor does not check them for
        // null.
        super(startPoint, endPoint);
    }

    public RegressionChannelBuilder(final RegressionChannelData src) {
        // super(src) compiles because a RegressionChannelData is accepted as a RegressionLineData,
        // so the parent copies the shared line fields before the channel fields below.
        super(src);
        this.deviationCurves = src.getDeviationCurves();
        this.maxHigh = src.getMaxHigh();
        this.maxLow = src.getMaxLow();
        this.deviation = src.getDeviation();
        this.mode = src.getMode();
    }

    public RegressionChannelBuilder withMode(final RegressionChannelData.Mode mode) {
        this.mode = mode;
        return this;
    }

    public RegressionChannelBuilder withDeviationCurves(final List<DrawingOptionalCurve> deviationCurves) {
        this.deviationCurves = deviationCurves;
        return this;
    }

    public RegressionChannelBuilder withMaxHigh(final double maxHigh) {
        this.maxHigh = maxHigh;
        return this;
    }

    public RegressionChannelBuilder withMaxLow(final double maxLow) {
        this.maxLow = maxLow;
        return this;
    }

    public RegressionChannelBuilder withDeviation(final double deviation) {
        this.deviation = deviation;
        return this;
    }

    @Override
    public RegressionChannelBuilder withPrice(final RegressionLineData.Price price) {
        // The cast always succeeds because RegressionLineBuilder's setter returns this, which is
        // this channel builder.
        return (RegressionChannelBuilder) super.withPrice(price);
    }

    @Override
    public RegressionChannelBuilder withStartPoint(final DrawingPoint startPoint) {
        return (RegressionChannelBuilder) super.withStartPoint(startPoint);
    }

    @Override
    public RegressionChannelBuilder withEndPoint(final DrawingPoint endPoint) {
        return (RegressionChannelBuilder) super.withEndPoint(endPoint);
    }

    @Override
    public RegressionChannelBuilder withLabelBoxLocation(final LabelBoxLocation labelBoxLocation) {
        return (RegressionChannelBuilder) super.withLabelBoxLocation(labelBoxLocation);
    }

    @Override
    public RegressionChannelBuilder withLabelBoxShowStyle(final LabelBoxShowStyle labelBoxShowStyle) {
        return (RegressionChannelBuilder) super.withLabelBoxShowStyle(labelBoxShowStyle);
    }

    @Override
    public RegressionChannelBuilder withLeftExtended(final boolean leftExtended) {
        return (RegressionChannelBuilder) super.withLeftExtended(leftExtended);
    }

    @Override
    public RegressionChannelBuilder withRightExtended(final boolean rightExtended) {
        return (RegressionChannelBuilder) super.withRightExtended(rightExtended);
    }

    @Override
    public RegressionChannelBuilder withCurve(final DrawingCurve curve) {
        return (RegressionChannelBuilder) super.withCurve(curve);
    }

    @Override
    public RegressionChannelBuilder withName(final String name) {
        // withName comes from the base builder; overriding it keeps a chain that starts with the
        // name on the channel type.
        return (RegressionChannelBuilder) super.withName(name);
    }

    @Override
    public RegressionChannelData build() {
        // maxHigh, maxLow and deviation are three adjacent doubles, so mixing their order compiles
        // without error; follow the RegressionChannelData parameter order.
        return new RegressionChannelData(getName(), getStartPoint(), getEndPoint(), getLabelBoxLocation(),
            getLabelBoxShowStyle(), isLeftExtended(), isRightExtended(), getPrice(), getCurve(),
            mode, deviationCurves, maxHigh, maxLow, deviation);
    }
}
