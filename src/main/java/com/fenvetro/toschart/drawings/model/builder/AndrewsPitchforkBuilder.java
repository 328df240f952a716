package com.fenvetro.toschart.drawings.model.builder;

import com.fenvetro.toschart.drawings.model.AndrewsPitchforkData;
import com.fenvetro.toschart.drawings.model.DrawingCurve;
import com.fenvetro.toschart.drawings.model.DrawingOptionalCurve;
import com.fenvetro.toschart.drawings.model.DrawingPoint;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Builder for AndrewsPitchforkData. build passes every field to the data constructor as held, with
 * no further checks.
 */
public class AndrewsPitchforkBuilder extends DrawingBuilder<AndrewsPitchforkBuilder> {
    /**
     * Two default curves at coefficients 0 and 1, both width 2 and visible. Every builder that
     * never calls withPitchforkCurves uses this same list instance.
     */
    private static final List<DrawingOptionalCurve> DEFAULT_PITCHFORK_CURVES = Arrays.asList(
            new DrawingOptionalCurveBuilder()
                    .withCoeff(0)
                    .withWidth(2)
                    .build(),
            new DrawingOptionalCurveBuilder()
                    .withCoeff(1)
                    .withWidth(2)
                    .build()
    );

    private DrawingPoint begin;
    private DrawingPoint end;
    private DrawingPoint middle;

    private AndrewsPitchforkData.Mode mode = AndrewsPitchforkData.Mode.STANDARD;
    private AndrewsPitchforkData.CoeffShowStyle coeffShowStyle = AndrewsPitchforkData.CoeffShowStyle.BASE;
    private DrawingCurve handleCurve = new DrawingCurveBuilder().build();
    private DrawingCurve retracementCurve = new DrawingCurveBuilder().build();
    /**
     * Only the trendline defaults to a dashed style. The handle and retracement curves are solid,
     * width 1, in the default line color.
     */
    private DrawingCurve trendlineCurve = new DrawingCurveBuilder().withStyle(DrawingCurve.LineStyle.SHORT_DASHED).build();
    private List<DrawingOptionalCurve> pitchforkCurves = DEFAULT_PITCHFORK_CURVES;

    /**
     * Create builder for non-null begin, end, middle points
     *
     * @param begin  drawing begin point
     * @param end    drawing end point
     * @param middle drawing middle point
     */
    public AndrewsPitchforkBuilder(DrawingPoint begin, DrawingPoint end, DrawingPoint middle) {
        // A null point fails here with NullPointerException before the builder exists.
        this.begin = Objects.requireNonNull(begin);
        this.end = Objects.requireNonNull(end);
        this.middle = Objects.requireNonNull(middle);
    }

    /**
     * Copy all properties from drawingData
     *
     * @param drawingData drawing data params
     */
    public AndrewsPitchforkBuilder(AndrewsPitchforkData drawingData) {
        // The name comes from the base constructor. Every other field overwrites its default, so
        // none of the default curves survive the copy.
        super(drawingData);
        mode = drawingData.getMode();
        coeffShowStyle = drawingData.getCoeffShowStyle();
        begin = drawingData.getBegin();
        end = drawingData.getEnd();
        middle = drawingData.getMiddle();
        handleCurve = drawingData.getHandleCurve();
        retracementCurve = drawingData.getRetracementCurve();
        trendlineCurve = drawingData.getTrendlineCurve();
        pitchforkCurves = drawingData.getPitchforkCurves();
    }

    /**
     * Set pitchfork mode
     *
     * @param mode pitchfork mode
     */
    public AndrewsPitchforkBuilder withMode(AndrewsPitchforkData.Mode mode) {
        this.mode = mode;
        return this;
    }

    /**
     * Set coeff show style
     *
     * @param coeffShowStyle coeff show style
     */
    public AndrewsPitchforkBuilder withCoeffShowStyle(AndrewsPitchforkData.CoeffShowStyle coeffShowStyle) {
        this.coeffShowStyle = coeffShowStyle;
        return this;
    }

    /**
     * Set begin point
     *
     * @param begin begin point
     */
    public AndrewsPitchforkBuilder withBegin(DrawingPoint begin) {
        this.begin = begin;
        return this;
    }

    /**
     * Set end point
     *
     * @param end end point
     */
    public AndrewsPitchforkBuilder withEnd(DrawingPoint end) {
        this.end = end;
        return this;
    }

    /**
     * Set middle point
     *
     * @param middle middle point
     */
    public AndrewsPitchforkBuilder withMiddle(DrawingPoint middle) {
        this.middle = middle;
        return this;
    }

    /**
     * Set handle curve params
     *
     * @param handleCurve handle curve
     */
    public AndrewsPitchforkBuilder withHandleCurve(DrawingCurve handleCurve) {
        this.handleCurve = handleCurve;
        return this;
    }

    /**
     * Set retracement curve params
     *
     * @param retracementCurve retracement curve
     */
    public AndrewsPitchforkBuilder withRetracementCurve(DrawingCurve retracementCurve) {
        this.retracementCurve = retracementCurve;
        return this;
    }

    /**
     * Set trendline curve params
     *
     * @param trendlineCurve trendline curve
     */
    public AndrewsPitchforkBuilder withTrendlineCurve(DrawingCurve trendlineCurve) {
        this.trendlineCurve = trendlineCurve;
        return this;
    }

    /**
     * Set list of pitchfork curves
     *
     * @param pitchforkCurves pitchfork curves
     */
    public AndrewsPitchforkBuilder withPitchforkCurves(List<DrawingOptionalCurve> pitchforkCurves) {
        this.pitchforkCurves = pitchforkCurves;
        return this;
    }

    /**
     * Build and return AndrewsPitchforkData instance
     *
     * @return AndrewsPitchforkData instance
     */
    public AndrewsPitchforkData build() {
        // Argument order must match the AndrewsPitchforkData constructor: name, mode, show style,
        // the three points, then the four curve settings.
        return new AndrewsPitchforkData(getName(), mode, coeffShowStyle, begin, end, middle,
                handleCurve, retracementCurve, trendlineCurve, pitchforkCurves);
    }
}
