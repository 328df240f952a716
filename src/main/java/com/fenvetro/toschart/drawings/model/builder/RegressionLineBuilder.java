/*
 * Collects the settings of a regression line drawing: two end points, the line curve, label box
 * location and visibility, left and right extension, and which price the regression uses. The
 * fields are private but exposed through protected getters, and build reads them through those
 * getters. This lets RegressionChannelBuilder reuse the same state and add its own on top.
 * Defaults are a default curve, a label box on the left but hidden, no extension and the CLOSE
 * price.
 */
package com.fenvetro.toschart.drawings.model.builder;

import com.fenvetro.toschart.drawings.model.DrawingCurve;
import com.fenvetro.toschart.drawings.model.DrawingPoint;
import com.fenvetro.toschart.drawings.model.LabelBoxLocation;
import com.fenvetro.toschart.drawings.model.LabelBoxShowStyle;
import com.fenvetro.toschart.drawings.model.RegressionLineData;

/**
 * Fixing the type parameter here means a subclass gets RegressionLineBuilder back from the shared
 * setters unless it overrides them, as RegressionChannelBuilder does.
 */
public class RegressionLineBuilder extends DrawingBuilder<RegressionLineBuilder> {
    private DrawingPoint startPoint;
    private DrawingPoint endPoint;
    private DrawingCurve curve = new DrawingCurveBuilder().build();
    private LabelBoxLocation labelBoxLocation = LabelBoxLocation.LEFT;
    private LabelBoxShowStyle labelBoxShowStyle = LabelBoxShowStyle.HIDDEN;
    private boolean leftExtended;
    private boolean rightExtended;
    private RegressionLineData.Price price = RegressionLineData.Price.CLOSE;

    /**
     * Unlike the other drawing builders, neither point is checked for null here.
     */
    public RegressionLineBuilder(final DrawingPoint startPoint, final DrawingPoint endPoint) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    /**
     * Copies every line field from src; RegressionChannelBuilder calls this first and then copies
     * its channel fields.
     */
    public RegressionLineBuilder(final RegressionLineData src) {
        super(src);
        this.startPoint = src.getStartPoint();
        this.endPoint = src.getEndPoint();
        this.curve = src.getCurve();
        this.labelBoxLocation = src.getLabelBoxLocation();
        this.labelBoxShowStyle = src.getLabelBoxShowStyle();
        this.leftExtended = src.isLeftExtended();
        this.rightExtended = src.isRightExtended();
        this.price = src.getPrice();
    }

    public RegressionLineBuilder withStartPoint(final DrawingPoint startPoint) {
        this.startPoint = startPoint;
        return this;
    }

    public RegressionLineBuilder withEndPoint(final DrawingPoint endPoint) {
        this.endPoint = endPoint;
        return this;
    }

    public RegressionLineBuilder withLabelBoxLocation(final LabelBoxLocation labelBoxLocation) {
        this.labelBoxLocation = labelBoxLocation;
        return this;
    }

    public RegressionLineBuilder withLabelBoxShowStyle(final LabelBoxShowStyle labelBoxShowStyle) {
        this.labelBoxShowStyle = labelBoxShowStyle;
        return this;
    }

    public RegressionLineBuilder withLeftExtended(final boolean leftExtended) {
        this.leftExtended = leftExtended;
        return this;
    }

    public RegressionLineBuilder withRightExtended(final boolean rightExtended) {
        this.rightExtended = rightExtended;
        return this;
    }

    public RegressionLineBuilder withPrice(final RegressionLineData.Price price) {
        this.price = price;
        return this;
    }

    public RegressionLineBuilder withCurve(final DrawingCurve curve) {
        this.curve = curve;
        return this;
    }

    /**
     * Because the fields are private, these protected getters are the only way a subclass reads
     * this state; RegressionChannelBuilder.build depends on them.
     */
    protected DrawingPoint getStartPoint() {
        return startPoint;
    }

    protected DrawingPoint getEndPoint() {
        return endPoint;
    }

    protected DrawingCurve getCurve() {
        return curve;
    }

    protected LabelBoxLocation getLabelBoxLocation() {
        return labelBoxLocation;
    }

    protected LabelBoxShowStyle getLabelBoxShowStyle() {
        return labelBoxShowStyle;
    }

    protected boolean isLeftExtended() {
        return leftExtended;
    }

    protected boolean isRightExtended() {
        return rightExtended;
    }

    protected RegressionLineData.Price getPrice() {
        return price;
    }

    @Override
    public RegressionLineData build() {
        // Reading through the getters rather than the fields means a subclass that overrides a
        // getter also changes what is built here.
        return new RegressionLineData(getName(), getStartPoint(), getEndPoint(), getLabelBoxLocation(),
            getLabelBoxShowStyle(), isLeftExtended(), isRightExtended(), getPrice(), getCurve());
    }
}
